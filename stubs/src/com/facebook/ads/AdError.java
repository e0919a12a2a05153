/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the served SDK keeps its code in a dex
 * file that the JVM cannot load. This is a plain ad service that never fills: every load answers
 * AdError.NO_FILL on the main thread, nothing is ever loaded, and its views are plain layouts.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
