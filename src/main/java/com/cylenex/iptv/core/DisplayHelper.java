/*
 * Singleton helper built around one Context. getInstance creates the shared instance lazily with
 * double-checked locking on a volatile field, so the Context passed by the first caller is the one
 * every later caller uses. parseDate turns a string containing date digits into a Date, and
 * getScreenDimensions derives a fixed-ratio width and height from the screen width in pixels.
 */
package com.cylenex.iptv.core;

import android.content.Context;
import android.content.res.Resources;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DisplayHelper {
    private static volatile DisplayHelper instance;
    private static DecimalFormat twoDigitFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    private static StringBuilder textBuffer = new StringBuilder();
    static {
        twoDigitFormat.applyPattern("00");
    }
    private Context context;

    private static Object lock = new Object();

    public DisplayHelper(Context context) {
        this.context = context;

    }

    /**
     * Keeps only the digits and reads the first eight as yyyyMMdd. Extra digits are ignored, and
     * fewer than eight digits give the current time. Hour, minute and second stay at the current
     * time because only year, month and day are set. Calendar is lenient by default, so month
     * digits 13 become index 12 and roll into January of the next year.
     */
    public Date parseDate(String s) {
        s = s.replaceAll("[^\\d]", "");
        Calendar calendar = Calendar.getInstance();
        if(s.length() < 8){
            return  Calendar.getInstance().getTime();
        }
        String year = s.substring(0, 4);
        String month = s.substring(4, 6);
        String day = s.substring(6, 8);

        calendar.set(Calendar.YEAR,Integer.valueOf(year));
        calendar.set(Calendar.MONTH,Integer.valueOf(month)-1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
        return calendar.getTime();

    }

    public static DisplayHelper getInstance(Context context){
        DisplayHelper result = instance;
        if(result == null){
            synchronized (lock){
                result = instance;
                if(result == null){
                    instance = result = new DisplayHelper(context);
                }
            }
        }
        return result;
    }

    public HashMap<String , Float> getScreenDimensions(){
        Resources resources = context.getResources();
        float screenWidth = resources.getDisplayMetrics().widthPixels;
        float screenheight = resources.getDisplayMetrics().heightPixels;
        System.out.println("alex resources width: " + screenWidth);
        System.out.println("alex resources height: " + screenheight);
        HashMap<String, Float> returnValue = new HashMap<>();
        // Example: a screen 1920 pixels wide gives 1920 × 0.5026042 ≈ 965.0 wide and 965.0 ×
        // 0.5625 ≈ 542.8 high. The height follows the computed width, not the screen height.
        float calculatedWidth = screenWidth*0.5026042f;
        float calculatedHeight = calculatedWidth*0.5625f;
        returnValue.put("width", calculatedWidth);
        returnValue.put("height", calculatedHeight);
        System.out.println("alex returnValue: " + returnValue);
        return returnValue;
    }
}
