/*
 * Sets up and gates the app's standard banners and interstitials as a process-wide singleton.
 * Construction creates the SmartAdsManager, BillingWrapper and ConnectReachability singletons
 * around one shared AdInventory. start() then builds an AdModel, either from the on-board default
 * or from configuration fetched by AdRemoteManager. setupAdsDelayed turns that model into one
 * SmartStandard and one SmartInterstitial, registers each under every active placement, marks the
 * state INITIALIZED and posts BannerEvent_AdsReady. Interstitials are gated by a cooldown since
 * the last observed interstitial event and by an event counter kept in default SharedPreferences,
 * while purchase, restore or VIP status tears the ads down.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.smartads.adremote.AdRemoteManager;
import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.model.AdModel;
import com.lormeren.smartads.adremote.model.AdModelFactory;
import com.lormeren.smartads.adremote.model.BannerDefinitions;
import com.lormeren.smartads.adremote.model.container.AdInventory;
import com.lormeren.smartads.billing.BillingWrapper;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.ironsource.mediationsdk.IronSource;
import com.mopub.common.MoPub;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdManager implements IEventObserver {

    private static final String TIME_INTERVAL_KEY = "smartInterstitialRemainingTime";
    /**
     * Preference key for the interstitial event counter, read and written through the default
     * SharedPreferences of currentActivity.
     */
    private static final String EVENT_COUNT_KEY = "smartInterstitialCurrentEventCount";
    /**
     * Seconds used as the banner refresh interval when no active standard definition supplies one;
     * setupAdsDelayed multiplies it by 1000.
     */
    private static final int DEFAULT_REFRESH_INTERVAL = 60;
    private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());
    /**
     * INITIAL until start() runs, INITIALIZING while the model is built, INITIALIZED only after
     * setupAdsDelayed has registered the ads.
     */
    private enum InitState {INITIAL, INITIALIZING, INITIALIZED}
    /**
     * Set once by createInstance; instance() returns null before that call.
     */
    private static AdManager instance;
    private Activity currentActivity;
    private AdInventory ads;
    private AdModel adModel;
    /**
     * When true, start() skips the remote fetch and builds the default model synchronously; it
     * must be set before start() to have any effect.
     */
    private boolean forceOnboardBannerConfigurations;
    private SmartStandardPosition bannerPosition = null;
    /**
     * Passed to each SmartStandard built in setupAdsDelayed, so it must be set before start().
     */
    private boolean hidesStandardBannerInitially;
    /**
     * updateProvidersGDPRConsent pushes hasGDPRConsent to the networks only while this flag is
     * true.
     */
    private boolean needsGDPRConsent;
    private boolean hasGDPRConsent;
    /**
     * Filled from BillingWrapper in start() and by the purchase and restore callbacks; playerVip
     * changes only through registerPlayerVipStatus.
     */
    private boolean adsRemoved;
    private boolean playerVip;
    /**
     * Wall-clock milliseconds of the last interstitial event seen by notifyEvent; at 0 the elapsed
     * time equals the whole current epoch time, so the first cooldown check passes.
     */
    private long lastInterstitialExhibitionTime;
    private InitState initState;

    public static AdManager instance() {
        return instance;
    }

    /**
     * Only the first call creates the manager; later calls with another activity are ignored, so
     * use setActivity to switch activities.
     */
    public static void createInstance(Activity activity) {
        if (instance == null) {
            instance = new AdManager(activity);
        }
    }

    /**
     * The inventory must exist first because SmartAdsManager keeps this same object and iterates
     * it to pause and resume ads.
     */
    private AdManager(Activity activity) {
        this.currentActivity = activity;
        this.ads = new AdInventory();
        SmartAdsManager.createInstance(this.ads, activity);
        BillingWrapper.createInstance(this.currentActivity);
        ConnectReachability.createInstance(this.currentActivity);
        this.adsRemoved = false;
        this.playerVip = false;
        this.initState = InitState.INITIAL;
    }

    /**
     * Does work only from INITIAL; calls made while INITIALIZING or INITIALIZED return at once.
     * The removal flag is re-read from BillingWrapper on every run.
     */
    public void start() {
        if (this.initState != InitState.INITIAL) return;
        this.initState = InitState.INITIALIZING;

        String gameName = ApplicationInfo.getInstance().getGameName();
        this.adsRemoved = BillingWrapper.removeAdsPurchased();
        if (!this.adsRemoved && !this.playerVip) {
            // Observing these two events lets notifyEvent stamp the interstitial exhibition time
            // used by the cooldown.
            EventDispatcher.getInstance().addObserver("BannerEvent_OnReadyToPresent", this);
            EventDispatcher.getInstance().addObserver("BannerEvent_OnDismissScreen", this);
            logger.debug("Start - AdManager");
            logger.debug("SmartAds - version:  %s", SmartAdsInformationHelper.getLibVersion());
            logger.debug("App version: %s", SmartAdsInformationHelper.getAppVersion(this.currentActivity));
            logger.debug("Hides Standard Banner Initially: %s", this.hidesStandardBannerInitially);
            logger.debug("Needs GDPR Consent: %s", this.needsGDPRConsent);
            logger.debug("Has GDPR Consent: %s", this.hasGDPRConsent);

            // On the on-board path the model is built on the calling thread, and only the ad setup
            // moves to a background thread.
            if (this.forceOnboardBannerConfigurations) {
                logger.debug("[CONFIG] Loading default configuration");
                this.adModel = AdModelFactory.createFromDefault(this.currentActivity);
                logger.debug("AdModel Loaded");
                this.adModel.print();

                if (!this.adsRemoved) {
                    this.setupAds();
                }
            } else {
                // Get all data from adRemote, then build the ad model in the background
                AdRemoteManager.instance().init(this.currentActivity, gameName, new AdRemoteManager.AdRemoteManagerListener() {
                    @Override
                    public void onReceiveCallback(boolean success) {
                        logger.debug("Loaded configuration from intranet: %s", success);
                        // The success flag is only logged; requestTagsResponse chooses between the
                        // remote and the default model by whether configuration data is null, and
                        // it runs on AsyncTask's executor instead of the callback thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                requestTagsResponse();
                            }
                        });
                    }
                });
            }
        } else {
            // With ads removed or the player VIP, listeners still receive BannerEvent_AdsReady
            // although nothing is set up, and initState remains INITIALIZING.
            EventDispatcher.getInstance().postEvent("BannerEvent_AdsReady", this);
            logger.debug("AdManager - Ads removed ****");
        }
    }

    /**
     * Returns true only when the cooldown and event-count gates pass, an interstitial is
     * registered for the placement, and that interstitial reports it can show. Only then is
     * triggerName stored, so it travels into the present and dismiss events posted by
     * SmartAdsManager. The global gates run, and log, even when no interstitial exists.
     */
    public boolean isInterstitialReady(String currentPlacement, String triggerName) {
        SmartInterstitial smartInterstitial = this.ads.getInterstitial(currentPlacement);
        if ((this.canShowInterstitial(currentPlacement)) && (smartInterstitial != null)) {
            if (smartInterstitial.canShowInterstitial(currentPlacement)) {
                smartInterstitial.setTriggerName(triggerName);
                return true;
            }
        }

        return false;
    }

    public void showInterstitial(final String currentPlacement, String triggerName) {
        // getInterstitial can return null for an unregistered placement, so callers should confirm
        // with isInterstitialReady first.
        this.ads.getInterstitial(currentPlacement).show(currentPlacement);
    }

    /**
     * For VIP it marks removal, destroys the ads only when fully initialized, resets the state to
     * INITIAL and persists removal through BillingWrapper. Without VIP it clears the persisted
     * flag, re-reads adsRemoved, and restarts when the state is INITIAL; for example, true
     * followed by false runs start() again and rebuilds the ads if no purchase is recorded.
     */
    public void registerPlayerVipStatus(boolean isPlayerVip) {
        if (isPlayerVip) {
            this.adsRemoved = true;
            this.playerVip = true;

            if (this.initState == InitState.INITIALIZED) {
                getAds().destroy();
            }

            this.initState = InitState.INITIAL;
            BillingWrapper.updateRemoveAdsPurchased(true);
        } else {
            this.playerVip = false;
            BillingWrapper.updateRemoveAdsPurchased(false);
            this.adsRemoved = BillingWrapper.removeAdsPurchased();
            if (this.initState == InitState.INITIAL) {
                this.start();
            }
        }
    }

    /**
     * On completion the teardown and the inventory swap are posted to the UI thread of
     * currentActivity; initState is left as it was.
     */
    public void purchaseRemoveAds() {
        BillingWrapper.purchaseRemoveAds(this.currentActivity, new BillingWrapper.IPurchaseListener() {
            @Override
            public void onPurchaseComplete() {
                AdManager.this.adsRemoved = true;
                AdManager.this.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AdManager.this.initState == InitState.INITIALIZED) {
                            AdManager.this.ads.destroy();
                        }

                        // From here on getAds() returns an empty inventory.
                        AdManager.this.ads = new AdInventory();
                    }
                });
            }
        });
    }

    /**
     * Performs the same teardown as a purchase when a restore succeeds; onError does nothing, so
     * adsRemoved keeps its value.
     */
    public void restorePurchases() {
        BillingWrapper.restorePurchases(this.currentActivity, new BillingWrapper.IRestorePurchasesListener() {
            @Override
            public void onRestore() {
                AdManager.this.adsRemoved = true;
                AdManager.this.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AdManager.this.initState == InitState.INITIALIZED) {
                            AdManager.this.ads.destroy();
                        }

                        AdManager.this.ads = new AdInventory();
                    }
                });
            }

            @Override
            public void onError() {
            }
        });
    }

    public boolean removeAdsPurchased() {
        // Either flag suffices; registerPlayerVipStatus(true) already sets adsRemoved as well.
        return this.adsRemoved || this.playerVip;
    }

    public boolean isInitialized() {
        return this.initState == InitState.INITIALIZED;
    }

    /**
     * Also repoints every registered standard banner; interstitials keep the activity they were
     * built with.
     */
    public void setActivity(Activity activity) {
        this.currentActivity = activity;
        this.setStandardActivity(activity);
    }

    public void setHidesStandardBannerInitially(boolean hidesStandardBannerInitially) {
        this.hidesStandardBannerInitially = hidesStandardBannerInitially;
    }

    public boolean hasGDPRConsent() {
        return this.hasGDPRConsent;
    }

    public void setNeedsGDPRConsent(boolean needsGDPRConsent) {
        this.needsGDPRConsent = needsGDPRConsent;
    }

    public boolean needsGDPRConsent() {
        return this.needsGDPRConsent;
    }

    /**
     * Only stores the value; the networks learn of it when updateProvidersGDPRConsent is called.
     */
    public void setHasGDPRConsent(boolean consent) {
        logger.info("AdManager - GDPR consent updated to: %s", consent);
        this.hasGDPRConsent = consent;
    }

    public Activity getActivity() {
        return this.currentActivity;
    }

    public AdInventory getAds() {
        return ads;
    }

    public boolean isForceOnboardBannerConfigurations() {
        return forceOnboardBannerConfigurations;
    }

    public void setForceOnboardBannerConfigurations(boolean forceOnboardBannerConfigurations) {
        this.forceOnboardBannerConfigurations = forceOnboardBannerConfigurations;
    }

    public SmartStandardPosition getBannerPosition() {
        return bannerPosition;
    }

    // Events Counter for enable interstitial
    public void saveEventsToEnableInterstitial(int localEvents) {
        // Overwrites the stored count instead of adding to it. apply() writes to disk
        // asynchronously, but getEventsToEnableInterstitial sees the new value at once.
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this.currentActivity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(EVENT_COUNT_KEY, localEvents);
        editor.apply();
    }

    public int getEventsToEnableInterstitial() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this.currentActivity);
        // Returns 0 until a count has been saved.
        return preferences.getInt(EVENT_COUNT_KEY, 0);
    }

    // region Event Observers
    @Override
    public void notifyEvent(Event e) {
        // Reacts only to the two observed types. A missing "ad" entry yields null, which fails the
        // instanceof test and leaves the timestamp alone, and a payload that is not a map is
        // caught and only logged.
        if (e.getType().equals("BannerEvent_OnReadyToPresent")
                || e.getType().equals("BannerEvent_OnDismissScreen")) {
            try {
                Map<String, Object> dispatchingObject = (Map) e.getDispatchingObject();
                SmartAd ad = (SmartAd) dispatchingObject.get("ad");
                if (ad instanceof SmartInterstitial) {
                    updateLastInterstitialExhibition();
                }
            } catch (Exception ex) {
                logger.verbose("notifyEvent - could not parse dispatchingObject from event: %s", ex.getMessage());
            }
        }
    }
    // endregion

    // region Private Methods
    private void requestTagsResponse() {
        // Runs on a background thread started from the AdRemoteManager callback.
        BannerConfigurationData bannerConfigData = AdRemoteManager.instance().getConfigurationData();

        if (bannerConfigData == null) {
            logger.debug("[CONFIG] Loading default configuration");
            this.adModel = AdModelFactory.createFromDefault(this.currentActivity);
        } else {
            this.adModel = AdModelFactory.createFromJson(bannerConfigData);
        }

        // The factories can leave the model null, which this check and the one below handle.
        if (this.adModel != null) {
            logger.debug("AdModel Loaded");
            this.adModel.print();
        }

        // Without a model there is nothing to set up, and the state stays INITIALIZING.
        if (!this.adsRemoved && this.adModel != null) {
            this.setupAds();
        }
    }

    private void setupAds() {
        // Moves registration and the AdsReady event off the calling thread onto AsyncTask's
        // executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AdManager.this.setupAdsDelayed();
            }
        });
    }

    /**
     * Requires a non-null adModel; both callers check for one or have just built it.
     */
    private void setupAdsDelayed() {
        // Setup SmartStandard
        List<String> tagsStandard = new ArrayList<>();
        List<String> networkStandard = new ArrayList<>();
        List<String> placementStandard = new ArrayList<>();

        int refreshInterval = DEFAULT_REFRESH_INTERVAL;

        // Only active definitions count. refreshInterval keeps the value of the last active
        // definition visited, so with active intervals of 30 and 45 the map's iteration order
        // picks one; with none active it stays 60, giving 60000 ms.
        for (BannerDefinitions def : this.adModel.getStandardsDefinitions().values()) {
            if (!def.isActive()) continue;
            refreshInterval = def.getRefreshInterval();
            placementStandard.add(def.getPlacement());
        }

        // Tags and networks are filled in step, so index i of each list describes the same tag
        // entry.
        for (TagValueData tagValue : this.adModel.getStandardsGlobalTagList()) {
            tagsStandard.add(tagValue.getValue());
            networkStandard.add(tagValue.getNetwork().getValue());
        }

        // The banner is built whenever any definition exists, even an inactive one; with no active
        // placements it is registered under none.
        if (this.adModel.getStandardsDefinitions().size() > 0) {
            SmartStandard smartStandard = new SmartStandard(this.currentActivity,
                    tagsStandard,
                    networkStandard,
                    placementStandard,
                    refreshInterval * 1000,  // in milliseconds
                    this.adModel.isCrazyfallEnabledForStandardFormat(),
                    this.adModel.getCrazyfallRetryIntervalWifiSec(),
                    this.adModel.getCrazyfallRetryIntervalCellularSec(),
                    this.hidesStandardBannerInitially);
            smartStandard.setListener(SmartAdsManager.instance());
            smartStandard.setPositionConstraint(SmartStandardPosition.BOTTOM_CENTER);
            smartStandard.setOffset(0, 0);
            // One SmartStandard object serves every active placement, so pausing or destroying it
            // affects them all.
            for (String placement : placementStandard) {
                this.ads.addStandard(placement, smartStandard);
            }
        }

        // Setup Interstitials

        List<String> tagsInterstitial = new ArrayList<>();
        List<String> networkInterstitial = new ArrayList<>();
        List<String> placementInterstitial = new ArrayList<>();
        List<Integer> displayProbabilityInterstitial = new ArrayList<>();

        // Probabilities and placements are filled in step, so index i pairs a placement with its
        // display probability.
        for (BannerDefinitions def : this.adModel.getInterstitialsDefinitions().values()) {
            if (!def.isActive()) continue;
            displayProbabilityInterstitial.add(def.getDisplayProbability());
            placementInterstitial.add(def.getPlacement());
        }

        for (TagValueData tagValue : this.adModel.getInterstitialsGlobalTagList()) {
            tagsInterstitial.add(tagValue.getValue());
            networkInterstitial.add(tagValue.getNetwork().getValue());
        }

        if (this.adModel.getInterstitialsDefinitions().size() > 0) {
            SmartInterstitial interstitial = new SmartInterstitial(this.currentActivity,
                    tagsInterstitial,
                    networkInterstitial,
                    placementInterstitial,
                    displayProbabilityInterstitial,
                    this.adModel.getCrazyfallRetryIntervalWifiSec(),
                    this.adModel.getCrazyfallRetryIntervalCellularSec());
            interstitial.setListener(SmartAdsManager.instance());

            // One SmartInterstitial object is shared by every active interstitial placement.
            for (String placement : placementInterstitial) {
                this.ads.addInterstitial(placement, interstitial);
            }
        }

        // The state becomes INITIALIZED only here, after both ad kinds are registered.
        this.initState = InitState.INITIALIZED;
        EventDispatcher.getInstance().postEvent("BannerEvent_AdsReady", this);
    }

    /**
     * Both gates are always evaluated so each failing reason is logged. With a 30 s cooldown the
     * limit is 30000 ms, so an event 20000 ms ago blocks display and one 30000 ms ago allows it.
     * Without a model the cooldown and required events are both 0, so both gates pass.
     */
    private boolean canShowInterstitial(String placement) {
        long currentTime = new Date().getTime();
        long lastExhibitionTime = lastInterstitialExhibitionTime;

        long cooldownTimeMiliseconds = 0;
        if (this.adModel != null) {
            cooldownTimeMiliseconds = this.adModel.getCooldownInterstitialSec() * 1000;
        }
        boolean canDisplay = (currentTime - lastExhibitionTime) >= cooldownTimeMiliseconds;

        if (!canDisplay) {
            logger.debug("canShowInterstitial - Interstitial won't show, cooldown time not" +
                    " reached - cooldown: %d, elapsed: %d", cooldownTimeMiliseconds, currentTime - lastExhibitionTime);
        }

        //Check Events to enable Interstitial
        int needEvents = this.adModel != null ? this.adModel.getEventsToEnableInterstitial() : 0;
        int currentEvent = this.getEventsToEnableInterstitial();
        // For example, 3 required events with 2 saved fails this gate, while 3 saved passes it.
        boolean canDisplayEvents = currentEvent >= needEvents;

        if (!canDisplayEvents) {
            logger.debug("canShowInterstitial - Interstitial won't show, events to enable " +
                    "interstitial not reached - need: %d, elapsed: %d", needEvents, currentEvent);
        }

        return (canDisplay && canDisplayEvents);
    }

    private void updateLastInterstitialExhibition() {
        // Wall-clock time, compared against new Date() in canShowInterstitial.
        this.lastInterstitialExhibitionTime = new Date().getTime();
        logger.debug("Updating last interstitial exhibition time: %d", this.lastInterstitialExhibitionTime);
    }

    private void setStandardActivity(Activity activity) {
        for (SmartStandard standard : this.ads.getStandards()) {
            standard.setActivity(activity);
        }
    }
    // endregion

    public void updateProvidersGDPRConsent() {
        // Does nothing unless needsGDPRConsent is set; otherwise it pushes the current
        // hasGDPRConsent to MoPub, Vungle, IronSource, AppLovin and Unity Ads. Call it after
        // setHasGDPRConsent for a change to reach the networks.
        if (!this.needsGDPRConsent) return;

        logger.debug("Updating 'GDPR Consent' to: %s", this.hasGDPRConsent);

        // MoPub
        if (this.hasGDPRConsent) {
            // MoPub's consent manager is null-checked before each use, so MoPub is skipped when no
            // manager is present.
            if (MoPub.getPersonalInformationManager() != null) {
                MoPub.getPersonalInformationManager().grantConsent();
            }

            // Vungle
            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN);
        } else {
            // MoPub
            if (MoPub.getPersonalInformationManager() != null) {
                MoPub.getPersonalInformationManager().revokeConsent();
            }

            // Vungle
            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT);
        }

        // IronSource
        IronSource.setConsent(this.hasGDPRConsent);

        // AppLovin
        AppLovinPrivacySettings.setHasUserConsent(this.hasGDPRConsent, this.currentActivity);

        // UnityAds
        final MetaData gdprMetaData = new MetaData(this.currentActivity);
        gdprMetaData.set("gdpr.consent", this.hasGDPRConsent);
        // The Unity Ads metadata takes effect only once committed.
        gdprMetaData.commit();
    }

    /**
     * Registers a single-placement banner by hand. Unlike setupAdsDelayed, timerInterval is passed
     * without conversion, so the caller supplies it in milliseconds. The caller also chooses the
     * position, and neither initState nor AdsReady is touched.
     */
    public void setupStandard(String tag, String adNetwork, String placement,
                              int timerInterval, boolean crazyfallEnabled,
                              long crazyfallRetryIntervalWifiSec,
                              long crazyfallRetryIntervalCellularSec, SmartStandardPosition position,
                              boolean hidesStandardBannerInitially) {
        SmartStandard standard = new SmartStandard(currentActivity,
                Arrays.asList(tag),
                Arrays.asList(adNetwork),
                Arrays.asList(placement),
                timerInterval,
                crazyfallEnabled,
                crazyfallRetryIntervalWifiSec,
                crazyfallRetryIntervalCellularSec,
                hidesStandardBannerInitially
        );
        standard.setPositionConstraint(position);
        standard.setOffset(0, 0);
        standard.setListener(SmartAdsManager.instance());
        ads.addStandard(placement, standard);
    }

    /**
     * Registers a single-placement interstitial with one-element lists; initState and the AdsReady
     * event are left untouched.
     */
    public void setupInterstitial(String tag, String adNetwork, String placement,
                                  int displayProbability,
                                  int wifiRetryInterval,
                                  int cellularRetryInterval) {
        SmartInterstitial interstitial = new SmartInterstitial(currentActivity,
                Arrays.asList(tag),
                Arrays.asList(adNetwork),
                Arrays.asList(placement),
                Arrays.asList(displayProbability),
                wifiRetryInterval,
                cellularRetryInterval
        );
        interstitial.setListener(SmartAdsManager.instance());
        ads.addInterstitial(placement, interstitial);
    }

}
