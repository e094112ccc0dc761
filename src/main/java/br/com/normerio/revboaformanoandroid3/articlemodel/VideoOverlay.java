/*
 * Overlay that plays a video, taken from a url attribute or from a file under the content root.
 */
package br.com.normerio.revboaformanoandroid3.articlemodel;

import android.net.Uri;

public class VideoOverlay extends Overlay {

    public Uri uri;
}
