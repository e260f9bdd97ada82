/*
 * Fetches an app list as JSON with Volley and hands it to the calling Context, which must
 * implement AppListListener. SelectAllApps builds the URL and queues a GET on a class-wide static
 * queue. On a response it caches the raw JSON in preferences under a key chosen by isExit, stores
 * two links in Globals, and converts the "data" array with SetAppListPropertiesFromJSONArray.
 * Request errors and thrown exceptions call OnAppListReceived with null, and isExit is passed back
 * so one listener can tell the two kinds of request apart.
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
import brarinex.livemicrophone.splash.modal.AppList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListJSONParser {

    /*-------------PROPERTIES-----------------------*/
    AppListListener objAppListListener;
    // One queue for every call, on the application context; its threads live as long as the app.
    private static RequestQueue queue;

    /*-------------METHODS--------------------------*/

    /*-----------------------------------------------*/
    // SELECT ALL APP
    /*-----------------------------------------------*/
    public void SelectAllApps(final Context context, String strURL, final boolean isExit) {
        try {
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext());
            }
            // The URL is base + strURL + "/" + APP_ID; for example, a strURL of "apps" gives base
            // + "apps/" + the app id.
            String url = Globals.strURL + strURL + "/" + Globals.APP_ID;

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, new JSONObject(),
                    new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse hr ====", response.toString());
                                if (response != null) {
                                    // isExit only picks the preference key and is echoed to the
                                    // listener; parsing is the same either way.
                                    if (isExit) {
                                        Globals.setPrefString(context, "exit_json", response.toString());
                                    } else {
                                        Globals.setPrefString(context, "splash_json", response.toString());
                                    }
                                    // The response is cached before these reads. If
                                    // "privacy_link", "ac_link" or "data" is missing, getString or
                                    // getJSONArray throws and the catch reports null, but the
                                    // preference already holds the new JSON.
                                    Globals.privacyPolicy = response.getString("privacy_link");
                                    Globals.accountLink = response.getString("ac_link");
                                    JSONArray JSON_array = response.getJSONArray("data");
                                    if (JSON_array != null) {
                                        // The context must implement AppListListener, or this cast
                                        // throws ClassCastException.
                                        objAppListListener = (AppListListener) context;
                                        // The list may be null when any element fails to parse, so
                                        // a listener gets null both for request failures and for
                                        // malformed items.
                                        objAppListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(JSON_array), isExit);
                                    }
                                } else {
                                    objAppListListener = (AppListListener) context;
                                    objAppListListener.OnAppListReceived(null, isExit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                objAppListListener = (AppListListener) context;
                                objAppListListener.OnAppListReceived(null, isExit);
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network, timeout and HTTP error statuses arrive here instead of
                            // onResponse.
                            Log.e("Error", "Error: " + volleyError.getMessage());
                            objAppListListener = (AppListListener) context;
                            objAppListListener.OnAppListReceived(null, isExit);
                        }
                    });
            // Volley delivers both callbacks on the main thread.
            queue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            objAppListListener = (AppListListener) context;
            objAppListListener.OnAppListReceived(null, isExit);
        }
    }

    /*--------------------------------------------------------------------------------------------*/
    // PARSING
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) {
        // An empty array gives an empty list. If any element lacks "application_name",
        // "application_link" or "icon_link", the result is null: with three items where the second
        // has no icon_link, the already parsed first item is dropped too.
        ArrayList<AppList> arrAppList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                AppList appList = new AppList();
                appList.setAppName(jsonArray.getJSONObject(i).getString("application_name"));
                appList.setAppUrl(jsonArray.getJSONObject(i).getString("application_link"));
                appList.setAppImage(jsonArray.getJSONObject(i).getString("icon_link"));
                arrAppList.add(appList);
            }
        } catch (Exception e) {
            arrAppList = null;
        }
        return arrAppList;
    }


    /*---------COMMUNICATION TO OTHER ACTIVITY---------*/
    public interface AppListListener {
        /**
         * Receives the parsed list, or null on any failure.
         */
        public void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit);
    }
}
