/*
 * Status codes, kept as strings, that fill the msg field of messages to Unity; HeyZap picks one
 * for each SDK event.
 */
package com.pridenor.ads;

public class ADMessage {
    public static String InitSDK_Success = "10000";
    public static String InitSDK_Failed = "10001";
    public static String Ad_Loaded = "10002";
    public static String Ad_Click = "10003";
    public static String Ad_Played = "10004";
    public static String Ad_Cancel = "10005";
    public static String Ad_Error = "10006";
    public static String Ad_VideoReward = "10007";
}
