/*
 * Every parse reads the stream with readRoot and readValue into nested LinkedHashMaps, Lists,
 * Longs, Doubles, Booleans and Strings. For the typed parse methods, descriptorFromObject then
 * checks the document's type against the expected one, builds the descriptor through newDescriptor
 * and fills it by type. Identity (entityName, entityId, version) comes from explicit fields, with
 * gaps filled from the self link that parseEntityHref splits. All links are stored on the
 * descriptor first, and the typed hrefs and shell children are read back from that map through
 * linkHref. Every problem surfaces as EntityDeliveryServiceParserException; the only state is the
 * injected JsonFactory.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.net.Uri;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.vo.ArticleDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.BannerDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.CardTemplateDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.CollectionElementsDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.ContentElementDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.ContentVisibilityResponse;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicBannerDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.EntityDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.LayoutDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.LinkDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.PublicationDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.SharedResourceDescriptor;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads delivery-service JSON into descriptors.
 * The document is tokenized with the Jackson streaming parser into plain maps, lists and scalars,
 * then mapped onto the descriptor of the document's entityType. Links whose href names an entity
 * become shell descriptors.
 */
@Singleton
public class EntityDeliveryServiceParser {

    /**
     * The entityType values understood here. newDescriptor maps each to one descriptor class, and
     * parseEntityHref accepts only these, publication excepted, as the type segment of a
     * four-segment href.
     */
    public static final String TYPE_PUBLICATION = "publication";
    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_DYNAMIC_BANNER = "dynamicBanner";
    public static final String TYPE_LAYOUT = "layout";
    public static final String TYPE_CARD_TEMPLATE = "cardTemplate";
    public static final String TYPE_SHARED_RESOURCE = "sharedResource";

    /**
     * The first path segment every entity href must have.
     */
    private static final String PUBLICATION_PATH = "publication";
    /**
     * The only ';' parameter parseEntityHref reads; all others are ignored.
     */
    private static final String VERSION_PARAM = "version";

    /**
     * Makes one parser per document in readRoot, which always closes it.
     */
    private final JsonFactory _jsonFactory;

    @Inject
    public EntityDeliveryServiceParser(JsonFactory jsonFactory) {
        _jsonFactory = jsonFactory;
    }

    public PublicationDescriptor parsePublication(InputStream json) throws EntityDeliveryServiceParserException {
        // Passing its own type as expectedType makes descriptorFromObject refuse a document of
        // another type, so the cast matches what newDescriptor built.
        return (PublicationDescriptor) descriptorFromObject(readObject(json), TYPE_PUBLICATION);
    }

    public CollectionDescriptor parseCollection(InputStream json) throws EntityDeliveryServiceParserException {
        return (CollectionDescriptor) descriptorFromObject(readObject(json), TYPE_COLLECTION);
    }

    public LayoutDescriptor parseLayout(InputStream json) throws EntityDeliveryServiceParserException {
        return (LayoutDescriptor) descriptorFromObject(readObject(json), TYPE_LAYOUT);
    }

    public CardTemplateDescriptor parseCardTemplate(InputStream json) throws EntityDeliveryServiceParserException {
        return (CardTemplateDescriptor) descriptorFromObject(readObject(json), TYPE_CARD_TEMPLATE);
    }

    public ArticleDescriptor parseArticle(InputStream json) throws EntityDeliveryServiceParserException {
        return (ArticleDescriptor) descriptorFromObject(readObject(json), TYPE_ARTICLE);
    }

    public BannerDescriptor parseBanner(InputStream json) throws EntityDeliveryServiceParserException {
        return (BannerDescriptor) descriptorFromObject(readObject(json), TYPE_BANNER);
    }

    public DynamicBannerDescriptor parseDynamicBanner(InputStream json) throws EntityDeliveryServiceParserException {
        return (DynamicBannerDescriptor) descriptorFromObject(readObject(json), TYPE_DYNAMIC_BANNER);
    }

    public SharedResourceDescriptor parseSharedResource(InputStream json) throws EntityDeliveryServiceParserException {
        return (SharedResourceDescriptor) descriptorFromObject(readObject(json), TYPE_SHARED_RESOURCE);
    }

    /**
     * Parses one page of a collection's (or a search's) elements.
     */
    public CollectionElementsDescriptor parseCollectionElements(InputStream json) throws EntityDeliveryServiceParserException {
        // The root must be an object; the elements, total and next link are read by
        // elementsFromObject, exactly as for elements embedded in a collection.
        return elementsFromObject(readObject(json));
    }

    /**
     * Accepts {"productIds": [...]} or a bare array of strings.
     */
    public List<String> parseProductIds(InputStream json) throws EntityDeliveryServiceParserException {
        // Uses readRoot rather than readObject because the root may be an array. In either shape,
        // null items are dropped and numbers become text: [1, "a", null] gives ["1", "a"].
        Object root = readRoot(json);
        if (root instanceof Map) {
            Object ids = ((Map<?, ?>) root).get("productIds");
            // A productIds value of JSON null counts as missing, since get cannot tell the two
            // apart.
            if (ids == null) {
                throw new EntityDeliveryServiceParserException("Product ids document without productIds");
            }
            return toStringList(ids, "productIds");
        }
        return toStringList(root, "productIds");
    }

    /**
     * A shell descriptor for an entity href ("/publication/{pubId}[/{entityType}/{entityName}]
     * [;version=N][?query]"): entityType, entityName, entityId, version and selfHref only.
     */
    public EntityDescriptor createShellDescriptor(String href) throws EntityDeliveryServiceParserException {
        // A null href and a non-entity href end in the same exception. Example:
        // "/publication/p1/article/a%20b;version=3?x=1" gives an article named "a b", with
        // entityId "urn:p1:article:a b" and version "3".
        EntityHref parsed = href != null ? parseEntityHref(href) : null;
        if (parsed == null) {
            throw new EntityDeliveryServiceParserException("Not an entity href: " + href);
        }

        // Never null, since parseEntityHref only returns known types.
        EntityDescriptor desc = newDescriptor(parsed.type);
        desc.entityName = parsed.name;
        desc.entityId = parsed.entityId();
        desc.version = parsed.version;
        // selfHref keeps the href as given, query and version included; shell marks that only the
        // identity fields are set.
        desc.selfHref = href;
        desc.shell = true;
        return desc;
    }

    /**
     * The expiry header is an absolute time on the server's clock. It is turned into a lifetime
     * measured from the server's Date (or, without one, from the request time), starting at the
     * local request time, so a skewed device clock does not shorten or stretch the token.
     */
    public void convertEdgeAuthTokenExpirationToTimestampAndDuration(EntityDescriptor desc, long requestTimestampMillis, long serverDateMillis) {
        // Without an expiry both fields are zeroed rather than left at older values.
        if (desc.edgeAuthTokenExpiration == null) {
            desc.edgeAuthTokenTimestamp = 0;
            desc.edgeAuthTokenDuration = 0;
            return;
        }

        // A server Date of zero or less means none was received.
        long reference = serverDateMillis > 0 ? serverDateMillis : requestTimestampMillis;
        long duration = desc.edgeAuthTokenExpiration - reference;

        // Example: expiry 1,000,000, server Date 400,000 and a local request time of 5,000 give
        // timestamp 5,000 and duration 600,000. The token then ends at local time 605,000,
        // whatever the device clock says. An expiry already past gives duration 0.
        desc.edgeAuthTokenTimestamp = requestTimestampMillis;
        desc.edgeAuthTokenDuration = duration > 0 ? duration : 0;
    }

    /******************************************************************************************************************/

    private EntityDescriptor descriptorFromObject(Map<String, Object> object, String expectedType) throws EntityDeliveryServiceParserException {
        // The self link may be a string or an object with a string href; any other shape leaves
        // selfHref null.
        Map<String, Object> linksObject = getObject(object, "_links");
        String selfHref = linksObject != null ? hrefOf(linksObject.get("self")) : null;
        // A self href that is not entity-shaped is still stored as selfHref but supplies no
        // identity.
        EntityHref parsedSelf = selfHref != null ? parseEntityHref(selfHref) : null;

        String type = getString(object, "entityType");
        // Type precedence is the entityType field, then the self href, then the caller's expected
        // type.
        if (type == null) {
            type = parsedSelf != null ? parsedSelf.type : expectedType;
        }
        // Only reachable for collection elements, which pass no expected type.
        if (type == null) {
            throw new EntityDeliveryServiceParserException("Entity without entityType");
        }
        // Example: parseArticle on a document with entityType "banner" fails here; with no
        // expected type, any known type passes.
        if (expectedType != null && !expectedType.equals(type)) {
            throw new EntityDeliveryServiceParserException("Expected a " + expectedType + " but got a " + type);
        }

        EntityDescriptor desc = newDescriptor(type);
        // Only an entityType field can name an unknown type, say "video", since parsed self hrefs
        // are limited to known types.
        if (desc == null) {
            throw new EntityDeliveryServiceParserException("Unknown entityType: " + type);
        }

        desc.entityName = getString(object, "entityName");
        desc.entityId = getString(object, "entityId");
        desc.version = getString(object, "version");
        desc.selfHref = selfHref;
        desc.shell = false;

        // Explicit fields win; the self href fills only the ones left null.
        if (parsedSelf != null) {
            if (desc.entityName == null) {
                desc.entityName = parsedSelf.name;
            }
            if (desc.entityId == null) {
                desc.entityId = parsedSelf.entityId();
            }
            if (desc.version == null) {
                desc.version = parsedSelf.version;
            }
        }

        // An entityId is required, either from the field or derived from the self href as
        // urn:{pub}:{type}:{name}.
        if (desc.entityId == null) {
            throw new EntityDeliveryServiceParserException("A " + type + " without entityId or self href");
        }

        // Every link, known or not, is stored before the type fills run, because they read hrefs
        // through linkHref.
        if (linksObject != null) {
            for (Map.Entry<String, Object> entry : linksObject.entrySet()) {
                desc.links.put(entry.getKey(), linkFromValue(entry.getKey(), entry.getValue()));
            }
        }
        desc.latestVersionHref = linkHref(desc, "latestVersion");

        // Common content fields are set first. The chain below takes the first matching branch, so
        // a subclass must be tested before its superclass.
        if (desc instanceof ContentElementDescriptor) {
            fillContentElement((ContentElementDescriptor) desc, object);
        }

        if (desc instanceof PublicationDescriptor) {
            fillPublication((PublicationDescriptor) desc, object);
        } else if (desc instanceof CollectionDescriptor) {
            fillCollection((CollectionDescriptor) desc, object);
        } else if (desc instanceof LayoutDescriptor) {
            fillLayout((LayoutDescriptor) desc, object);
        } else if (desc instanceof CardTemplateDescriptor) {
            fillCardTemplate((CardTemplateDescriptor) desc, object);
        } else if (desc instanceof DynamicContentDescriptor) {
            fillDynamicContent((DynamicContentDescriptor) desc, object);
        } else if (desc instanceof BannerDescriptor) {
            BannerDescriptor banner = (BannerDescriptor) desc;
            banner.tapAction = getString(object, "tapAction");
            banner.url = getString(object, "url");
        } else if (desc instanceof SharedResourceDescriptor) {
            SharedResourceDescriptor sharedResource = (SharedResourceDescriptor) desc;
            sharedResource.manifestHref = linkHref(desc, "manifest");
            sharedResource.contentHref = linkHref(desc, "contentUrl");
        }

        return desc;
    }

    private void fillContentElement(ContentElementDescriptor desc, Map<String, Object> object) throws EntityDeliveryServiceParserException {
        // Absent values stay null: productIds is null rather than empty when missing, isAd is a
        // nullable Boolean, and a productIds that is not an array throws.
        desc.title = getString(object, "title");
        desc.accessState = getString(object, "accessState");
        desc.isAd = getBoolean(object, "isAd");
        desc.productIds = object.get("productIds") != null ? toStringList(object.get("productIds"), "productIds") : null;
    }

    private void fillPublication(PublicationDescriptor desc, Map<String, Object> object) throws EntityDeliveryServiceParserException {
        desc.title = getString(object, "title");

        // topLevelContent becomes a shell, never a full collection. A non-entity href throws in
        // createShellDescriptor, and an entity href of another type is refused below.
        String topLevelHref = linkHref(desc, "topLevelContent");
        if (topLevelHref != null) {
            EntityDescriptor topLevel = createShellDescriptor(topLevelHref);
            if (!(topLevel instanceof CollectionDescriptor)) {
                throw new EntityDeliveryServiceParserException("topLevelContent is not a collection: " + topLevelHref);
            }
            desc.topLevelContent = (CollectionDescriptor) topLevel;
        }
    }

    private void fillCollection(CollectionDescriptor desc, Map<String, Object> object) throws EntityDeliveryServiceParserException {
        desc.openTo = getString(object, "openTo");
        desc.readingPosition = getString(object, "readingPosition");

        // The response object is created whenever present, even if contentVisibilityMap is
        // missing; that leaves its map null.
        Map<String, Object> visibility = getObject(object, "contentVisibilityResponse");
        if (visibility != null) {
            desc.contentVisibilityResponse = new ContentVisibilityResponse();
            Map<String, Object> map = getObject(visibility, "contentVisibilityMap");
            if (map != null) {
                desc.contentVisibilityResponse.contentVisibilityMap = new HashMap<String, Boolean>();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // Values may be JSON booleans or "true"/"false" in any case, e.g. {"a":
                    // "TRUE", "b": false}; anything else throws.
                    desc.contentVisibilityResponse.contentVisibilityMap.put(entry.getKey(), toBoolean(entry.getValue(), entry.getKey()));
                }
            }
        }

        // Like topLevelContent, the layout is a shell and must be of type layout.
        String layoutHref = linkHref(desc, "layout");
        if (layoutHref != null) {
            EntityDescriptor layout = createShellDescriptor(layoutHref);
            if (!(layout instanceof LayoutDescriptor)) {
                throw new EntityDeliveryServiceParserException("layout link is not a layout: " + layoutHref);
            }
            desc.layout = (LayoutDescriptor) layout;
        }

        desc.contentElementsHref = linkHref(desc, "contentElements");

        // Inline elements are an object holding an elements array, a total and _links, not a bare
        // array; they are parsed like a page from parseCollectionElements.
        Map<String, Object> elements = getObject(object, "elements");
        if (elements != null) {
            desc.elements = elementsFromObject(elements);
        }
    }

    private void fillLayout(LayoutDescriptor desc, Map<String, Object> object) throws EntityDeliveryServiceParserException {
        desc.layoutType = getString(object, "layoutType");
        // Integers and floats accept numbers or numeric strings; colors go through getColor.
        desc.cellsPerLine = getInteger(object, "cellsPerLine");
        desc.lateralMargin = getString(object, "lateralMargin");
        desc.topMargin = getString(object, "topMargin");
        desc.gutter = getString(object, "gutter");
        desc.cellAspectRatio = getFloat(object, "cellAspectRatio");
        desc.backgroundColor = getColor(object, "backgroundColor");
        desc.useBackgroundImage = getBoolean(object, "useBackgroundImage");

        Object inline = object.get("cardTemplates");
        // Inline card templates must be full objects, and the TYPE_CARD_TEMPLATE expectation
        // refuses any item of another type.
        if (inline != null) {
            if (!(inline instanceof List)) {
                throw new EntityDeliveryServiceParserException("cardTemplates is not an array");
            }
            desc.cardTemplates = new ArrayList<CardTemplateDescriptor>();
            for (Object item : (List<?>) inline) {
                desc.cardTemplates.add((CardTemplateDescriptor) descriptorFromObject(toObject(item, "cardTemplates"), TYPE_CARD_TEMPLATE));
            }
        }

        // The layout code casts this list to List<CardTemplateDescriptor>, so anything else is
        // refused here rather than failing later.
        LinkDescriptor link = desc.links.get("cardTemplates");
        // linkFromValue stores a list under the link's own name only when the link is an array, so
        // a cardTemplates link given as an object or a string has no list and is refused. In an
        // array, items with an entity href of type cardTemplate pass as shells. Any other item,
        // such as {"href": "x"} or an entity href of another type, is refused.
        if (link != null) {
            Object linked = link.otherData.get("cardTemplates");
            if (!(linked instanceof List)) {
                throw new EntityDeliveryServiceParserException("The cardTemplates link is not an array");
            }
            for (Object item : (List<?>) linked) {
                if (!(item instanceof CardTemplateDescriptor)) {
                    throw new EntityDeliveryServiceParserException("The cardTemplates link holds a non card template: " + item);
                }
            }
        }
    }

    private void fillCardTemplate(CardTemplateDescriptor desc, Map<String, Object> object) throws EntityDeliveryServiceParserException {
        // Absent fields stay null; width and height go through getInteger, so 120.7 becomes 120.
        desc.cardType = getString(object, "cardType");
        desc.width = getInteger(object, "width");
        desc.height = getInteger(object, "height");
        desc.backgroundColor = getColor(object, "backgroundColor");
        desc.titleColor = getColor(object, "titleColor");
        desc.showTitle = getBoolean(object, "showTitle");
        desc.showAbstract = getBoolean(object, "showAbstract");
    }

    private void fillDynamicContent(DynamicContentDescriptor desc, Map<String, Object> object) throws EntityDeliveryServiceParserException {
        // Both are read from the links that descriptorFromObject stored, and are null when a link
        // is absent or has no href.
        desc.manifestHref = linkHref(desc, "manifest");
        desc.contentHref = linkHref(desc, "contentUrl");

        if (desc instanceof ArticleDescriptor) {
            ArticleDescriptor article = (ArticleDescriptor) desc;
            article.isFitToScreen = getBoolean(object, "isFitToScreen");
            article.productIdsHref = linkHref(desc, "productIds");
        }
    }

    private CollectionElementsDescriptor elementsFromObject(Map<String, Object> object) throws EntityDeliveryServiceParserException {
        // A missing elements key gives an empty page, not an error.
        CollectionElementsDescriptor page = new CollectionElementsDescriptor();

        Object items = object.get("elements");
        if (items != null) {
            if (!(items instanceof List)) {
                throw new EntityDeliveryServiceParserException("elements is not an array");
            }
            for (Object item : (List<?>) items) {
                Map<String, Object> itemObject = toObject(item, "elements");
                EntityDescriptor element;
                // An item with nothing but its href is a shell; anything more is a full entity.
                if (itemObject.size() == 1 && itemObject.containsKey("href")) {
                    element = createShellDescriptor(getString(itemObject, "href"));
                } else {
                    // A full item passes no expected type, so it needs its own entityType and
                    // entityId, or a self link. An item like {"href": h, "title": t} is full, and
                    // its href does not count as a self link.
                    element = descriptorFromObject(itemObject, null);
                }
                if (!(element instanceof ContentElementDescriptor)) {
                    throw new EntityDeliveryServiceParserException("Collection element is not a content element: " + element);
                }
                page.elements.add((ContentElementDescriptor) element);
            }
        }

        Integer total = getInteger(object, "totalNumberOfItems");
        // Without totalNumberOfItems the total is this page's count: three elements and no total
        // give 3.
        page.totalNumberOfItems = total != null ? total : page.elements.size();

        Map<String, Object> links = getObject(object, "_links");
        if (links != null) {
            // A missing next link, or one in an unusable shape, leaves nextHref null.
            page.nextHref = hrefOf(links.get("next"));
        }
        return page;
    }

    private LinkDescriptor linkFromValue(String name, Object value) throws EntityDeliveryServiceParserException {
        LinkDescriptor link = new LinkDescriptor();

        // Object link: a string or number href becomes link.href as text, and every other key is
        // copied to otherData unchanged.
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if ("href".equals(entry.getKey())) {
                    link.href = toStringValue(entry.getValue(), name);
                } else {
                    link.otherData.put((String) entry.getKey(), entry.getValue());
                }
            }
        } else if (value instanceof List) {
            // Array link: each item must be an object. Entity hrefs become shell descriptors and
            // other items become nested LinkDescriptors. The mixed list goes into otherData under
            // the link's own name, and link.href stays null.
            List<Object> targets = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                Map<String, Object> itemObject = toObject(item, name);
                String href = getString(itemObject, "href");
                if (href != null && parseEntityHref(href) != null) {
                    targets.add(createShellDescriptor(href));
                } else {
                    targets.add(linkFromValue(name, itemObject));
                }
            }
            link.otherData.put(name, targets);
        } else if (value instanceof String) {
            link.href = (String) value;
        } else if (value != null) {
            // A null value gives an empty link; numbers and booleans are refused.
            throw new EntityDeliveryServiceParserException("Link " + name + " is neither an object nor an array");
        }

        return link;
    }

    /**
     * Null for an unknown or null type; every caller either checks for that or has already limited
     * the type.
     */
    private static EntityDescriptor newDescriptor(String type) {
        if (TYPE_PUBLICATION.equals(type)) {
            return new PublicationDescriptor();
        } else if (TYPE_COLLECTION.equals(type)) {
            return new CollectionDescriptor();
        } else if (TYPE_ARTICLE.equals(type)) {
            return new ArticleDescriptor();
        } else if (TYPE_BANNER.equals(type)) {
            return new BannerDescriptor();
        } else if (TYPE_DYNAMIC_BANNER.equals(type)) {
            return new DynamicBannerDescriptor();
        } else if (TYPE_LAYOUT.equals(type)) {
            return new LayoutDescriptor();
        } else if (TYPE_CARD_TEMPLATE.equals(type)) {
            return new CardTemplateDescriptor();
        } else if (TYPE_SHARED_RESOURCE.equals(type)) {
            return new SharedResourceDescriptor();
        }
        return null;
    }

    /**
     * Null when the link is missing or carries no href, as with array links.
     */
    private static String linkHref(EntityDescriptor desc, String name) {
        LinkDescriptor link = desc.links.get(name);
        return link != null ? link.href : null;
    }

    /**
     * Accepts a string, or an object with a string href; a numeric href or any other shape gives
     * null.
     */
    private static String hrefOf(Object link) {
        if (link instanceof Map) {
            Object href = ((Map<?, ?>) link).get("href");
            return href instanceof String ? (String) href : null;
        }
        return link instanceof String ? (String) link : null;
    }

    /**
     * Splits "/publication/{pubId}[/{entityType}/{entityName}][;version=N][?query]". Returns null
     * for any other href.
     */
    private static EntityHref parseEntityHref(String href) {
        // The query is cut first, so ';' or '/' inside it cannot affect the split.
        String path = href;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // Only absolute paths qualify; a full URL with a scheme gives null.
        if (!path.startsWith("/")) {
            return null;
        }

        // split drops trailing empty strings. "/publication/" has one segment and is refused,
        // while "/publication//article/x" keeps an empty publication id that is refused below.
        String[] segments = path.substring(1).split("/");
        if (segments.length != 2 && segments.length != 4) {
            return null;
        }
        if (!PUBLICATION_PATH.equals(segments[0])) {
            return null;
        }

        EntityHref result = new EntityHref();
        String last = segments[segments.length - 1];
        String[] params = last.split(";");
        // In the two-segment form the last segment is both publication id and name:
        // "/publication/p1;version=2" gives a publication named p1 with version 2.
        result.publicationId = Uri.decode(segments.length == 2 ? params[0] : segments[1]);

        if (segments.length == 2) {
            result.type = TYPE_PUBLICATION;
        } else {
            // Parameters are only allowed on the final segment of the four-segment form.
            if (segments[1].indexOf(';') >= 0 || segments[2].indexOf(';') >= 0) {
                return null;
            }
            result.type = segments[2];
            // A publication can only be addressed by the two-segment form.
            if (newDescriptor(result.type) == null || TYPE_PUBLICATION.equals(result.type)) {
                return null;
            }
        }
        result.name = Uri.decode(params[0]);
        // Percent escapes are decoded before the emptiness test.
        if (result.publicationId.length() == 0 || result.name.length() == 0) {
            return null;
        }

        // Only name=value parameters named version count, and the last one wins. "=3" and "v=3"
        // are ignored, while "version=" gives an empty version.
        for (int i = 1; i < params.length; i++) {
            int equals = params[i].indexOf('=');
            if (equals > 0 && VERSION_PARAM.equals(params[i].substring(0, equals))) {
                result.version = params[i].substring(equals + 1);
            }
        }
        return result;
    }

    private static class EntityHref {
        String publicationId;
        String type;
        String name;
        String version;

        String entityId() {
            // Example: publication p1, type article and name a give "urn:p1:article:a"; the
            // decoded parts are joined without escaping.
            return "urn:" + publicationId + ":" + type + ":" + name;
        }
    }

    /*
     * Value access. Scalars are converted leniently (a number where a string is expected and the
     * reverse); a container where a scalar is expected is an error.
     */

    private static Map<String, Object> getObject(Map<String, Object> object, String key) throws EntityDeliveryServiceParserException {
        // Absent and JSON null both give null; a present value that is not an object throws.
        Object value = object.get(key);
        return value == null ? null : toObject(value, key);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toObject(Object value, String key) throws EntityDeliveryServiceParserException {
        if (!(value instanceof Map)) {
            throw new EntityDeliveryServiceParserException(key + " is not an object");
        }
        return (Map<String, Object>) value;
    }

    private static String getString(Map<String, Object> object, String key) throws EntityDeliveryServiceParserException {
        return toStringValue(object.get(key), key);
    }

    private static String toStringValue(Object value, String key) throws EntityDeliveryServiceParserException {
        if (value == null) {
            return null;
        }
        if (value instanceof Map || value instanceof List) {
            throw new EntityDeliveryServiceParserException(key + " is not a string");
        }
        // Scalars become their text: 5 gives "5", 1.5 gives "1.5" and true gives "true".
        return value.toString();
    }

    private static Integer getInteger(Map<String, Object> object, String key) throws EntityDeliveryServiceParserException {
        Object value = object.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            // Numbers are truncated to int: 2.9 gives 2, and a Long outside int range keeps only
            // its low 32 bits.
            return ((Number) value).intValue();
        }
        try {
            // Strings are trimmed, so " 12 " gives 12, but "12.0" and booleans throw.
            return Integer.valueOf(toStringValue(value, key).trim());
        } catch (NumberFormatException e) {
            throw new EntityDeliveryServiceParserException(key + " is not an integer: " + value, e);
        }
    }

    private static Float getFloat(Map<String, Object> object, String key) throws EntityDeliveryServiceParserException {
        Object value = object.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            // Same rules as getInteger, except that decimal text such as "1.5" is accepted.
            return ((Number) value).floatValue();
        }
        try {
            return Float.valueOf(toStringValue(value, key).trim());
        } catch (NumberFormatException e) {
            throw new EntityDeliveryServiceParserException(key + " is not a number: " + value, e);
        }
    }

    private static Boolean getBoolean(Map<String, Object> object, String key) throws EntityDeliveryServiceParserException {
        Object value = object.get(key);
        return value == null ? null : toBoolean(value, key);
    }

    private static Boolean toBoolean(Object value, String key) throws EntityDeliveryServiceParserException {
        // Numbers are not booleans: 1 and 0 throw.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = toStringValue(value, key);
        if ("true".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        } else if ("false".equalsIgnoreCase(text)) {
            return Boolean.FALSE;
        }
        throw new EntityDeliveryServiceParserException(key + " is not a boolean: " + value);
    }

    /**
     * A number is taken as ARGB; a string is "#RRGGBB" (opaque) or "#AARRGGBB".
     */
    private static Integer getColor(Map<String, Object> object, String key) throws EntityDeliveryServiceParserException {
        Object value = object.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            // The low 32 bits are kept, so an unsigned ARGB value above Integer.MAX_VALUE becomes
            // the negative int with the same bits; a fractional number is truncated first.
            return (int) ((Number) value).longValue();
        }
        String text = toStringValue(value, key).trim();
        try {
            if (text.startsWith("#") && text.length() == 7) {
                // Example: "#336699" gets alpha 0xFF or-ed in and gives 0xFF336699, while
                // "#80336699" keeps its own alpha of 0x80.
                return (int) (0xFF000000L | Long.parseLong(text.substring(1), 16));
            } else if (text.startsWith("#") && text.length() == 9) {
                return (int) Long.parseLong(text.substring(1), 16);
            }
            // Anything else must be decimal, such as "16711680"; "#FFF" or hex without '#' throws.
            return (int) Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new EntityDeliveryServiceParserException(key + " is not a color: " + value, e);
        }
    }

    private static List<String> toStringList(Object value, String key) throws EntityDeliveryServiceParserException {
        if (!(value instanceof List)) {
            throw new EntityDeliveryServiceParserException(key + " is not an array");
        }
        List<String> result = new ArrayList<String>();
        for (Object item : (List<?>) value) {
            // Null items are skipped, and a nested array or object throws.
            String text = toStringValue(item, key);
            if (text != null) {
                result.add(text);
            }
        }
        return result;
    }

    /*
     * Tokenizing.
     */

    private Map<String, Object> readObject(InputStream json) throws EntityDeliveryServiceParserException {
        Object root = readRoot(json);
        // Arrays and scalars at the root are refused here; only parseProductIds accepts them, by
        // calling readRoot directly.
        if (!(root instanceof Map)) {
            throw new EntityDeliveryServiceParserException("The document is not a JSON object");
        }
        return toObject(root, "document");
    }

    private Object readRoot(InputStream json) throws EntityDeliveryServiceParserException {
        if (json == null) {
            throw new EntityDeliveryServiceParserException("No JSON to parse");
        }

        JsonParser parser = null;
        try {
            parser = _jsonFactory.createParser(json);
            // An empty stream gives no first token. Only one value is read after this; any content
            // that follows it is left unread.
            if (parser.nextToken() == null) {
                throw new EntityDeliveryServiceParserException("Empty JSON document");
            }
            return readValue(parser);
        } catch (IOException e) {
            // Malformed JSON and stream failures are logged, then rethrown wrapped with the cause
            // kept.
            DpsLog.w(DpsLogCategory.DELIVERY, e, "Failed to parse a delivery-service response");
            throw new EntityDeliveryServiceParserException("Malformed JSON: " + e.getMessage(), e);
        } finally {
            // The parser is closed on every path. A failure to close is only logged, so it cannot
            // replace the result or the original error.
            if (parser != null) {
                try {
                    parser.close();
                } catch (IOException e) {
                    DpsLog.w(DpsLogCategory.DELIVERY, e, "Failed to close the JSON parser");
                }
            }
        }
    }

    private static Object readValue(JsonParser parser) throws IOException, EntityDeliveryServiceParserException {
        // Precondition: the parser stands on the value's first token. On return it stands on the
        // value's last token (END_OBJECT, END_ARRAY or the scalar itself), which the caller's loop
        // steps past.
        JsonToken token = parser.currentToken();
        if (token == null) {
            throw new EntityDeliveryServiceParserException("Unexpected end of JSON");
        }

        switch (token) {
            case START_OBJECT: {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                JsonToken next;
                // Keys keep document order. A repeated key keeps its first position but takes the
                // later value, so {"a":1,"a":2} gives a=2.
                while ((next = parser.nextToken()) != JsonToken.END_OBJECT) {
                    if (next != JsonToken.FIELD_NAME) {
                        throw new EntityDeliveryServiceParserException("Unexpected end of JSON object");
                    }
                    String name = parser.currentName();
                    // Moves onto the value so the recursive call finds it as the current token.
                    parser.nextToken();
                    map.put(name, readValue(parser));
                }
                return map;
            }
            case START_ARRAY: {
                List<Object> list = new ArrayList<Object>();
                JsonToken next;
                while ((next = parser.nextToken()) != JsonToken.END_ARRAY) {
                    // A null token means the input ran out inside the array.
                    if (next == null) {
                        throw new EntityDeliveryServiceParserException("Unexpected end of JSON array");
                    }
                    list.add(readValue(parser));
                }
                return list;
            }
            case VALUE_STRING:
                return parser.getText();
            case VALUE_NUMBER_INT:
                // Every integer becomes a Long; a value beyond long range keeps only its low 64
                // bits.
                return parser.getNumberValue().longValue();
            case VALUE_NUMBER_FLOAT:
                // Fractions become Double, so later code sees only Long and Double numbers.
                return parser.getDoubleValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            case VALUE_NULL:
                // A JSON null is stored as a null map value, which every getter treats the same as
                // an absent key.
                return null;
            default:
                throw new EntityDeliveryServiceParserException("Unexpected JSON token: " + token);
        }
    }
}
