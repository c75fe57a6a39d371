// Stand-in for the Megvii licence manager (not served by Maven Central): something that can take a
// licence text fetched for it.
package com.megvii.licensemanager;

public interface ILicenseManager {
    /** Takes a licence text; returns the time (s) it is valid until, or 0 when it is refused. */
    long setLicense(String licence);
}
