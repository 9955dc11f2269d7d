/*
 * Collects stateless helpers for a signal tracker: great-circle distance, bearing and destination
 * on a sphere of radius 6371 km; speed and time gaps between timestamp strings;
 * degree-minute-second text; rounding; small string and hex helpers; map colors for signal levels;
 * and the phone's network type as a radio kind or generation. There are no fields, so the methods
 * share no state and may be called in any order. computeSpeed builds on haversineDistance, toDms
 * on roundTo, toHex on lastChars, and destinationPoint and bearing on the degree-radian
 * converters. The two parsing time methods read "d MMM yyyy HH:mm:ss" with US month names, while
 * currentTimestamp writes another pattern.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.graphics.Color;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoUtils {

    /**
     * Only destinationPoint and bearing use this, to turn their radian results back into degrees.
     */
    private double toDegrees(double radians) {
        return 180.0 * radians / Math.PI;
    }

    public double toRadians(double degree) {
        return (degree * Math.PI) / 180;
    }

    /**
     * Gives the great-circle distance in kilometres by the haversine formula on a sphere of radius
     * 6371 km. Inputs are decimal degrees, and the repeated constant is pi/180, which turns
     * degrees into radians. One degree of latitude along a meridian gives about 111.19 km.
     */
    public double haversineDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double diffLatitude = (latitude2 - latitude1) * 0.017453292519943295;
        double diffLongitude = (longitude2 - longitude1) * 0.017453292519943295;
        // a is the squared half-chord between the points and stays in 0 to 1, so atan2 of its root
        // and the root of its complement gives half the central angle.
        double a = (Math.sin(diffLatitude / 2) * Math.sin(diffLatitude / 2)) +
                (Math.cos(0.017453292519943295 * latitude1) * Math.cos(0.017453292519943295 * latitude2) * Math.sin(diffLongitude / 2) * Math.sin(diffLongitude / 2));
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Gives metres per second: the haversine kilometres times 1000, divided by the whole seconds
     * between the two timestamps. Points 1 km apart with stamps 100 seconds apart give 10.0. Both
     * strings must match the pattern below, such as "5 Mar 2000 14:03:09" in form.
     */
    public double computeSpeed(double latitude1, double longitude1, double latitude2, double longitude2, String timestamp1, String timestamp2) {
        double speed = 0;
        final int METER_CONVERTION = 1000;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US);
        double distance = haversineDistance(latitude1, longitude1, latitude2, longitude2) * METER_CONVERTION;
        try {
            Date date1 = simpleDateFormat.parse(timestamp1);
            Date date2 = simpleDateFormat.parse(timestamp2);
            // The gap is absolute, so the order of the two timestamps does not matter, and the
            // long division by 1000 drops any leftover milliseconds.
            long differenceTime = Math.abs((date1.getTime() - date2.getTime()) / 1000);
            // Equal timestamps leave speed at 0 rather than dividing by zero.
            if (differenceTime > 0) {
                speed = distance / differenceTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return speed; // Current Speed in meters/second
    }

    /**
     * True when any run of digits appears anywhere in the text, with an optional minus and decimal
     * part. "abc7" gives true, while "-" or "." alone give false.
     */
    public boolean containsNumber(String input) {
        String pattern = "(-?\\d+\\.?\\d*)";
        Pattern r = Pattern.compile(pattern);
        Matcher matcher = r.matcher(input);
        return matcher.find();
    }

    public String toDms(double coordinate) {
        // Degrees, minutes and seconds are taken from the magnitude and the sign leads the whole
        // value, so -0.5 gives -0°30'0.0''. For example, 1.5 gives 1°30'0.0''.
        String sign = coordinate < 0 ? "-" : "";
        coordinate = Math.abs(coordinate);
        // The cast truncates toward zero. The magnitude was taken first, so the sign never reaches
        // the parts.
        int deg = (int) (coordinate);
        double minutes = Math.abs((coordinate - deg) * 60);
        int min = (int) (minutes);
        double seconds = Math.abs((minutes - min) * 60);
        // The char 0x00B0 is the degree sign. Seconds pass through roundTo with three places and
        // print as a float, such as 3.361.
        return sign + Integer.toString(deg) + (char) 0x00B0 + Integer.toString(min) + "'" + roundTo(seconds, 3) + "''";
    }

    /**
     * Converts a degree-minute-second string such as "1°57'3.361''" to decimal degrees.
     *
     * @param DMS The Degree Minute Second in the indicated string format
     * @return The decimal degrees as a string, or the input unchanged if it does not match
     */
    public String parseDms(String DMS) {
        String output = DMS;
        // Needs an optional minus and degree digits, one non-word character, minute digits,
        // another non-word character, and seconds with a decimal point. So "1°57'3''" without a
        // fraction does not match and is returned unchanged. find() lets other text surround the
        // match.
        final String pattern = "(-?\\d+)\\W(\\d+)\\W(\\d+\\.\\d+)";
        Pattern r = Pattern.compile(pattern);
        Matcher matcher = r.matcher(DMS);
        if (matcher.find()) {
            float degree = Float.parseFloat(matcher.group(1));
            float minutes = Float.parseFloat(matcher.group(2));
            float seconds = Float.parseFloat(matcher.group(3));
            // For "1°57'3.361''" this is 1 + (57*60 + 3.361)/3600, about 1.950934. Minutes and
            // seconds add to the magnitude, and the sign of the degrees leads the whole value.
            float value = Math.abs(degree) + (minutes * 60 + seconds) / 3600;
            // The sign is read from the matched text, not the parsed number, because "-0" parses
            // to 0. This way toDms output "-0°30'0.0''" comes back as -0.5.
            output = Float.toString(matcher.group(1).startsWith("-") ? -value : value);
        }
        return output;
    }

    /**
     * A point at exactly 0,0 gives true. Any other point's result comes from the isBlank
     * overloads, applied to the latitude and longitude boxed as Double.
     */
    public boolean isEmptyCoordinate(LatLng currentPoint) {
        double lat = currentPoint.latitude, lon = currentPoint.longitude;
        boolean isEmpty = isBlank(lat) || isBlank(lon);
        // A point at exactly 0,0 counts as empty
        return (lat != 0 || lon != 0) ? isEmpty : true;
    }

    /**
     * True for null, for "" and for text of only whitespace.
     */
    public boolean isBlank(String value) {
        return (value == null) || value.trim().equals("");
    }

    /**
     * Tests the text form of the number. The argument must not be null, because toString is called
     * on it directly.
     */
    public boolean isBlank(Double value) {
        String temp = value.toString();
        return (temp.isEmpty()) || temp.trim().equals("");
    }

    /**
     * Same test as the Double overload, for a boxed Float, which likewise must not be null.
     */
    public boolean isBlank(Float value) {
        String temp = value.toString();
        return (temp.isEmpty()) || temp.trim().equals("");
    }

    /**
     * Same test for a boxed Integer, which must not be null.
     */
    public boolean isBlank(Integer value) {
        String temp = value.toString();
        return (temp.isEmpty()) || temp.trim().equals("");
    }

    public String currentTimestamp() {
        // Formats the current time in the device's default time zone as "yyyy-MM-dd HH:mm:ss".
        // This is not the pattern computeSpeed and timeDifference parse, so their parse step would
        // fail on its output.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns the last n characters, or the whole string when n is negative or larger than the
     * length. For example, "012C" with 2 gives "2C", and n of 0 gives "".
     */
    public String lastChars(String s, int n) {
        int len = s.length();
        if (((len - n) < 0) || ((len - n) > len)) {
            return s;
        } else {
            return s.substring(len - n, len);
        }
    }

    /**
     * An empty string comes back unchanged. Otherwise exactly one trailing character is dropped.
     */
    public String removeLastChar(String s) {
        return (s.length() == 0)
                ? s
                : (s.substring(0, s.length() - 1));
    }

    /**
     * Returns the first n characters, or the whole string when n is negative or at least the
     * length. n of 0 gives "".
     */
    public String firstChars(String s, int n) {
        int len = s.length();
        if ((n < 0) || (n >= len)) {
            return s;
        } else {
            return s.substring(0, n);
        }
    }

    /**
     * Turns the value into two uppercase hex digits. Negative input is first clamped to 0, so -5
     * gives "00".
     */
    public String toHex(int value) {
        if (value < 0) {
            value = 0;
        }
        String hex = "";
        String[] array = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        // Digits are produced least significant first by repeated %16 and /16, each prepended. The
        // do-while still emits "0" for 0.
        do {
            hex = array[value % 16] + hex;
            value = value / 16;
        } while (value > 0);
        // The leading "0" pads a single digit, so 10 gives "0A". lastChars then keeps only two
        // digits, so 300 ("12C") gives "2C".
        hex = "0" + hex;
        return lastChars(hex, 2);
    }

    public double inverseScaled(double value, int scale) {
        final int LIMITATION_VALUE = 1000;
        // Computes 1000 * scale / value. Value 50 with scale 2 gives 40.0. Because this is double
        // arithmetic, value 0 gives infinity instead of throwing.
        return 1 / value * LIMITATION_VALUE * scale;
    }

    public double inverseScaled2(double value, int scale) {
        final int LIMITATION_VALUE = 1000;
        // Same formula as inverseScaled: value 50 and scale 2 again give 40.0.
        return 1 / value * LIMITATION_VALUE * scale;
    }

    public boolean isShorterClockwise(double targetDegree, double currentDegree) {
        final int maxDegree = 360;
        // For angles in 0 to 360, the sum is not negative, so cw falls in 0 to 359. Target 350
        // with current 10 gives cw 20 and ccw 340, so the result is true. Target 10 with current
        // 350 gives cw 340 and false. Exactly 180 apart gives false, and equal angles give true.
        double cw = (currentDegree + maxDegree - targetDegree) % maxDegree;
        double ccw = maxDegree - cw;
        return ccw > cw;
    }

    public double angleDifference(double angle1, double angle2) {
        // Returns (angle2 - angle1 + 360) % 360. From 350 to 10 this is 20, and from 10 to 350 it
        // is 340. A raw difference below -360 stays negative, because Java's % keeps the
        // dividend's sign.
        double diff = angle2 - angle1;
        diff = diff + 360;
        return diff % 360;
    }

    public double[] destinationPoint(double latitude, double longitude, double brng, double distanceInKm) {
        // Distance over the sphere radius in km gives the angular distance in radians. The bearing
        // is in degrees clockwise from north.
        final double angularDistance = distanceInKm / 6371.01;
        double newLatitude;
        double newLongitude;
        latitude = toRadians(latitude);
        longitude = toRadians(longitude);
        brng = toRadians(brng);
        // Standard spherical destination formula. From 0,0 with bearing 90 and 111.19 km, the
        // angular distance is about 0.017453 rad. The latitude stays 0 because cos of the bearing
        // is 0, and the longitude gains that angle, giving about {0, 1}.
        newLatitude = Math.asin(Math.sin(latitude) * Math.cos(angularDistance) + Math.cos(latitude) * Math.sin(angularDistance) * Math.cos(brng));
        // The longitude is not wrapped, so results may fall outside -180 to 180. The array holds
        // latitude first, then longitude, in degrees.
        newLongitude = longitude + Math.atan2(Math.sin(brng) * Math.sin(angularDistance) * Math.cos(latitude), Math.cos(angularDistance) - Math.sin(latitude) * Math.sin(newLatitude));
        newLatitude = toDegrees(newLatitude);
        newLongitude = toDegrees(newLongitude);
        return new double[]{newLatitude, newLongitude};
    }


    /**
     * Gives the initial bearing from point 1 to point 2 in degrees, measured from north with east
     * positive. From 0,0 to 0,1 gives 90, and to 0,-1 gives -90.
     */
    public double bearing(double latitude1, double longitude1, double latitude2, double longitude2) {
        final double TWO_PI = 6.2831853071795865;
        latitude1 = toRadians(latitude1);
        longitude1 = toRadians(longitude1);
        latitude2 = toRadians(latitude2);
        longitude2 = toRadians(longitude2);
        double y = Math.sin(longitude2 - longitude1) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1) * Math.cos(latitude2) * Math.cos(longitude2 - longitude1);
        // atan2 already returns -pi to pi, so the remainder leaves it unchanged and the result
        // stays in -180 to 180.
        return toDegrees(Math.atan2(y, x) % TWO_PI);
    }

    public double median(double[] arrayOfNumbers) {
        double median;
        float n = arrayOfNumbers.length;
        // The sort is done in place, so the caller's array is left in ascending order.
        Arrays.sort(arrayOfNumbers);
        // For 5 items, 2.5 + 0.5 gives 3, then index 2, the middle. For 4 items, 2 + 0.5 gives
        // 2.5, truncated to 2, then index 1, the lower middle value and not an average. An empty
        // array still reaches index 0 and throws ArrayIndexOutOfBoundsException.
        int position = (int) (n / 2f + .5);
        position = position - 1;
        if (position < 0) {
            position = 0;
        }
        median = arrayOfNumbers[position];
        return median;
    }

    /**
     * Maps a type and level to an Android ARGB int. Type 1 covers levels 0 to 4 and type 2 covers
     * levels 0 to 15, all with alpha 200. Type 3 is opaque. Any other pair returns 0, which is
     * fully transparent.
     */
    public int signalColor(int type, int level) {

        int color = 0;
        // Picks a color for the given type and level; unknown combinations give 0
        switch (type) {
            case 1:
                switch (level) {
                    case 0:
                        final int alphaW11 = 200;
                        final int colorR1 = 255, colorG1 = 255, colorB1 = 255;
                        color = Color.argb(alphaW11, colorR1, colorG1, colorB1);    // White
                        break;
                    case 1:
                        final int alphaW21 = 200;
                        final int colorR2 = 65, colorG2 = 136, colorB2 = 213;
                        color = Color.argb(alphaW21, colorR2, colorG2, colorB2);    // Blue
                        break;
                    case 2:
                        final int alphaW31 = 200;
                        final int colorR3 = 0, colorG3 = 255, colorB3 = 255;
                        color = Color.argb(alphaW31, colorR3, colorG3, colorB3);    // Cyan
                        break;
                    case 3:
                        final int alphaW41 = 200;
                        final int colorR4 = 64, colorG4 = 64, colorB4 = 64;
                        color = Color.argb(alphaW41, colorR4, colorG4, colorB4);    // Dark gray
                        break;
                    case 4:
                        final int alphaW51 = 200;
                        final int colorR5 = 64, colorG5 = 255, colorB5 = 64;
                        color = Color.argb(alphaW51, colorR5, colorG5, colorB5);    // Green
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (level) {
                    case 0:
                        final int alphaC11 = 200;
                        final int colorR11 = 255, colorG11 = 255, colorB11 = 255;
                        color = Color.argb(alphaC11, colorR11, colorG11, colorB11);     // White
                        break;
                    case 1:
                        final int alphaC21 = 200;
                        final int colorR21 = 0, colorG21 = 0, colorB21 = 192;
                        color = Color.argb(alphaC21, colorR21, colorG21, colorB21);    // Blue
                        break;
                    case 2:
                        final int alphaC31 = 200;
                        final int colorR31 = 0, colorG31 = 0, colorB31 = 0;
                        color = Color.argb(alphaC31, colorR31, colorG31, colorB31);    // Black
                        break;
                    case 3:
                        final int alphaC41 = 200;
                        final int colorR41 = 65, colorG41 = 136, colorB41 = 213;
                        color = Color.argb(alphaC41, colorR41, colorG41, colorB41);    // Light blue
                        break;
                    case 4:
                        final int alphaC51 = 200;
                        final int colorR51 = 0, colorG51 = 0, colorB51 = 192;
                        color = Color.argb(alphaC51, colorR51, colorG51, colorB51);    // Blue
                        break;
                    case 5:
                        final int alphaC61 = 200;
                        final int colorR61 = 64, colorG61 = 64, colorB61 = 64;
                        color = Color.argb(alphaC61, colorR61, colorG61, colorB61);      // Dark gray
                        break;
                    case 6:
                        final int alphaC71 = 200;
                        final int colorR71 = 0, colorG71 = 255, colorB71 = 255;
                        color = Color.argb(alphaC71, colorR71, colorG71, colorB71);     // Cyan
                        break;
                    case 7:
                        final int alphaC81 = 200;
                        final int colorR81 = 128, colorG81 = 0, colorB81 = 128;
                        color = Color.argb(alphaC81, colorR81, colorG81, colorB81);     // Purple
                        break;
                    case 8:
                        final int alphaC91 = 200;
                        final int colorR91 = 255, colorG91 = 0, colorB91 = 0;
                        color = Color.argb(alphaC91, colorR91, colorG91, colorB91);     // Red
                        break;
                    case 9:
                        final int alphaC101 = 200;
                        int colorR101 = 128, colorG101 = 128, colorB101 = 128;
                        color = Color.argb(alphaC101, colorR101, colorG101, colorB101);  // Gray
                        break;
                    case 10:
                        final int alphaC111 = 200;
                        final int colorR111 = 0, colorG111 = 128, colorB111 = 0;
                        color = Color.argb(alphaC111, colorR111, colorG111, colorB111);     // Green
                        break;
                    case 11:
                        final int alphaC121 = 200;
                        final int colorR121 = 0, colorG121 = 128, colorB121 = 0;
                        color = Color.argb(alphaC121, colorR121, colorG121, colorB121);     // Green
                        break;
                    case 12:
                        final int alphaC131 = 200;
                        final int colorR131 = 255, colorG131 = 64, colorB131 = 64;
                        color = Color.argb(alphaC131, colorR131, colorG131, colorB131);     // Light red
                        break;
                    case 13:
                        final int alphaC141 = 200;
                        final int colorR141 = 64, colorG141 = 255, colorB141 = 64;
                        color = Color.argb(alphaC141, colorR141, colorG141, colorB141);     // Light green
                        break;
                    case 14:
                        final int alphaC151 = 200;
                        final int colorR151 = 128, colorG151 = 128, colorB151 = 255;
                        color = Color.argb(alphaC151, colorR151, colorG151, colorB151);     // Light blue
                        break;
                    case 15:
                        final int alphaC161 = 200;
                        final int colorR161 = 255, colorG161 = 255, colorB161 = 0;
                        color = Color.argb(alphaC161, colorR161, colorG161, colorB161);     // Yellow
                        break;
                    default:
                        break;
                }
                break;
            // Type 3 ignores the level except 1: level 1 gives opaque red, and every other level
            // gives opaque yellow.
            case 3:
                final int alpha2 = 255;
                color = Color.argb(alpha2, 255, 255, 0);          // Yellow
                if (level == 1) {
                    color = Color.argb(alpha2, 255, 0, 0);        // Red
                }
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Rounds to the nearest value at the given places, halves up, for negative values too: -1.26
     * at 1 place gives -1.3.
     */
    public float roundTo(float value, int places) {
        // 1.2345 at 2 places gives floor(123.45 + 0.5) = 123, then 1.23. The result is a float, so
        // its printed form may carry binary rounding noise.
        float power = (float) Math.pow(10, places);
        return (float) Math.floor(value * power + 0.5) / power;
    }

    /**
     * Same halves-up rounding as the float overload, with the product taken in double before the
     * cast.
     */
    public float roundTo(double value, int places) {
        float power = (float) Math.pow(10, places);
        return (float) Math.floor(power * value + 0.5) / power;
    }

    /**
     * The text is parsed with Float.valueOf first. Text that is not a number throws
     * NumberFormatException, which is not caught here.
     */
    public float roundTo(String value, int places) {
        float power = (float) Math.pow(10, places);
        return (float) Math.floor(Float.valueOf(value) * power + 0.5) / power;
    }

    /**
     * The radio the phone is on: 0 none, 2 GSM (also for UMTS and HSPA), 3 CDMA (EVDO, 1xRTT and
     * eHRPD too), 4 LTE.
     */
    public int getRadioType(TelephonyManager telephonyManager) {
        // Every network type not listed, including GPRS, EDGE, IDEN and HSPAP, falls to the
        // default and counts as 2.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Returns 0 for unknown, 2, 3 or 4 for the generation, and -1 for any network type not listed
     * below.
     */
    public int networkGeneration(TelephonyManager telephonyManager) {
        int networkClass = -1;
        // Get the type of network you are connected with
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkClass = 0;
                break;
            // These four cases share one assignment: they have no break, so each falls through to
            // networkClass = 2.
            case TelephonyManager.NETWORK_TYPE_GPRS:
                // GPRS - 2G class
            case TelephonyManager.NETWORK_TYPE_EDGE:
                // Edge - 2G class
            case TelephonyManager.NETWORK_TYPE_CDMA:
                // CDMA - 2G class
            case TelephonyManager.NETWORK_TYPE_IDEN:
                // IDEN - 2G class
                networkClass = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                // UMTS - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                // EVDO_0 - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                // EVDO_A - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                // 1xRTT - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                // HSDPA - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                // HSUPA - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                // HSPA - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                // EVDO_B - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                // EHRPD - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                // HSPAP - 3G class
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                // LTE - 4G class
                networkClass = 4;
                break;
            default:
                // unknown class
                networkClass = -1;
                break;
        }
        return networkClass;
    }

    /**
     * Returns the absolute gap in milliseconds between two timestamps in the same pattern
     * computeSpeed reads. Stamps 90 seconds apart give 90000.0, in either order. A string that
     * fails to parse is printed, and the method returns 0.
     */
    public double timeDifference(String timestamp1, String timestamp2) {
        double timeDifference = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US);
        try {
            Date date1 = simpleDateFormat.parse(timestamp1);
            Date date2 = simpleDateFormat.parse(timestamp2);
            timeDifference = Math.abs(date2.getTime() - date1.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeDifference; // In Millisecond
    }

}
