// Stand-in for the Crashlytics SDK's Answers PurchaseEvent: the purchase values and custom
// attributes that Answers.logPurchase records.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

public class PurchaseEvent {
    private Currency currency;
    private BigDecimal itemPrice;
    private boolean success;
    private String itemName;
    private String itemType;
    private String itemId;
    private final Map<String, String> customAttributes = new TreeMap<String, String>();

    /**
     * Returns nothing in this stub, while the Answers put methods return the event so that calls
     * can be chained.
     */
    public void putCurrency(Currency currency) {
        this.currency = currency;
    }

    public void putItemPrice(BigDecimal itemPrice) {
        this.itemPrice = itemPrice;
    }

    public void putSuccess(boolean success) {
        this.success = success;
    }

    public void putItemName(String itemName) {
        this.itemName = itemName;
    }

    public void putItemType(String itemType) {
        this.itemType = itemType;
    }

    public void putItemId(String itemId) {
        this.itemId = itemId;
    }

    public void putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
    }

    @Override
    public String toString() {
        return "currency=" + currency + " itemPrice=" + itemPrice + " success=" + success + " itemName=" + itemName
                + " itemType=" + itemType + " itemId=" + itemId + " customAttributes=" + customAttributes;
    }
}
