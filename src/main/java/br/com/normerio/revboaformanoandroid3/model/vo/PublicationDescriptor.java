/*
 * Publication entity data: its title and a shell for its top-level collection.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

public class PublicationDescriptor extends EntityDescriptor {

    public String title;

    /**
     * Shell made from the "topLevelContent" link; null when the link is absent.
     */
    public CollectionDescriptor topLevelContent;
}
