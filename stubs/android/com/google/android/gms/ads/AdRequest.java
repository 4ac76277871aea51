/*
 * Stand-in for the ads SDK's request: built and handed to AdView, which loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            // The device id is ignored here; the ads SDK's builder records it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
