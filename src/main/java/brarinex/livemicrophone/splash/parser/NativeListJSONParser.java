/*
 * Fetches a list of promoted apps with ad identifiers using Volley and delivers it to the calling
 * Context, which must implement NativeAdsListListener. SelectAdsAllApps queues a GET on a
 * class-wide static queue and caches the raw response under ADS_JSONNative. It converts "data"
 * through SetAppListPropertiesFromJSONArray only when the "status" flag is true. A false status, a
 * request error or a thrown exception hands null to OnPubNativeAdsListReceived.
 */
package brarinex.livemicrophone.splash.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import brarinex.livemicrophone.splash.global.Globals;
import brarinex.livemicrophone.splash.pubAd.PubAdsList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeListJSONParser {

    /**
     * Preference key under which each received ads response is stored through
     * Globals.setPrefString.
     */
    public static final String ADS_JSONNative = "ads_json";

    /*-------------PROPERTIES-----------------------*/
    NativeAdsListListener objNativeAdsListListener;
    // One queue for every call, on the application context; its threads live as long as the app.
    private static RequestQueue queue;

    /*-------------METHODS--------------------------*/

    /*-----------------------------------------------*/
    // SELECT PUB ALL APP
    /*-----------------------------------------------*/
    public void SelectAdsAllApps(final Context context, String strURL) {
        try {
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext());
            }
            // Unlike the app-list request, no "/" is inserted: the URL is base + strURL + APP_ID,
            // so any separator must already end strURL. For example, "ads/" gives base + "ads/" +
            // the app id.
            String url = Globals.strURL + strURL  + Globals.APP_ID;

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(),
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("custom native hr ====", response.toString());
                                if (response != null) {

                                    // This runs before the status check, so a response with a
                                    // false status still replaces the cached entry.
                                    Globals.setPrefString(context, ADS_JSONNative, response.toString());

                                    // getBoolean throws if "status" is absent or not a boolean,
                                    // which reaches the catch and reports null.
                                    if (response.getBoolean("status")) {

                                        JSONArray JSON_array = response.getJSONArray("data");
                                        // getJSONArray throws rather than returning null when
                                        // "data" is missing, so that case reaches the catch, not
                                        // the else branch.
                                        if (JSON_array != null) {
                                            objNativeAdsListListener = (NativeAdsListListener) context;
                                            objNativeAdsListListener.OnPubNativeAdsListReceived(SetAppListPropertiesFromJSONArray(JSON_array));
                                        } else {
                                            objNativeAdsListListener = (NativeAdsListListener) context;
                                            objNativeAdsListListener.OnPubNativeAdsListReceived(null);
                                        }
                                    } else {
                                        objNativeAdsListListener = (NativeAdsListListener) context;
                                        objNativeAdsListListener.OnPubNativeAdsListReceived(null);
                                    }
                                } else {
                                    objNativeAdsListListener = (NativeAdsListListener) context;
                                    objNativeAdsListListener.OnPubNativeAdsListReceived(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                objNativeAdsListListener = (NativeAdsListListener) context;
                                objNativeAdsListListener.OnPubNativeAdsListReceived(null);
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Request errors are not logged here; the listener only sees null.
                            objNativeAdsListListener = (NativeAdsListListener) context;
                            objNativeAdsListListener.OnPubNativeAdsListReceived(null);
                        }
                    });
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            objNativeAdsListListener = (NativeAdsListListener) context;
            objNativeAdsListListener.OnPubNativeAdsListReceived(null);
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    // PARSING
    public ArrayList<PubAdsList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) {
        // An empty array gives an empty list. Any element missing one of the seven keys makes the
        // whole result null, even if earlier items parsed.
        ArrayList<PubAdsList> arrAdsLis = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                PubAdsList pubAdsList = new PubAdsList();
                pubAdsList.setAdsAppName(jsonArray.getJSONObject(i).getString("application_name"));
                pubAdsList.setAdsAppUrl(jsonArray.getJSONObject(i).getString("application_link"));
                pubAdsList.setAdsAppImage(jsonArray.getJSONObject(i).getString("icon_link"));
                // The three ad identifiers get Globals.strBanner joined directly in front of the
                // server value, so a "banner" of "x" becomes strBanner + "x". Name, links and
                // "desc" stay as received.
                pubAdsList.setAdsInterstitial(Globals.strBanner + jsonArray.getJSONObject(i).getString("interstitial"));
                pubAdsList.setAdsNative(Globals.strBanner + jsonArray.getJSONObject(i).getString("native"));
                pubAdsList.setAdsBanner(Globals.strBanner + jsonArray.getJSONObject(i).getString("banner"));
                pubAdsList.setAdsDescription(jsonArray.getJSONObject(i).getString("desc"));
                arrAdsLis.add(pubAdsList);
            }
        } catch (Exception e) {
            arrAdsLis = null;
        }
        return arrAdsLis;
    }


    /*---------COMMUNICATION TO OTHER ACTIVITY---------*/
    public interface NativeAdsListListener {
        /**
         * Receives the parsed ad list, or null when the request, the status check or the parsing
         * fails.
         */
        public void OnPubNativeAdsListReceived(ArrayList<PubAdsList> pubAdsList);
    }
}
