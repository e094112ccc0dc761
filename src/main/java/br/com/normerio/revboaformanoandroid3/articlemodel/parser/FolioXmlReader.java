/*
 * Parses folio.xml into a Folio with one Page per page element, leaving each page's content and
 * every size to ArticleXmlReader. The root size becomes the folio's target dimension and the
 * default for each page's own size, which in turn is the default for that page's asset.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel.parser;

import br.com.normerio.revboaformanoandroid3.articlemodel.Folio;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads folio.xml, the description of a fixed-layout PDF or image article: &lt;folio width
 * height&gt; with one &lt;page&gt; per page, each in the page grammar of ArticleXmlReader.
 */
@Singleton
public class FolioXmlReader {

    private final ArticleXmlReader _articleXmlReader;

    @Inject
    public FolioXmlReader(ArticleXmlReader articleXmlReader) {
        _articleXmlReader = articleXmlReader;
    }

    /**
     * Closes the stream when done.
     */
    public Folio readFolioXml(InputStream in, File contentRoot) throws IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            parser.nextTag();
            // The root must be folio; the XmlPullParserException from require becomes the
            // "Malformed folio.xml" IOException.
            parser.require(XmlPullParser.START_TAG, null, "folio");

            Folio folio = new Folio();
            folio.targetDimension = _articleXmlReader.readDimension(parser, null);

            // Reads the root's children up to its end tag; each child start tag is consumed whole
            // by readPageContent or skip, so the first END_TAG seen here is the root's.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("page".equals(parser.getName())) {
                        // Java evaluates arguments before the call, so the page's size is read
                        // while the parser still sits on its start tag; a folio of 768x1024 gives
                        // a bare page, and its asset, 768x1024.
                        folio.pages.add(_articleXmlReader.readPageContent(parser, "page", contentRoot,
                                _articleXmlReader.readDimension(parser, folio.targetDimension)));
                    } else {
                        ArticleXmlReader.skip(parser);
                    }
                } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("Unexpected end of folio.xml");
                }
            }

            // A folio with no children, or with only non-page children, is refused.
            if (folio.pages.isEmpty()) {
                throw new IOException("folio.xml has no page");
            }
            return folio;
        } catch (XmlPullParserException e) {
            throw new IOException("Malformed folio.xml: " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }
}
