/*
 * Routes ad commands from a Unity caller to per-network ad objects keyed by sdk name. Init parses
 * a JSON array of network configs, builds a BaseADS subclass for each recognised sdk ("heyzap" is
 * the only case), initialises it, stores it in m_adsList and only then records the activity. Every
 * load, show, hide and lifecycle method posts a Runnable to that activity's UI thread, looks the
 * network up and forwards the call with the stored activity. Init must therefore have completed
 * first, and a name that is not in the map is ignored.
 */
package com.pridenor.ads;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADManager {

    /**
     * Set only at the end of a successful Init. It is the already-initialised marker, and every
     * other method dereferences it.
     */
    static Activity m_activity;

    /**
     * Keyed by each config's "sdk" value, so there is one instance per network name; only Init
     * fills it.
     */
    static HashMap<String,BaseADS> m_adsList = new HashMap<>();

    public static void Init(final Activity activity,String datas){
        // A second call after a successful Init is refused. If parsing failed or the list was
        // empty, m_activity is still null and Init may run again.
        if(m_activity != null){
            Log.w("Unity","PrideNorADS has inited!");
            return;
        }
        try {
            JSONArray adlist = new JSONArray(datas);
            Log.d("PrideNorADS"," sdk count:"+ adlist.length());
            // An empty array "[]" returns here before m_activity is set.
            if(adlist == null || adlist.length() <= 0){
                Log.e("PrideNorADS","sdklist is null or 0 elements!");
                return;
            }else {
                for (int i = 0; i < adlist.length(); i++) {
                    BaseADS ad =null;
                    // getJSONObject and getString throw if an element is not an object or lacks
                    // "sdk", which jumps to the catch. Networks already added stay in the map, but
                    // m_activity is not set.
                    JSONObject sdkdata = adlist.getJSONObject(i);
                    String sdk = sdkdata.getString("sdk");

                    // A name with no case leaves ad null and is skipped without any log.
                    switch (sdk){
                        //添加渠道ads在此添加
                        case "heyzap":
                            ad = new HeyZap();
                            break;
                    }
                    if(ad != null){
                        // A repeated sdk name replaces the earlier map entry, yet Init has been
                        // called on both objects.
                        m_adsList.put(sdk,ad);

                        // The network reads its own fields from this same JSON object; see
                        // BaseADS.Init.
                        ad.Init(activity,sdkdata);
                    }
                }
            }
            m_activity = activity;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a name that was never registered, and each caller checks for that.
     */
    private static BaseADS GetADS(String sdk){
        if(m_adsList.containsKey(sdk))
            return  m_adsList.get(sdk);
        else return null;
    }

    /**
     * The ad call runs later on the UI thread, after this method has returned, and insertId is
     * passed on as given.
     */
    public static void LoadInterstitial(final String sdk,final String insertId){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.LoadInterstitial(m_activity,insertId);
            }
        });
    }
    public static void LoadBanner(final String sdk){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.LoadBanner(m_activity);
            }
        });
    }
    public static void LoadNative(final String sdk){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.LoadNative(m_activity);
            }
        });
    }
    public static void LoadVideo(final String sdk,final String videoId){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.LoadVideo(m_activity,videoId);
            }
        });

    }

    public static void ShowInterstitial(final String sdk,final String insertId){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.ShowInterstitial(m_activity,insertId);
            }
        });
    }

    public static void ShowBanner(final String sdk){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.ShowBanner(m_activity);
            }
        });
    }

    public static void HideBanner(final String sdk){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.HideBanner(m_activity);
            }
        });
    }

    public static void ShowNative(final String sdk){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.ShowNative(m_activity);
            }
        });
    }

    public static void HideNative(final String sdk){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.HideNative(m_activity);
            }
        });
    }

    public static void ShowRewardVideo(final String sdk,final String videoId){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseADS ads = GetADS(sdk);
                if(ads != null)
                    ads.ShowRewardVideo(m_activity,videoId);
            }
        });

    }

    /**
     * Lifecycle calls fan out to every registered network, in the HashMap's unspecified key order.
     */
    public static void onPause(){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String key:m_adsList.keySet()) {
                    m_adsList.get(key).onPause(m_activity);
                }
            }
        });

    }

    public static void onResume(){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String key:m_adsList.keySet()) {
                    m_adsList.get(key).onResume(m_activity);
                }
            }
        });
    }

    /**
     * Forwards to each network's onDestory; the entries stay in the map afterwards.
     */
    public static void onDestory(){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String key:m_adsList.keySet()) {
                    m_adsList.get(key).onDestory(m_activity);
                }
            }
        });
    }

}
