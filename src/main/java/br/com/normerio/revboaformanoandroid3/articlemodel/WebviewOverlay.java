/*
 * Overlay of type webview, whose page address the reader takes from url or href.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel;

import android.net.Uri;

public class WebviewOverlay extends Overlay {

    /**
     * An http(s) address or the local file of the overlay's page.
     */
    public Uri uri;
}
