// Stand-in for the Vungle SDK's LoadAdCallback: the answer to Vungle.loadAd.
package com.vungle.warren;

public interface LoadAdCallback {

    void onAdLoad(String placementReferenceId);

    void onError(String placementReferenceId, Throwable throwable);
}
