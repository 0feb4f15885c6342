// Stand-in for the MoPub SDK's PersonalInfoManager: a granted or revoked consent is kept and logged.
package com.mopub.common.privacy;

import android.util.Log;

public class PersonalInfoManager {

    /**
     * Consent is stored but never read here, while the SDK's manager also reports it, for example
     * through canCollectPersonalInformation.
     */
    private boolean consentGranted;

    public void grantConsent() {
        consentGranted = true;
        Log.i("MoPub", "grantConsent");
    }

    public void revokeConsent() {
        consentGranted = false;
        Log.i("MoPub", "revokeConsent");
    }
}
