/*
 * Banner element data: the content element members plus a tap action and a URL.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

public class BannerDescriptor extends ContentElementDescriptor {

    public String tapAction;
    public String url;
}
