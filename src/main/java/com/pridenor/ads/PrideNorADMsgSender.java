package com.pridenor.ads;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Builds the pipe-separated strings sent to the Unity GameObject "PrideNorADS". Ad events are
 * "sdk|adtype|msg|data" to AdCallback, and init events are "sdk|msg|data" to InitCallback. For
 * example "heyzap|0|10002|" means an interstitial loaded with no id.
 */
public class PrideNorADMsgSender {
    public static void SendADMessageToUnity(String sdk,int adtype,String msg,String data){
        Log.d("PrideNorADS",sdk+"|"+adtype+"|"+msg+"|"+data);
        UnityPlayer.UnitySendMessage("PrideNorADS", "AdCallback", sdk+"|"+adtype+"|"+msg+"|"+data);
    }
    public static void SendInitMessageToUnity(String sdk,String msg,String data){
        Log.d("PrideNorADS",sdk+"|"+msg+"|"+data);
        UnityPlayer.UnitySendMessage("PrideNorADS", "InitCallback", sdk+"|"+msg+"|"+data);
    }
}
