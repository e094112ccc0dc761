/*
 * Rewrites hrefs of shared-resource files into file URIs of their downloaded copies, and names the
 * MIME type of a url from its extension. convertSharedResourceUri cuts the resource name and the
 * relative file path out of the URI path. It then looks for the resource in the given map by name,
 * or by a key ending in ':' plus the name, and returns Uri.fromFile only when that file exists
 * under the resource's root. Every step that fails returns the input URI, so callers can always
 * use the result.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.net.Uri;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;
import br.com.normerio.revboaformanoandroid3.model.DynamicContent;
import br.com.normerio.revboaformanoandroid3.model.SharedResource;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Maps the delivery-service hrefs of shared-resource files (".../sharedResource/{name}/contents;
 * contentVersion=N/{path}") that dynamic content uses to the downloaded files.
 */
@Singleton
public class SharedResourceUtils {

    private static final String SHARED_RESOURCE_SEGMENT = "/sharedResource/";
    private static final String CONTENTS_SEGMENT = "contents";
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * Extension-to-type table, filled once in the static block and only read afterwards; it is
     * consulted before URLConnection's own guess, so these extensions always map this way.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("json", "application/json");
        MIME_TYPES.put("xml", "application/xml");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("woff", "font/woff");
        MIME_TYPES.put("woff2", "font/woff2");
        MIME_TYPES.put("ttf", "font/ttf");
        MIME_TYPES.put("otf", "font/otf");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("pdf", "application/pdf");
    }

    @Inject
    public SharedResourceUtils() {
    }

    /**
     * The local file URI of a shared-resource file that is on disk; any other URI is returned as is.
     */
    public Uri convertSharedResourceUri(DynamicContent dynamicContent, @Nullable Map<String, SharedResource> sharedResources, Uri uri) {
        // getPath() is the decoded path, without query or fragment.
        String path = uri.getPath();
        if (sharedResources == null || sharedResources.isEmpty() || path == null) {
            return uri;
        }
        // Only the first "/sharedResource/" in the path is used.
        int segment = path.indexOf(SHARED_RESOURCE_SEGMENT);
        if (segment < 0) {
            return uri;
        }
        // name/contents;contentVersion=N/path, or name/path
        String rest = path.substring(segment + SHARED_RESOURCE_SEGMENT.length());
        // E.g. "/x/sharedResource/fonts/contents;contentVersion=3/css/a.css" gives name "fonts"
        // and, once the contents segment is dropped, filePath "css/a.css".
        int nameEnd = rest.indexOf('/');
        // 0 means an empty name and -1 means no file path; both leave the URI unchanged.
        if (nameEnd <= 0) {
            return uri;
        }
        String name = rest.substring(0, nameEnd);
        String filePath = rest.substring(nameEnd + 1);
        // Any first segment starting with "contents", with or without ";contentVersion=N", is
        // dropped; a bare "contents" with nothing after it leaves an empty path.
        if (filePath.startsWith(CONTENTS_SEGMENT)) {
            int contentsEnd = filePath.indexOf('/');
            filePath = contentsEnd >= 0 ? filePath.substring(contentsEnd + 1) : "";
        }
        // Wrapping the path in '/' lets one contains() find ".." as the first, a middle or the
        // last segment; e.g. "../x" becomes "/../x/" and is rejected.
        if (filePath.isEmpty() || ("/" + filePath + "/").contains("/../")) {
            return uri;
        }

        // The first matching entry wins, so among several matches the map's iteration order
        // decides.
        for (Map.Entry<String, SharedResource> entry : sharedResources.entrySet()) {
            SharedResource sharedResource = entry.getValue();
            if (!name.equals(sharedResource.getName()) && !entry.getKey().endsWith(":" + name)) {
                continue;
            }
            File file = new File(sharedResource.getRoot(), filePath);
            // When the matching resource lacks the file, the original URI comes back at once and
            // later entries are not tried.
            if (!file.isFile()) {
                DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "%s of %s is not on disk for %s", filePath,
                        sharedResource.getId(), DpsLog.getName(dynamicContent));
                return uri;
            }
            return Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * The MIME type named by the extension of the url's path.
     */
    public String getMimeType(String url) {
        // Cuts at whichever of query or fragment comes first; e.g. "a/b.CSS?v=2#x" gives
        // "a/b.CSS", extension "css" and "text/css".
        String path = url;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        int dot = path.lastIndexOf('.');
        // A dot only in a directory name, such as "v1.2/readme", counts as no extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return DEFAULT_MIME_TYPE;
        }
        String mimeType = MIME_TYPES.get(path.substring(dot + 1).toLowerCase(Locale.US));
        if (mimeType == null) {
            // Extensions outside the table fall back to the JDK's guess by file name, and then to
            // application/octet-stream.
            mimeType = URLConnection.guessContentTypeFromName(path);
        }
        return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
    }
}
