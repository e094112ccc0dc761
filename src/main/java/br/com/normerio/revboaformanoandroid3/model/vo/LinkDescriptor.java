/*
 * toString prints href and otherData together, so an array of links shows null followed by a map
 * holding its shell list.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * One member of "_links". For a link object, href plus its other members (String, Long, Double,
 * Boolean, List or Map). For an array of links, href is null and otherData holds, under the link's
 * own name, the list of shell descriptors made from the hrefs.
 */
public class LinkDescriptor {

    public String href;

    public Map<String, Object> otherData = new HashMap<String, Object>();

    @Override
    public String toString() {
        return "LinkDescriptor[" + href + ", " + otherData + "]";
    }
}
