// Stand-in for Google's User Messaging Platform form error (com.google.android.ump.FormError).
package com.google.android.ump;

public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
