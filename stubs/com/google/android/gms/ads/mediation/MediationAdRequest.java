// Stand-in for the Google Mobile Ads SDK's MediationAdRequest: the request details AdMob hands a custom event.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {

    int taggedForChildDirectedTreatment();
}
