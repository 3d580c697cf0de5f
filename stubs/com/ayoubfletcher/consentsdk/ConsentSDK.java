// Stand-in for the consent library's ConsentSDK, which no registry serves (see README: stubs/).
// It hands out a plain request of the ad stand-in.
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
