// Stand-in for the ad service's AdRequest (see README: stubs/). It carries nothing; no ad loads.
package com.google.android.gms.ads;

public class AdRequest {
}
