/*
 * Computes the great-circle distance between two longitude/latitude points with the haversine
 * formula on a sphere of radius 6371 km, then formats it as whole metres or kilometres to one
 * decimal.
 */
package com.quarivel.app.tool;

import java.util.Locale;

/**
 * 两点间距离（球面大圆距离）
 */
public class Count {
    private static final double EARTH_RADIUS = 6371000.0; // 米

    /**
     * @return 不足 1 公里为 "850m"，否则 "1.2km"
     */
    public static String getDistance(double lng1, double lat1, double lng2, double lat2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = Math.toRadians(lat2 - lat1);
        double dLambda = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        // Rounding can push sqrt(a) slightly above 1 for nearly opposite points, and asin would
        // then return NaN, so the value is capped at 1.
        double distance = 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
        long metres = Math.round(distance);
        // The branch tests the rounded value: 999.6 m rounds to 1000 and prints "1.0km", and 0.01
        // degrees of latitude is about 1112 m, printing "1.1km"; equal points give "0m".
        if (metres < 1000) {
            return metres + "m";
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.1fkm", distance / 1000);
    }
}
