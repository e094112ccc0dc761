/*
 * Turns article.xml into a one-page Folio and supplies the page grammar that FolioXmlReader reuses
 * for every page of folio.xml. Parsing is one forward pass with an XmlPullParser: readArticleXml
 * reads the root size, then readPageContent walks the children, handing asset elements to
 * readAsset and overlay elements to readOverlay, and passing over the rest with skip. Each helper
 * starts with the parser on its element's start tag and leaves it on that element's end tag, so
 * the caller's loop resumes at the next sibling. Every href goes through resolve, and every bad
 * value becomes an IOException.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import br.com.normerio.revboaformanoandroid3.articlemodel.Asset;
import br.com.normerio.revboaformanoandroid3.articlemodel.Dimension;
import br.com.normerio.revboaformanoandroid3.articlemodel.Folio;
import br.com.normerio.revboaformanoandroid3.articlemodel.Overlay;
import br.com.normerio.revboaformanoandroid3.articlemodel.Page;
import br.com.normerio.revboaformanoandroid3.articlemodel.PdfAsset;
import br.com.normerio.revboaformanoandroid3.articlemodel.RasterAsset;
import br.com.normerio.revboaformanoandroid3.articlemodel.VideoOverlay;
import br.com.normerio.revboaformanoandroid3.articlemodel.WebviewOverlay;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads article.xml, the description of a one-page (scrolling) PDF or image article:
 * &lt;article width height&gt; with one &lt;asset&gt; and any number of &lt;overlay&gt; elements.
 * The page grammar is shared with folio.xml (FolioXmlReader). Hrefs are relative to the content
 * root.
 */
@Singleton
public class ArticleXmlReader {

    @Inject
    public ArticleXmlReader() {
    }

    /**
     * Closes the stream when done.
     */
    public Folio readArticleXml(InputStream in, File contentRoot) throws IOException {
        try {
            // A new factory and parser on each call, so the singleton keeps no parse state between
            // calls.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // With a null encoding the parser detects the encoding from the document itself.
            parser.setInput(in, null);
            // nextTag moves past the prolog and white space to the root start tag; require then
            // throws an XmlPullParserException, turned into an IOException below, if the root is
            // not article.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "article");

            Folio folio = new Folio();
            // The root may omit both width and height, leaving targetDimension null; this value is
            // also the default size for the single asset.
            folio.targetDimension = readDimension(parser, null);
            // The article element itself is the page: readPageContent reads up to the closing
            // article tag, so the Folio always holds exactly one page.
            folio.pages.add(readPageContent(parser, "article", contentRoot, folio.targetDimension));
            return folio;
        } catch (XmlPullParserException e) {
            throw new IOException("Malformed article.xml: " + e.getMessage(), e);
        } finally {
            // This runs after the Folio is built, so a result is only returned once the stream is
            // closed; if close itself fails, its IOException replaces the result.
            in.close();
        }
    }

    /**
     * Reads the asset and overlays of a page, with the parser on the start tag of the page's
     * element, up to and including its end tag.
     */
    Page readPageContent(XmlPullParser parser, String endTag, File contentRoot, Dimension defaultSize) throws IOException, XmlPullParserException {
        Page page = new Page();

        // Reads events up to the page element's own end tag; every child element is consumed whole
        // by readAsset, readOverlay or skip, so an end tag with the same name nested inside a
        // child cannot end the page early.
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                // A document that ends inside the page is an error, not a shorter page.
                throw new IOException("Unexpected end of document in <" + endTag + ">");
            } else if (event == XmlPullParser.END_TAG && endTag.equals(parser.getName())) {
                break;
            } else if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("asset".equals(tag)) {
                    // A second asset is refused rather than replacing the first.
                    if (page.asset != null) {
                        throw new IOException("A page has more than one asset");
                    }
                    // defaultSize is the page's size, or the article's, so an asset without width
                    // and height inherits it.
                    page.asset = readAsset(parser, contentRoot, defaultSize);
                } else if ("overlay".equals(tag)) {
                    // Overlays of unknown type come back as null, already skipped past, and are
                    // left out of the page.
                    Overlay overlay = readOverlay(parser, contentRoot);
                    if (overlay != null) {
                        page.overlays.add(overlay);
                    }
                } else {
                    // Any other child element is passed over along with everything inside it.
                    skip(parser);
                }
            }
        }

        // An empty page, or one holding only overlays, fails here, so every Page returned has a
        // non-null asset.
        if (page.asset == null) {
            throw new IOException("A page has no asset");
        }
        return page;
    }

    /**
     * Entered on an asset start tag; leaves the parser on that asset's end tag.
     */
    private Asset readAsset(XmlPullParser parser, File contentRoot, Dimension defaultSize) throws IOException, XmlPullParserException {
        // The type may be absent; then neither branch below matches, and the asset is refused with
        // "Unknown asset type: null".
        String type = parser.getAttributeValue(null, "type");
        // All attributes are read before any call to next, while the parser still sits on the
        // asset start tag; href is required and must resolve inside contentRoot.
        Uri uri = Uri.fromFile(resolve(contentRoot, requireAttribute(parser, "href")));
        // An asset gives both width and height or neither; with neither it takes defaultSize,
        // which may itself be null.
        Dimension size = readDimension(parser, defaultSize);

        if ("pdf".equals(type)) {
            PdfAsset asset = new PdfAsset();
            asset.uri = uri;
            asset.size = size;
            String pageIndex = parser.getAttributeValue(null, "pageIndex");
            // A missing pageIndex means the first PDF page, 0.
            asset.pageIndex = pageIndex != null ? parseInt(pageIndex, "pageIndex") : 0;

            List<LinkInfo> links = new ArrayList<LinkInfo>();
            // Walks the asset's children up to its own end tag: a link is read from its
            // attributes, and then every child, link or not, is skipped whole, so the first
            // END_TAG reached here is the asset's.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("link".equals(parser.getName())) {
                        LinkInfo link = readLink(parser);
                        if (link != null) {
                            links.add(link);
                        }
                    }
                    skip(parser);
                } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("Unexpected end of document in <asset>");
                }
            }
            // No links becomes null rather than an empty array, matching the field's rule that
            // null means none.
            asset.hyperLinks = links.isEmpty() ? null : links.toArray(new LinkInfo[links.size()]);
            return asset;
        } else if ("raster".equals(type)) {
            RasterAsset asset = new RasterAsset();
            asset.uri = uri;
            asset.size = size;
            // A raster asset's children are ignored; skip moves the parser to its end tag.
            skip(parser);
            return asset;
        }
        throw new IOException("Unknown asset type: " + type);
    }

    /**
     * Returns null (after logging) for a link type this viewer does not know.
     */
    private LinkInfo readLink(XmlPullParser parser) throws IOException {
        // The box is given as x, y, width and height and stored as left, top, right, bottom: x=10,
        // y=20, width=100, height=30 gives 10,20 to 110,50.
        float left = parseFloat(requireAttribute(parser, "x"), "x");
        float top = parseFloat(requireAttribute(parser, "y"), "y");
        float right = left + parseFloat(requireAttribute(parser, "width"), "width");
        float bottom = top + parseFloat(requireAttribute(parser, "height"), "height");
        String type = parser.getAttributeValue(null, "type");

        // external needs url, and internal needs page; remote needs file, with page defaulting to
        // 0, and newWindow is false unless it reads "true" in any case, so an absent newWindow is
        // false.
        if ("external".equals(type)) {
            return new LinkInfoExternal(left, top, right, bottom, requireAttribute(parser, "url"));
        } else if ("internal".equals(type)) {
            return new LinkInfoInternal(left, top, right, bottom, parseInt(requireAttribute(parser, "page"), "page"));
        } else if ("remote".equals(type)) {
            String page = parser.getAttributeValue(null, "page");
            return new LinkInfoRemote(left, top, right, bottom, requireAttribute(parser, "file"),
                    page != null ? parseInt(page, "page") : 0,
                    Boolean.parseBoolean(parser.getAttributeValue(null, "newWindow")));
        }
        // An unknown or missing type is only logged; the caller then skips the link element.
        DpsLog.w(DpsLogCategory.CONTENT_PROCESSING, "Skipping a link of unknown type %s", type);
        return null;
    }

    /**
     * Returns null (after logging and skipping the element) for an overlay type this viewer does
     * not show.
     */
    private Overlay readOverlay(XmlPullParser parser, File contentRoot) throws IOException, XmlPullParserException {
        // fromXmlName gives null for a missing or unknown type, which falls into the last branch
        // below.
        OverlayType type = OverlayType.fromXmlName(parser.getAttributeValue(null, "type"));
        Overlay overlay;

        if (type == OverlayType.WEBVIEW) {
            WebviewOverlay webviewOverlay = new WebviewOverlay();
            webviewOverlay.uri = readOverlayUri(parser, contentRoot);
            overlay = webviewOverlay;
        } else if (type == OverlayType.VIDEO) {
            VideoOverlay videoOverlay = new VideoOverlay();
            videoOverlay.uri = readOverlayUri(parser, contentRoot);
            overlay = videoOverlay;
        } else {
            // The element is skipped here so that the caller's loop resumes after it.
            DpsLog.w(DpsLogCategory.CONTENT_PROCESSING, "Skipping an overlay of unknown type %s", parser.getAttributeValue(null, "type"));
            skip(parser);
            return null;
        }

        overlay.type = type;
        // id is optional and stays null when absent.
        overlay.id = parser.getAttributeValue(null, "id");
        int x = parseInt(requireAttribute(parser, "x"), "x");
        int y = parseInt(requireAttribute(parser, "y"), "y");
        // x=5, y=8, width=40, height=30 gives Rect(5, 8, 45, 38), so the Rect's width() and
        // height() come back as the declared sizes.
        overlay.bounds = new Rect(x, y, x + parseInt(requireAttribute(parser, "width"), "width"),
                y + parseInt(requireAttribute(parser, "height"), "height"));
        // Overlay children are ignored; the parser moves to the overlay's end tag.
        skip(parser);
        return overlay;
    }

    /**
     * An absolute url attribute wins over a content-relative href.
     */
    private Uri readOverlayUri(XmlPullParser parser, File contentRoot) throws IOException {
        String url = parser.getAttributeValue(null, "url");
        if (url != null) {
            return Uri.parse(url);
        }
        // With no url attribute, href is required and is resolved like an asset href.
        return Uri.fromFile(resolve(contentRoot, requireAttribute(parser, "href")));
    }

    /**
     * width and height attributes of the current element, or the default when both are absent.
     */
    Dimension readDimension(XmlPullParser parser, Dimension defaultSize) throws IOException {
        String width = parser.getAttributeValue(null, "width");
        String height = parser.getAttributeValue(null, "height");
        // Both absent returns the default, which may be null.
        if (width == null && height == null) {
            return defaultSize;
        }
        // A single attribute is an error; it is never combined with half of the default.
        if (width == null || height == null) {
            throw new IOException("<" + parser.getName() + "> needs both width and height");
        }
        // Values are parsed as trimmed integers, so width=" 300 " reads as 300.
        return new Dimension(parseInt(width, "width"), parseInt(height, "height"));
    }

    /**
     * Refuses hrefs that leave the content root.
     */
    private static File resolve(File contentRoot, String href) throws IOException {
        // With root /data/c, href img/p1.png gives /data/c/img/p1.png and passes, while ../x.png
        // canonicalizes to /data/x.png and is refused.
        File file = new File(contentRoot, href);
        // The trailing separator keeps a sibling such as /data/c2 from matching the prefix
        // /data/c, and it also refuses an href that resolves to the root itself.
        String root = contentRoot.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(root)) {
            throw new IOException("Href outside the content: " + href);
        }
        return file;
    }

    /**
     * Turns a missing attribute into an IOException that names the element and the attribute, such
     * as "<overlay> without width".
     */
    private static String requireAttribute(XmlPullParser parser, String name) throws IOException {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            throw new IOException("<" + parser.getName() + "> without " + name);
        }
        return value;
    }

    /**
     * Surrounding white space is trimmed; anything else that is not an integer, a decimal such as
     * 1.5 included, becomes an IOException naming the attribute.
     */
    private static int parseInt(String value, String name) throws IOException {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException(name + " is not an integer: " + value, e);
        }
    }

    /**
     * Accepts decimals such as 12.5 after trimming; an unparsable value becomes an IOException
     * naming the attribute.
     */
    private static float parseFloat(String value, String name) throws IOException {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException(name + " is not a number: " + value, e);
        }
    }

    /**
     * Moves past the end tag of the element whose start tag the parser is on.
     */
    static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        // depth counts open elements, starting at 1 for the current one; for <a><b/></a> from a's
        // start tag, b's start makes 2, b's end 1 and a's end 0, leaving the parser on a's end
        // tag. The parser must be on a start tag, or this runs on to the parent's end tag.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    // A document that ends before the matching end tag is an error rather than a
                    // silent stop.
                    throw new IOException("Unexpected end of document");
                // Text, comments and other events leave the depth unchanged.
                default:
                    break;
            }
        }
    }
}
