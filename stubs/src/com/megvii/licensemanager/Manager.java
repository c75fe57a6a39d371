// Stand-in for the Megvii licence manager (not served by Maven Central): fetching a licence needs
// Megvii's licence service and a key the app does not hold, so takeLicenseFromNetwork obtains
// nothing and the registered managers stay unlicensed.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {

    private final Context context;
    private final List<ILicenseManager> managers = new ArrayList<>();

    public Manager(Context context) {
        this.context = context;
    }

    public void registerLicenseManager(ILicenseManager manager) {
        if (manager != null && !managers.contains(manager)) {
            managers.add(manager);
        }
    }

    /**
     * Asks the licence service for each registered manager's licence for this device. No licence is
     * obtained, so no manager is given one; returns whether any manager accepted a licence.
     */
    public boolean takeLicenseFromNetwork(String uuid) {
        return false;
    }
}
