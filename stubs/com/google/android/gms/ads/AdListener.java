// Stand-in for the ad service's AdListener (see README: stubs/).
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
