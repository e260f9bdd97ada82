/*
 * Holds process-wide static state: configuration strings, the splash and exit app lists shared
 * between screens, and small helpers for preferences and connectivity. The preference helpers read
 * and write a private SharedPreferences file named by the app_name string resource, so a value
 * written with setPref is read back by the matching getPref. getInstance lazily creates one shared
 * Globals object and also sets PREF_NAME on every call.
 */
package brarinex.livemicrophone.splash.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import brarinex.livemicrophone.R;
import brarinex.livemicrophone.splash.modal.AppList;

import java.util.ArrayList;

public class Globals {

    /**
     * Stays null until getInstance has been called at least once.
     */
    public static String PREF_NAME;

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String TOKEN= "token";
    public static final String SPLASH_JSON= "splash_json";
    public static final String EXIT_JSON= "exit_json";

    public static final String SPLASH_HALF= "/app_link/epic_star_splash/";
    public static final String EXIT_HALF= "/app_link/epic_star_exit/";




    public static String APP_ID="110";
    public static String strURL ="https://service-host.example/panchhi/service/";
    public static String strURLToken ="JSK/epic_star";

    public static String pubBannerNative ="/app_link/epic_star_pubads/";

    public static String privacyPolicy;

    public static String strBanner =("https://service-host.example/panchhi/images/");

    /**
     * Static, so the contents stay in place for as long as the process lives and every screen sees
     * the same list.
     */
    public static ArrayList<AppList> splashAppList =new ArrayList<AppList>();
    public static ArrayList<AppList> exitAppList =new ArrayList<AppList>();


    public static boolean rate = false;
    public static String accountLink;

    private static Globals instance;

    public static Globals getInstance(Context context) {
        // Runs before the null check, so PREF_NAME is refreshed on every call, not only the first.
        PREF_NAME = context.getString(R.string.app_name);
        // Lazy creation with no synchronization, which is only suitable when callers use a single
        // thread.
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        editor.commit();
    }

    public static boolean getPrefBoolean(Context context, String key) {
        // A null context returns false instead of throwing, and a missing key also reads as false.
        if (context != null)
            return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean(key, false);
        else return false;
    }

    public static void setPrefString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getPrefString(Context context, String key) {
        // A null context or a missing key yields an empty string rather than null.
        if (context != null)
            return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString(key,"");
        else return "";
    }




    public static Boolean CheckNet(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network at all, so both checks are
        // needed to return true only for a connected network.
        if (activeNetwork != null && activeNetwork.isConnected())
            return true;
        else
            return false;

    }
}
