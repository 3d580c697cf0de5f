// Stand-in for the ad service's MobileAds (see README: stubs/). Initialising does nothing and
// never calls back, as the app's callbacks are empty.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
