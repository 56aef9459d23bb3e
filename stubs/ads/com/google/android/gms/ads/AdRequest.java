/*
 * Stand-in for the Google Mobile Ads SDK, which no package registry here serves. It shows and
 * fetches nothing; it only lets the app's ad calls run.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
