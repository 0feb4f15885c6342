package com.lormeren.smartads;

import android.text.TextUtils;

import com.lormeren.smartads.adnetwork.AdNetworkRequestError;

import java.util.List;

/**
 * Base for banner and interstitial ads. tags and adNetworks are parallel lists, and one instance
 * may serve several placements.
 */
abstract public class SmartAd {

    protected List<String> placements;
    protected List<String> tags;
    protected List<String> adNetworks;
    protected SmartAdListener listener;
    protected String triggerName;

    abstract public void pause();
    abstract public void resume();
    abstract public void destroy();

    public interface SmartAdListener {
        /** Request has failed. Includes errors generated due to poor connection. **/
        void onFailedToReceiveAd(SmartAd smartAd, AdNetworkRequestError.AdNetworkRequestErrorType type, int code);

        /** Ad view has been tap and user will be redirected to external app store or web link.
         *The ad view will be dismissed and the App will return to foreground. **/
        void onLeaveApplication(SmartAd smartAd, int code);

        /** Ad will be presented on top of current App** **/
        void onPresentScreen(SmartAd smartAd, int code);

        /** Ad view has been dismissed and the App has return to default state. **/
        void onDismissScreen(SmartAd smartAd, int code);

        /** An Ad was loaded and is available for request **/
        void onReceiveAd(SmartAd smartAd, int code);

        /** Request has been made but the mediated network did not find an ad to
         * show for the request. **/
        void onNoFill(SmartAd smartAd, int code);

        /** Ad view size was updated. **/
        void onBannerMetrics(SmartAd smartAd, int code, int left, int top, int width, int height);

        /**
         * Call back when <code>SmartStandard</code> view is about to Present.
         * *willShow* indicates when the ad should be shown immediately.
         */
        void onReadyToPresent(SmartAd smartAd, int code, boolean willShow);
    }

    /**
     * Joins every placement, e.g. ["home", "game"] gives "home, game". This is the "adPlacement"
     * value in events.
     */
    public String getListIdentifier() {
        return TextUtils.join(", ", this.placements);
    }

    public SmartAdListener getListener() {
        return this.listener;
    }

    public void setListener(SmartAdListener smartAdListener) {
        this.listener = smartAdListener;
    }

    public List<String> getPlacements(){
        return this.placements;
    }

    /**
     * Returns the whole joined list, not the placement passed to show().
     */
    public String getCurrentPlacement() {
        return this.getListIdentifier();
    }

    /**
     * Kept until overwritten, so it is reported on every later event of this ad.
     */
    public void setTriggerName(String triggerName){
        this.triggerName = triggerName;
    }

    public String getTriggerName(){
        return this.triggerName;
    }

}
