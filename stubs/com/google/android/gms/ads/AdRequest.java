/*
 * Stand-in for the Google Mobile Ads request (the SDK is not served here, and ad services are not
 * rebuilt). A request carries nothing, since no ad network answers it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
