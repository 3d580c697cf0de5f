// Stand-in for the ad service's InitializationStatus (see README: stubs/).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
