// Stand-in for the HeyZap ads SDK, which no registry serves: only what the plug-in calls. Starting
// and consent do nothing; the ad kinds are InterstitialAd and IncentivizedAd beside this file.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.content.Context;

public class HeyzapAds {

    public interface NetworkCallbackListener {
        void onNetworkCallback(String network, String callback);
    }

    public interface OnStatusListener {
        void onShow(String tag);
        void onClick(String tag);
        void onHide(String tag);
        void onFailedToShow(String tag);
        void onAvailable(String tag);
        void onFailedToFetch(String tag);
        void onAudioStarted();
        void onAudioFinished();
    }

    public static void setGdprConsent(boolean consent, Context context){
    }

    public static void start(String publisherId, Activity activity){
    }

    public static void startTestActivity(Activity activity){
    }

    public static void setNetworkCallbackListener(NetworkCallbackListener listener){
    }
}
