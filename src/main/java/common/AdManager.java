/*
 * Shows interstitials only when AdPolicy allows them; on back press the screen finishes whether or
 * not the ad showed, so leaving never depends on being online.
 */
package common;

import android.app.Activity;

import com.brisaren.duplicatephotofinder.helper.MyApp;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    public static void showInterstitial(Activity activity, InterstitialAd ad) {
        if (AdPolicy.shouldShowAds(activity)) {
            ad.show(activity);
        }
    }

    /** Shows the finder's interstitial if ads are allowed, then leaves the screen. */
    public static void handleBackPress(Activity activity) {
        showInterstitial(activity, MyApp.finderAd);
        activity.finish();
    }
}
