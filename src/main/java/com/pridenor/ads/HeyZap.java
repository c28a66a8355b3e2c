/*
 * Adapts the Heyzap SDK for interstitial and incentivized video ads and reports their events to
 * Unity through PrideNorADMsgSender. Init starts the SDK, reports init success and registers
 * status listeners that turn SDK callbacks into Ad_* messages. It also starts a background loop
 * that calls CheckAdState every 5 seconds. Load methods fetch when no ad is ready and clear a
 * flag, so that the loop reports Ad_Loaded once the ad arrives; show methods display a ready ad or
 * report Ad_Error. Banners only get an immediate load report and log lines.
 */
package com.pridenor.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;

import org.json.JSONObject;

public class HeyZap extends BaseADS {

    /**
     * Prefix of every message sent to Unity, and equal to the key under which ADManager registers
     * this class.
     */
    static String sdk = "heyzap";


    /**
     * True means the currently available ad has already been reported as loaded. Both flags start
     * false, so the first poll that finds an ad reports it.
     */
    volatile boolean m_stopCheckInsert = false;
    volatile boolean m_stopCheckVideo = false;

    private FrameLayout bannerContainer;

    @Override
    public void Init(Activity activity, JSONObject data) {
        super.Init(activity, data);
        // Consent is passed as granted before start, with no input from the config.
        HeyzapAds.setGdprConsent(true,activity);
        HeyzapAds.start(appid,activity);
        // Only the exact string "1" opens the SDK test activity.
        if(debug != null && debug.equals("1"))
            HeyzapAds.startTestActivity(activity);
        // Success is reported right after start is called, without waiting for any SDK result.
        PrideNorADMsgSender.SendInitMessageToUnity(sdk,ADMessage.InitSDK_Success,"");
        HeyzapAds.setNetworkCallbackListener(new HeyzapAds.NetworkCallbackListener() {
            @Override
            public void onNetworkCallback(String network, String callback) {
                // Log each of the available network callbacks.
                Log.d("PrideNorADS", sdk + "|" + network + "|" + callback);
            }
        });

        // Interstitial callbacks label each message with GetInsertId(""), which is the first
        // configured insert id, or "" when there is none, whatever id was requested.
        InterstitialAd.setOnStatusListener(new HeyzapAds.OnStatusListener(){

            @Override
            public void onAudioStarted() {
            }
            @Override
            public void onAudioFinished(){

            }
            @Override
            public void onAvailable(String tag){

            }
            @Override
            public void onFailedToFetch(String tag){
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Insert,ADMessage.Ad_Error,GetInsertId(""));
            }

            @Override
            public void onShow(String tag){
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Insert,ADMessage.Ad_Played,GetInsertId(""));
            }
            @Override
            public void onClick(String tag){
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Insert,ADMessage.Ad_Click,GetInsertId(""));
            }
            @Override
            public void onHide(String tag){
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Insert,ADMessage.Ad_Cancel,GetInsertId(""));
            }
            @Override
            public void onFailedToShow(String tag){
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Insert,ADMessage.Ad_Error,GetInsertId(""));
            }

        });

        // Rewarded video callbacks likewise label messages with the first configured video id.
        IncentivizedAd.setOnStatusListener(new HeyzapAds.OnStatusListener(){
            @Override
            public void onAudioStarted() {

            }
            @Override
            public void onAudioFinished(){

            }
            @Override
            public void onAvailable(String tag){
            }
            @Override
            public void onFailedToFetch(String tag){
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Video,ADMessage.Ad_Error,GetVideoId(""));
            }

            @Override
            public void onShow(String tag){
                // Ad_VideoReward is sent together with Ad_Played when the SDK reports the video as
                // shown, not when playback ends.
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Video,ADMessage.Ad_Played,GetVideoId(""));
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Video,ADMessage.Ad_VideoReward,GetVideoId(""));
            }
            @Override
            public void onClick(String tag){
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Video,ADMessage.Ad_Click,GetVideoId(""));
            }
            @Override
            public void onHide(String tag){
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Video,ADMessage.Ad_Cancel,GetVideoId(""));
            }
            @Override
            public void onFailedToShow(String tag){
                PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Video,ADMessage.Ad_Error,GetVideoId(""));
            }

        });


        // Poll ad availability every 5 seconds on a background thread
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The UI-thread hop only hands the loop to GlobalExecutor.getInstance().execute,
                // and the loop itself runs on the thread that executor supplies.
                GlobalExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // The loop never exits, and each Init call starts another one. Exceptions
                        // are printed and polling carries on.
                        while (true) {
                            try {
                                Thread.sleep(5000);
                                CheckAdState();
                            }catch (Exception e){e.printStackTrace();}

                        }
                    }
                });
            }
        });

    }




    /**
     * Runs off the UI thread, so the flags are volatile. Each flag makes Ad_Loaded fire once
     * per availability; a Load that fetches, or a failed Show, clears its flag again.
     */
    private void CheckAdState(){
        if(!m_stopCheckInsert && InterstitialAd.isAvailable()){
            PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Insert,ADMessage.Ad_Loaded,GetInsertId(""));
            m_stopCheckInsert = true;
        }
        if(!m_stopCheckVideo &&  IncentivizedAd.isAvailable()){
            m_stopCheckVideo = true;
            PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Video,ADMessage.Ad_Loaded,GetVideoId(""));
        }
    }

    @Override
    public void LoadInterstitial(Activity activity, String insertId) {
        super.LoadInterstitial(activity, insertId);
        // When an ad is already ready, Ad_Loaded is sent at once with the caller's id and the flag
        // is left unchanged. Otherwise the flag is cleared, so the next poll after the fetched ad
        // arrives reports it, within about 5 seconds.
        if(!InterstitialAd.isAvailable()){
            m_stopCheckInsert = false;

            InterstitialAd.fetch();
        }
        else {
            PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Loaded, insertId);
        }
    }

    @Override
    public void ShowInterstitial(Activity activity, String insertId) {
        super.ShowInterstitial(activity, insertId);
        if(InterstitialAd.isAvailable()) {
            InterstitialAd.display(activity);
        }else {
            // Clearing the flag lets the poll report the next ad that becomes available.
            PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Insert,ADMessage.Ad_Error,insertId);
            m_stopCheckInsert = false;
        }
    }


    @Override
    public void LoadVideo(Activity activity, String videoId) {
        super.LoadVideo(activity, videoId);
        // Follows the same flow as LoadInterstitial, using the rewarded video flag.
        if(!IncentivizedAd.isAvailable()) {
            m_stopCheckVideo = false;
            IncentivizedAd.fetch();
        }
        else
            PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Loaded, videoId);
    }

    @Override
    public void ShowRewardVideo(Activity activity, String videoId) {
        super.ShowRewardVideo(activity, videoId);
        if(IncentivizedAd.isAvailable()) {
            IncentivizedAd.display(activity);
        }else {
            // As with interstitials, a failed show clears the flag so the next available video is
            // reported as loaded.
            PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Video,ADMessage.Ad_Error,videoId);
            m_stopCheckVideo = false;
        }
    }

    @Override
    public void LoadBanner(Activity activity) {
        super.LoadBanner(activity);
        // No banner is fetched. Ad_Loaded goes out at once with the configured bannerId, so
        // without a "banner" entry Unity receives "heyzap|1|10002|null".
        PrideNorADMsgSender.SendADMessageToUnity(sdk,AdType.Banner,ADMessage.Ad_Loaded,bannerId);
    }

    @Override
    public void ShowBanner(Activity activity) {
        // Show and hide only log through the base class.
        super.ShowBanner(activity);
    }

    @Override
    public void HideBanner(Activity activity) {
        super.HideBanner(activity);
    }
}
