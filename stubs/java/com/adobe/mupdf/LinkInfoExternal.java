/*
 * Stand-in for the MuPDF renderer's link classes (com.adobe.mupdf); see LinkInfo.
 */
package com.adobe.mupdf;

public class LinkInfoExternal extends LinkInfo {

    public final String url;

    public LinkInfoExternal(float left, float top, float right, float bottom, String url) {
        super(left, top, right, bottom);
        this.url = url;
    }
}
