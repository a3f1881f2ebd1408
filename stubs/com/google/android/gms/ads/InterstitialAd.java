// Stand-in for the Google Mobile Ads SDK's full-screen ad, which no registry here serves: it only counts showings.
package com.google.android.gms.ads;

import android.app.Activity;

public class InterstitialAd {
    private int showCount;

    /**
     * Only counts, while the SDK shows a full-screen ad.
     */
    public void show(Activity activity) {
        showCount++;
    }

    public int getShowCount() {
        return showCount;
    }
}
