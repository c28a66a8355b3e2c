// Stand-in for the HeyZap SDK's interstitials: fetch makes one ad available, and display uses it
// up, telling the status listener it was shown and then hidden.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {

    private static volatile boolean available;
    private static HeyzapAds.OnStatusListener listener;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener statusListener){
        listener = statusListener;
    }

    public static void fetch(){
        available = true;
    }

    public static boolean isAvailable(){
        return available;
    }

    public static void display(Activity activity){
        available = false;
        listener.onShow(null);
        listener.onHide(null);
    }
}
