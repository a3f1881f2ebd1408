// Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

import a.ja;

public class AdView extends ja {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
