// Stand-in for the Vungle SDK's PlayAdCallback: an ad started, ended or failed to play.
package com.vungle.warren;

public interface PlayAdCallback {

    void onAdStart(String placementReferenceId);

    void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked);

    void onError(String placementReferenceId, Throwable throwable);
}
