// Stand-in for the Adjust SDK's AdjustEvent: holds the token, revenue, order id and parameters that
// Adjust.trackEvent records.
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;
    private String orderId;
    private final Map<String, String> callbackParameters = new TreeMap<String, String>();
    private final Map<String, String> partnerParameters = new TreeMap<String, String>();

    /**
     * Accepts any token; the real AdjustEvent checks it and rejects a malformed one.
     */
    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "token=" + eventToken + " revenue=" + revenue + " currency=" + currency + " orderId=" + orderId
                + " callbackParameters=" + callbackParameters + " partnerParameters=" + partnerParameters;
    }
}
