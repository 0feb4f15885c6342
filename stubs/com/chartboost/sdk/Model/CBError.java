// Stand-in for the Chartboost SDK's CBError: the impression error reported for no fill.
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        /**
         * Only NO_AD_FOUND here, unlike the SDK's enum, which has many errors.
         */
        NO_AD_FOUND
    }

    private CBError() {
    }
}
