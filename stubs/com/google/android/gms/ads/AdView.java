// Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves: loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
        loaded = false;
    }

    /**
     * Only sets a flag, while the SDK's AdView fetches and displays an ad.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void pause() {
    }

    public void resume() {
    }

    public boolean isLoaded() {
        return loaded;
    }
}
