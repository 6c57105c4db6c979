// Stand-in for Facebook Audience Network ads (an ad service, not rebuilt): the error a load reports.
package com.facebook.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
