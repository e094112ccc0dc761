/*
 * Card template entity data: its type, size, colors, and whether the title and abstract show; a
 * null boxed value was absent.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

public class CardTemplateDescriptor extends EntityDescriptor {

    public String cardType;
    public Integer width;
    public Integer height;
    public Integer backgroundColor;
    public Integer titleColor;
    public Boolean showTitle;
    public Boolean showAbstract;
}
