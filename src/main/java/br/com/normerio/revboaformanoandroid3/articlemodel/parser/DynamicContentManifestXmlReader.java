/*
 * Parses a content folder's resource manifest into a DynamicContentManifestDescriptor, choosing
 * XML or JSON by peeking at the first meaningful byte. readManifestXml makes sure the stream
 * supports mark and reset, sniffs it with firstSignificantByte, and then either hands the
 * untouched stream to ManifestJsonReader or runs readManifest over it. readManifest is a flat scan
 * of events that tracks only whether the root has been seen and whether it is inside
 * sharedResources, and that flag decides whether each resource goes to the shared list or to the
 * href-keyed resources.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel.parser;

import br.com.normerio.revboaformanoandroid3.model.vo.DynamicContentManifestDescriptor;
import br.com.normerio.revboaformanoandroid3.model.vo.Resource;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a content folder's manifest.xml:
 * &lt;manifest&gt;&lt;index type href/&gt;&lt;resources&gt;&lt;resource href length md5/&gt;...
 * &lt;/resources&gt;&lt;sharedResources&gt;...&lt;/sharedResources&gt;&lt;/manifest&gt;.
 * A document that starts with '{' is a manifest.json and is handed to ManifestJsonReader, since
 * older versions of a content may only have that file.
 */
@Singleton
public class DynamicContentManifestXmlReader {

    /**
     * How far the sniff may read ahead; the mark has to cover all of these bytes for reset to
     * work.
     */
    private static final int SNIFF_LIMIT = 1024;

    private final ManifestJsonReader _manifestJsonReader;

    @Inject
    public DynamicContentManifestXmlReader(ManifestJsonReader manifestJsonReader) {
        _manifestJsonReader = manifestJsonReader;
    }

    /**
     * Closes the stream when done.
     */
    public DynamicContentManifestDescriptor readManifestXml(InputStream input) throws IOException {
        // Sniffing needs mark and reset, which BufferedInputStream supplies when the given stream
        // lacks them; closing the wrapper also closes the stream it wraps.
        InputStream in = input.markSupported() ? input : new BufferedInputStream(input);
        try {
            // The reset inside firstSignificantByte leaves the stream at its start, so the JSON
            // reader or the XML parser sees every byte, the byte order mark included.
            if (firstSignificantByte(in) == '{') {
                return _manifestJsonReader.readManifestJson(in);
            }

            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            // With a null encoding the parser detects the encoding from the document.
            return readManifest(parser);
        } catch (XmlPullParserException e) {
            throw new IOException("Malformed manifest.xml: " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    private static DynamicContentManifestDescriptor readManifest(XmlPullParser parser) throws IOException, XmlPullParserException {
        DynamicContentManifestDescriptor manifest = new DynamicContentManifestDescriptor();
        List<Resource> shared = new ArrayList<Resource>();
        boolean inSharedResources = false;
        boolean seenRoot = false;

        // Starts from the current event, START_DOCUMENT on a fresh parser, and scans every event;
        // element nesting is not tracked, so a resource element anywhere after the root is read.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // The first start tag must be manifest.
                if (!seenRoot) {
                    if (!"manifest".equals(tag)) {
                        throw new IOException("manifest.xml root is <" + tag + ">, not <manifest>");
                    }
                    seenRoot = true;
                } else if ("index".equals(tag)) {
                    // A later index element overwrites an earlier one, and a missing attribute
                    // leaves null.
                    manifest.indexType = parser.getAttributeValue(null, "type");
                    manifest.indexHref = parser.getAttributeValue(null, "href");
                } else if ("sharedResources".equals(tag)) {
                    // From here on, resource elements go to the shared list.
                    inSharedResources = true;
                } else if ("resources".equals(tag)) {
                    // An opening resources element resets the flag, as does the closing
                    // sharedResources below, so resources after the shared block go to the
                    // href-keyed resources.
                    inSharedResources = false;
                } else if ("resource".equals(tag)) {
                    Resource resource = readResource(parser);
                    if (inSharedResources) {
                        shared.add(resource);
                    } else {
                        manifest.resources.put(resource.href, resource);
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "sharedResources".equals(parser.getName())) {
                inSharedResources = false;
            }
        }

        // A document with no element at all fails here.
        if (!seenRoot) {
            throw new IOException("manifest.xml is empty");
        }
        // Always an array, and empty when there is no sharedResources element.
        manifest.sharedResources = shared.toArray(new Resource[shared.size()]);
        return manifest;
    }

    /**
     * href is required, while md5 and length are optional; an absent length leaves Resource's
     * default.
     */
    private static Resource readResource(XmlPullParser parser) throws IOException {
        Resource resource = new Resource();
        resource.href = parser.getAttributeValue(null, "href");
        resource.md5 = parser.getAttributeValue(null, "md5");

        if (resource.href == null) {
            throw new IOException("manifest.xml resource without href");
        }
        String length = parser.getAttributeValue(null, "length");
        if (length != null) {
            try {
                // Trimmed, so " 2048 " reads as 2048; a value that is not a number fails with the
                // href in the message.
                resource.length = Long.parseLong(length.trim());
            } catch (NumberFormatException e) {
                throw new IOException("manifest.xml resource " + resource.href + " has a bad length: " + length, e);
            }
        }
        return resource;
    }

    /**
     * Peeks past a UTF-8 byte order mark and white space without consuming anything.
     */
    private static int firstSignificantByte(InputStream in) throws IOException {
        // The mark allows exactly the SNIFF_LIMIT bytes the loop can read, so the reset in finally
        // always returns to the start.
        in.mark(SNIFF_LIMIT);
        try {
            for (int i = 0; i < SNIFF_LIMIT; i++) {
                int c = in.read();
                // An empty or all-blank stream gives -1 and goes down the XML path.
                if (c == -1) {
                    return -1;
                }
                // Bytes 0xEF, 0xBB and 0xBF, the byte order mark, are passed over in any order and
                // count, as are white-space bytes.
                if (c != 0xEF && c != 0xBB && c != 0xBF && !Character.isWhitespace(c)) {
                    return c;
                }
            }
            // More than SNIFF_LIMIT insignificant bytes also gives -1, and the stream is then read
            // as XML.
            return -1;
        } finally {
            // reset runs even when read throws, and the exception still propagates.
            in.reset();
        }
    }
}
