/*
 * Runs one JSON-RPC POST to a sports API off the UI thread and hands the raw reply text back to
 * the screen that started it. The constructor records a method name plus event and competition
 * ids. doInBackground picks a request builder by that name, adds JSON headers and credentials from
 * the default shared preferences, posts to the URL passed to execute, and reads a 200 reply into a
 * string. onPostExecute then routes that string, by the same method name, to a handler on the
 * caller, cast to a concrete fragment type. Exceptions come back as null, and some of them also
 * fill the alert title and message fields.
 */
package com.evtania.Adapter;

import android.app.Activity;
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

import com.evtania.Fragment.OneFragment;
import com.evtania.Fragment.RatesFragment;
import com.evtania.Fragment.Score_Screen;
import com.evtania.Fragment.Single_Football_Score;
import com.evtania.RunnerActivity;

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

/**
 * An AsyncTask that takes URL strings, reports no progress, and produces the reply body as a
 * String. Like any AsyncTask, an instance can be executed only once, so each request needs a new
 * handler.
 */
public class  HTTPPostHandler extends AsyncTask<String, Void, String> {

    ProgressDialog progressDialog = null;
    AlertDialog alertDialog = null;
    /**
     * Filled with user-facing text when a request fails: on connection refusal and timeout in
     * doInBackground, and on any null result in onPostExecute, which overwrites the earlier text.
     */
    String titleAlertDialog = null;
    String messageAlertDialog = null;
    String TAG = "evtania";
    Activity activity1;
    /**
     * The caller whose handler onPostExecute invokes. Only the Fragment constructor sets it; the
     * Activity constructor fills activity1 instead and leaves this null.
     */
    Fragment activity;
    SharedPreferences prefs;
    String methodName;
    String eventId = "";
    String marketIds = "1.113386153";
    /**
     * Reused across request types: it is the competition filter for listEvents, the single event
     * id for listMarketCatalogue, and the single market id for listMarketBook.
     */
    String competitionId;

    /**
     * Activity form: the preferences and the progress dialog are bound to the given activity.
     */
    public HTTPPostHandler(Activity activity, String methodName, String eventId, String competitionId) {
        Log.d(TAG, "eventId2: " + eventId);
        this.activity1 = activity;
        this.methodName = methodName;
        this.eventId = eventId;
        this.competitionId = competitionId;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity1);
        progressDialog = new ProgressDialog(activity1);
    }

    /**
     * Fragment form: both the dialog and the preferences need a Context, taken from the fragment's
     * host activity. The fragment must therefore be attached for getActivity() to return one.
     */
    public HTTPPostHandler(Fragment activity, String methodName, String eventId, String competitionId) {
        Log.d(TAG, "eventId2: " + eventId);
        this.activity = activity;
        this.methodName = methodName;
        this.eventId = eventId;
        this.competitionId = competitionId;
        progressDialog = new ProgressDialog(activity.getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(activity.getActivity());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... urls) {

        // The builder doubles as the failure flag: each catch sets it to null, which makes the
        // method return null.
        StringBuilder builder = new StringBuilder();
        // A fresh client is made per task, and the finally block shuts its connection manager
        // down, so no client is shared between requests.
        HttpClient client = new DefaultHttpClient();

        InputStream content = null;
        try {

            // Only the first argument to execute is used as the endpoint. Calling execute with no
            // URL throws ArrayIndexOutOfBoundsException, which the generic catch turns into a null
            // result.
            HttpPost httpPost = new HttpPost(urls[0]);
            HttpParams httpParameters = httpPost.getParams();
            // Both limits are in milliseconds: 12 seconds to open the connection and 12 seconds of
            // silence allowed while waiting for data.
            int timeoutConnection = 12000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            int timeoutSocket = 12000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            JSONObject params = null;

            // build the JSON-RPC request body for the requested method
            if (methodName.equals("getComeptitionList")) {
                params = getCompetitions();
            } else if (methodName.equals("getMatches")) {

                params = getMatches();

            } else if (methodName.equals("getMarketInformationParam")) {
                params = getMarketInformationParam();

            } else if (methodName.equals("getMarketPrice") || methodName.equals("getMarketPriceRefresh")
                    || methodName.equals("getMarketPriceRefreshinmenu") || methodName.equals("getMarketPriceRefreshCricket") || methodName.equals("getMarketPriceRefreshWeather")) {
                Log.d("menumarket", "after getMarketPriceRefresh Param========");
                // All five price variants send the same listMarketBook body; they differ only in
                // which screen onPostExecute hands the reply to.
                params = getMarketPrice();
                Log.d(TAG, "after getMarketPriceRefresh Param========");
            }

            httpPost.setHeader("Content-Type", "application/json");

            httpPost.setHeader("Accept", "application/json");

            httpPost.setHeader("Accept-Charset", "UTF-8");
            // Credentials are read from the default shared preferences on every request, so a
            // newer api_key or ssoid saved elsewhere takes effect on the next task.
            httpPost.setHeader("X-Application", prefs.getString("api_key", ""));
            httpPost.setHeader("X-Authentication", prefs.getString("ssoid", ""));
            // If methodName matches none of the names above, params is still null here.
            // params.toString() then throws NullPointerException, which the generic handler
            // catches, so the task returns null.
            httpPost.setEntity(new StringEntity(params.toString(), "UTF-8"));

            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();

            int statusCode = statusLine.getStatusCode();
            // Any other status skips reading and leaves the builder empty. The task then returns
            // an empty string rather than null, and onPostExecute still hands it to the matching
            // handler.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                content = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                // readLine drops line terminators, so a multi-line reply is joined into one line.
                // The reader decodes with the platform default charset.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (HttpHostConnectException e) {
            Log.d(TAG, "HTTPPostHandlerSubmit exception: " + e.toString());

            titleAlertDialog = "Unable to connect";
            messageAlertDialog = "Application can't establish a connection to the server. Please try again in a few moments.";
            // Nulling the builder is what produces the null return that onPostExecute treats as
            // failure.
            builder = null;

        } catch (SocketTimeoutException e) {
            Log.d(TAG, "SocketTimeoutException: " + e.toString());
            titleAlertDialog = "Request Timeout";
            messageAlertDialog = "Your request times out. Please retry the request.";
            builder = null;


        } catch (Exception e) {
            // Any other failure, such as a missing URL or a null params, also returns null but
            // sets no alert text.
            Log.d(TAG, "exception1: " + e.toString());
            builder = null;

        } finally {
            try {
                // The body stream is null if the request failed before a 200 reply.
                if (content != null) {
                    content.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Shutting down releases the client's connections. It runs on every path, after the
            // body stream is closed.
            client.getConnectionManager().shutdown();
        }

        return builder == null ? null : builder.toString();
    }

    /**
     * Builds the listCompetitions envelope. With eventId "4" the body is
     * {"jsonrpc":"2.0","method":"SportsAPING/v1.0/listCompetitions","params":{"filter":{"eventTypeIds":["4"]}},"id":1}.
     * A JSONException is swallowed and the partly filled object is returned, as in the other
     * builders.
     */
    private JSONObject getCompetitions() {
        JSONObject params = new JSONObject();
        try {
            params.put("jsonrpc", "2.0");
            params.put("method", "SportsAPING/v1.0/listCompetitions");
            params.put("params", getComeptitionList(eventId));
            params.put("id", 1);
            Log.d("devcomp", "devcomp");

        } catch (JSONException e) {
        }

        return params;
    }

    /**
     * Same envelope shape as getCompetitions, calling listEvents with both an event type id and a
     * competition id in the filter.
     */
    private JSONObject getMatches() {
        JSONObject params = new JSONObject();
        try {
            params.put("jsonrpc", "2.0");
            params.put("method", "SportsAPING/v1.0/listEvents");
            params.put("params", getAllEventsForACompetition(eventId, competitionId));
            params.put("id", 1);
            Log.d("devmatch", "devmatch");
        } catch (JSONException e) {
        }

        return params;
    }

    /**
     * listMarketCatalogue envelope. The competitionId field is passed through and ends up in the
     * filter's eventIds list.
     */
    private JSONObject getMarketInformationParam() {
        Log.d("evtania", "getMarketInformationParam1 competitionId::::::: " + competitionId);
        JSONObject params = new JSONObject();
        try {
            params.put("jsonrpc", "2.0");
            params.put("method", "SportsAPING/v1.0/listMarketCatalogue");
            params.put("params", getMarketInformation(competitionId));
            params.put("id", 1);
            Log.d("devmarket", "devmarket");
        } catch (JSONException e) {
        }
        Log.d("evtania", "getMarketInformationParam122::::::: ");
        return params;
    }

    /**
     * listMarketBook envelope. competitionId is passed as the market id, so callers of the price
     * variants must put a market id there.
     */
    private JSONObject getMarketPrice() {
        JSONObject params = new JSONObject();
        try {
            params.put("jsonrpc", "2.0");
            params.put("method", "SportsAPING/v1.0/listMarketBook");
            params.put("params", marketPrice(competitionId));
            params.put("id", 1);
            Log.d("devmarketprice", "devmarketprice");
        } catch (JSONException e) {
        }
        Log.d("evtania", "getMarketInformationParam122::::::: ");
        return params;
    }

    /**
     * Returns {"filter":{}}, a filter with no conditions.
     */
    private JSONObject getAllEventType() {
        JSONObject filter = new JSONObject();
        JSONObject sub_filter = new JSONObject();
        try {
            filter.put("filter", sub_filter);
        } catch (JSONException e) {
        }

        return filter;
    }

    /**
     * Returns {"filter":{"eventTypeIds":[EventId]}}, the same shape that getComeptitionList
     * builds.
     */
    private JSONObject getAllEvents(String EventId) {
        JSONObject filter = new JSONObject();

        JSONObject sub_filter = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(EventId);
        Log.d(TAG, "arr.toString(): " + jsonArray);

        try {
            sub_filter.put("eventTypeIds", jsonArray);

            filter.put("filter", sub_filter);
        } catch (JSONException e) {
        }

        return filter;
    }

    /**
     * Adds a marketStartTime range with fixed from and to bounds beside eventTypeIds, both nested
     * under filter.
     */
    private JSONObject getAllEventsForADay(String EventId) {
        JSONObject param = new JSONObject();
        JSONObject filter = new JSONObject();

        JSONObject day = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(EventId);
        Log.d(TAG, "arr.toString(): " + jsonArray);

        try {
            filter.put("eventTypeIds", jsonArray);

            day.put("from", "2014-04-01T00:00:00Z");
            day.put("to", "2014-04-01T23:59:00Z");

            filter.put("marketStartTime", day);


            param.put("filter", filter);

        } catch (JSONException e) {
        }

        return param;
    }

    /**
     * For EventId "4" and competitionId "10" this yields
     * {"filter":{"eventTypeIds":["4"],"competitionIds":["10"]}}.
     */
    private JSONObject getAllEventsForACompetition(String EventId, String competitionId) {
        JSONObject param = new JSONObject();
        JSONObject filter = new JSONObject();

        JSONObject day = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(EventId);

        JSONArray competitionIdsArray = new JSONArray();
        competitionIdsArray.put(competitionId);

        Log.d(TAG, "arr.toString(): " + jsonArray);

        try {
            filter.put("eventTypeIds", jsonArray);


            filter.put("competitionIds", competitionIdsArray);


            // the day range is built but not added to the filter
            day.put("from", "2014-04-06T00:00:00Z");
            day.put("to", "2014-04-06T23:59:00Z");


            param.put("filter", filter);
            Log.d("devalleventforcom", "devalleventforcomp");
        } catch (JSONException e) {
        }

        return param;
    }

    /**
     * Unlike the other filters, this one selects by eventIds rather than eventTypeIds. It asks for
     * up to 200 catalogue entries with six projections, from competition through market start
     * time.
     */
    private JSONObject getMarketInformation(String EventId) {
        Log.d("evtania", "getMarketInformation1::::::: ");

        JSONObject param = new JSONObject();
        JSONObject filter = new JSONObject();

        JSONArray jsonArray = new JSONArray();

        jsonArray.put(EventId);


        JSONArray marketProjection = new JSONArray();

        marketProjection.put("COMPETITION");
        marketProjection.put("EVENT");
        marketProjection.put("EVENT_TYPE");
        marketProjection.put("RUNNER_DESCRIPTION");
        marketProjection.put("RUNNER_METADATA");
        marketProjection.put("MARKET_START_TIME");


        try {
            filter.put("eventIds", jsonArray);
            param.put("filter", filter);
            param.put("maxResults", "200");
            param.put("marketProjection", marketProjection);
            Log.d("devmarketinfo", "devmarketinfo");

        } catch (JSONException e) {
        }
        Log.d("eLearning", "getMarketInformation122::::::: ");
        return param;
    }

    /**
     * Uses the same projections and limit as getMarketInformation, but filters by event type and
     * sets inPlayOnly to true, limiting results to markets already in play.
     */
    private JSONObject getMarketInformationInPlay(String EventId) {
        JSONObject param = new JSONObject();
        JSONObject filter = new JSONObject();

        JSONArray jsonArray = new JSONArray();

        jsonArray.put(EventId);


        JSONArray marketProjection = new JSONArray();

        marketProjection.put("COMPETITION");
        marketProjection.put("EVENT");
        marketProjection.put("EVENT_TYPE");
        marketProjection.put("RUNNER_DESCRIPTION");
        marketProjection.put("RUNNER_METADATA");
        marketProjection.put("MARKET_START_TIME");
        Log.d(TAG, "arr.toString(): " + jsonArray);

        try {
            filter.put("eventTypeIds", jsonArray);
            filter.put("inPlayOnly", true);

            param.put("filter", filter);
            param.put("maxResults", "200");
            param.put("marketProjection", marketProjection);

        } catch (JSONException e) {
        }

        return param;
    }

    /**
     * For EventId "4" the result is {"filter":{"eventTypeIds":["4"]}}, which getCompetitions
     * places under params.
     */
    private JSONObject getComeptitionList(String EventId) {
        JSONObject filter = new JSONObject();

        JSONObject sub_filter = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(EventId);

        try {
            sub_filter.put("eventTypeIds", jsonArray);
            filter.put("filter", sub_filter);
            Log.d("devcomplist", "devcomplist");
        } catch (JSONException e) {
        }

        return filter;
    }

    /**
     * Limits an event-type filter to the WIN and PLACE market type codes within a fixed start-time
     * window. It places the 200-result limit and the six projections beside the filter rather than
     * inside it.
     */
    private JSONObject winAndPlace(String EventId) {
        JSONObject filter = new JSONObject();

        JSONObject sub_filter = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(EventId);

        JSONArray winAndPlace = new JSONArray();

        winAndPlace.put("WIN");
        winAndPlace.put("PLACE");

        JSONObject day = new JSONObject();

        try {
            sub_filter.put("eventTypeIds", jsonArray);

            sub_filter.put("marketTypeCodes", winAndPlace);

            day.put("from", "2014-04-01T00:00:00Z");
            day.put("to", "2014-04-01T23:59:00Z");

            sub_filter.put("marketStartTime", day);

            JSONArray marketProjection = new JSONArray();

            marketProjection.put("COMPETITION");
            marketProjection.put("EVENT");
            marketProjection.put("EVENT_TYPE");
            marketProjection.put("RUNNER_DESCRIPTION");
            marketProjection.put("RUNNER_METADATA");
            marketProjection.put("MARKET_START_TIME");

            filter.put("filter", sub_filter);

            filter.put("maxResults", "200");
            filter.put("marketProjection", marketProjection);
        } catch (JSONException e) {
        }

        return filter;
    }

    /**
     * The parameter shadows the marketIds field, so the field's preset value never reaches this
     * body. The returned object is sub_filter itself, flat rather than wrapped under filter. It
     * holds the one id in marketIds, requests EX_BEST_OFFERS and EX_TRADED price data, and sets
     * the best offers to a depth of 3 with rollupModel NONE.
     */
    private JSONObject marketPrice(String marketIds) {
        JSONObject filter = new JSONObject();

        JSONObject sub_filter = new JSONObject();

        JSONObject sub_priceProjection = new JSONObject();

        JSONObject exBestOfferOverRides = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(marketIds);


        JSONArray priceProjection = new JSONArray();

        priceProjection.put("EX_BEST_OFFERS");
        priceProjection.put("EX_TRADED");


        JSONArray marketProjection = new JSONArray();

        marketProjection.put("COMPETITION");
        marketProjection.put("EVENT");
        marketProjection.put("EVENT_TYPE");
        marketProjection.put("RUNNER_DESCRIPTION");
        marketProjection.put("RUNNER_METADATA");
        marketProjection.put("MARKET_START_TIME");


        try {
            sub_filter.put("marketIds", jsonArray);

            sub_priceProjection.put("priceData", priceProjection);

            exBestOfferOverRides.put("bestPricesDepth", 3);
            exBestOfferOverRides.put("rollupModel", "NONE");
            exBestOfferOverRides.put("rollupLimit", 0);


            sub_priceProjection.put("exBestOffersOverrides", exBestOfferOverRides);

            sub_filter.put("marketProjection", marketProjection);
            sub_filter.put("priceProjection", sub_priceProjection);

            sub_filter.put("orderProjection", "ALL");

            sub_filter.put("matchProjection", "NO_ROLLUP");

            Log.d("devmarkprice", "devmarkprice");
        } catch (JSONException e) {
        }

        return sub_filter;
    }

    /**
     * Returns true only when an active network exists and reports connected; getActiveNetworkInfo
     * returns null when there is no default network.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    @Override
    protected void onPostExecute(String result) {

        // A null result means doInBackground hit an exception. Only the alert text fields are
        // updated here, and no handler is called.
        if (result == null) {
            titleAlertDialog = "Unable to Connect Server";
            messageAlertDialog = "Please try after sometime.";
        } else if (result.equals("No Internet")) {

        } else {
            // Each name maps to one handler and one caller type, so the Fragment given to the
            // constructor must be that type or the cast throws ClassCastException. The refresh
            // variants also pass true as a second argument.
            if (methodName.equals("getComeptitionList")) {
                ((RatesFragment) activity).handleResponseCompetition(result);
            } else if (methodName.equals("getMatches")) {
                ((RatesFragment) activity).handleResponseMatches(result);
            } else if (methodName.equals("getMarketInformationParam")) {
                ((RatesFragment) activity).handleResponseMarketInformation(result);
            } else if (methodName.equals("getMarketPrice")) {
                ((RatesFragment) activity).handleMarketPrice(result);
            } else if (methodName.equals("getMarketPriceRefreshinmenu")) {
                Log.d("menuinadp", "menuinadp");
                ((Single_Football_Score) activity).refreshMarketPriceagain(result, true);
            } else if (methodName.equals("getMarketPriceRefreshCricket")) {
                Log.d("menuinadp", "menuinadp");
                ((Score_Screen) activity).refreshMarketPricCricket(result, true);
            } else if (methodName.equals("getMarketPriceRefreshWeather")) {
                ((OneFragment) activity).refreshMarketPriceweather(result, true);
            } else if (methodName.equals("getMarketPriceRefresh")) {
                Log.d("adpreferesh", "adpreferesh");
                ((RunnerActivity) activity).refreshMarketPrice(result, true);
            }
        }
    }
}
