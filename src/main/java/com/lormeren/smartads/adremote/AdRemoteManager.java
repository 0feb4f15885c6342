/*
 * Loads the remote ad model asynchronously and caches it on a process-wide singleton. init clears
 * the cached data and builds a GET url from the environment host, the game name and the app
 * version. It sends the request through UrlLoader with 12 second timeouts. The callback parses and
 * validates the answer, stores it, and tells the listener whether it succeeded.
 * getConfigurationData returns null both during a load and after a failed one, so callers should
 * read it only after the listener reports true.
 */
package com.lormeren.smartads.adremote;

import android.app.Activity;

import com.lormeren.appengine.configuration.EnvironmentManager;
import com.lormeren.appengine.http.HttpMethod;
import com.lormeren.appengine.http.IRequestCallback;
import com.lormeren.appengine.http.Request;
import com.lormeren.appengine.http.Response;
import com.lormeren.appengine.http.UrlLoader;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.model.AdModelFactory;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

import org.json.JSONObject;

/**
 * Fetches the game's ad model from the config service. The answer has the envelope of the AppEngine
 * configuration: callStatus.status, then the model as JSON text in "data".
 */
public class AdRemoteManager {

    /**
     * The placeholders take the game name, then the app version, after the host from
     * EnvironmentManager.
     */
    private static final String CONFIGURATION_URL = "/client-service/mobile/config/SMARTADS/v1/%s?version=%s";
    /**
     * Both timeouts are 12000 ms, above Request's 10000 ms default.
     */
    private static final int CONNECT_TIMEOUT = 12000;
    private static final int READ_TIMEOUT = 12000;
    /**
     * Created by the first instance() call and kept for the life of the process, so the cached
     * model outlives any activity.
     */
    private static AdRemoteManager instance;
    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());
    private BannerConfigurationData configurationData;

    public interface AdRemoteManagerListener {
        void onReceiveCallback(boolean success);
    }

    public static AdRemoteManager instance() {
        if (instance == null) {
            instance = new AdRemoteManager();
        }
        return instance;
    }

    private AdRemoteManager() {
    }

    /**
     * Drops any model from an earlier load, then calls back once on the loader's thread: true
     * when a model that builds arrived, false otherwise (the data then stays null).
     */
    public void init(Activity activity, String gameName, final AdRemoteManagerListener listener) {
        // Cleared first so that a read during the load sees null rather than the previous model.
        this.configurationData = null;
        // Game name then app version fill the two %s in order: "solitaire" and "3.2.0" give host +
        // "/client-service/mobile/config/SMARTADS/v1/solitaire?version=3.2.0".
        String urlStr = String.format(
                EnvironmentManager.remoteConfigurationHost() + CONFIGURATION_URL,
                gameName,
                SmartAdsInformationHelper.getAppVersion(activity));
        logger.debug("[CONFIG] Loading SmartAds configuration from %s", urlStr);

        Request request = new Request(HttpMethod.GET, urlStr);
        request.setConnectTimeout(CONNECT_TIMEOUT);
        request.setReadTimeout(READ_TIMEOUT);

        UrlLoader loader = new UrlLoader(request);
        loader.execute(new IRequestCallback() {
            @Override
            public void onResponse(Response response) {
                // The data is stored before the listener runs, so the listener can read it through
                // getConfigurationData. The listener is called on every response, so it must not
                // be null.
                AdRemoteManager.this.configurationData = readConfigurationData(response);
                listener.onReceiveCallback(AdRemoteManager.this.configurationData != null);
            }
        });
    }

    public BannerConfigurationData getConfigurationData() {
        return configurationData;
    }

    private BannerConfigurationData readConfigurationData(Response response) {
        // A request that failed before any answer has status 0 and ends here, logged as status 0.
        if (response.getHttpStatus() != 200) {
            logger.error("[CONFIG] Error requesting SmartAds configuration url. HttpStatus: %d", response.getHttpStatus());
            return null;
        }

        try {
            // An empty or non-JSON body throws and is caught below.
            JSONObject responseJSON = new JSONObject(response.getBody());
            JSONObject callStatus = responseJSON.optJSONObject("callStatus");
            // A missing callStatus gives "", which fails the check like any other status.
            String status = callStatus != null ? callStatus.optString("status") : "";
            if (!"SUCCESS_WITH_CONTENT".equals(status)) {
                logger.warn("[CONFIG] No SmartAds configuration received - status: %s", status);
                return null;
            }

            // "data" holds the model as a JSON string, so it is parsed a second time.
            BannerConfigurationData data = new BannerConfigurationData(new JSONObject(responseJSON.optString("data")));
            // A model that does not build is refused, so AdManager falls back to the bundled one.
            if (AdModelFactory.createFromJson(data) == null) {
                return null;
            }
            // Returns the raw data, not the model built above; callers build the AdModel again
            // from it.
            return data;
        } catch (Exception e) {
            // Catching every Exception means a parse or build failure always gives a null result
            // and a listener call with false, rather than an exception out of the callback.
            logger.error("[CONFIG] Error interpreting SmartAds configuration - %s", e.getMessage());
            return null;
        }
    }
}
