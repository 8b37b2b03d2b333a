/*
 * Fetches place details for one place id on a background thread and hands the parsed result to a
 * listener on the UI thread. doInBackground passes its first argument to getGeolocation. That
 * method URL-encodes the id into a details request, reads the whole response as text and parses it
 * with Gson into a result or null. onPostExecute then picks the listener callback from whether
 * that result is null.
 */
package com.garmevel.android.webservice;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.garmevel.android.models.GeoLocationModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetGeoLocationList extends AsyncTask<String, Void, GeoLocationModel.Result> {

    private final String TAG = GetGeoLocationList.class.getName();
    private GetGeoLocationListTaskListener getGeoLocationListTaskListener;

    public GetGeoLocationList(GetGeoLocationListTaskListener getGeoLocationListTaskListener) {
        this.getGeoLocationListTaskListener = getGeoLocationListTaskListener;
    }

    @Override
    protected GeoLocationModel.Result doInBackground(String... params) {
        // Only params[0] is used; executing with no argument throws
        // ArrayIndexOutOfBoundsException.
        return getGeolocation(params[0]);
    }

    @Override
    protected void onPostExecute(GeoLocationModel.Result result) {
        // methodName is always null here. A null result, after a network or HTTP error or an
        // answer without a result, goes to onErrorResponse.
        if (result == null)
            getGeoLocationListTaskListener.onErrorResponse(null);
        else
            getGeoLocationListTaskListener.onReceivedResponse(null, result);
        super.onPostExecute(result);
    }

    private GeoLocationModel.Result getGeolocation(String placeId) {

        String GET_LAT_LNG = "https://maps.googleapis.com/maps/api/place/details/json?placeid=%s&key=YOUR_API_KEY";

        StringBuilder jsonResult = new StringBuilder();
        HttpURLConnection conn = null;

        try {


            // Encoding keeps spaces, & or = in the id from breaking the query string. A null
            // placeId throws NullPointerException, which the IOException catch does not cover.
            String placeIdUTF8Encoded = URLEncoder.encode(placeId, "utf-8");
            URL url = new URL(String.format(GET_LAT_LNG, placeIdUTF8Encoded));

            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;
            char[] buff = new char[1024];
            // read may return fewer than 1024 chars, so only buff[0..read) is appended; -1 marks
            // the end of the stream.
            while ((read = in.read(buff)) != -1) {
                jsonResult.append(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // After an IOException jsonResult may be empty or partial. Gson returns null for empty
        // text, which yields a null result, while truncated JSON makes fromJson throw.
        GeoLocationModel geoLocationModel = new Gson().fromJson(jsonResult.toString(), GeoLocationModel.class);
        if (geoLocationModel != null)
            return geoLocationModel.getResults();
        else
            return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the UI thread.
     */
    public interface GetGeoLocationListTaskListener {
        void onReceivedResponse(String methodName, GeoLocationModel.Result response);

        void onErrorResponse(String methodName);
    }
}
