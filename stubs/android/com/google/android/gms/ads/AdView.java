/*
 * Stand-in for the ads SDK's banner view: an empty view that takes a request and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the ads SDK fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
