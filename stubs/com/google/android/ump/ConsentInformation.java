// Stand-in for Google's User Messaging Platform consent state (com.google.android.ump): no consent form is
// shown here, so privacy options are not required.
package com.google.android.ump;

public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
