/*
 * Lets WebService hand the outcome of each request back to the screen that sent it.
 */
package com.garmevel.android.interfaces;

import com.android.volley.VolleyError;

/**
 * Answer of a WebService request: the JSON text of the reply, or the Volley error.
 */
public interface ApiResponseInterface {

    void onResponse(String response);

    void onError(VolleyError error);
}
