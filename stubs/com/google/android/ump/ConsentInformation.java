// Stand-in for Google's User Messaging Platform consent state (com.google.android.ump): no consent form is
// shown here, so privacy options are not required.
package com.google.android.ump;

public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /** The consent answer: ads may be requested unless the user refused (set by the app's setting or a test). */
    public boolean consentGiven = true;

    public boolean canRequestAds() {
        return consentGiven;
    }
}
