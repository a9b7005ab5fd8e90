/*
 * Runs a JSON-RPC POST off the UI thread and hands the raw response text to a RatesFragment. The
 * caller passes the endpoint as the first execute argument. doInBackground builds the
 * listEventTypes request body through getAllSports and getAllEventType, then sends it with JSON
 * headers plus two values read from Constant. The body is read only on HTTP 200. The result is
 * null whenever a catch block runs and an empty string for other statuses; onPostExecute dismisses
 * the progress dialog and then passes that value to handleResponse.
 */
package com.evtania.Adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evtania.Fragment.RatesFragment;
import com.evtania.Util.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPPostHandlerAllSports extends AsyncTask<String, Void, String> {
    AlertDialog alertDialog = null;
    String titleAlertDialog = null;
    String messageAlertDialog = null;

    String TAG = "evtania";
    SharedPreferences prefs;
    String EventId = "27173077";
    String competitionId = "2699086";
    String marketIds = "1.113386153";
    String methodName;
    ProgressDialog progressDialog;
    Fragment ratesFragment;
    Context cont;

    /**
     * ratesFragment must be a RatesFragment because onPostExecute casts it, and
     * progressDialog1 must be non-null because it is always dismissed.
     */
    public HTTPPostHandlerAllSports(Fragment ratesFragment,String methodNameTemp,ProgressDialog progressDialog1) {
        this.ratesFragment = ratesFragment;
        methodName = methodNameTemp;
        progressDialog = progressDialog1;

    }

    /**
     * Runs on the UI thread before doInBackground; if loading the default preferences fails, the
     * exception is only logged and prefs stays null.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(ratesFragment.getActivity());
        } catch (Exception e)
        {   Log.d("exceptionhttps",e.toString());}



    }


    @Override
    protected String doInBackground(String... urlString) {
        // str stays null unless the body is read without a caught exception; builder collects the
        // body and is set to null in each catch block to mark failure.
        String str = null;
        StringBuilder builder = new StringBuilder();
        // A fresh client is created for each execution and its connection manager is shut down in
        // the finally block, so no connections carry over between tasks.
        HttpClient httpclient = new DefaultHttpClient();
        InputStream content = null;


        try {
            // Only urlString[0] is read; calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException here, which the general catch turns into a null
            // result.
            HttpPost httpPost = new HttpPost(urlString[0]);

            // Both timeouts are set on this request's own parameters in milliseconds; the second
            // bounds the wait between reads, and exceeding it raises the SocketTimeoutException
            // caught below.
            HttpParams httpParameters = httpPost.getParams();
            int connectionTimeout = 12000; // 12 sec
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
            int socketTimeout = 12000; // 12 sec
            HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);



            JSONObject params = getAllSports();



            // Content-Type and Accept mark the exchange as JSON, while X-Application and
            // X-Authentication take whatever Constant holds at the moment the request is sent.
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Accept-Charset", "UTF-8");
            httpPost.setHeader("X-Application", Constant.cons_api_key);
             httpPost.setHeader("X-Authentication", Constant.cons_ssoid);
            // The JSON text is encoded as UTF-8 to match the Accept-Charset header.
            httpPost.setEntity(new StringEntity(params.toString(), "UTF-8"));
            Log.d("devparams", "" + params);
            HttpResponse httpresponse = httpclient.execute(httpPost);
            Log.d("devres", "" + httpresponse);

            StatusLine statusLine = httpresponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // readLine strips line breaks, so a body spread over several lines is joined into one
            // string, which does not change its meaning as JSON.
            if (statusCode == 200) {
                HttpEntity entity = httpresponse.getEntity();
                content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                Log.d("statusCode", "200" + " >> " + httpresponse.getEntity());

            } else {
                // For any status other than 200, builder stays empty, so the task returns an empty
                // string rather than null.
                Log.d("statusCode", "" + httpresponse.getEntity());
            }
        } catch (HttpHostConnectException conEx) {
            // A host that cannot be reached lands here; the title and message are kept in fields
            // and builder is nulled so the result is null.
            Log.d(TAG, "HTTPPostHandlerSubmit: " + conEx.toString());
            titleAlertDialog = "Unable to connect";
            messageAlertDialog = "Application can't establish a connection to the server. Please try again in a few moments.";

            builder = null;

        }  catch (SocketTimeoutException e) {

            Log.d(TAG, "SocketTimeoutException: " + e.toString());
            titleAlertDialog = "Request Timeout";
            messageAlertDialog = "Your request times out. Please retry the request.";

            builder = null;

        } catch (Exception e) {

            // This general catch must come after the two specific ones, since Java rejects a
            // subclass catch placed below its superclass; JSON, I/O and protocol errors end here
            // with no message set.
            Log.d(TAG, "exception: " + e.toString());
            builder = null;

        }
        finally {
            // The finally block runs on success and failure alike, closing the stream before the
            // connection manager is shut down.
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            httpclient.getConnectionManager().shutdown();
        }



        // Converts the outcome: null after a caught exception, otherwise the collected body, which
        // is empty for non-200 statuses.
        if (builder == null) {str = null;} else {Log.d("builder", ">> " + builder.toString());str = builder.toString();}


        return str;


    }

    /**
     * Wraps the event-type filter in a JSON-RPC 2.0 envelope holding jsonrpc "2.0", the
     * listEventTypes method, params {"filter":{}} and id 1. A JSONException is ignored, leaving
     * params with whatever keys were added before it.
     */
    private JSONObject getAllSports() {
         JSONObject params = new JSONObject();

        try {
            params.put("jsonrpc", "2.0");
            params.put("method", "SportsAPING/v1.0/listEventTypes");
            params.put("params", getAllEventType());
            params.put("id", 1);
        } catch (JSONException e) {
        }
        Log.d("paramsdev", "" + params);
        return params;
    }


    private JSONObject getAllEventType() {

        // Returns {"filter":{}}, an outer object whose filter has no criteria.
        JSONObject filter = new JSONObject();
        JSONObject sub_filter = new JSONObject();

        try {
            filter.put("filter", sub_filter);



        } catch (JSONException e) {
        }
        return filter;
    }

    /****All Events****/
    private JSONObject getAllEvents(String EventId) {
        // Builds {"filter":{"eventTypeIds":[id]}}; the argument shadows the EventId field and is
        // sent as a JSON string, not a number.
        JSONObject filter = new JSONObject();
        JSONObject sub_filter = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(EventId);
        Log.d(TAG, "arr.toString(): " + arr);
        try {
            sub_filter.put("eventTypeIds", arr);
            filter.put("filter", sub_filter);
        } catch (JSONException e) {
        }
        return filter;
    }

    /****All EventsForADay Events****/
    private JSONObject getAllEventsForADay(String EventId) {
        // Uses the same eventTypeIds filter as getAllEvents and adds a marketStartTime object
        // whose from and to timestamps are fixed in the code.
        JSONObject param = new JSONObject();
        JSONObject filter = new JSONObject();
        JSONObject day = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(EventId);
        Log.d(TAG, "arr.toString(): " + arr);
        try {
            filter.put("eventTypeIds", arr);
            day.put("from", "2014-04-01T00:00:00Z");
            day.put("to", "2014-04-01T23:59:00Z");
            filter.put("marketStartTime", day);
            param.put("filter", filter);
        } catch (JSONException e) {
        }
        return param;
    }
    /****All EventsAForACompetition Events****/
    private JSONObject getAllEventsForACompetition(String EventId, String competitionId) {
        // Narrows the start-time filter further with competitionIds; each id is wrapped in its own
        // one-element array.
        JSONObject param = new JSONObject();
        JSONObject filter = new JSONObject();
        JSONObject day = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(EventId);
        JSONArray arr1 = new JSONArray();
        arr1.put(competitionId);
        Log.d(TAG, "arr.toString(): " + arr);
        try {
            filter.put("eventTypeIds", arr);
            filter.put("competitionIds", arr1);
            day.put("from", "2014-04-01T00:00:00Z");
            day.put("to", "2014-04-01T23:59:00Z");
            filter.put("marketStartTime", day);
            param.put("filter", filter);
        } catch (JSONException e) {
        }
        return param;
    }

    /****Market Information Events****/
    private JSONObject getMarketInformation(String EventId) {
        // Filters by eventIds, asks for at most 200 results, sent as the string "200", and lists
        // six marketProjection fields to include.
        JSONObject param = new JSONObject();
        JSONObject filter = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(EventId);
        JSONArray arrMarketProjection = new JSONArray();
        arrMarketProjection.put("COMPETITION");
        arrMarketProjection.put("EVENT");
        arrMarketProjection.put("EVENT_TYPE");
        arrMarketProjection.put("RUNNER_DESCRIPTION");
        arrMarketProjection.put("RUNNER_METADATA");
        arrMarketProjection.put("MARKET_START_TIME");
        Log.d(TAG, "arr.toString(): " + arr);
        try {
            filter.put("eventIds", arr);
            param.put("filter", filter);
            param.put("maxResults", "200");
            param.put("marketProjection", arrMarketProjection);
        } catch (JSONException e) {
        }
        return param;
    }

    /****Market Information InPlay Events****/
    private JSONObject getMarketInformationInPlay(String EventId) {
        // Unlike getMarketInformation, this matches the argument against eventTypeIds and sets
        // inPlayOnly to true; maxResults and the projection list are the same.
        JSONObject param = new JSONObject();
        JSONObject filter = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(EventId);
        JSONArray arrMarketProjection = new JSONArray();
        arrMarketProjection.put("COMPETITION");
        arrMarketProjection.put("EVENT");
        arrMarketProjection.put("EVENT_TYPE");
        arrMarketProjection.put("RUNNER_DESCRIPTION");
        arrMarketProjection.put("RUNNER_METADATA");
        arrMarketProjection.put("MARKET_START_TIME");
        Log.d(TAG, "arr.toString(): " + arr);
        try {
            filter.put("eventTypeIds", arr);
            filter.put("inPlayOnly", true);
            param.put("filter", filter);
            param.put("maxResults", "200");
            param.put("marketProjection", arrMarketProjection);
        } catch (JSONException e) {
        }
        return param;
    }


    /****getComeptitionList Events****/
    private JSONObject getComeptitionList(String EventId) {
        JSONObject filter = new JSONObject();
        JSONObject sub_filter = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(EventId);
        try {
            sub_filter.put("eventTypeIds", arr);
            filter.put("filter", sub_filter);
        } catch (JSONException e) {
        }
        return filter;
    }

    /****WinAndPlace****/
    private JSONObject winAndPlace(String EventId) {
        // Restricts eventTypeIds to the WIN and PLACE market type codes within the fixed
        // start-time window, with the same 200-result limit and six-field projection as the
        // market-information builders.
        JSONObject filter = new JSONObject();
        JSONObject sub_filter = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(EventId);
        JSONArray MarketProjections = new JSONArray();
        MarketProjections.put("WIN");
        MarketProjections.put("PLACE");
        JSONObject day = new JSONObject();
        try {
            sub_filter.put("eventTypeIds", arr);
            sub_filter.put("marketTypeCodes", MarketProjections);
            day.put("from", "2014-04-01T00:00:00Z");
            day.put("to", "2014-04-01T23:59:00Z");
            sub_filter.put("marketStartTime", day);
            JSONArray arrMarketProjection = new JSONArray();
            arrMarketProjection.put("COMPETITION");
            arrMarketProjection.put("EVENT");
            arrMarketProjection.put("EVENT_TYPE");
            arrMarketProjection.put("RUNNER_DESCRIPTION");
            arrMarketProjection.put("RUNNER_METADATA");
            arrMarketProjection.put("MARKET_START_TIME");
            filter.put("filter", sub_filter);
            filter.put("maxResults", "200");
            filter.put("marketProjection", arrMarketProjection);
        } catch (JSONException e) {
        }
        return filter;
    }


    /****Marketprice****/
    private JSONObject marketPrice(String marketIds) {
        // Returns sub_filter itself, so marketIds sit at the top level rather than under a
        // "filter" key; prices are limited to EX_BEST_OFFERS with a depth of 3 and no rollup.
        JSONObject filter = new JSONObject();
        JSONObject sub_filter = new JSONObject();
        JSONObject sub_priceProjection = new JSONObject();
        JSONObject exBestOfferOverRides = new JSONObject();
        JSONArray arr = new JSONArray();
        arr.put(marketIds);
        JSONArray priceProjection = new JSONArray();
        priceProjection.put("EX_BEST_OFFERS");
        try {
            sub_filter.put("marketIds", arr);
            sub_priceProjection.put("priceData", priceProjection);
            exBestOfferOverRides.put("bestPricesDepth", 3);
            exBestOfferOverRides.put("rollupModel", "NONE");
            exBestOfferOverRides.put("rollupLimit", 0);
            sub_priceProjection.put("exBestOffersOverrides", exBestOfferOverRides);
            sub_filter.put("priceProjection", sub_priceProjection);
            sub_filter.put("orderProjection", "ALL");
            sub_filter.put("matchProjection", "NO_ROLLUP");
        } catch (JSONException e) {
        }
        return sub_filter;
    }




    /**
     * Returns false both when there is no active network and when one exists but is not connected.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; the dialog is dismissed first so it closes even if the cast or
        // handleResponse below throws.
        progressDialog.dismiss();
        titleAlertDialog = "Response";
        messageAlertDialog = "Response on Submit : " + result  ;


        ((RatesFragment)ratesFragment).handleResponse(result);

    }


}
