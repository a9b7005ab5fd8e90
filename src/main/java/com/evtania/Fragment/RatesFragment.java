/*
 * Shows a drill-down browser of betting exchange data: sports, then competitions, then matches
 * grouped by day, then markets, then runner prices. On view creation it fetches account settings
 * from a backend, logs in for a session token, and starts a handler that requests the sport list.
 * Each level's handle method parses a JSON-RPC response, caches the raw string, records the
 * current level in navigated_screen and rebuilds the RecyclerView adapter. The back key replays
 * the cached string of the level above instead of refetching. The price level either hands its
 * price map to MainActivity or opens the runner screen.
 */
package com.evtania.Fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evtania.Adapter.AllSportsAdapter;
import com.evtania.Adapter.HTTPPostHandlerAllSports;
import com.evtania.Adapter.SportsCategoryAdp;
import com.evtania.Application.AppController;
import com.evtania.Custom.DividerItemDecoration;
import com.evtania.MainActivity;
import com.evtania.Model.Sports;
import com.evtania.R;
import com.evtania.RunnerActivity;
import com.evtania.Util.Constant;
import com.evtania.helper.SportsDatabaseHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatesFragment extends Fragment
{
    private RecyclerView recyclerView;
    /**
     * allSportsList backs every adapter this fragment builds, at every level; tempAllSportsList
     * only holds unselected sports during handleResponse so they can be appended after the
     * selected ones.
     */
    private ArrayList<Sports> allSportsList, tempAllSportsList;
    private AllSportsAdapter allSportsAdapter;
    StringRequest betfairAPIRequest, betfairDetailsRequest;
    /**
     * JSON-RPC endpoint passed to the all-sports handler once login succeeds; jsonStringMarkets
     * keeps the market-information response so handleMarketPrice can look up runner names in it.
     */
    String urlString = "https://api.betfair.com/exchange/betting/json-rpc/v1", jsonStringMarkets;
    /**
     * navigated_screen names the level on screen and drives the back key; each json field keeps
     * the last raw response of one level so going back can re-render it without a request.
     */
    String navigated_screen = "all_sports", jsonall_sports, json_competition, jsonmatches, jsonmarketinfo, jsonmarketprice, selectedOption;
    /**
     * Static, so every instance shares it; maps selectionId to runnerName and is replaced by a
     * fresh map in onCreateView.
     */
    public static HashMap<String, String> runnerAndSelectionId;
    /**
     * Built by handleMarketPrice: runner name to a string of six price cells joined by '&'.
     */
    HashMap<String, String> runnerAndPrices;
    /**
     * Copied from the menuItemsrates argument; "yes" sends prices back to MainActivity instead of
     * opening the runner screen.
     */
    String is_menuitems;
    TextView title_text;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    String navigationScreen = "";
    ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    SportsDatabaseHelper sportsDatabaseHelper;
    private Tracker mTracker;
    String screenName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rates, container, false);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getActivity().getApplication();
        // Tracker that onResume uses to report a screen view under screenName.
        mTracker = application.getDefaultTracker();
        screenName = getResources().getString(R.string.rates_screen);

        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Not cancelable, so it blocks input until a response or error handler dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        sportsDatabaseHelper = new SportsDatabaseHelper(getActivity());
        recyclerView = (RecyclerView)view.findViewById(R.id.fragment_rates_recyclerview);
        title_text = (TextView)view.findViewById(R.id.title_text);
        allSportsList = new ArrayList<Sports>();
        tempAllSportsList = new ArrayList<Sports>();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));
        // Reset on each view creation, so runner names gathered for an earlier view are dropped.
        runnerAndSelectionId = new HashMap<>();

        if(getArguments().containsKey("menuItemsrates"))
        {
            is_menuitems = getArguments().getString("menuItemsrates");
        }

        // Fields survive when this same instance gets a new view from the back stack, so
        // navigated_screen still holds the level shown before the runner screen opened; in that
        // case the cached markets are redrawn and no login chain starts.
        if ("market_price".equals(navigated_screen)) {
            // Back from RunnerActivity: one level up is this market's list.
            handleResponseMarketInformation(jsonmarketinfo);
        } else {
            // Starts the chain: backend settings request, then login, then the all-sports handler;
            // each step is queued from the previous step's success callback, so the order is
            // fixed.
            progressDialog.show();
            createStringRequestForBetfairDetails();
            AppController.getInstance().addToRequestQueue(betfairDetailsRequest, "wheatherDetails2");
        }

        // The root view must hold focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only key-down events act, so one press moves up one level rather than two.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    switch( keyCode ) {
                        case KeyEvent.KEYCODE_BACK:
                            // Each branch moves one level up by replaying that level's cached
                            // response; no network request is made.
                            if(navigated_screen.equals("competition"))
                            {
                                navigated_screen = "all_sports";
                                handleResponse(jsonall_sports);
                            }
                            else if(navigated_screen.equals("matches"))
                            {
                                navigated_screen = "competition";
                                handleResponseCompetition(json_competition);
                            }
                            else if(navigated_screen.equals("market_information"))
                            {
                                navigated_screen = "matches";
                                handleResponseMatches(jsonmatches);
                            }
                            else if(navigated_screen.equals("market_price"))
                            {
                                navigated_screen = "market_information";
                                handleResponseMarketInformation(jsonmarketinfo);
                            }
                            else if(navigated_screen.equals("all_sports"))
                            {
                                // At the top level back closes the whole activity.
                                getActivity().finish();
                            }

                            // Back is consumed for every level, including an unrecognised
                            // navigated_screen value, so the activity's default back handling
                            // never runs from here.
                            return true;
                    }

                }
                // Other keys and key-up events pass through.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports one screen view with the prefix "Screen: ".
        Log.i("Analytics", "Setting screen name: " + screenName);
        mTracker.setScreenName("Screen: " + screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        ((MainActivity)getActivity()).navigationView.getMenu().getItem(1).setChecked(true);
    }

    /**
     * Renders the sport list from a response shaped as {result:[{eventType:{id,name}}]}. Sports
     * found in the local database are marked selected and listed first in response order, then the
     * rest, also in response order; Constant.cons_allSportsList receives the ids as strings in the
     * same order. Example: result ids 1, 2, 7 with only 7 stored gives rows 7, 1, 2.
     */
    public void handleResponse(String jsonString)
    {
        jsonall_sports = jsonString;
        navigated_screen = "all_sports";
        title_text.setText("All Sports");
        allSportsList.clear();
        Constant.cons_allSportsList.clear();

        try {
            JSONObject object = new JSONObject(jsonString);

            JSONArray jsonArray =   object.getJSONArray("result");

            for(int i = 0; i<   jsonArray.length(); i++)
            {
                String sportsName   =   jsonArray.getJSONObject(i)
                        .getJSONObject("eventType")
                        .getString("name");

                int id  =   jsonArray.getJSONObject(i)
                        .getJSONObject("eventType")
                        .getInt("id");

                // A non-null row from the database means this sport was stored earlier and is
                // shown as selected.
                Sports sports_obj = sportsDatabaseHelper.getEvent(id);

                if(sports_obj==null)
                {
                    Sports spt = new Sports();
                    spt.setId(id);
                    spt.setName(sportsName);
                    tempAllSportsList.add(spt);
                }
                else
                {

                    Sports spt = new Sports();
                    spt.setId(id);
                    spt.setName(sportsName);
                    spt.setSelected(true);

                    String cons_id = String.valueOf(id);
                    allSportsList.add(spt);
                    Constant.cons_allSportsList.add(cons_id);

                }
            }

            // Appends the unselected sports after the selected ones.
            for(int i=0;i<tempAllSportsList.size();i++)
            {
                allSportsList.add(tempAllSportsList.get(i));
                Constant.cons_allSportsList.add(tempAllSportsList.get(i).getId()+"");
            }

            // Emptied so the next call does not append this call's sports a second time.
            tempAllSportsList.clear();

            // SportsCategoryAdp is used only at this level; the other levels use AllSportsAdapter.
            SportsCategoryAdp allSportsAdapter = new SportsCategoryAdp(this, allSportsList, "getComeptitionList");
            recyclerView.setAdapter(allSportsAdapter);
        } catch (JSONException e) {
            // A malformed response leaves the list cleared and the previous adapter still set.
            e.printStackTrace();
        }
    }

    /**
     * Renders competitions from {result:[{competition:{id,name}}]}, titled with
     * Constant.selected_name. The adapter is rebuilt and set after each row, so the view ends up
     * with the full list; an empty result adds no rows and sets no new adapter.
     */
    public void handleResponseCompetition(String jsonString)
    {
        json_competition = jsonString;
        navigated_screen = "competition";
        title_text.setText(Constant.selected_name);
        allSportsList.clear();

        try {
            JSONObject object = new JSONObject(jsonString);

            JSONArray jsonArray =   object.getJSONArray("result");

            for(int i = 0; i<   jsonArray.length(); i++)
            {
                String sportsName   =   jsonArray.getJSONObject(i)
                        .getJSONObject("competition")
                        .getString("name");

                int id  =   jsonArray.getJSONObject(i)
                        .getJSONObject("competition")
                        .getInt("id");

                Sports spt = new Sports();
                spt.setId(id);
                spt.setName(sportsName);
                allSportsList.add(spt);

                allSportsAdapter  =   new AllSportsAdapter(RatesFragment.this,
                        allSportsList, "getMatches");
                recyclerView.setAdapter(allSportsAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a competition's events grouped by day. It parses the day part of every event's
     * openDate, keeps each distinct day once, sorts ascending, then for each day emits a header
     * row (id -1, day as dd-MM-yyyy) followed by that day's events whose names contain " v ".
     * Events without " v " follow under one Miscellaneous header. A day whose events all lack " v
     * " still enters the day list but gets no header, since a header is only added before the
     * first matching event.
     */
    public void handleResponseMatches(String jsonString)
    {
        jsonmatches = jsonString;
        navigated_screen = "matches";
        title_text.setText(Constant.selected_name);
        allSportsList.clear();
        ArrayList<Date> d = new ArrayList<>();
        SimpleDateFormat dt   =   new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dtt   =   new SimpleDateFormat("dd-MM-yyyy");

        try {
            JSONObject object = new JSONObject(jsonString);

            JSONArray jsonArray =   object.getJSONArray("result");

            // An empty result only shows a notice; the loops below add nothing and no adapter is
            // set.
            if(jsonArray.length()  == 0) {
                Toast.makeText(getActivity(), "Information not Available ",Toast.LENGTH_LONG) .show();
            }

            for(int i= 0; i< jsonArray.length(); i++)
            {
                String dateStr = jsonArray.getJSONObject(i).getJSONObject("event").getString("openDate");
                // Only the part before 'T', in yyyy-MM-dd form, is parsed; a day that fails to
                // parse is left out of the list.
                dateStr = dateStr.substring(0, dateStr.indexOf('T'));
                try {
                    d.add(dt.parse(dateStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // LinkedHashSet drops duplicate days by Date.equals, which holds for two events on the
            // same day because both parse to midnight of that day in the default time zone;
            // sorting then orders the days ascending.
            ArrayList<Date> uniqueSortedDateArrayList = new ArrayList<>(new LinkedHashSet<>(d));
            Collections.sort(uniqueSortedDateArrayList);

            //boolean variable to check whether to set title of date
            boolean flag1 = true;
            for(int j=0;j< uniqueSortedDateArrayList.size();j++){

                // Reset per day so each day gets its own header before its first event.
                flag1 = true;
                // Every day rescans the whole result, so the work grows with days times events.
                for(int i= 0; i< jsonArray.length(); i++) {

                    //condition to check the valid data
                    if(jsonArray.getJSONObject(i).getJSONObject("event").getString("name").indexOf(" v ") != -1) {
                        // Re-parses this event's day to compare it with the current day from the
                        // sorted list.
                        String dateStr = jsonArray.getJSONObject(i).getJSONObject("event").getString("openDate");
                        dateStr = dateStr.substring(0, dateStr.indexOf('T'));

                        try {
                            //check whether date matches of the element
                            if(uniqueSortedDateArrayList.get(j).equals(dt.parse(dateStr))){

                                //condition to set the title of the date
                                if(flag1) {
                                    Sports spt = new Sports();
                                    // Id -1 marks a header row rather than an event.
                                    spt.setId(-1);
                                    spt.setName(dtt.format(uniqueSortedDateArrayList.get(j)));
                                    allSportsList.add(spt);

                                    allSportsAdapter  =   new AllSportsAdapter(RatesFragment.this, allSportsList, "getMarketInformationParam");
                                    recyclerView.setAdapter(allSportsAdapter);
                                    flag1 = false;
                                }
                                Sports spt = new Sports();
                                // Event ids arrive as strings; an id that does not fit in an int
                                // throws NumberFormatException, which skips just this event.
                                spt.setId(Integer.parseInt(jsonArray.getJSONObject(i).getJSONObject("event").getString("id")));
                                spt.setName(jsonArray.getJSONObject(i).getJSONObject("event").getString("name"));
                                allSportsList.add(spt);

                                // Rebuilt after every row, as at the competition level; the last
                                // one set holds the complete list.
                                allSportsAdapter  =   new AllSportsAdapter(RatesFragment.this, allSportsList, "getMarketInformationParam");
                                recyclerView.setAdapter(allSportsAdapter);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            //loop for displaying those elements which cannot be mapped to date
            flag1 = true;
            // Second pass: events whose names lack " v " go under a single Miscellaneous header,
            // in response order, after all dated groups.
            for(int i= 0; i< jsonArray.length(); i++) {
                if(jsonArray.getJSONObject(i).getJSONObject("event").getString("name").indexOf(" v ") == -1) {

                    //condition to display the title for miscellaneous
                    if(flag1) {
                        Sports spt = new Sports();
                        spt.setId(-1);
                        spt.setName("Miscellaneous");
                        allSportsList.add(spt);

                        allSportsAdapter  =   new AllSportsAdapter(RatesFragment.this, allSportsList, "getMarketInformationParam");
                        recyclerView.setAdapter(allSportsAdapter);
                        flag1 = false;
                    }

                    try{

                        Sports spt = new Sports();
                        spt.setId(Integer.parseInt(jsonArray.getJSONObject(i).getJSONObject("event").getString("id")));
                        spt.setName(jsonArray.getJSONObject(i).getJSONObject("event").getString("name"));
                        allSportsList.add(spt);

                        allSportsAdapter  =   new AllSportsAdapter(RatesFragment.this, allSportsList, "getMarketInformationParam");
                        recyclerView.setAdapter(allSportsAdapter);
                    }catch(NumberFormatException ke){
                        ke.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists one event's markets from {result:[{marketId,marketName,...}]}. The first market named
     * exactly "Match Odds" goes on top, then every other market in response order; further "Match
     * Odds" entries are left out because the second pass skips that name. The raw string also goes
     * to jsonStringMarkets, since its entries carry the runners handleMarketPrice needs for names.
     */
    public void handleResponseMarketInformation(String jsonString)
    {
        jsonmarketinfo = jsonString;
        navigated_screen = "market_information";
        jsonStringMarkets = jsonString;
        allSportsList.clear();
        title_text.setText(Constant.selected_name);

        try {
            JSONObject mainObject = new JSONObject(jsonString);

            JSONArray jsonArray =   mainObject.getJSONArray("result");
            String marketNamee;

            for(int i = 0; i<   jsonArray.length(); i++)
            {
                marketNamee =  jsonArray.getJSONObject(i).getString("marketName");
                if(marketNamee.equals("Match Odds"))
                {
                    Sports spt = new Sports();
                    spt.setMarketId(jsonArray.getJSONObject(i).getString("marketId"));
                    spt.setName(marketNamee);
                    allSportsList.add(spt);

                    allSportsAdapter  =   new AllSportsAdapter(RatesFragment.this,
                            allSportsList, "getMarketPrice");
                    recyclerView.setAdapter(allSportsAdapter);
                    // Stops after the first match so only one Match Odds row is added.
                    break;
                }
            }

            for(int i = 0; i<   jsonArray.length(); i++)
            {
                marketNamee =  jsonArray.getJSONObject(i).getString("marketName");
                if(!marketNamee.equals("Match Odds"))
                {

                    Sports spt = new Sports();
                    spt.setMarketId(jsonArray.getJSONObject(i).getString("marketId"));
                    spt.setName(marketNamee);
                    allSportsList.add(spt);

                    allSportsAdapter  =   new AllSportsAdapter(RatesFragment.this,
                            allSportsList, "getMarketPrice");
                    recyclerView.setAdapter(allSportsAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other levels, a parse failure here also tells the user.
            Toast.makeText(getActivity(), "Data not available please try after sometime.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the price table for the chosen market. Runner names come from the cached market list:
     * the market whose name equals Constant.selected_name supplies selectionId-to-runnerName
     * pairs. The price response then gives back and lay ladders per runner; runners whose
     * selectionId has no name are left out. The result goes either to MainActivity or, as
     * arguments, to a new runner screen.
     */
    public void handleMarketPrice(String jsonString)
    {
        jsonmarketprice = jsonString;
        navigated_screen = "market_price";
        title_text.setText(Constant.selected_name);
        selectedOption = Constant.selected_name;

        try {
            JSONObject mainObject1 = new JSONObject(jsonStringMarkets);
            JSONArray jsonArray1 =   mainObject1.getJSONArray("result");

            for(int i = 0; i<   jsonArray1.length(); i++)
            {
                // Matching is by market name, so two markets with the same name both add their
                // runners to the map.
                if(selectedOption.equals(jsonArray1.getJSONObject(i).getString("marketName")))
                {
                    JSONArray runners = jsonArray1.getJSONObject(i).getJSONArray("runners");
                    for(int k=0; k<runners.length(); k++)
                    {
                        // Entries add to the static map without clearing it, so names from markets
                        // opened earlier in this view stay, and an equal selectionId is
                        // overwritten.
                        runnerAndSelectionId.put(runners.getJSONObject(k).getString("selectionId"),
                                runners.getJSONObject(k).getString("runnerName"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reset to placeholders for each named runner, so a missing ladder level shows "-" above
        // "-" instead of the previous runner's value.
        String f_back = "",s_back = "",t_back = "", f_lay = "",s_lay = "",t_lay = "";

        try {
            JSONObject mainObject = new JSONObject(jsonString);

            JSONArray jsonArray =   mainObject.getJSONArray("result");

            // A new map per call, so only this response's runners appear.
            runnerAndPrices = new HashMap<>();

            for(int i = 0; i< jsonArray.length(); i++)
            {
                JSONArray runnerArray = jsonArray.getJSONObject(i).getJSONArray("runners");
                for(int k=0; k<runnerArray.length(); k++)
                {
                    JSONArray available_back = runnerArray.getJSONObject(k).getJSONObject("ex").getJSONArray("availableToBack");
                    JSONArray available_lay = runnerArray.getJSONObject(k).getJSONObject("ex").getJSONArray("availableToLay");

                    String selectionId = runnerArray.getJSONObject(k).getString("selectionId");

                    String runnerName = runnerAndSelectionId.get(selectionId);
                    // Runners with no name from the market list are dropped.
                    if(runnerName!=null)
                    {
                        f_back = "-\n-";
                        s_back = "-\n-";
                        t_back = "-\n-";
                        f_lay = "-\n-";
                        s_lay = "-\n-";
                        t_lay = "-\n-";

                        // Only the first three back levels are used, in reverse: level 0 fills the
                        // third back cell and level 2 the first; deeper levels are ignored.
                        for(int k1=0; k1<available_back.length(); k1++)
                        {
                            String size = available_back.getJSONObject(k1).getString("size");
                            String price = available_back.getJSONObject(k1).getString("price");

                            if(k1 == 0)
                            {
                                // The size keeps only its integer part by cutting at the first
                                // '.'; for example price "2.5" with size "120.37" gives "2.5"
                                // above "120".
                                if( size.indexOf('.') != -1){
                                    t_back = price+"\n"+size.substring(0, size.indexOf('.'));
                                }else{
                                    t_back = price+"\n"+size;
                                }
                            }

                            if(k1 == 1)
                            {
                                if(size.indexOf('.') != -1){
                                    s_back = price+"\n"+size.substring(0, size.indexOf('.'));
                                }else{
                                    s_back = price+"\n"+size;
                                }
                            }

                            if(k1 == 2)
                            {
                                if(size.indexOf('.') != -1){
                                    f_back = price+"\n"+size.substring(0, size.indexOf('.'));
                                }else{
                                    f_back = price+"\n"+size;
                                }
                            }
                        }

                        // Lay levels keep ladder order: level 0 fills the first lay cell and level
                        // 2 the third; deeper levels are ignored.
                        for(int k1=0; k1<available_lay.length(); k1++)
                        {
                            String size = available_lay.getJSONObject(k1).getString("size");
                            String price = available_lay.getJSONObject(k1).getString("price");

                            if(k1 == 0)
                            {
                                if(size.indexOf('.') != -1){
                                    f_lay = price+"\n"+size.substring(0, size.indexOf('.'));
                                }else{
                                    f_lay = price+"\n"+size;
                                }
                            }

                            if(k1 == 1)
                            {
                                if(size.indexOf('.') != -1){
                                    s_lay = price+"\n"+size.substring(0, size.indexOf('.'));
                                }else{
                                    s_lay = price+"\n"+size;
                                }
                            }
                            if(k1 == 2)
                            {
                                if(size.indexOf('.') != -1){
                                    t_lay = price+"\n"+size.substring(0, size.indexOf('.'));
                                }else{
                                    t_lay = price+"\n"+size;
                                }
                            }
                        }

                        // Cells go in order first, second, third back then first, second, third
                        // lay. Example: one back level of price 2.5 size 10 and no lay gives
                        // "-\n-&-\n- &2.5\n10&-\n-&-\n-&-\n-".
                        runnerAndPrices.put(runnerName,
                                f_back+"&"
                                        +s_back+" &"
                                        +t_back+"&"
                                        +f_lay+"&"
                                        +s_lay+"&"
                                        +t_lay);
                    }

                }
            }

            // "yes" means this fragment was opened to pick a market for MainActivity: the map and
            // market name are stored on it, and this fragment is popped off the back stack.
            if(is_menuitems.equals("yes")) {
                ((MainActivity)getActivity()).runnerAndPrices_main = runnerAndPrices;
                ((MainActivity) getActivity()).ratesTitle = selectedOption;
                getActivity().getSupportFragmentManager().popBackStack();

            }
            else
            {
                // Otherwise the runner screen replaces this fragment; adding to the back stack
                // lets back return here, where onCreateView finds navigated_screen set to
                // market_price.
                RunnerActivity runner_frag = new RunnerActivity();
                fragmentManager = getFragmentManager();
                transaction = fragmentManager.beginTransaction();

                Bundle args = new Bundle();
                // HashMap is Serializable, so the map can go into the arguments bundle.
                args.putSerializable("runnerAndPrices", runnerAndPrices);
                args.putString("marketInfo", selectedOption);

                runner_frag.setArguments(args);
                transaction.replace(R.id.activity_main_fragment_container, runner_frag);
                transaction.addToBackStack(null);
                transaction.commit();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds, but does not queue, the GET for account settings; the caller queues it. A response
     * whose success is "0" just closes the dialog. Otherwise the first entry of user_array
     * supplies username, password and app_key, which are stored in Constant and shared preferences
     * and passed on to the login request.
     */
    public void createStringRequestForBetfairDetails()
    {
        betfairDetailsRequest = new StringRequest(Request.Method.GET, "https://rates-backend.example/api/admin/get/Alldata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            AppController.getInstance().cancelPendingRequests("CheckMobile");
                            JSONObject jsonObject = new JSONObject(response.toString());

                            if(jsonObject.getString("success").equals("0"))
                            {
                                progressDialog.dismiss();
                            }
                            else
                            {
                                JSONArray jsonArr = jsonObject.getJSONArray("user_array");
                                // Only the first user entry is read; an empty array throws
                                // JSONException and lands in the catch below, closing the dialog.
                                JSONObject eventObj = jsonArr.getJSONObject(0);

                                String _username = eventObj.getString("username");
                                String _userpass = eventObj.getString("password");
                                String app_key = eventObj.getString("app_key");

                                Constant.cons_api_key = app_key;
                                // Each apply() writes asynchronously; the three separate edits
                                // commit their values independently.
                                sharedPreferences.edit().putString("api_key", app_key).apply();

                                sharedPreferences.edit().putString("user_name", _username).apply();
                                sharedPreferences.edit().putString("userpass", _userpass).apply();

                                //Login posting with betfair api
                                createStringRequestForBetfairAPI(_username, _userpass, app_key);
                                // Login must follow the settings response, since it needs these
                                // credentials and the key.
                                AppController.getInstance().addToRequestQueue(betfairAPIRequest, "BetfairAPI");
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog closes first, so a failed request does not leave the screen blocked.
                progressDialog.dismiss();
                try {
                    // Maps the Volley error class to a message; any other error class closes the
                    // dialog silently, and any exception while showing the toast is ignored.
                    if(error instanceof TimeoutError){
                        Toast.makeText(getActivity(), getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(getActivity(), getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    }else if(error instanceof ParseError){
                        Toast.makeText(getActivity(), getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds the login POST. The body is form-encoded from getParams (username, password), and
     * getHeaders adds the app key as X-Application. On success the token from the JSON reply is
     * kept in Constant.cons_ssoid and shared preferences, then the all-sports handler runs against
     * the JSON-RPC endpoint with the same progress dialog.
     */
    public void createStringRequestForBetfairAPI(final String _username, final String _userpass,
                                                 final String app_key)
    {
        betfairAPIRequest = new StringRequest(Request.Method.POST,
                "https://identitysso.betfair.com/api/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // A reply without a token throws JSONException, which closes the dialog and
                    // stops the chain.
                    String token = jObj.getString("token");
                    Constant.cons_ssoid = token;

                    sharedPreferences.edit().putString("ssoid", token).apply();

                    HTTPPostHandlerAllSports hhr = new HTTPPostHandlerAllSports(RatesFragment.this,
                            "getAllSports", progressDialog);
                    // The dialog is handed to the handler rather than dismissed here, so it stays
                    // up while the sport list is requested.
                    hhr.execute(urlString);

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same error handling as the settings request.
                progressDialog.dismiss();
                try {
                    if(error instanceof TimeoutError){
                        Toast.makeText(getActivity(), getString(R.string.error_server_timeout), Toast.LENGTH_LONG).show();
                    }else if(error instanceof NetworkError){
                        Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                    }else if(error instanceof ServerError){
                        Toast.makeText(getActivity(), getString(R.string.error_response), Toast.LENGTH_LONG).show();
                    }else if(error instanceof ParseError){
                        Toast.makeText(getActivity(), getString(R.string.error_parsing), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", _username);
                params.put("password", _userpass);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Accept", "application/json");
                params.put("Accept-Charset", "UTF-8");
                // The app key received from the settings backend identifies the application to the
                // login service.
                params.put("X-Application", app_key);
                return params;
            }
        };
    }
}
