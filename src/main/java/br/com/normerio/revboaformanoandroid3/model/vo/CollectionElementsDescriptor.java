/*
 * The pages form a chain through nextHref. The elements list starts empty, so a parser can append
 * to it without checking for null.
 */
package br.com.normerio.revboaformanoandroid3.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a collection's elements, in collection order.
 */
public class CollectionElementsDescriptor {

    public int totalNumberOfItems;

    /**
     * Shells for href-only items, full descriptors for embedded objects. Never null.
     */
    public List<ContentElementDescriptor> elements = new ArrayList<ContentElementDescriptor>();

    /**
     * Null on the last page.
     */
    public String nextHref;
}
