/*
 * Lists the kinds of entity and maps an entity object to its kind through a chain of instanceof
 * tests. Subclasses must stay ahead of their parents in that chain. parse throws
 * IllegalArgumentException for any object that matches none of the tests. Because instanceof is
 * false for null, a null entity ends in that exception, with the message "Unknown entity type:
 * null".
 */
package br.com.normerio.revboaformanoandroid3.model.enums;

import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Banner;
import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.model.Publication;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;

/**
 * The kinds of entity the delivery service knows. HttpUtils builds entity hrefs from the lower-cased
 * name.
 */
public enum EntityType {
    PUBLICATION,
    COLLECTION,
    ARTICLE,
    BANNER,
    DYNAMICBANNER,
    LAYOUT,
    CARDTEMPLATE,
    SHAREDRESOURCE;

    /**
     * The type of an entity object. DynamicBanner is tested before Banner, so a subclass never
     * reports its parent's type.
     */
    public static EntityType parse(Entity<?> entity) {
        if (entity instanceof Publication) {
            return PUBLICATION;
        } else if (entity instanceof Collection) {
            return COLLECTION;
        } else if (entity instanceof Article) {
            return ARTICLE;
        } else if (entity instanceof DynamicBanner) {
            return DYNAMICBANNER;
        } else if (entity instanceof Banner) {
            return BANNER;
        } else if (entity instanceof Layout) {
            return LAYOUT;
        } else if (entity instanceof CardTemplate) {
            return CARDTEMPLATE;
        } else if (entity instanceof SharedResource) {
            return SHAREDRESOURCE;
        }
        // Reached for a null entity as well as for any unlisted subclass of Entity.
        throw new IllegalArgumentException("Unknown entity type: " + entity);
    }
}
