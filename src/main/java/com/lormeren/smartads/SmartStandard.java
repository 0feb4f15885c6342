/*
 * Runs a waterfall of standard banner ads and shows the winning banner inside the activity's
 * "ad_container" view. The constructor builds one AdNetworkStandard per tag on the UI thread, and
 * a ConsciousTimer then drives preload(), which requests the ad at currentAdIndex. The load and
 * failure callbacks move that index forward or reset it. A loaded ad becomes currentStandard and
 * is shown, and a fresh instance takes over its slot in the list. setEnabled, pause and resume
 * save the timer's remaining time and schedule again from it, while static helpers choose a banner
 * size from the screen's diagonal in inches.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adnetwork.AdNetworkRequestError;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandard;
import com.lormeren.smartads.adnetwork.standard.AdNetworkStandardFactory;
import com.lormeren.smartads.helper.ConsciousTimer;
import com.lormeren.smartads.helper.CustomEventsHelper;
import com.lormeren.smartads.helper.GooglePlayServicesHelper;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Gets the load, failure and interaction callbacks of every ad it builds, because each factory
 * call passes this as the listener.
 */
public class SmartStandard extends SmartAd implements AdNetworkStandard.AdNetworkStandardListener {

    private Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    // Constantes
    private static final String kEventTagSourceGam = "INGAME_SP";
    /**
     * Source name under which a scheduled preload moves to the next waterfall level; a preload
     * scheduled under any other source retries the level it is on.
     */
    private static final String kEventTagPreload = "preload";

    // Variaveis privadas
    private Activity currentActivity;
    /**
     * One ad per tag, and its index equals its waterfall level; a slot gets a new instance when
     * its ad loads or is still loading at the next preload.
     */
    private List<AdNetworkStandard> adNetworkStandards;

    /**
     * Level to request next; it is reset to 0 after a successful load and after the last level
     * fails.
     */
    private int currentAdIndex = 0;
    /**
     * Slot of the last ad that loaded, read by recreateAdNetworkStandard to know which slot to
     * refill; -1 once a banner is shown.
     */
    private int lastPreloadedAdViewIndex = -1;
    private float scaleFactor;
    private int horizontalOffset;
    private int verticalOffset;
    private SmartStandardPosition positionConstraint;
    /**
     * Time a shown banner stays before the next preload; half of it is the per-level timeout in
     * preload and a quarter is the wait after the whole cascade fails.
     */
    private long refreshIntervalInMs;
    /**
     * True from loadRequest until the first load or failure callback; callbacks that arrive while
     * it is false are ignored.
     */
    private boolean loading;
    private boolean enabled;
    private boolean paused;
    /**
     * Milliseconds left on the preload timer when pause or disable cancelled it, used again by
     * resume and setEnabled(true).
     */
    private long remainingTimeToPreloadOnPause;
    private boolean adVisibility;
    /**
     * The ad whose view is in the container; it is no longer in adNetworkStandards, because its
     * slot was refilled when it loaded.
     */
    private AdNetworkStandard currentStandard;
    private ConsciousTimer preloadTimer;
    /**
     * Looked up again for each activity, and null when the current layout has no view with the
     * ad_container id.
     */
    private ViewGroup containerView;

    /**
     * tags and adNetworks are read together by index, so adNetworks needs at least as many entries
     * as tags.
     */
    public SmartStandard(Activity activity, List<String> tags, List<String> adNetworks, List<String> placements,
                         int refreshIntervalInMs, boolean crazyfallEnabled, long crazyfallRetryIntervalWifiSec, long crazyfallRetryIntervalCellularSec, boolean hidesStandardBannerInitially) {
        this.currentActivity = activity;
        this.tags = tags;
        this.adNetworks = adNetworks;
        this.placements = placements;
        // Defaults are no scaling, no offset and the bottom-right corner; setPositionConstraint
        // and setOffset change what later positioning uses.
        this.scaleFactor = 1.0f;
        this.horizontalOffset = 0;
        this.verticalOffset = 0;
        this.positionConstraint = SmartStandardPosition.BOTTOM_RIGHT;
        this.refreshIntervalInMs = refreshIntervalInMs;
        // Starts false so that setEnabled(true) below gets past its "already set" check and
        // schedules the first preload.
        this.enabled = false;
        this.paused = false;
        this.adVisibility = true;
        this.preloadTimer = new ConsciousTimer();

        // Building the ads creates views, so this work is posted to the UI thread, and the
        // constructor returns before it has run.
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                setupAdNetworkStandards();

                // With hidesStandardBannerInitially the waterfall is built and the container is
                // found, but the waterfall stays disabled and nothing is loaded.
                if (!hidesStandardBannerInitially) {
                    // remainingTimeToPreloadOnPause is still 0 at this point, so enabling
                    // schedules a preload with no delay.
                    SmartStandard.this.setEnabled(true);
                    // TODO: SEE IF THIS IS REALLY NECESSARY
                    SmartStandard.this.setActivity(currentActivity);
                } else {
                    setupAdContainer();
                }
            }
        });
    }

    /**
     * Needs to be called for each new activity: it finds the container again and either reattaches
     * a banner already shown or shows a loaded one that was never shown.
     */
    public void setActivity(Activity activity) {
        this.currentActivity = activity;
        this.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Carrega o container a cada nova atividade.
                if (setupAdContainer()) {
                    // Nothing is attached while the waterfall is disabled or no ad has loaded yet.
                    if (enabled && currentStandard != null) {
                        // Evita que o banner seja mostrado uma segunda vez quando current == last carregado (eg: 1234544321)
                        if (currentStandard.hasBeenShown()) {
                            // Se foi removido da heirarquia por uma navegacao, necessario readiciona-lo
                            updateStandardParent();
                            // Both helpers post to the UI thread, so they run after this runnable,
                            // in order: first reattach the view, then place it.
                            updateStandardPosition();
                        } else if (showLoadedBanner()) {
                            // A banner that loaded while there was no container is shown now, and
                            // its refresh gets the full interval.
                            schedulePreload(refreshIntervalInMs, "setActivity");
                        }
                    }
                }
            }
        });
    }

    /**
     * Enabling makes the banner visible and restarts the timer; disabling saves the remaining
     * time, cancels the timer and hides the banner.
     */
    public void setEnabled(boolean enabled) {
        logger.debug("setEnabled - %s", enabled);

        if (this.enabled == enabled) {
            logger.debug("setEnabled - Already set, returning");
            return;
        }

        if (enabled) {
            this.enabled = true;

            // setVisible does nothing while disabled, which is why enabled is set before this call
            // and cleared only after setVisible(false) below.
            setVisible(true);

            // Integer division treats less than a second as nothing left, so 800 ms gives 0 and
            // the preload runs at once.
            if (remainingTimeToPreloadOnPause / 1000 > 0) {
                logger.debug("setEnabled - enabling with remaining time: %d seconds to preload", remainingTimeToPreloadOnPause / 1000);
                schedulePreload(remainingTimeToPreloadOnPause, "setEnabled");
            } else {
                logger.debug("setEnabled - enabling - will preload now");
                schedulePreload("setEnabled");
            }
        } else {
            // The saved time is used again by setEnabled(true) or by resume.
            this.remainingTimeToPreloadOnPause = this.preloadTimer.getRemaining();

            // Nao permite "remaining" negativo
            if (this.remainingTimeToPreloadOnPause < 0) {
                this.remainingTimeToPreloadOnPause = 0;
            }

            logger.debug("setEnabled - disabling with remaining time: %d seconds to preload", this.remainingTimeToPreloadOnPause / 1000);
            this.preloadTimer.cancel();

            setVisible(false);

            this.enabled = false;
        }
    }

    public void setPositionConstraint(SmartStandardPosition positionConstraint) {
        this.positionConstraint = positionConstraint;
    }

    public void setOffset(int horizontal, int vertical) {
        this.horizontalOffset = horizontal;
        this.verticalOffset = vertical;
    }

    /**
     * Returns at once when disabled; otherwise it changes the ad view and the container on the UI
     * thread.
     */
    private void setVisible(final boolean visible) {
        if (!enabled) {
            logger.debug("setVisible - disabled, not setting visibility");
            return;
        }

        this.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                logger.debug("setVisible - setting visibility: %s", visible);

                adVisibility = visible;

                // The ad view is hidden with GONE and the container with INVISIBLE, so the
                // container keeps its space in the layout.
                if (containerView != null) {
                    if (currentStandard != null) {
                        // no caso do adView, usamos o visibility GONE para a ad parar de dar refresh
                        currentStandard.getView().setVisibility((adVisibility) ? View.VISIBLE : View.GONE);
                    }
                    // O layout nunca eh destruido
                    containerView.setVisibility((adVisibility) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The helper is chosen by the container's exact class, so only a plain RelativeLayout gets the
     * relative-layout rules and any other ViewGroup, including a RelativeLayout subclass, gets the
     * linear-layout ones.
     */
    private void updateStandardPosition() {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (containerView != null && containerView.getLayoutParams() != null && currentStandard != null) {
                    if (containerView.getClass().equals(RelativeLayout.class))
						SmartStandardPosition.setAdViewPositionForRelativeLayout(
								currentStandard.getView(), positionConstraint,
								scaleFactor, horizontalOffset,
								verticalOffset);
					else
						SmartStandardPosition.setAdViewPositionForLinearLayout(
								currentStandard.getView(), positionConstraint,
								scaleFactor, horizontalOffset,
								verticalOffset);
				} else {
					logger.debug("containerView or layout params is null, returning...");
				}
            }
        });
    }

    /**
     * The view is removed from any earlier parent before it is added, because Android throws when
     * a view that already has a parent is added to another one.
     */
    private void updateStandardParent() {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (currentStandard != null && currentStandard.getView().getParent() != null) {
                    ((ViewGroup) currentStandard.getView().getParent()).removeView(currentStandard.getView());
                }

                if (containerView != null && currentStandard != null) {
                    containerView.addView(currentStandard.getView());
                }
            }
        });
    }

    /**
     * Finds the container by the resource name "ad_container" in the current activity and makes it
     * visible; when no such view is found it returns false and containerView stays null.
     */
    private boolean setupAdContainer() {
        int resourceId = currentActivity.getResources().getIdentifier(
                "ad_container", "id",
                currentActivity.getPackageName());
        containerView = currentActivity.findViewById(resourceId);

        if (containerView != null) {
            containerView.setVisibility(View.VISIBLE);
            logger.verbose("setupAdContainer - did find container containerView");
            return true;
        } else {
            logger.verbose("setupAdContainer - container containerView not found!!! Missing ViewGroup with id: ad_container!!!");
            logger.verbose("You MUST define a ViewGroup with @+id='ad_container'.");
            return false;
        }
    }

    /**
     * Destroys any earlier ads, then builds a hidden ad for each tag.
     */
    private void setupAdNetworkStandards() {
        logger.verbose("setupAdNetworkStandards - Initializing waterfall ads");

        if (adNetworkStandards != null) {
            for (AdNetworkStandard ad : adNetworkStandards) {
                destroyStandard(ad);
            }
        }

        adNetworkStandards = new ArrayList<AdNetworkStandard>();
        for (int i = 0; i < tags.size(); i++) {
            // The level given is the list's size before the add, which equals i, so each ad's
            // waterfall level matches its index.
            AdNetworkStandard ad = AdNetworkStandardFactory.createAdNetworkStandard(adNetworks.get(i), tags.get(i), adNetworkStandards.size(), this, currentActivity);
            ad.getView().setVisibility(View.GONE);
            adNetworkStandards.add(ad);

            logger.verbose("         tag %d: %s", i, ad.getTag());
        }

        this.currentAdIndex = 0;

        if (tags.size() == 0) {
            logger.error("============================= ATTENTION ==========================");
            logger.error("setupAdNetworkStandards - Could start SmartStandard: no TAGS found");
            logger.error("==================================================================");
            return;
        }
    }

    /**
     * Runs later on the UI thread; the listener is cleared before destroy so that a late callback
     * from this ad does not reach the waterfall.
     */
    private void destroyStandard(final AdNetworkStandard ad) {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                View adView = ad.getView();

                adView.setVisibility(View.GONE);
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                ad.setListener(null);
                ad.destroy();

                logger.verbose("standard ad destroyed...");
            }
        });
    }

    /**
     * When Google Play services are missing it returns without scheduling anything, so the
     * waterfall stops until another call schedules a preload.
     */
    private void preload() {
        synchronized (this) {
            if (!GooglePlayServicesHelper.checkGooglePlayServicesAvailable(currentActivity)) {
                return;
            }

            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    logger.debug("preload - loading new request - [level: %d] [placements: %s]", currentAdIndex, getListIdentifier());
                    AdNetworkStandard ad = adNetworkStandards.get(currentAdIndex);
                    // A request still pending from the previous round is dropped: that ad is
                    // destroyed and replaced by a new one with the same network type, tag and
                    // level.
                    if (ad.isLoading()) {
                        // Um ad que ainda esta carregando eh substituido por uma nova instancia.
                        destroyStandard(ad);

                        logger.debug("preload - REPLACING (invalid state for previous object)");
                        ad = AdNetworkStandardFactory.createAdNetworkStandard(ad.getDefinedAdNetworkType().toString(), ad.getTag(), currentAdIndex, SmartStandard.this, currentActivity);
                        adNetworkStandards.set(currentAdIndex, ad);
                    }

                    loading = true;
                    ad.loadRequest();
                    // Per-level timeout under the "preload" source: if no callback moves things on
                    // first, the next level is tried after half the interval, for example 15000 ms
                    // for a 30000 ms refresh.
                    schedulePreload(refreshIntervalInMs / 2, kEventTagPreload);
                }
            });
        }
    }

    /**
     * Posts through the shared EventDispatcher with this waterfall as the sender.
     */
    private void sendEvent(String eventTag, Map<String, Object> infoMap, String caller) {
        logger.debug("%s - Sending event: %s, parameters: %s", caller, eventTag, infoMap);
        EventDispatcher.getInstance().postEvent(eventTag, this, infoMap);
    }

    /**
     * Runs on the UI thread in its callers (setActivity's runnable and onAdLoaded's runnable) and
     * adds the view straight away, so currentStandard's view must not already have a parent.
     */
    private boolean showLoadedBanner() {
        if (!enabled) {
            logger.debug("showLoadedBanner - could not show loaded banner: waterfall is DISABLED");
            return false;
        }

        if (paused) {
            logger.debug("showLoadedBanner - could not show loaded banner: waterfall is PAUSED");
            return false;
        }

        if (containerView == null) {
            // se nao existe uma view para containerView o banner, return.
            logger.debug("showLoadedBanner - could not show loaded banner: there is no containerView");
            return false;
        }

        // se nao tem um banner carregado, also return
        if (currentStandard == null) {
            logger.debug("showLoadedBanner - could not show loaded banner: there is no banner loaded");
            return false;
        }

        // This positioning is posted, so it runs after the view has been added below.
        updateStandardPosition();
        currentStandard.getView().setVisibility(View.VISIBLE);
        containerView.addView(currentStandard.getView());

        logger.debug("showLoadedBanner - Showing Ad - [placements: %s]", getListIdentifier());

        // Limpa a ultima ad que foi carregada.
        lastPreloadedAdViewIndex = -1;

        // Sinalizador para evitar os bugs de duplicar o standard
        currentStandard.setHasBeenShown(true);

        // One impression event is sent each time a banner is shown.
        sendEvent("AdvertisingEvent_Impression", CustomEventsHelper.getInfoMapForStandard(currentStandard, kEventTagSourceGam, currentActivity), "showLoadedBanner");

        return true;
    }

    /**
     * The listener learns the level at once, while the position and the declared width and height
     * are reported later.
     */
    private void sendOnAdLoadedEvents(final AdNetworkStandard standard) {
        listener.onReceiveAd(this, standard.getWaterfallLevel());

        // The position is read in window coordinates, together with the ad's declared size. At
        // load time the view is hidden and not yet attached, so the read is posted to the view: it
        // runs once the banner is shown and laid out.
        standard.getView().post(new Runnable() {
            public void run() {
                int adCoordinates[] = new int[2];
                standard.getView().getLocationInWindow(adCoordinates);
                listener.onBannerMetrics(SmartStandard.this, standard.getWaterfallLevel(), adCoordinates[0], adCoordinates[1], (int) standard.getSize().width(), (int) standard.getSize().height());
            }
        });
    }

    /**
     * Destroying the previous banner also removes its view from the container, but later, on a
     * posted runnable.
     */
    private void updateCurrentStandard(AdNetworkStandard newAd) {
        if (currentStandard != null) {
            logger.debug("updateCurrentStandard - There is a banner being shown, destroying it - [level: %d] [object: %s]", newAd.getWaterfallLevel(), currentStandard);
            destroyStandard(currentStandard);
        }

        // A ad que foi recebida passa a ser a atual
        currentStandard = newAd;
    }

    /**
     * Uses lastPreloadedAdViewIndex as the slot, so onAdLoaded has to set it first; the new ad
     * keeps the received ad's level.
     */
    private void recreateAdNetworkStandard(AdNetworkStandard receivedAd) {
        logger.verbose("recreating ad in waterfall - level: %d", receivedAd.getWaterfallLevel());

        // Cria uma ad nova para subistituir esta no waterfall
        AdNetworkStandard newAd = AdNetworkStandardFactory.createAdNetworkStandard(receivedAd.getDefinedAdNetworkType().toString(), receivedAd.getTag(),
                receivedAd.getWaterfallLevel(), this, currentActivity);
        adNetworkStandards.set(lastPreloadedAdViewIndex, newAd);
    }

    /**
     * A delay of 0 runs the preload as soon as the timer fires.
     */
    private void schedulePreload(String source) {
        schedulePreload(0, source);
    }

    /**
     * A request made while disabled or paused is dropped, not deferred; setEnabled(true) and
     * resume schedule again from the saved time.
     */
    private void schedulePreload(long delayInMs, final String source) {
        if (!enabled) {
            logger.debug("%s - Waterfall is DISABLED. preload() method was scheduled but will NOT run", source);
            return;
        }

        if (paused) {
            logger.debug("%s - Waterfall is paused. preload() method was scheduled but will NOT run", source);
            return;
        }

        this.preloadTimer.schedule(new TimerTask() {
            public void run() {
                logger.debug("calling preload() - scheduled by: %s", source);
                // Only the "preload" source moves to the next level, wrapping to 0 past the last
                // one; every other source retries currentAdIndex as it stands. The level is changed
                // under the waterfall's lock, which onAdLoaded also holds.
                synchronized (SmartStandard.this) {
                    // With 3 levels, index 1 moves to 2 and index 2 wraps to 0.
                    if (source.equals(kEventTagPreload)) {
                        if (currentAdIndex + 1 < adNetworkStandards.size()) {
                            logger.verbose("incrementing currentAdIndex");
                            currentAdIndex++;
                        } else {
                            logger.verbose("restarting waterfall");
                            currentAdIndex = 0;
                        }
                    }
                    // preload synchronizes on this too, which is allowed because Java locks can be
                    // re-entered.
                    preload();
                }
            }
        }, delayInMs);
    }

    /**
     * Works only while enabled and not yet paused; it saves the remaining timer time and cancels
     * the timer.
     */
    @Override
    public void pause() {
        if (!enabled) {
            logger.debug("pause - could not pause: waterfall is DISABLED");
            return;
        }

        if (paused) {
            logger.debug("pause - waterfall already paused");
            return;
        }

        logger.debug("pausing");

        if (currentStandard != null) {
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    currentStandard.pause();
                }
            });
        }

        this.paused = true;

        // Time remaining sera calculado com ou sem ad loaded.
        this.remainingTimeToPreloadOnPause = this.preloadTimer.getRemaining();

        // Nao permite "remaining" negativo
        if (this.remainingTimeToPreloadOnPause < 0) {
            this.remainingTimeToPreloadOnPause = 0;
        }

        this.preloadTimer.cancel();

        logger.debug("pause - Remaining time to preload: %d", this.remainingTimeToPreloadOnPause / 1000);
    }

    /**
     * Clears paused and schedules a preload from the saved time; a loaded banner that has not been
     * shown gets no preload here.
     */
    @Override
    public void resume() {
        if (!enabled) {
            logger.debug("resume - could not resume: waterfall is DISABLED");
            return;
        }

        if (!paused) {
            logger.debug("resume - could not resume: waterfall is NOT PAUSED");
            return;
        }

        logger.debug("resuming");

        this.paused = false;

        if (currentStandard != null) {
            currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    currentStandard.resume();
                }
            });

            // Se o currentStandard nunca foi mostrado (impression), nao agenda o schedulePreload.
            if (!currentStandard.hasBeenShown()) {
                logger.debug("resume - currentStandard has not been shown (and you will probably on next activity change)");
                // The refresh for such a banner is scheduled by setActivity once it is shown,
                // through showLoadedBanner.
                return;
            }
        }

        if (remainingTimeToPreloadOnPause / 1000 > 0) {
            logger.debug("resume - remaining time: %d seconds to refresh", remainingTimeToPreloadOnPause / 1000);
            schedulePreload(remainingTimeToPreloadOnPause, "resume");
        } else {
            logger.debug("resume - will preload now");
            schedulePreload("resume");
        }
    }

    /**
     * Cancels the timer, destroys every slot and the shown banner (which is not in the list), and
     * hides the container without removing it.
     */
    @Override
    public void destroy() {
        logger.debug("*** Destroy ***  [placements: %s]", getListIdentifier());

        this.preloadTimer.cancel();

        if (adNetworkStandards != null) {
            for (AdNetworkStandard ad : adNetworkStandards) {
                destroyStandard(ad);
            }
            // The list is cleared before the posted destroy runnables run; each runnable keeps its
            // own reference to its ad.
            adNetworkStandards.clear();
        }

        if (currentStandard != null) {
            destroyStandard(currentStandard);
        }

        if (containerView != null) {
            containerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handled on the UI thread under the waterfall's lock, so it cannot interleave with the level
     * change in schedulePreload.
     */
    @Override
    public void onAdLoaded(final AdNetworkStandard receivedAd) {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                synchronized (SmartStandard.this) {
                    if (!loading) {
                        logger.warn("onAdLoaded - An ad was received but waterfall is not loading. Ignoring. [receivedAd index = %s]", receivedAd.getWaterfallLevel());
                        loading = false;
                        return;
                    }

                    // Only the level requested last is accepted; a callback from any other level
                    // is dropped.
                    if (loading && receivedAd.getWaterfallLevel() != currentAdIndex) {
                        logger.warn("onAdLoaded - An ad was received but not from the requested tag. Ignoring. [receivedAd index = %s]", receivedAd.getWaterfallLevel());
                        loading = false;
                        return;
                    }

                    loading = false;

                    // -1 means the ad is no longer in the list: either preload replaced it while
                    // it was still loading, or destroy cleared the list.
                    int receivedAdIndex = adNetworkStandards.indexOf(receivedAd);

                    // No caso de ser -1, significa que o objeto foi destruido. Nao coloca em um estado estranho.
                    if (receivedAdIndex == -1) {
                        logger.debug("An receivedAd was received, but its object is already destroyed. Ignoring - [level: %s]", receivedAd.getWaterfallLevel());
                        return;
                    }

                    logger.debug("onAdLoaded - received ad - [level: %s] [tag: %s] " +
                                    "[defined network: %s] [concrete network: %s] " +
                                    "[placements: %s]", receivedAdIndex, receivedAd.getTag(),
                            receivedAd.getDefinedAdNetworkType(), receivedAd.getConcreteAdNetworkType(),
                            getListIdentifier());

                    // Armazena o valor do index para um uso posterior.
                    lastPreloadedAdViewIndex = receivedAdIndex;

                    // Uma nova ad substitui esta no waterfall, pois o objeto atual (receivedAd) sera usado para mostrar a view.
                    recreateAdNetworkStandard(receivedAd);

                    // Preciso ter acesso ainda ao objeto receivedAd para capturar a metrica.
                    sendOnAdLoadedEvents(receivedAd);

                    // Order matters here: the slot is refilled and the events are sent while
                    // receivedAd is still at hand, and the old banner is destroyed before the new
                    // one is shown.
                    updateCurrentStandard(receivedAd);

                    // Mostra o banner e, caso ele seja mostrado, agenda o proximo refresh.
                    if (showLoadedBanner()) {
                        // The refresh is scheduled only when the banner was actually shown;
                        // otherwise setActivity schedules it later.
                        schedulePreload(refreshIntervalInMs, "onAdLoaded");
                    }

                    // The next refresh starts again at the top of the waterfall.
                    currentAdIndex = 0;

                    logger.debug("onAdLoaded - Waterfall reset. Current level set to %d", currentAdIndex);
                }
            }
        });
    }

    /**
     * Applies the same ignore rules as onAdLoaded, reports NO_FILL apart from other errors, and
     * then tries the next level or waits after the last one.
     */
    @Override
    public void onAdFailedToLoad(AdNetworkStandard standard, AdNetworkRequestError error) {
        if (!loading) {
            logger.warn("onAdFailedToLoad - An ad fail message was received but waterfall is not loading. Ignoring. [ad index = %s]", standard.getWaterfallLevel());
            loading = false;
            return;
        }

        if (loading && standard.getWaterfallLevel() != currentAdIndex) {
            logger.warn("onAdFailedToLoad - An ad fail message was received but not from the requested tag. Ignoring. [ad index = %s]", standard.getWaterfallLevel());
            loading = false;
            return;
        }

        loading = false;

        logger.debug("onAdFailedToLoad - Failed to receive ad - [error: %s] [level: %d] [tag: %s] [defined network: %s]", error.getMsg(), currentAdIndex, tags.get(currentAdIndex), standard.getDefinedAdNetworkType());

        if (error.getType() == AdNetworkRequestError.AdNetworkRequestErrorType.NO_FILL) {
            listener.onNoFill(this, currentAdIndex);
        } else {
            listener.onFailedToReceiveAd(this, error.getType(), currentAdIndex);
        }

        // The index is moved here, and the preload uses a source other than "preload", so the
        // timer does not move the index a second time.
        if (currentAdIndex + 1 < adNetworkStandards.size()) {
            currentAdIndex++;
            // cascade (next)
            schedulePreload("onAdFailedToLoad");
        } else {
            currentAdIndex = 0; // reset
            // re-load waterfall in 25% of the refresh interval
            long waterfallCallAgainDelay = (int) (refreshIntervalInMs * 0.25);
            logger.debug("onAdFailedToLoad - CASCADE END - calling preload() again in %d seconds", waterfallCallAgainDelay / 1000);
            schedulePreload(waterfallCallAgainDelay, "onAdFailedToLoad");
        }
    }

    @Override
    public void onAdOpened(AdNetworkStandard receivedAd) {
        logger.debug("onAdOpened! - [defined network: %s] [concrete network: %s] [placements: %s]",
                receivedAd.getDefinedAdNetworkType(), receivedAd.getConcreteAdNetworkType(), getListIdentifier());
        // These callbacks report the level of receivedAd; currentAdIndex is reset to 0 after a
        // successful load.
        listener.onPresentScreen(this, receivedAd.getWaterfallLevel());
        // The click event describes currentStandard, not receivedAd.
        sendEvent("AdvertisingEvent_Click", CustomEventsHelper.getInfoMapForStandard(currentStandard, kEventTagSourceGam, currentActivity), "onAdOpened");
    }

    @Override
    public void onAdClosed(AdNetworkStandard receivedAd) {
        logger.debug("onAdClosed! - [defined network: %s] [concrete network: %s] [placements: %s]",
                receivedAd.getDefinedAdNetworkType(), receivedAd.getConcreteAdNetworkType(), getListIdentifier());
        listener.onDismissScreen(this, receivedAd.getWaterfallLevel());
    }

    @Override
    public void onAdLeftApplication(AdNetworkStandard receivedAd) {
        logger.debug("onAdLeftApplication! - [defined network: %s] [concrete network: %s] [placements: %s]",
                receivedAd.getDefinedAdNetworkType(), receivedAd.getConcreteAdNetworkType(), getListIdentifier());
        listener.onLeaveApplication(this, receivedAd.getWaterfallLevel());
    }

    @Override
    public void onAdClicked(AdNetworkStandard receivedAd) {
        logger.debug("onAdClicked! - [defined network: %s] [concrete network: %s] [placements: %s]",
                receivedAd.getDefinedAdNetworkType(), receivedAd.getConcreteAdNetworkType(), getListIdentifier());
    }

    @Override
    public void onAdImpression(AdNetworkStandard receivedAd) {
        logger.debug("onAdImpression! - [defined network: %s] [concrete network: %s] [placements: %s]",
                receivedAd.getDefinedAdNetworkType(), receivedAd.getConcreteAdNetworkType(), getListIdentifier());
    }

    /**
     * Height in pixels of the banner size chosen for this screen.
     */
    public static int getBannerHeightInPixels(Activity activity) {
        return findBetterBannerSize(activity).getHeightInPixels(activity);
    }

    /**
     * Screens of 8.0 inches or more get LEADERBOARD and screens of 7.0 or more get FULL_BANNER, so
     * 7.9 gives FULL_BANNER and anything smaller gives BANNER.
     */
    private static AdSize findBetterBannerSize(Activity activity) {
        double screenSize = screenSizeInInches(activity);

        if (screenSize >= 8.0) {
            return AdSize.LEADERBOARD;
        } else if (screenSize >= 7.0) {
            return AdSize.FULL_BANNER;
        } else {
            return AdSize.BANNER;
        }
    }

    /**
     * Diagonal from the width and height divided by each axis's dpi, rounded to one decimal; a
     * null activity gives 0.0, which leads to BANNER. For 1080x1920 at 440 dpi: 2.45² + 4.36² ≈
     * 25.07, whose square root ≈ 5.007, giving 5.0.
     */
    private static double screenSizeInInches(Activity activity) {
        double screenInches = 0.0;
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenInches = Math.pow(metrics.widthPixels / metrics.xdpi, 2.0)
                    + Math.pow(metrics.heightPixels / metrics.ydpi, 2.0);
            screenInches = Math.sqrt(screenInches);
            // round to nearest 1 decimal
            screenInches = Math.round(screenInches * 10);
            screenInches /= 10.0;
        }
        return screenInches;
    }
}
