/*
 * Stores a latitude and longitude in static fields; both stay -1 until their setters are called.
 */
package cn.com.ad4.stat;

/** the position the app gives QUAD.initSdk */
public class GPSTool {
    private static float latitude = -1;
    private static float longitude = -1;

    public static void setLatitude(float lat) {
        latitude = lat;
    }

    public static void setLongitude(float lon) {
        longitude = lon;
    }
}
