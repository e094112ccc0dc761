/*
 * Tests URI schemes, and checks whether a URI can be loaded right now. isResolvableUri picks its
 * test by scheme: http(s) asks the given NetworkUtils, file checks the disk, and content or
 * android.resource ask the content resolver of the statically injected _context. That field must
 * be set before such a URI is tested.
 */
package br.com.normerio.revboaformanoandroid3.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import javax.inject.Inject;

/**
 * Tests on URIs met in content and web views.
 */
public class UriUtils {

    @Inject static Context _context;

    private UriUtils() {
    }

    public static boolean isHttpUri(Uri uri) {
        // Schemes are compared ignoring case; a null URI, or one without a scheme, gives false.
        final String scheme = uri != null ? uri.getScheme() : null;
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * True when the URI can be loaded now: a web address while the device is online, a local file
     * that exists, or content that the content resolver knows.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        if (uri == null) {
            return false;
        }
        if (isHttpUri(uri)) {
            return networkUtils.isOnline();
        }
        if (isFileUri(uri)) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        if ("content".equalsIgnoreCase(uri.getScheme()) || "android.resource".equalsIgnoreCase(uri.getScheme())) {
            return _context.getContentResolver().getType(uri) != null;
        }
        return false;
    }
}
