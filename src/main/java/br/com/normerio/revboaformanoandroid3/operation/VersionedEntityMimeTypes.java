/*
 * Maps a model entity to the versioned media-type string that names its JSON form, as one
 * injectable singleton. getMimeType tests the entity against each model type in turn and returns
 * the matching static constant, or logs an error and returns null when nothing matches.
 */
package br.com.normerio.revboaformanoandroid3.operation;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.Article;
import br.com.normerio.revboaformanoandroid3.model.Banner;
import br.com.normerio.revboaformanoandroid3.model.CardTemplate;
import br.com.normerio.revboaformanoandroid3.model.Collection;
import br.com.normerio.revboaformanoandroid3.model.DynamicBanner;
import br.com.normerio.revboaformanoandroid3.model.Entity;
import br.com.normerio.revboaformanoandroid3.model.Layout;
import br.com.normerio.revboaformanoandroid3.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionedEntityMimeTypes {

    /**
     * These constants are static and not final, so any assignment changes what every caller of
     * getMimeType receives.
     */
    public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
    public static String VIEW = "application/vnd.adobe.view+json; version=2";
    public static String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=2";
    public static String LAYOUT = "application/vnd.adobe.layout+json; version=1";
    public static String ARTICLE = "application/vnd.adobe.article+json; version=2";
    public static String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
    public static String BANNER = "application/vnd.adobe.banner+json; version=1";
    public static String DYNAMIC_BANNER = "application/vnd.adobe.dynamicbanner+json; version=1";
    public static String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";
    public static String SEARCH = "application/vnd.adobe.search+json; version=2";
    public static String SEARCH_ELEMENTS = "application/vnd.adobe.searchelements+json; version=2";

    @Inject
    public VersionedEntityMimeTypes() {

    }

    public String getMimeType(final Entity entity) {
        String mimeType = null;
        // The instanceof chain stops at the first match, so an entity that is an instance of more
        // than one tested type gets the earliest type's constant.
        if (entity instanceof Publication) {
            mimeType = PUBLICATION;
        } else if (entity instanceof Collection) {
            // A collection whose search flag is set yields SEARCH, the version 2 search type; any
            // other collection yields VIEW.
            if (((Collection) entity).isSearch()) {
                mimeType = SEARCH;
            } else {
                mimeType = VIEW;
            }
        } else if (entity instanceof Layout) {
            mimeType = LAYOUT;
        } else if (entity instanceof Article) {
            mimeType = ARTICLE;
        } else if (entity instanceof Banner) {
            mimeType = BANNER;
        } else if (entity instanceof DynamicBanner) {
            mimeType = DYNAMIC_BANNER;
        } else if (entity instanceof CardTemplate) {
            mimeType = CARD_TEMPLATE;
        } else {
            // A null entity fails every instanceof test and lands here too, logging a null name;
            // callers get null for both null and unrecognised entities.
            DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found: %s", entity == null ? null : entity.getClass().getSimpleName());
        }
        return mimeType;
    }
    
}
