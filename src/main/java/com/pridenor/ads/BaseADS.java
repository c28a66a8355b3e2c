/*
 * Base class for ad-network adapters. It holds the config parsed from one JSON entry and supplies
 * log-only defaults for every load, show, hide and lifecycle call that ADManager forwards.
 * Subclasses call super first, so each action is logged with tag before the network-specific work.
 * GetInsertId and GetVideoId map a requested id onto the configured lists, and subclasses use them
 * to label the messages they send to Unity.
 */
package com.pridenor.ads;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseADS {

    public String appid;
    public String appkey;
    public String deviceId;
    public String debug;
    /**
     * Kept as whole JSON arrays so that any configured id can be matched, while banner and native
     * keep only their first entry.
     */
    public JSONArray interstitialIds;
    public String bannerId;
    public String nativeId;
    public JSONArray videoIds;
    /**
     * Fully qualified subclass name, set near the end of Init and used as the prefix of every log
     * line; it is null until then.
     */
    public String tag;

    /**
     * Starts false; subclasses set it through SetInit.
     */
    public boolean hasInit;

    /**
     * Missing keys, and an empty banner or native array, leave fields null. A JSONException, for
     * example "banner" not being an array, stops parsing at that key, so later keys are left unset
     * and tag stays null.
     */
    public void Init(Activity activity,JSONObject data){
        try {
            // Every key is optional, and has() guards each read so that a missing key leaves its
            // field null instead of throwing.
            if(data.has("deviceId"))
                deviceId = data.getString("deviceId");
            if(data.has("appid"))
                appid = data.getString("appid");
            if(data.has("appkey"))
                appkey = data.getString("appkey");
            if(data.has("debug"))
                debug = data.getString("debug");
            if(data.has("insert"))
                interstitialIds = data.getJSONArray("insert");
            if(data.has("banner")) {
                // Only index 0 is kept. optString with a null fallback gives null for an empty
                // array instead of throwing.
                bannerId = data.getJSONArray("banner").optString(0, null);
            }
            if(data.has("native")) {
                nativeId = data.getJSONArray("native").optString(0, null);
            }

            if(data.has("video")) {
                videoIds = data.getJSONArray("video");
            }

            // For HeyZap this is "com.pridenor.ads.HeyZap".
            tag = this.getClass().getName();
            // The app key is logged only as "***", or null when unset, and its value is never
            // written.
            Log.d("PrideNorADS",tag+" appid:"+appid + " appkey:"+(appkey != null ? "***" : null));
            Log.d("PrideNorADS",tag+" insert:"+interstitialIds+" banner:"+bannerId+" native:"+nativeId+" video:"+videoIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void SetInit(){
        hasInit = true;
    }

    /**
     * Returns the requested id if it is in the insert list, the first listed id when none was
     * requested, and "" otherwise. With insert ["a","b"], null or "" gives "a", "b" gives "b" and
     * "c" gives "". With no list, or an empty one, every call gives "".
     */
    public String GetInsertId(String id){
        try {
            if(interstitialIds != null && interstitialIds.length() > 0){
                if(id == null || id.equals("")){
                    id = interstitialIds.getString(0);
                }else{
                    for (int i = 0; i < interstitialIds.length(); i++) {
                        if(interstitialIds.getString(i).equals(id)){
                            return id;
                        }
                    }
                    id = "";
                }
            }else{
                id = "";
            }
        } catch (JSONException e) {
            // Any JSON read error also yields "".
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    /**
     * Applies the same rules as GetInsertId to the video list; with video ["v1"], "" gives "v1"
     * and "v2" gives "".
     */
    public String GetVideoId(String id){
        try {
            if(videoIds != null && videoIds.length() > 0){
                if(id == null || id.equals("")){
                    id = videoIds.getString(0);
                }else{
                    for (int i = 0; i < videoIds.length(); i++) {
                        if(videoIds.getString(i).equals(id)){
                            return id;
                        }
                    }
                    id = "";
                }
            }else{
                id = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            id = "";
        }
        return id;
    }

    /**
     * The default hooks only log; a subclass overrides the ones its network supports.
     */
    public void LoadInterstitial(Activity activity,String insertId){
        Log.d("PrideNorADS",tag+" try LoadInterstitial:"+insertId);
    }
    public void LoadBanner(Activity activity){
        Log.d("PrideNorADS",tag+" try LoadBanner:"+bannerId);
    }
    public void LoadNative(Activity activity){
        Log.d("PrideNorADS",tag+" try LoadNative:"+nativeId);
    }

    public void LoadVideo(Activity activity,String videoId){
        Log.d("PrideNorADS",tag+" try LoadVideo:"+videoId);
    }
    public void ShowRewardVideo(Activity activity,String videoId){
        Log.d("PrideNorADS",tag+" ShowRewardVideo:"+videoId);
    }

    public void ShowInterstitial(Activity activity,String insertId){
        Log.d("PrideNorADS",tag+" ShowInterstitial:"+insertId);
    }

    public void ShowBanner(Activity activity){
        Log.d("PrideNorADS",tag+" ShowBanner:"+bannerId);
    }
    public void HideBanner(Activity activity){
        Log.d("PrideNorADS",tag+" HideBanner:"+bannerId);
    }

    public void ShowNative(Activity activity){
        Log.d("PrideNorADS",tag+" ShowNative:"+nativeId);
    }
    public void HideNative(Activity activity){
        Log.d("PrideNorADS",tag+" HideNative:"+nativeId);
    }

    /**
     * The lifecycle defaults also only log, so a network without pause, resume or destroy handling
     * needs no override.
     */
    public void onPause(Activity activity){
        Log.d("PrideNorADS",tag+" onPause");
    }

    public void onResume(Activity activity){
        Log.d("PrideNorADS",tag+" onResume");
    }

    public void onDestory(Activity activity){
        Log.d("PrideNorADS",tag+" onDestory");
    }



}
