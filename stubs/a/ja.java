// Stand-in for the Google Mobile Ads SDK's banner base class, which no registry here serves:
// it loads nothing from the network and only keeps the state that the screens set.
package a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;

public class ja extends FrameLayout {
    private boolean loaded, paused, destroyed;

    public ja(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** destroy */
    public void a() {
        destroyed = true;
    }

    /** load */
    public void b(AdRequest request) {
        loaded = true;
    }

    /** pause */
    public void c() {
        paused = true;
    }

    /** resume */
    public void d() {
        paused = false;
    }

    public boolean isLoaded() {
        return loaded && !destroyed;
    }

    public boolean isPaused() {
        return paused;
    }
}
