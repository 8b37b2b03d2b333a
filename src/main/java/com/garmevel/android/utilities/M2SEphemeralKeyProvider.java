/*
 * Supplies Stripe's SDK with ephemeral keys by asking the app's backend for one. When Stripe calls
 * createEphemeralKey, a JSON request carrying the stored Stripe customer id goes out through
 * WebService; the reply is handed to Stripe's update listener and echoed to the ProgressListener
 * given at construction. Errors reach both listeners as well, Stripe's with the HTTP status or 0.
 */
package com.garmevel.android.utilities;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.StripePaymentMethodActivity;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.webservice.WebService;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class M2SEphemeralKeyProvider implements EphemeralKeyProvider {

    private Context context;

    private ProgressListener progressListener;

    public M2SEphemeralKeyProvider(Context context, ProgressListener progressListener) {
        this.context = context;
        this.progressListener = progressListener;
    }

    @Override
    public void createEphemeralKey(@NonNull String apiVersion, @NonNull final EphemeralKeyUpdateListener keyUpdateListener) {
        WebService service = new WebService(context);
        service.setShowErrMsg(true);
        service.setUrl("https://api.example/PaymentService.svc/GetEphemeralKey");
        service.setHeader(getHeader());
        service.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String jsonString) {
                // The key is delivered only while the context is a HomeScreenActivity or
                // StripePaymentMethodActivity that is not finishing; otherwise the response is
                // dropped and neither listener hears of it.
                if (context != null && (((context instanceof HomeScreenActivity) && !((HomeScreenActivity) context).isFinishing()) ||
                        (context instanceof StripePaymentMethodActivity) && !((StripePaymentMethodActivity) context).isFinishing())) {
                    // Replace "Object" with lowercase "object" before passing the key on
                    jsonString = jsonString.replace("Object", "object");
                    keyUpdateListener.onKeyUpdate(jsonString);
                    progressListener.onStringResponse(jsonString);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Without a network response the status passed is 0; String.valueOf turns a null
                // message into the text null.
                keyUpdateListener.onKeyUpdateFailure(error.networkResponse != null
                        ? error.networkResponse.statusCode : 0, String.valueOf(error.getMessage()));
                progressListener.onStringResponse("Error: " + error.getMessage());
            }
        }, getJsonRequestBody(), WebService.JSON_OBJECT_REQUEST);
    }


    private JSONObject getJsonRequestBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("StripeApiVersion", "2018-02-28");
            // Reads the customer id saved under stripeCustomerId in shared preferences.
            SharedPreferenceManager prefsMgr = new SharedPreferenceManager(context);
            jsonObject.put("StripeCustomerId", prefsMgr.getStringValue("stripeCustomerId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");

        return headers;
    }

    /**
     * Receives the raw key JSON on success or an Error:-prefixed message on failure.
     */
    public interface ProgressListener {
        void onStringResponse(String response);
    }
}
