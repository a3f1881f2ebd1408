// Stand-in for the Google Mobile Ads SDK's banner base class, which no registry here serves: loads no ad.
package a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;

public class ja extends FrameLayout {
    private boolean loaded;

    public ja(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** destroy */
    public void a() {
        loaded = false;
    }

    /** load */
    public void b(AdRequest request) {
        loaded = true;
    }

    /** pause */
    public void c() {
    }

    /** resume */
    public void d() {
    }

    public boolean isLoaded() {
        return loaded;
    }
}
