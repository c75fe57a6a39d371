// Stand-in for the Megvii liveness SDK (not served by Maven Central): the liveness licence check
// ALWAYS refuses: no licence is accepted and checkCachedLicense reports none (0).
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    private final Context context;

    public LivenessLicenseManager(Context context) {
        this.context = context;
    }

    /** Refuses every licence text. */
    @Override
    public long setLicense(String licence) {
        return 0L;
    }

    /** The time (s) the stored licence is valid until; there is never one, so 0. */
    public long checkCachedLicense() {
        return 0L;
    }
}
