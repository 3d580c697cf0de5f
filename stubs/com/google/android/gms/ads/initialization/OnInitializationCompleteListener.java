// Stand-in for the ad service's OnInitializationCompleteListener (see README: stubs/).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
