/*
 * Runs a waterfall of interstitial ad objects, one per tag, where level 0 is the most preferred
 * and the levels are tried in order until one loads. The constructor stores the configuration, and
 * start() posts the setup and the first loadAd() to the main looper. After that, the network
 * callbacks (onAdLoaded, onAdFailedToLoad) move the level forward. Once an ad below level 0 is
 * held, tryToLoadBetterAd() retries the levels above it after a wait that depends on the
 * connection. Requests go through runOnUiThread and delayed steps through preloadTimer, which
 * pause(), showAd(), onAdLeftApplication() and destroy() cancel; show() presents the held ad, and
 * the open and close callbacks send events, notify the listener and schedule the next load.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.log.Logger;
import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitial;
import com.lormeren.smartads.adnetwork.interstitial.AdNetworkInterstitialFactory;
import com.lormeren.smartads.helper.ConsciousTimer;
import com.lormeren.smartads.helper.CustomEventsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Acts as the listener of every AdNetworkInterstitial it creates, because the factory receives
 * this instance, so the results of all waterfall levels come back to the callback methods at the
 * end of the class.
 */
public class SmartInterstitial extends SmartAd implements AdNetworkInterstitial.AdNetworkInterstitialListener {

    private Logger logger = Logger.getLogger("SmartAds", this.getClass().getName());
    /**
     * Used to post work to the UI thread, to build ad objects through the factory and to present
     * them.
     */
    private Activity currentActivity;
    /**
     * Runs the delayed loadAd() and tryToLoadBetterAd() tasks; it is cancelled whenever preloading
     * should stop, such as when an ad is about to be shown or the waterfall is paused.
     */
    private ConsciousTimer preloadTimer;

    // level in waterfall of the ad to be requested
    private int requestAdIndex;
    // level in waterfall of a preloaded ad (could be altered in onAdLoaded)
    private int currentAdIndex;
    // level in waterfall that is trying to preload (could change in tryToLoadBetterAd)
    private int currentAdIndexForRetry;
    /**
     * True from the moment a request is posted until the first load or fail callback is handled;
     * loadAd() returns early while it is set.
     */
    private boolean loading;
    /**
     * True once a loaded ad is held at currentAdIndex; loadAd() and showNewInterstitial() clear
     * it.
     */
    private boolean adAvailable;
    /**
     * Set only when the network reports the ad opened, and cleared on close or on a failed
     * presentation; while true, better-ad attempts and canShowInterstitial() stop early.
     */
    private boolean beingPresented;
    /**
     * Becomes true inside the runnable posted by start(), not when start() is called.
     */
    private boolean initialized;
    /**
     * Checked both when a task is scheduled and again when the task runs.
     */
    private boolean paused;
    /**
     * Set in showAd() and cleared on close or on a failed presentation; it feeds the events and
     * getCurrentPlacement().
     */
    private String presentedPlacement;
    /**
     * The index in this list equals the waterfall level, and recreateAdNetworkInterstitial() swaps
     * a slot for a fresh object.
     */
    private List<AdNetworkInterstitial> adNetworkInterstitials;

    /**
     * Read in parallel with placements: the percentage at index i applies to placements.get(i).
     */
    private List<Integer> displayProbabilities;
    /**
     * Seconds to wait before a new waterfall pass; getCrazyfallRetryInterval() turns them into
     * milliseconds.
     */
    private long crazyfallRetryIntervalWifiSec;
    private long crazyfallRetryIntervalCellularSec;

    /**
     * Percentage used for any placement that is not in the placements list.
     */
    private static final int DEFAULT_DISPLAY_PROBABILITY = 60;

    /**
     * tags and adNetworks are read in pairs by index, as are placements and displayProbabilities;
     * the int retry intervals are widened into the long fields.
     */
    public SmartInterstitial(final Activity context, List<String> tags, List<String> adNetworks,
                             List<String> placements, List<Integer> displayProbabilities,
                             int crazyFallRetryIntervalWifiSec, int crazyFallRetryIntervalCellularSec) {
        this.currentActivity = context;
        this.tags = tags;
        this.adNetworks = adNetworks;
        this.placements = placements;
        this.initialized = false;
        this.paused = false;
        this.adAvailable = false;
        this.loading = false;
        this.beingPresented = false;
        this.displayProbabilities = displayProbabilities;
        this.crazyfallRetryIntervalCellularSec = crazyFallRetryIntervalCellularSec;
        this.crazyfallRetryIntervalWifiSec = crazyFallRetryIntervalWifiSec;
        this.adNetworkInterstitials = new ArrayList<AdNetworkInterstitial>();
        this.preloadTimer = new ConsciousTimer();
        // start() only posts work, so the ad objects do not exist yet when the constructor
        // returns.
        this.start();
    }

    public void start() {
        // already initialized
        if (initialized) {
            return;
        }

        // Posted even on the main thread, so that a network answering at once finds the listener
        // that AdManager.setupInterstitial() sets after the constructor.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                setupAdNetworkInterstitials();
                // With no tags, the list stays empty and the first load is skipped.
                if(tags.size() == 0) {
                    logger.error("===================== ATTENTION =====================");
                    logger.error("start - Cannot start SmartInterstitial: no TAGS found");
                    logger.error("=====================================================");
                } else {
                    loadAd();
                }
            }
        });

    }

    /**
     * Does not call canShowInterstitial() itself, so the availability and probability checks are
     * left to the caller.
     */
    public void show(String placement) {
        logger.verbose("show - called from public API [placement: %s]", placement);
        this.showNewInterstitial(placement);
    }

    /**
     * Builds one object per tag by pairing tags.get(i) with adNetworks.get(i). The level given to
     * the factory is the list size before the add, so it equals i: tags [A, B, C] get levels 0, 1
     * and 2. currentAdIndex then points at the top level.
     */
    private void setupAdNetworkInterstitials() {
        this.adNetworkInterstitials = new ArrayList<AdNetworkInterstitial>();

        for (int i = 0; i < tags.size(); i ++) {
            AdNetworkInterstitial adNetworkInterstitial = AdNetworkInterstitialFactory
                    .createAdNetworkInterstitial(adNetworks.get(i), tags.get(i), adNetworkInterstitials.size(), this,
                            currentActivity);
            adNetworkInterstitials.add(adNetworkInterstitial);
            logger.verbose("      tag %d: %s", i, adNetworkInterstitial.getTag(), adNetworkInterstitial.getDefinedAdNetworkType());
        }

        this.currentAdIndex = 0;
    }

    // tries to preload the tag at the current waterfall level
    private void loadAd() {
        // The flag is read on the calling thread, but it is only set inside the posted runnable.
        if (loading) {
            logger.debug("loadAd - already loading, returning");
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A plain load always restarts the later better-ad search at level 0, and nothing
                // counts as available until a callback arrives.
                currentAdIndexForRetry = 0;
                loading = true;
                adAvailable = false;
                logger.debug("loadAd - [current ad level: %d] [tag id: %s]", currentAdIndex, tags.get(currentAdIndex));

                AdNetworkInterstitial adNetworkInterstitial = adNetworkInterstitials.get(currentAdIndex);

                // cannot reuse the same ad network interstitial after it was used once
                if (adNetworkInterstitial.hasBeenUsed()) {
                    adNetworkInterstitial.setListener(null);
                    adNetworkInterstitial.destroy();
                    // The new object takes over the slot, so indexOf() in the callbacks matches it
                    // rather than the destroyed one.
                    adNetworkInterstitial = recreateAdNetworkInterstitial(currentAdIndex);
                }

                // Records the level whose load and fail callbacks count; a callback from any other
                // level ends the loading state without being used.
                requestAdIndex = adNetworkInterstitial.getWaterfallLevel();
                adNetworkInterstitial.loadRequest();
            }
        });
    }

    // tries to load an ad in the waterfall that is better than the current one
    private void tryToLoadBetterAd() {
        // Requests the level in currentAdIndexForRetry, which is above currentAdIndex while an ad
        // is held. Unlike loadAd(), it does not check loading.
        if (beingPresented) {
            // an ad is on screen, ignore this attempt
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = true;

                logger.debug("tryToLoadBetterAd - trying to load ad - [level: %d] [tag id: %s]", currentAdIndexForRetry, tags.get(currentAdIndexForRetry).toString());
                AdNetworkInterstitial adNetworkInterstitial = adNetworkInterstitials.get(currentAdIndexForRetry);

                // cannot reuse the same ad network interstitial after it was used once
                if (adNetworkInterstitial.hasBeenUsed()) {
                    logger.warn("tryToLoadBetterAd - this ad was already used, recreating it - [currentAdIndexForRetry = %d]", currentAdIndexForRetry);
                    adNetworkInterstitial.setListener(null);
                    adNetworkInterstitial.destroy();
                    adNetworkInterstitial = recreateAdNetworkInterstitial(currentAdIndexForRetry);
                } else if (adNetworkInterstitial.isReady()) {
                    // The ad in this waterfall level was loaded while the user is watching the last loaded ad
                    logger.warn("tryToLoadBetterAd - a better ad was loaded while showing last ad - [currentAdIndexForRetry = %d]", currentAdIndexForRetry);
                    // A ready ad replaces the held one only if it sits at a better level (a
                    // smaller index). Example: holding level 2 with level 0 ready, the level-2
                    // slot gets a fresh object and currentAdIndex becomes 0.
                    if (currentAdIndex > currentAdIndexForRetry) {
                        logger.warn("tryToLoadBetterAd - currentAdIndex (%d) > currentAdIndexForRetry (%d), recreating ad from level %d", currentAdIndex, currentAdIndexForRetry, adNetworkInterstitial.getWaterfallLevel());
                        // The current slot gets a fresh object, because a presented ad cannot be
                        // loaded again. The old one is detached and destroyed first.
                        AdNetworkInterstitial oldAd = adNetworkInterstitials.get(currentAdIndex);
                        oldAd.setListener(null);
                        oldAd.destroy();
                        recreateAdNetworkInterstitial(currentAdIndex);
                        // the ready ad in this waterfall level becomes the current one
                        currentAdIndex = currentAdIndexForRetry;
                        // try to load an even better ad
                        scheduleTryToLoadBetterAd("tryToLoadBetterAd");
                        return;
                    } else {
                        // In this case the ready ad falls through and is requested again below,
                        // like any other level.
                        logger.warn("tryToLoadBetterAd - a better ad was loaded while showing last ad but currentAdIndex is not greater than currentAdIndexForRetry - [currentAdIndex = %d] [currentAdIndexForRetry = %d] ", currentAdIndex, currentAdIndexForRetry);
                    }
                }

                // As in loadAd(), only callbacks from this level are used.
                requestAdIndex = adNetworkInterstitial.getWaterfallLevel();
                adNetworkInterstitial.loadRequest();
            }
        });
    }

    /**
     * The checks are ordered so that the random draw happens only when an ad is held and none is
     * on screen. Each call draws again, so two calls in a row can answer differently.
     */
    public boolean canShowInterstitial(String placement) {
        if (beingPresented) {
            logger.debug("canShowInterstitial - but there is an ad already being displayed, returning... - [placement = %s]", placement);
            return false;
        }

        if (!adAvailable) {
            logger.debug("canShowInterstitial - ad is not available - [placement = %s]", placement);
            return false;
        }

        if (!willShowProbability(placement)) {
            logger.debug("canShowInterstitial - ad wont show by probability - [placement = %s]", placement);
            return false;
        }

        return true;
    }

    // called by show
    private void showNewInterstitial(final String placement) {
        // Both branches end by clearing adAvailable and moving currentAdIndex back to 0, so the
        // next load, scheduled by onAdClosed() or onFailedToPresentAd(), starts at the top of the
        // waterfall.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdNetworkInterstitial adNetworkInterstitial = adNetworkInterstitials.get(currentAdIndex);
                if (!adNetworkInterstitial.isReady()) {
                    logger.debug("showNewInterstitial - AdNetwork is not ready", placement);
                    onFailedToPresentAd(adNetworkInterstitial);
                } else {
                    logger.debug("showNewInterstitial - Available ad - [tag: %s] [placement: %s]", tags.get(currentAdIndex), placement);
                    // The listener learns which level is about to be shown before present() is
                    // called; this method always passes true.
                    listener.onReadyToPresent(SmartInterstitial.this, currentAdIndex, true);
                    // A throw from showAd() or present() is handled the same way as an ad that is
                    // not ready.
                    try {
                        showAd(placement);
                    } catch (Exception e) {
                        onFailedToPresentAd(adNetworkInterstitial);
                    }
                }
                currentAdIndex = 0;
                adAvailable = false;
            }
        });
    }

    /**
     * The slot of the failed object gets a fresh one before the old reference is detached and
     * destroyed, so a new object is in place when loading starts again.
     */
    private void onFailedToPresentAd(AdNetworkInterstitial adNetworkInterstitial) {
        logger.error("onFailedToPresentAd - [defined network: %s] [concrete network: %s]", adNetworkInterstitial.getDefinedAdNetworkType(), adNetworkInterstitial.getConcreteAdNetworkType());
        // recreate ad to avoid reusing same object
        int failedAdLevel = adNetworkInterstitial.getWaterfallLevel();
        recreateAdNetworkInterstitial(failedAdLevel);
        adNetworkInterstitial.setListener(null);
        adNetworkInterstitial.destroy();

        // forget about former ad
        beingPresented = false;
        presentedPlacement = null;
        // Nothing paused the waterfall, so no resume() follows: the next ad is loaded here.
        scheduleLoadAd("onFailedToPresentAd");

        // inform listener
        listener.onDismissScreen(this, currentAdIndex);
    }

    private boolean willShowProbability(String placement) {
        // The draw is an integer from 1 to 100 inclusive. With the default probability of 60,
        // draws 1..60 pass: 60 of 100 values. A probability of 100 always passes, and 0 never.
        int random = (int)(Math.random() * 100) + 1;
        // The threshold comes from the placement table, or is 60 for a placement that is not
        // listed.
        int probability = getDisplayProbability(placement);
        logger.debug("Random: %d, probability: %d", random, probability);
        return random <= probability;
    }


    // call only if available
    private void showAd(String presentedPlacement) {
        // The placement is stored before present() so that events sent from callbacks during the
        // presentation carry it.
        logger.debug("showAd - [currentAdIndex: %d] [currentAdIndexForRetry: %d]", currentAdIndex, currentAdIndexForRetry);

        // as there is already an interstitial to be shown, dont try to load another.
        preloadTimer.cancel();

        // This is the object that onAdLoaded() or tryToLoadBetterAd() last made current.
        AdNetworkInterstitial adNetworkInterstitial = adNetworkInterstitials.get(currentAdIndex);
        this.presentedPlacement = presentedPlacement;
        adNetworkInterstitial.present(currentActivity, presentedPlacement);
    }

    /**
     * beingPresented is set here, when the network reports the ad open, not in showAd().
     */
    private void interstitialOnScreen(AdNetworkInterstitial adNetworkInterstitial) {
        logger.debug("interstitialOnScreen - [placement: %s] [defined network: %s] [concrete network: %s]", presentedPlacement, adNetworkInterstitial.getDefinedAdNetworkType(), adNetworkInterstitial.getConcreteAdNetworkType());
        beingPresented = true;

        // Postando evento de Impression.
        sendEvent("AdvertisingEvent_Impression",
                CustomEventsHelper.getInfoMapForInterstitial(adNetworkInterstitial, presentedPlacement, currentActivity),
                "interstitialOnScreen");

        // Chamando listener do application para o onPresentScreen.
        listener.onPresentScreen(this, currentAdIndex);
    }

    /**
     * A linear search that compares with equals(), where the first match wins, so a duplicate
     * placement uses its first percentage. Example: placements [menu, levelEnd] with probabilities
     * [30, 80] give 80 for levelEnd and 60 for any other name.
     */
    private int getDisplayProbability(String placement) {
        for (int i = 0; i < placements.size(); i++) {
            if (placements.get(i).equals(placement)) {
                return displayProbabilities.get(i);
            }
        }

        // if there is no probability associated with this placement,
        // returns our default
        return DEFAULT_DISPLAY_PROBABILITY;
    }

    /**
     * Builds a new object with the old one's network type, tag and level and puts it in the same
     * slot. The old object is left alone, and callers detach and destroy it themselves. Since the
     * list no longer holds the old object, callbacks that still arrive from it get -1 from
     * indexOf().
     */
    private AdNetworkInterstitial recreateAdNetworkInterstitial(int waterfallLevel) {
        logger.verbose("recreateAdNetworkInterstitial - recreating ad in waterfall - level: %d", waterfallLevel);
        AdNetworkInterstitial oldInterstitial = adNetworkInterstitials.get(waterfallLevel);
        AdNetworkInterstitial newInterstitial = AdNetworkInterstitialFactory
                .createAdNetworkInterstitial(oldInterstitial.getDefinedAdNetworkType().toString(),
                        oldInterstitial.getTag(), oldInterstitial.getWaterfallLevel(), this, this.currentActivity);
        adNetworkInterstitials.set(waterfallLevel, newInterstitial);
        return newInterstitial;
    }

    /**
     * Posts the named event with this instance as sender; method only labels the log line.
     */
    private void sendEvent(String eventName, final Map<String, Object> eventParams, String method) {
        logger.debug("%s - Sending event: %s, parameters: %s", method, eventName, eventParams);
        EventDispatcher.getInstance().postEvent(eventName, this, eventParams);
    }

    /**
     * Even a zero delay goes through preloadTimer, so loadAd() runs from a timer task and not
     * inline.
     */
    private void scheduleLoadAd(String calledFrom) {
        scheduleLoadAd(0, calledFrom);
    }

    /**
     * paused is checked twice: here, so that no task is queued, and inside the task, because
     * pause() may come after scheduling. A task that finds the waterfall paused is dropped, and
     * resume() schedules a new one.
     */
    private void scheduleLoadAd(long delay, final String callerMethodName) {
        if (paused) {
            logger.debug("%s - Waterfall is paused. loadAd() will not be scheduled", callerMethodName);
            return;
        }
        preloadTimer.schedule(new TimerTask() {
            public void run() {
                if (paused) {
                    logger.debug("%s - Waterfall is paused. loadAd() method was scheduled but will NOT run", callerMethodName);
                    return;
                }

                logger.debug("calling loadAd() - scheduled by: %s", callerMethodName);
                loadAd();
            }
        }, delay);
    }

    private void scheduleTryToLoadBetterAd(String calledFrom) {
        scheduleTryToLoadBetterAd(0, calledFrom);
    }
    /**
     * Same double pause check as scheduleLoadAd(), for the better-ad path.
     */
    private void scheduleTryToLoadBetterAd(long delay, final String callerMethodName) {
        if (paused) {
            logger.debug("%s - Waterfall is paused. tryToLoadBetterAd() will not be scheduled", callerMethodName);
            return;
        }
        preloadTimer.schedule(new TimerTask() {
            public void run() {
                if (paused) {
                    logger.debug("%s - Waterfall is paused. tryToLoadBetterAd() method was scheduled but will NOT run", callerMethodName);
                    return;
                }

                logger.debug("calling tryToLoadBetterAd() - scheduled by: %s", callerMethodName);
                tryToLoadBetterAd();
            }
        }, delay);
    }

    /**
     * Returns milliseconds, using the cellular value unless the connection is Wi-Fi. Example: 30 s
     * on Wi-Fi and 90 s on cellular give 30000 ms and 90000 ms.
     */
    private long getCrazyfallRetryInterval() {
        long interval = crazyfallRetryIntervalCellularSec * 1000;
        int conn = ConnectReachability.instance().getConnectionType();

        // connection type 2 is Wi-Fi
        if(conn == 2) {
            interval = crazyfallRetryIntervalWifiSec * 1000;
        }

        return interval;
    }

    @Override
    public void pause() {
        // Repeated calls do nothing; cancelling the timer drops any pending load or retry, and
        // resume() schedules them again.
        if (paused) {
            logger.debug("pause - waterfall is already paused");
            return;
        }
        logger.debug("pausing");
        paused = true;
        // cancel next loads to resume later
        preloadTimer.cancel();
    }

    @Override
    public void resume() {
        if (!paused) {
            logger.debug("resume - could not resume. Waterfall was not paused");
            return;
        }
        logger.debug("resuming");

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // While an ad is on screen the waterfall stays paused and the listener is told
                // that the screen is still up; a later resume() after the close does the loading.
                if (beingPresented) {
                    logger.debug("resume - interstitial is being presented - will remain paused; calling onPresentScreen again");
                    listener.onPresentScreen(SmartInterstitial.this, currentAdIndex);
                    return;
                }
                // paused is cleared only when nothing is on screen.
                paused = false;

                // Se estivermos com um anuncio disponivel e for do maior nivel possivel nao ha necessidade
                // de tentar pegar outro ainda melhor.
                if (adAvailable && currentAdIndex == 0) {
                    logger.debug("resume - best ad available: no need to try to load a better one");
                    return;
                }

                // A held lower-level ad leads to a better-ad attempt, and no ad leads to a plain
                // load, each one second later; the retry goes on from whatever level
                // currentAdIndexForRetry last held.
                if (adAvailable) {
                    scheduleTryToLoadBetterAd(1000, "resume");
                } else {
                    scheduleLoadAd(1000, "resume");
                }
            }
        });
    }

    @Override
    public void destroy() {
        // On the UI thread, it cancels pending tasks and detaches this listener from every object
        // before emptying the list, so late callbacks no longer reach this class. The objects
        // themselves are not destroyed here.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preloadTimer.cancel();
                for (AdNetworkInterstitial interstitial : adNetworkInterstitials) {
                    interstitial.setListener(null);
                }
                adNetworkInterstitials.clear();
            }
        });
    }

    @Override
    public String getCurrentPlacement() {
        // While an ad is shown, its placement takes precedence over the base class value.
        if (presentedPlacement != null) {
            return presentedPlacement;
        }
        return super.getCurrentPlacement();
    }

    @Override
    public String getTriggerName() {
        return triggerName;
    }

    /* AdNetworkInterstitialListener methods */


    @Override
    public void onAdLoaded(final AdNetworkInterstitial receivedAd) {
        // Posted to the UI thread, so it reads and writes the waterfall state on the same thread
        // as loadAd() and showNewInterstitial().
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Caso o Waterfall nao esteja carregando nada nao faz nada
                if (!loading) {
                    logger.verbose("onAdLoaded - An ad was received but waterfall is not loading. Ignoring. [receivedAd index = %s]", receivedAd.getWaterfallLevel());
                    // Como nao estava carregando nada eh provavel que chegou um callback gerado por um carregamento cancelado
                    // Sendo assim, nao temos mais anuncios carregando.
                    loading = false;
                    return;
                } else if (loading && receivedAd.getWaterfallLevel() != requestAdIndex) {
                    logger.verbose("onAdLoaded - An ad was received but not from the requested tag. Ignoring. [receivedAd index = %s]", receivedAd.getWaterfallLevel());
                    // Como o carregamento solicitado nao foi o que retornou o callback, entao podemos
                    // concluir que o carregamento esta terminado.
                    loading = false;
                    return;
                }

                loading = false;
                // ads that were already replaced in the waterfall are ignored
                int receivedAdIndex = adNetworkInterstitials.indexOf(receivedAd);
                if (receivedAdIndex == -1 ) {
                    logger.warn("onAdLoaded - An ad was received, but its object is already destroyed. Ignoring.");
                } else if (adAvailable && receivedAdIndex == currentAdIndex) {
                    logger.warn("onAdLoaded - An ad was received, but it was already loaded. Probably a 'load' was called while waiting for a result of another load. Ignoring result.");
                    return;
                } else {

                    // se ja havia um ad carregado mas nao o estamos apresentando,
                    // destruimos o anterior e deixamos somente o atual carregado
                    if (adAvailable && !beingPresented) {
                        AdNetworkInterstitial oldAd = adNetworkInterstitials.get(currentAdIndex);
                        oldAd.setListener(null);
                        oldAd.destroy();
                        recreateAdNetworkInterstitial(currentAdIndex);
                        // Example: while holding level 2, the better-ad search loads level 0 with
                        // currentAdIndexForRetry at 0, so the current level becomes 0 and the
                        // level-2 slot gets a fresh object.
                        currentAdIndex = currentAdIndexForRetry;

                        logger.debug("onAdLoaded - replacing previous loaded ad - [ad level: %d] [tag: %s] [defined network: %s] [concrete network: %s]", currentAdIndex, receivedAd.getTag(), receivedAd.getDefinedAdNetworkType(), receivedAd.getConcreteAdNetworkType());
                    } else if (beingPresented) { // estamos atualmente mostrado um ad
                        logger.debug("onAdLoaded (while presenting) - received ad - [ad level: %d] [tag: %s] [defined network: %s] [concrete network: %s]", currentAdIndexForRetry, receivedAd.getTag(), receivedAd.getDefinedAdNetworkType(), receivedAd.getConcreteAdNetworkType());

                    } else {
                        logger.debug("onAdLoaded - received ad - [ad level: %d] [tag: %s] [defined network: %s] [concrete network: %s]", currentAdIndex, receivedAd.getTag(), receivedAd.getDefinedAdNetworkType(), receivedAd.getConcreteAdNetworkType());
                    }

                    if (!beingPresented) {
                        listener.onReceiveAd(SmartInterstitial.this, currentAdIndex);
                    }

                    adAvailable = true;

                    // Below level 0, a better-ad search is scheduled after the wait for the
                    // current connection. Example: level 2 loads on Wi-Fi with a 30 s setting, so
                    // levels 0 and 1 are tried from 30000 ms later.
                    if (currentAdIndex > 0) {
                        currentAdIndexForRetry = 0;

                        long interval = getCrazyfallRetryInterval();
                        logger.debug("onAdLoaded - Trying to load a better ad in %d seconds", interval/1000);
                        scheduleTryToLoadBetterAd(interval, "onAdLoaded");
                    } else {
                        logger.debug("onAdLoaded - Ad for tag at level 0 loaded. No need to try to load a better ad");
                    }
                }
            }
        });
    }


    /**
     * Unlike onAdLoaded(), this handler is not posted to the UI thread; it runs on the thread that
     * delivered the callback.
     */
    @Override
    public void onAdFailedToLoad(final AdNetworkInterstitial receivedAd, final AdNetworkRequestError e) {

        // Caso o Waterfall nao esteja carregando nada nao faz nada
        if (!loading) {
            logger.verbose("onAdFailedToLoad - An ad fail message was received but waterfall is not loading. Ignoring. [ad index = %s]", receivedAd.getWaterfallLevel());
            // Como nao estava carregando nada eh provavel que chegou um callback gerado por um carregamento cancelado
            // Sendo assim, nao temos mais anuncios carregando.
            loading = false;
            return;
        } else if (loading && receivedAd.getWaterfallLevel() != requestAdIndex) {
            logger.warn("onAdFailedToLoad - An ad fail message was received but not from the requested tag. Ignoring. [ad index = %s]", receivedAd.getWaterfallLevel());
            // Como o carregamento solicitado nao foi o que retornou o callback, entao podemos
            // concluir que o carregamento esta terminado.
            loading = false;
            return;
        }

        // Como chegou o callback, podemos concluir que o carregamento esta terminado
        loading = false;

        // -1 means the object was replaced or cleared; the failure is then ignored and nothing is
        // scheduled again.
        int failedAdIndex = adNetworkInterstitials.indexOf(receivedAd);
        if (failedAdIndex == -1) {
            logger.warn("An ad was received, but its object is already destroyed. Ignoring.");
        } else if (beingPresented) {
            logger.debug("onAdFailedToLoad - ad being presented, returning - [presented ad level: %d] [ad failed level: %d]", currentAdIndex, currentAdIndexForRetry);
        } else {
            long crazyfallInterval = getCrazyfallRetryInterval();
            // viewIndex is the level that failed: the retry level while an ad is held, and the
            // plain load level otherwise. It is also the level the listener receives.
            int viewIndex = currentAdIndex;

            if (adAvailable) {
                viewIndex = currentAdIndexForRetry;
            }

            // A no-fill is reported through its own listener method, and every other error type
            // goes to onFailedToReceiveAd().
            if (e.getType() == AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL) {
                listener.onNoFill(this, viewIndex);
            } else {
                listener.onFailedToReceiveAd(this, e.getType(), viewIndex);
            }

            // se tinha ad disponivel mas tentou carregar um melhor, e falhou
            boolean willTryNextAd = (adAvailable && (viewIndex + 1 < currentAdIndex)) ||
                    (!adAvailable && (currentAdIndex + 1 < adNetworkInterstitials.size()));
            logger.debug("onAdFailedToLoad - [adAvailable: %s] [currentAdIndex: %d] [currentAdIndexForRetry: %d] [viewIndex: %d] [will try next: %s]", adAvailable, currentAdIndex, currentAdIndexForRetry, viewIndex, willTryNextAd);
            if (willTryNextAd) {
                // como ha ainda proximos levels, tentamos carregar o proximo
                if (adAvailable) {
                    currentAdIndexForRetry = viewIndex + 1;
                    scheduleTryToLoadBetterAd("onAdFailedToLoad");
                } else {
                    currentAdIndex = currentAdIndex + 1;
                    scheduleLoadAd("onAdFailedToLoad");
                }

            } else { // nao ha proximos levels

                if (adAvailable) { // ja tinha um anuncio carregado, mas nao eh o melhor ainda
                    logger.debug("Waterfall retry end - will try to preload again in %d seconds (last tried: %d, loaded: %d)", crazyfallInterval/1000, currentAdIndexForRetry, currentAdIndex);
                    currentAdIndexForRetry = 0;
                    scheduleTryToLoadBetterAd(crazyfallInterval, "onAdFailedToLoad");
                } else {
                    logger.debug("Waterfall end - will try to load ad in %d seconds (failed ad level: %d)", crazyfallInterval/1000, currentAdIndex);
                    // Back to the top, so the pass after the wait starts at level 0.
                    currentAdIndex = 0;
                    scheduleLoadAd(crazyfallInterval, "onAdFailedToLoad");
                }
            }
        }
    }

    @Override
    public void onAdOpened(AdNetworkInterstitial adNetworkInterstitial) {
        // Impression handling, including the event and the beingPresented flag, lives in
        // interstitialOnScreen().
        interstitialOnScreen(adNetworkInterstitial);
    }

    @Override
    public void onAdClosed(AdNetworkInterstitial adNetworkInterstitial) {
        logger.debug("onAdClosed [defined network: %s] [concrete network: %s]", adNetworkInterstitial.getDefinedAdNetworkType(), adNetworkInterstitial.getConcreteAdNetworkType());
        beingPresented = false;
        // showAd cancelled the preload timer, so the next ad is loaded now. While the waterfall
        // is paused (the ad was reported opened), resume() loads it instead.
        scheduleLoadAd("onAdClosed");
        listener.onDismissScreen(this, currentAdIndex);
        presentedPlacement = null;
    }

    @Override
    public void onAdLeftApplication(AdNetworkInterstitial adNetworkInterstitial) {
        // Pending preloads are cancelled when the user leaves through the ad, and the click event
        // carries the placement that showAd() stored.
        preloadTimer.cancel();
        logger.debug("onAdLeftApplication [defined network: %s] [concrete network: %s]", adNetworkInterstitial.getDefinedAdNetworkType(), adNetworkInterstitial.getConcreteAdNetworkType());
        listener.onLeaveApplication(this, currentAdIndex);
        sendEvent("AdvertisingEvent_Click",
                CustomEventsHelper.getInfoMapForInterstitial(adNetworkInterstitial, presentedPlacement, currentActivity),
                "onAdLeftApplication");
    }

    @Override
    public void onAdClicked(AdNetworkInterstitial adNetworkInterstitial) {
        // Only logged; clicks are reported through onAdLeftApplication().
        logger.debug("onAdClicked [defined network: %s] [concrete network: %s]", adNetworkInterstitial.getDefinedAdNetworkType(), adNetworkInterstitial.getConcreteAdNetworkType());
    }

    @Override
    public void onAdImpression(AdNetworkInterstitial adNetworkInterstitial) {
        // Only logged; the impression event is sent from interstitialOnScreen() when the ad opens.
        logger.debug("onAdImpression [defined network: %s] [concrete network: %s]", adNetworkInterstitial.getDefinedAdNetworkType(), adNetworkInterstitial.getConcreteAdNetworkType());
    }
}
