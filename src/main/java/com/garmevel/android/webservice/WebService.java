/*
 * Wraps Volley requests for the app. A caller builds a WebService with a Context, sets the URL
 * and, optionally, headers, form params, a JSON body and a progress dialog, then calls one request
 * method. That method may show the dialog and builds a string, JSON object or JSON array request
 * whose callbacks forward the response text or the error to an ApiResponseInterface.
 * addToRequestQueue then sets a 180-second timeout and hands the request to the app-wide queue.
 * The url is read when the request is built, but header, params and body are read only when Volley
 * calls getHeaders, getParams and getBody, so all of them should be set before the call.
 */
package com.garmevel.android.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
    public static final int JSON_OBJECT_REQUEST = 1;
    public static final int JSON_ARRAY_REQUEST = 2;
    /**
     * 180000 ms is 3 minutes. It becomes the initial per-attempt timeout of every request's retry
     * policy.
     */
    final int socketTimeout = 180000;//3 minutes
    static final String TAG = "WebService";
    private Context mContext = null;

    private ProgressDialog progressDialog = null;
    private String url = null;
    private HashMap<String, String> header = null, params = null;
    private JSONObject body = null;

    private boolean showErrMsg = true;

    public void setShowErrMsg(boolean showErrMsg) {
        this.showErrMsg = showErrMsg;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public void setUrl(String url) {
        this.url = url;
        LogUtils.LOGD(TAG, url);
    }

    public void setProgressDialog() {
        setProgressDialog(R.string.please_wait);
    }

    /**
     * Needs a non-null mContext, or this throws. The dialog is only created here and is shown
     * later by a request method.
     */
    public void setProgressDialog(int resId) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(resId));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Resets every field, so a new instance sends no headers, params or body and shows no dialog
     * until the setters run.
     */
    public WebService(Context context) {
        mContext = context;
        header = null;
        params = null;
        body = null;
        progressDialog = null;
        url = null;
        showErrMsg = true;
    }

    public void POSTStringRequest(ApiResponseInterface responseInterface) {
        // When checkNetwork reports no network, nothing is shown or sent and responseInterface
        // gets no callback at all.
        if (NetworkUtil.checkNetwork(mContext, true)) {
            if (mContext != null && progressDialog != null) {
                progressDialog.show();
            }
            makeRequest(responseInterface, Request.Method.POST);
        }
    }

    /**
     * PUT and GET skip the network check, so on an offline device the request still goes to Volley
     * and fails through onErrorResponse.
     */
    public void PUTStringRequest(ApiResponseInterface responseInterface) {
        if (mContext != null && progressDialog != null) {
            progressDialog.show();
        }
        makeRequest(responseInterface, Request.Method.PUT);
    }

    public void GETStringRequest(ApiResponseInterface responseInterface) {
        if (progressDialog != null)
            progressDialog.show();
        makeRequest(responseInterface, Request.Method.GET);
    }

    /**
     * JSON_ARRAY_REQUEST (2) builds an array request. Any other value, including
     * JSON_OBJECT_REQUEST (1), builds an object request.
     */
    public void JSONRequest(ApiResponseInterface responseInterface, JSONObject reqBody, int reqType) {
        if (NetworkUtil.checkNetwork(mContext, true)) {
            if (mContext != null && progressDialog != null) {
                progressDialog.show();
            }
            if (reqType == JSON_ARRAY_REQUEST)
                makeJsonArrayRequest(responseInterface, reqBody);
            else
                makeJsonRequest(responseInterface, reqBody);
        }
    }

    /**
     * Here reqType is a Volley Request.Method value, not one of the JSON_* constants.
     */
    private void makeRequest(final ApiResponseInterface responseInterface, int reqType) {
        StringRequest strReq = new StringRequest(reqType,
                url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, "onResponse :: " + response);
                responseInterface.onResponse(response);
                dismissProgressDialog();
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD(TAG, "onErrorResponse :: " + error);
                if (mContext != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
                responseInterface.onError(error);
                dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // With no header map set, Volley's default headers are used.
                if (header != null)
                    return header;
                else
                    return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads params through the default getBody, so they are form-encoded as the
                // body only for POST and PUT, and only while body is null.
                if (params != null)
                    return params;
                else
                    return super.getParams();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // A set JSON body replaces the form params entirely, because the params are
                // encoded only by the default getBody. getBytes uses the platform default charset.
                if (body != null)
                    return body.toString().getBytes();
                else
                    return super.getBody();
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the server sent a response body, the error is replaced by one whose message
                // is that body's text. onError then sees the server's message, but the new error
                // carries no networkResponse or status code.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    return new VolleyError(new String(volleyError.networkResponse.data));
                }
                return super.parseNetworkError(volleyError);
            }
        };
        // Adding request to request queue
        addToRequestQueue(strReq);
    }

    private void addToRequestQueue(Request request) {
        // The default retry count and backoff multiplier are kept; only the timeout differs from
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(request);
    }

    private void makeJsonRequest(final ApiResponseInterface responseInterface, JSONObject reqBody) {
        // This constructor picks GET when reqBody is null and POST otherwise.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, reqBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressDialog();
                        try {
                            LogUtils.LOGD(TAG, "onResponse :: " + response);
                            // toString(4) indents with four spaces, so callers get multi-line
                            // text. On a JSONException the error is only printed and
                            // responseInterface gets no callback.
                            responseInterface.onResponse(response.toString(4));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD(TAG, "onErrorResponse :: " + error);
                if (mContext != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
                responseInterface.onError(error);
                dismissProgressDialog();
            }
        });

        // Adding request to request queue
        addToRequestQueue(jsonObjReq);
    }

    private void makeJsonArrayRequest(final ApiResponseInterface responseInterface, JSONObject reqBody) {

        // Always sends POST with reqBody as the JSON body, even when reqBody is null.
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(Request.Method.POST,
                url, reqBody,
                new com.android.volley.Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // The dialog is dismissed before the callback here, while the string
                        // request dismisses it after.
                        dismissProgressDialog();
                        try {
                            LogUtils.LOGD(TAG, "onResponse :: " + response);
                            responseInterface.onResponse(response.toString(4));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD(TAG, "onErrorResponse :: " + error);
                if (mContext != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
                responseInterface.onError(error);
                dismissProgressDialog();
            }
        });

        // Adding request to request queue
        addToRequestQueue(jsonArrayReq);
    }

    private void dismissProgressDialog() {
        // The dialog is dismissed only while its Activity is not finishing, so it is not touched
        // as its window goes away. A non-Activity context means the dialog is never dismissed
        // here.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
