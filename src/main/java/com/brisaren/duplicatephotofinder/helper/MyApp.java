/*
 * Holds app-wide static state: the two interstitial ads, created once in onCreate before any
 * activity runs, and the action bar and coordinator layout that a screen registers for others to
 * use. The layout getters return null until a setter has run, so a Snackbar made through
 * getCoordinatorLayout needs a screen to have set it first.
 */
package com.brisaren.duplicatephotofinder.helper;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MyApp extends Application {
    public static InterstitialAd finderAd, photoSampleAd;
    private static ActionBar actionBar;
    private static CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate() {
        super.onCreate();
        finderAd = new InterstitialAd();
        photoSampleAd = new InterstitialAd();
    }

    public static AdRequest getAdRequest() {
        // A new request on every call.
        return new AdRequest();
    }

    public static ActionBar getActionBar() {
        return actionBar;
    }

    public static void setActionBar(ActionBar bar) {
        actionBar = bar;
    }

    public static CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    public static void setCoordinatorLayout(CoordinatorLayout layout) {
        coordinatorLayout = layout;
    }

    /** No analytics service is part of the app: events are logged. */
    public static void trackEvent(Activity activity, String name) {
        Log.i("MyApp", activity.getClass().getSimpleName() + ": " + name);
    }
}
