/*
 * Integer codes for ad kinds, sent as the adtype message field.
 */
package com.pridenor.ads;

public class AdType {

    public static int Insert = 0;
    public static int Banner = 1;
    public static int Video = 2;
    public static int Native = 3;
}
