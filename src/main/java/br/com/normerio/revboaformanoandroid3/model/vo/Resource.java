/*
 * One manifest file entry: href, length and MD5 text; toString prints all three for the log.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

/**
 * One file of a content folder, as listed by manifest.xml or manifest.json.
 */
public class Resource {

    /**
     * Absolute href that starts with the content folder's href.
     */
    public String href;
    public long length;
    public String md5;

    @Override
    public String toString() {
        return "Resource[" + href + ", " + length + ", " + md5 + "]";
    }
}
