/*
 * Holds the title, access state, ad flag and product ids shared by the banner, collection and
 * dynamic content descriptors.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

import java.util.List;

/**
 * Members shared by the entities that can be elements of a collection.
 */
public class ContentElementDescriptor extends EntityDescriptor {

    public String title;
    public String accessState;
    public Boolean isAd;
    public List<String> productIds;
}
