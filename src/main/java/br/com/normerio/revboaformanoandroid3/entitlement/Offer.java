/*
 * An immutable store offer holding a product id, a display label and the price as text.
 * EntitlementService.refreshOffers builds it from the offers answer and getOffers returns it.
 */
package br.com.normerio.revboaformanoandroid3.entitlement;

/**
 * What the store asks for a product: its id, a label to show and the price text.
 */
public class Offer {

    private final String _productId;
    private final String _label;
    private final String _price;

    /**
     * Values are kept as given; refreshOffers passes the product id as the label when none is
     * sent.
     */
    public Offer(String productId, String label, String price) {
        _productId = productId;
        _label = label;
        _price = price;
    }

    public String getProductId() {
        return _productId;
    }

    public String getLabel() {
        return _label;
    }

    public String getPrice() {
        return _price;
    }

    @Override
    public String toString() {
        return "Offer[" + _productId + ", " + _label + ", " + _price + "]";
    }
}
