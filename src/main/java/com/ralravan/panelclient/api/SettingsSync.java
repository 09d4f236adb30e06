/*
 * Sends two kinds of POST requests through AppController's Volley queue. sendLogs uploads the
 * lines held by LogStore, and fetchSettings pulls a list of server entries, each with a host,
 * port, user name and password, and hands each one to a SettingsCallback. Both requests take their
 * form parameters from PrefsStore. Replies arrive later on Volley listeners. Failures go to
 * AppController.log or SettingsCallback.onError. logUploadEnabled gates sendLogs and stays false
 * until some caller sets it.
 */
package com.ralravan.panelclient.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSync {

    /**
     * As a static boolean this starts false, so sendLogs does nothing until it is set to true.
     */
    public static boolean logUploadEnabled;

    /**
     * During one fetch, onServer may fire several times, once per entry. If a later entry fails to
     * parse, onError can follow after some onServer calls have already run.
     */
    public interface SettingsCallback {
        void onServer(String host, String port, String username, String password);

        void onError(String message);
    }

    public static void sendLogs(final MainActivity activity) {

        if (logUploadEnabled == false) return;

        final JSONArray logs = new JSONArray();

        // A null list means no request is sent at all.
        ArrayList<String> logList = LogStore.getLogs();
        if(logList ==null)
            return;
        // Each line is copied into a JSONArray, which getParams serializes into the single "Logs"
        // parameter.
        for(String l:logList)
        {
            logs.put(l);
        }

        // Queuing returns at once; the listeners below run when Volley gets a reply.
        AppController.addToRequestQueue(new StringRequest(Request.Method.POST,
                ApiUrls.clientLogUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when a key is absent, so a reply
                            // missing either "error" or "op_msg" ends in the catch and nothing is
                            // cleared.
                            String error = jsonObject.getString("error");
                            String op_msg = jsonObject.getString("op_msg");
                            // Only a case-insensitive "false" clears anything. The count passed is
                            // the size of the list captured when the request was built.
                            if (error.equalsIgnoreCase("FALSE")) {
                                LogStore.clear(logList.size());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // On a network failure nothing is cleared, and the message is logged
                            // under the tag shown.
                            AppController.log("CheckApplicationNewVersion", error.getMessage());
                        } catch (Exception ignored) {

                        }
                    }
                }
        )  {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // "mbl" and "Mobile" carry the same stored value, since getMobile and
                // getUserMobile read one key.
                params.put("mbl", PrefsStore.getMobile(activity));
                params.put("tkn", PrefsStore.getToken(activity));
                params.put("UserName", PrefsStore.getUserName(activity));
                params.put("Password", PrefsStore.getPassword(activity));
                params.put("Mobile", PrefsStore.getUserMobile(activity));
                params.put("Logs", logs.toString());
                return params;
            }

        });

    }

    public static void fetchSettings(final MainActivity activity, final SettingsCallback callback) {
        Request<String> strReq = new StringRequest(Request.Method.POST,
                ApiUrls.mqttServerSettingsUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject product = new JSONObject(response);
                    JSONArray arrays = product.getJSONArray("settings");
                    // An empty "settings" array fires no callback at all, neither onServer nor
                    // onError. With two entries, onServer runs twice, in array order.
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject p = arrays.getJSONObject(i);
                        String address = p.getString("address");
                        String port = p.getString("port");
                        String username = p.getString("username");
                        String pass = p.getString("password");
                        callback.onServer(address, port, username, pass);
                    }
                } catch (JSONException e) {
                    callback.onError(e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mbl", PrefsStore.getMobile(activity.getApplicationContext()));
                params.put("tkn", PrefsStore.getToken(activity.getApplicationContext()));

                return params;
            }
        };
        // This sets Volley's own default timeout, retry count and backoff multiplier explicitly on
        // this request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.addToRequestQueue(strReq);
    }
}
