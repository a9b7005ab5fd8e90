/*
 * Shows one live cricket match: a score header, the current batsmen and bowlers from a
 * ball-by-ball feed, and, after the user returns from the weather or rates screen, a weather panel
 * or a list of back and lay prices. onCreateView binds the views, fetches the score at once
 * through getScore and total_runs, and schedules a Handler runnable that repeats both. The menu
 * handlers replace this fragment and set a flag kept on the instance. On return, onResume reads
 * those flags and either builds and enqueues three weather requests or starts a price poll through
 * refreshMarketPrice.
 */
package com.evtania.Fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.evtania.Adapter.HTTPPostHandler;
import com.evtania.Adapter.RunnerAdapter;
import com.evtania.Application.AppController;
import com.evtania.MainActivity;
import com.evtania.R;
import com.evtania.Util.Constant;
import com.bumptech.glide.Glide;
import com.vardhaman.vardhamanutilitylibrary.asynctasks.VUBaseAsyncTask;
import com.vardhaman.vardhamanutilitylibrary.asynctasks.VUIBaseAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener only for the Refresh button; the hide/show buttons and the key
 * listener use anonymous listeners.
 */
public class Score_Screen extends Fragment implements View.OnClickListener {



    /**
     * Root of the inflated layout; the weather callbacks look up their row containers through it
     * rather than through cached fields.
     */
    View view;
    /**
     * Match id from the "cric_id" argument, inserted as is into both score URLs.
     */
    String cricket_id;
    String match_title;
    ListView list_runner;
    RunnerAdapter adapter;
    /**
     * Maps a runner name to a joined price string. It is taken from MainActivity in
     * refreshMarketPrice and then written by refreshMarketPricCricket, and its key set becomes the
     * adapter's row list.
     */
    HashMap runnerAndPrices;
    TextView rates_title;
    LinearLayout crick_rates_lay, lay_weather, lay_football;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    private SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    EditText city_name;
    TextView ok_city;

    TextView tvTitle, total_run, bat_team_name, previous_bowl_name, striker, non_striker,
            r_stri_txt, b_str_txt, four_str_txt, six_str_txt, bowler_team, curr_bowl_name, c_o_txt, c_m_txt, c_r_txt, c_w_txt,
            r_nstr_txt, b_nstr_txt, four_nstr_txt, six_nstr_txt, p_o_txt, p_m_txt, p_r_txt, p_w_txt, results;
    TextView current_temp, min_temp1, max_temp1, wind_speed, pressure, humidity, current_description, sunrise, sunset,
            cloud, country_name;


    LinearLayout score_list_lay;
    /**
     * Parallel lists rebuilt on each score response. sixes, fours, runn and balls get one entry
     * per batsman object, and over, maiden, bow_run and wickets get one per bowler object. For
     * each element of "data", striker_pid gets that element's batsman ids and then its bowler ids.
     * all_player_id collects every roster player id scanned.
     */
    List sixes, fours, runn, striker_pid, balls, strikers, nonstrikers, over, maiden, bow_run, wickets, all_player_id;
    String getCity;


    TextView date_time, temperatute, min_temp, max_temp, date_day;
    LinearLayout myLayout1;
    /**
     * Today as MM/dd/yyyy, set once by getTodayDate when the view is created and compared with
     * each forecast slot's date; later polls do not recompute it.
     */
    String thisDate;
    /**
     * Each weather method stores its new request here instead of returning it, and onResume
     * enqueues the field afterwards, so the build call has to come first.
     */
    StringRequest wheatherReq, current_wheatherReq, seven_wheatherReq;

    Button Refresh;
    LinearLayout llRatesHide;
    LinearLayout llWeatherHide;
    Button btRatesHide;
    Button btWeatherHide;

    ScrollView wheatherscroll;
    /**
     * A new handler is created on every price tick by refresh.
     */
    HTTPPostHandler httpHandler = null;
    /**
     * Colour that the next screen-updating price response applies. refreshMarketPricCricket then
     * flips it between "BLACK" and "RED", so successive updates alternate.
     */
    String textColor = "BLACK";
    /**
     * Endpoint handed to every HTTPPostHandler that refresh starts.
     */
    String urlString = "https://api.betfair.com/exchange/betting/json-rpc/v1";

    /**
     * runnable repeats the score fetch and priceRunnable, created in refreshMarketPrice, repeats
     * the price fetch. Both are posted on this one handler, so onDestroyView can cancel them
     * together.
     */
    Handler handler;
    Runnable runnable, priceRunnable;
    /**
     * Gate read by refresh; refreshMarketPrice sets it to true, and no other call in this class
     * changes it.
     */
    protected boolean isVisible = false;


    /**
     * Becomes true the first time either runnable fires; onDestroy removes the score runnable only
     * when it is set.
     */
    boolean iscallback = false;
    /**
     * Set by onOptionsItemSelected just before this fragment is replaced, read by onResume when
     * the back stack brings it back, and cleared in onDestroy. The flags live on the fragment
     * instance, which outlives its view, so the choice survives the view being rebuilt.
     */
    boolean onCreatemenuforrates;
    boolean onCreatemenuforweather;





    /**
     * Inflates the layout, reads the match arguments and binds every view. It then starts the
     * first score fetch, schedules the score poll and installs a BACK key handler. The weather and
     * rates panels are not filled here; onResume does that when a flag is set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.content_score__screen, container, false);


        // Both keys are needed: a null arguments Bundle throws here, and match_title is split
        // below, so a missing "match_name" throws there.
        cricket_id = getArguments().getString("cric_id");
        match_title = getArguments().getString("match_name");


        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls;
        // the second call further down has the same effect.
        setHasOptionsMenu(true);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Must run before any forecast response is parsed, since getWheather's callback compares
        // slot dates with thisDate.
        getTodayDate();

        // Fresh lists for each created view; getScore only clears them, so they must exist before
        // the first fetch below.
        sixes = new ArrayList();
        fours = new ArrayList();
        runn = new ArrayList();
        balls = new ArrayList();
        strikers = new ArrayList();
        nonstrikers = new ArrayList();
        over = new ArrayList();
        maiden = new ArrayList();
        bow_run = new ArrayList();
        wickets = new ArrayList();
        striker_pid = new ArrayList();
        all_player_id = new ArrayList();


        score_list_lay = (LinearLayout) view.findViewById(R.id.score_list_lay);

        // Splits at every letter "v", not only at the separating word; "Team A v Team B" gives
        // "Team A " and " Team B". A title with no "v" yields one part, and teams[1] throws.
        String[] teams = match_title.split("v");
        String team1 = teams[0];
        String team2 = teams[1];


        btWeatherHide = (Button) view.findViewById(R.id.lay_weather_inner_button);
        btRatesHide = (Button) view.findViewById(R.id.crick_rates_lay_inner_button);
        // These listeners read llWeatherHide and llRatesHide, which are looked up only further
        // down. That works because a click cannot arrive before onCreateView returns. Each click
        // flips the panel between GONE and VISIBLE and sets the button text to match.
        btWeatherHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llWeatherHide.getVisibility() == View.GONE) {
                    btWeatherHide.setText("Hide Weather");
                    llWeatherHide.setVisibility(View.VISIBLE);
                } else {
                    btWeatherHide.setText("Show Weather");
                    llWeatherHide.setVisibility(View.GONE);
                }
            }
        });
        btRatesHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llRatesHide.getVisibility() == View.GONE) {
                    btRatesHide.setText("Hide Rates");
                    llRatesHide.setVisibility(View.VISIBLE);
                } else {
                    btRatesHide.setText("Show Rates");
                    llRatesHide.setVisibility(View.GONE);
                }
            }
        });


        llWeatherHide = (LinearLayout) view.findViewById(R.id.lay_weather_inner);
        llRatesHide = (LinearLayout) view.findViewById(R.id.crick_rates_lay_inner);

        // Blocks the screen until the first score header arrives; only total_runs dismisses it,
        // either on success or on a JSON error.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();


        tvTitle = (TextView) view.findViewById(R.id.fragment_score_tv_title);

        total_run = (TextView) view.findViewById(R.id.total_run);
        bat_team_name = (TextView) view.findViewById(R.id.bat_team_name);
        striker = (TextView) view.findViewById(R.id.striker);
        non_striker = (TextView) view.findViewById(R.id.non_striker);
        r_stri_txt = (TextView) view.findViewById(R.id.r_stri_txt);
        b_str_txt = (TextView) view.findViewById(R.id.b_str_txt);
        four_str_txt = (TextView) view.findViewById(R.id.four_str_txt);
        six_str_txt = (TextView) view.findViewById(R.id.six_str_txt);
        r_nstr_txt = (TextView) view.findViewById(R.id.r_nstr_txt);
        b_nstr_txt = (TextView) view.findViewById(R.id.b_nstr_txt);
        six_nstr_txt = (TextView) view.findViewById(R.id.six_nstr_txt);
        four_nstr_txt = (TextView) view.findViewById(R.id.four_nstr_txt);
        bowler_team = (TextView) view.findViewById(R.id.bowler_team);
        curr_bowl_name = (TextView) view.findViewById(R.id.curr_bowl_name);
        lay_football = (LinearLayout) view.findViewById(R.id.lay_football);
        c_o_txt = (TextView) view.findViewById(R.id.c_o_txt);
        c_m_txt = (TextView) view.findViewById(R.id.c_m_txt);
        c_r_txt = (TextView) view.findViewById(R.id.c_r_txt);
        c_w_txt = (TextView) view.findViewById(R.id.c_w_txt);
        previous_bowl_name = (TextView) view.findViewById(R.id.previous_bowl_name);
        p_o_txt = (TextView) view.findViewById(R.id.p_o_txt);
        p_m_txt = (TextView) view.findViewById(R.id.p_m_txt);
        p_r_txt = (TextView) view.findViewById(R.id.p_r_txt);
        p_w_txt = (TextView) view.findViewById(R.id.p_w_txt);
        results = (TextView) view.findViewById(R.id.results);

        Refresh = (Button) view.findViewById(R.id.Refreshgg);

        // onClick reruns getScore and total_runs, so a tap fetches both immediately without
        // changing the poll schedule.
        Refresh.setOnClickListener(this);


        current_temp = (TextView) view.findViewById(R.id.current_temp);
        current_description = (TextView) view.findViewById(R.id.current_description);


        lay_weather = (LinearLayout) view.findViewById(R.id.lay_weather);
        ok_city = (TextView) view.findViewById(R.id.ok_city);

        sunrise = (TextView) view.findViewById(R.id.sunrise);
        sunset = (TextView) view.findViewById(R.id.sunset);

        min_temp1 = (TextView) view.findViewById(R.id.min_temp);
        max_temp1 = (TextView) view.findViewById(R.id.max_temp);

        pressure = (TextView) view.findViewById(R.id.pressure);
        humidity = (TextView) view.findViewById(R.id.humidity);
        wind_speed = (TextView) view.findViewById(R.id.wind_speed);
        cloud = (TextView) view.findViewById(R.id.cloud);
        wheatherscroll = (ScrollView) view.findViewById(R.id.wheatherscroll);
        country_name = (TextView) view.findViewById(R.id.country_name);


        setHasOptionsMenu(true);


        // Created on the thread running onCreateView, the main thread, so both runnables run there
        // and may update views directly.
        handler = new Handler();
        // Each run fetches both parts of the score and reposts itself 3000 ms later. After the
        // first tick, the score refreshes every 3 s until the callbacks are removed.
        runnable = new Runnable() {
            public void run() {
                getScore();
                total_runs();
                iscallback = true;
                handler.postDelayed(this, 3000);
            }
        };

        // The first tick comes after 30000 ms; the direct calls just below cover the start. For a
        // view created at 0 s, fetches run at 0 s, 30 s, 33 s, 36 s and so on.
        handler.postDelayed(runnable, 30000);


        // Runs after all score views are bound, because the callbacks write into them; the rates
        // views found below are used only by refreshMarketPrice.
        getScore();
        total_runs();

        list_runner = (ListView) view.findViewById(R.id.list_runner);
        rates_title = (TextView) view.findViewById(R.id.rates_title);


        crick_rates_lay = (LinearLayout) view.findViewById(R.id.crick_rates_lay);


        // The view must be focusable and focused to receive key events. Acting only on ACTION_UP
        // pops the back stack once per BACK press, and returning true keeps the activity from also
        // handling that press.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        return view;

    }


    /**
     * The view goes when weather or rates replace this screen, and onCreateView starts the score
     * poll again on return; both polls stop with it.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(priceRunnable);
        super.onDestroyView();
    }

    /**
     * Clears both menu flags and removes the score runnable if it ever fired.
     */
    @Override
    public void onDestroy() {


        onCreatemenuforrates=false;
        onCreatemenuforweather=false;

        if(iscallback) {
            handler.removeCallbacks(runnable);
        }



        super.onDestroy();
    }



    /**
     * Makes every item from index 2 onward visible; items 0 and 1 keep whatever visibility they
     * had.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {

        for(int i=2;i<menu.size();i++){
            menu.getItem(i).setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each handled item swaps this fragment for another screen with a "yes" argument and records
     * the choice in a flag. It also adds the swap to the back stack, so BACK returns here and
     * onResume can react. Both branches use the same back-stack name. Any other item also returns
     * true, so it is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.menu_weather) {
            OneFragment weather = new OneFragment();
            fragmentManager = getFragmentManager();
            transaction = fragmentManager.beginTransaction();
            Bundle args = new Bundle();
            args.putString("menuItemsweather", "yes");

            onCreatemenuforweather=true;
            weather.setArguments(args);


            transaction.replace(R.id.activity_main_fragment_container, weather);
            transaction.addToBackStack("wheatherfragment");
            transaction.commit();
            return true;
        }else if (id == R.id.menu_rates) {
            RatesFragment rates = new RatesFragment();
            fragmentManager = getFragmentManager();
            transaction = fragmentManager.beginTransaction();
            Bundle args = new Bundle();
            args.putString("menuItemsrates", "yes");
            onCreatemenuforrates=true;



            rates.setArguments(args);


            transaction.replace(R.id.activity_main_fragment_container,rates);
            transaction.addToBackStack("wheatherfragment");
            transaction.commit();
            return true;
        }


        return true;
    }

    /**
     * Marks navigation drawer item 2 as checked, which requires the host to be MainActivity.
     * Returning from the weather screen reloads all three weather parts for the saved city.
     * Returning from rates shows the rates panel and starts the price poll. Both run if both flags
     * are set.
     */
    @Override
    public void onResume() {



        ((MainActivity) getActivity()).navigationView.getMenu().getItem(2).setChecked(true);



        if(onCreatemenuforweather) {
            // The city is read from default preferences under Constant.selected_city; with no
            // saved value, the empty string is sent as the query.
            getCity = sharedPreferences.getString(Constant.selected_city,"");


            lay_weather.setVisibility(View.VISIBLE);

            // Both rows are emptied first, so each return to this screen shows one set of cells
            // instead of adding to old ones.
            LinearLayout myLayout1 = (LinearLayout) view.findViewById(R.id.linearFirst);
            myLayout1.removeAllViews();

            LinearLayout container = (LinearLayout) view.findViewById(R.id.linearSecond);
            container.removeAllViews();

            // Build, then enqueue: each builder only stores a new request in its field, so
            // enqueuing first would send a null or earlier request. The tags name the requests in
            // the shared queue.
            getWheather(getCity);

            AppController.getInstance().addToRequestQueue(wheatherReq, "wheatherDetails1");


            Current_wheather_api(getCity);

            AppController.getInstance().addToRequestQueue(current_wheatherReq, "wheatherDetails2");


            seven_wheather_api(getCity);

            AppController.getInstance().addToRequestQueue(seven_wheatherReq, "wheatherDetails3");

        }

        if(onCreatemenuforrates) {

            crick_rates_lay.setVisibility(View.VISIBLE);
            refreshMarketPrice();

        }

        super.onResume();
    }


    /**
     * Builds, without sending, the forecast request. The response sets the city and country label,
     * then adds one cell to linearFirst for each slot dated today. Each cell shows the hour, the
     * rounded Celsius temperature and an icon. Parsing stops at the first JSON error, keeping
     * cells already added; network errors become a toast.
     */
    void getWheather(String city) {

        wheatherReq = new StringRequest(Request.Method.GET, "http://api.openweathermap.org/data/2.5/forecast?q=" + Uri.encode(city) + "&APPID=YOUR_OPENWEATHERMAP_APPID", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject job = new JSONObject(response.toString());
                    JSONObject jobj = job.getJSONObject("city");
                    String city_name = jobj.getString("name");
                    String country = jobj.getString("country");

                    country_name.setText(city_name + "," + country);


                    JSONArray jarr = job.getJSONArray("list");


                    for (int i = 0; i < jarr.length(); i++) {

                        JSONObject wheather_list = jarr.getJSONObject(i);
                        String dt_text_metrc = wheather_list.getString("dt_txt");

                        JSONObject main = wheather_list.getJSONObject("main");


                        String dt = wheather_list.getString("dt");
                        // dt is in seconds since the epoch, hence the multiplication by 1000 for
                        // Date.
                        long epoch_date = wheather_list.getLong("dt");
                        SimpleDateFormat dateformat = new SimpleDateFormat("EEEE MM/dd/yyyy h a");
                        String date = dateformat.format(new Date(epoch_date * 1000));

                        // The formatted string splits on whitespace into weekday, date, hour and
                        // AM/PM marker. Index 1 therefore uses the same MM/dd/yyyy pattern as
                        // thisDate and can be compared with it directly.
                        String[] splitStr_date = date.trim().split("\\s+");
                        String time = splitStr_date[2];
                        String am_pm = splitStr_date[3];
                        String datte = splitStr_date[1];

                        // Only today's forecast slots go into the first row
                        if (thisDate.equals(datte)) {


                            myLayout1 = (LinearLayout) view.findViewById(R.id.linearFirst);

                            // Inflated against the row but not attached, so the cell gets the
                            // row's layout parameters and is added explicitly below.
                            View hiddenInfo1 = getActivity().getLayoutInflater().inflate(R.layout.first_linear_inflater, myLayout1, false);

                            date_time = (TextView) hiddenInfo1.findViewById(R.id.date_time);
                            temperatute = (TextView) hiddenInfo1.findViewById(R.id.temp);
                            ImageView cloud_img = (ImageView) hiddenInfo1.findViewById(R.id.cloud_img);


                            // "h" is a 1–12 hour, so 15:00 shows as "3PM".
                            String total_time = time + am_pm;
                            date_time.setText(total_time);


                            // Kelvin to Celsius
                            Double celcius_temp=main.getDouble("temp")-273.16;
                            // For 295.0 K: 295.0 − 273.16 = 21.84, which rounds to 22 and is shown
                            // as "22 ℃".
                            int tt=(int)Math.round(celcius_temp);

                            String new_temp = String.valueOf(tt);

                            temperatute.setText(new_temp +" ℃");

                            JSONArray wheather = wheather_list.getJSONArray("weather");


                            // Runs once, so only the slot's first weather condition supplies the
                            // icon; its code goes into the image URL, and Glide loads that image
                            // into the cell.
                            for (int k = 0; k < 1; k++) {


                                JSONObject weather_obj = wheather.getJSONObject(k);
                                String main1 = weather_obj.getString("main");
                                String description = weather_obj.getString("description");
                                String iconn = weather_obj.getString("icon");


                                Glide.with(getActivity()).load("http://openweathermap.org/img/w/" + iconn + ".png").into(cloud_img);
                            }

                            myLayout1.addView(hiddenInfo1);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    // Maps the four Volley error classes to their own toast strings. Any other
                    // error class shows nothing, and any exception while showing a toast is
                    // ignored.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_server_timeout),
                                        Toast.LENGTH_LONG).show();

                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_network),
                                        Toast.LENGTH_LONG).show();

                            } else if (error instanceof ServerError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_response),
                                        Toast.LENGTH_LONG).show();

                            } else if (error instanceof ParseError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_parsing),
                                        Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                        }
                    }
                })

        {
        };

    }

    /**
     * Uses the device's default time zone, the same one the forecast formatter uses, so both dates
     * are formed the same way.
     */
    void getTodayDate() {
        SimpleDateFormat CurrentDate = new SimpleDateFormat("MM/dd/yyyy");
        Date todayDate = new Date();
        thisDate = CurrentDate.format(todayDate);
    }


    /**
     * Builds the request for current conditions. The response fills the description, pressure,
     * humidity, the minimum, maximum and current temperatures, wind, cloud cover, and sunrise and
     * sunset times. A JSON error stops at the failing field, leaving later fields as they were.
     */
    void Current_wheather_api(String city) {
        current_wheatherReq = new StringRequest(Request.Method.GET, "http://api.openweathermap.org/data/2.5/weather?q=" + Uri.encode(city) + "&APPID=YOUR_OPENWEATHERMAP_APPID", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject job = new JSONObject(response.toString());
                    JSONArray jarr = job.getJSONArray("weather");
                    // Every element writes the same description view, so the last one in the array
                    // is what stays shown.
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject joo = jarr.getJSONObject(i);
                        String desc = joo.getString("description");
                        current_description.setText(desc);

                        final String icon = joo.getString("icon");
                    }

                    JSONObject jj = job.getJSONObject("main");
                    String str_pressure = jj.getString("pressure");
                    String str_humidity = jj.getString("humidity");
                    pressure.setText(str_pressure + "hpa");
                    humidity.setText(str_humidity + "%");

                    Double temp_minn = jj.getDouble("temp_min");
                    Double temp_maxx = jj.getDouble("temp_max");


                    // Same Kelvin conversion as the forecast slots, with tt reused for the
                    // minimum, maximum and current values in turn; a temp_min of 290.0 gives
                    // 16.84, shown as "17 ℃".
                    Double celcius_temp_min=temp_minn-273.16;
                    int tt=(int)Math.round(celcius_temp_min);

                    String new_temp = String.valueOf(tt);

                    min_temp1.setText(new_temp +" ℃");


                    Double celcius_temp_max=temp_maxx-273.16;
                     tt=(int)Math.round(celcius_temp_max);

                    String new_temp1 = String.valueOf(tt);

                    max_temp1.setText(new_temp1 +" ℃");





                    Double temp = jj.getDouble("temp");


                    Double celcius_temp=temp-273.16;
                      tt=(int)Math.round(celcius_temp);

                     new_temp = String.valueOf(tt);

                    current_temp.setText(new_temp +" ℃");

                    JSONObject wind_obj = job.getJSONObject("wind");
                    String str_wind = wind_obj.getString("speed");

                    wind_speed.setText(str_wind + "m/s");

                    JSONObject cloud_obj = job.getJSONObject("clouds");
                    String str_cloud = cloud_obj.getString("all");

                    cloud.setText(str_cloud + "%");

                    JSONObject sys_obj = job.getJSONObject("sys");
                    // Both times are epoch seconds, converted to milliseconds and formatted in the
                    // device time zone.
                    long str_sunrise = sys_obj.getLong("sunrise");
                    long str_sunset = sys_obj.getLong("sunset");


                    // For example, a sunset at 18:05 is shown as "06:05 PM".
                    SimpleDateFormat dateformat = new SimpleDateFormat("hh:mm a");
                    String sunrisedate = dateformat.format(new Date(str_sunrise * 1000));
                    sunrise.setText(sunrisedate);
                    String sunsetdate = dateformat.format(new Date(str_sunset * 1000));
                    sunset.setText(sunsetdate);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_server_timeout),
                                        Toast.LENGTH_LONG).show();

                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_network),
                                        Toast.LENGTH_LONG).show();

                            } else if (error instanceof ServerError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_response),
                                        Toast.LENGTH_LONG).show();

                            } else if (error instanceof ParseError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_parsing),
                                        Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                        }
                    }
                })

        {
        };


    }

    /**
     * Builds the request for a daily forecast of up to seven days. Because it asks for metric
     * units, the temperatures are already Celsius and are only rounded. Each day after the first
     * gets a cell in linearSecond with its weekday, minimum, maximum and icon.
     */
    void seven_wheather_api(String city) {
        seven_wheatherReq = new StringRequest(Request.Method.GET, "http://api.openweathermap.org/data/2.5/forecast/daily?q=" + Uri.encode(city) + "&units=metric&cnt=7&APPID=YOUR_OPENWEATHERMAP_APPID", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject job = new JSONObject(response.toString());
                    JSONArray jarr = job.getJSONArray("list");


                    // Index 0 is today; the remaining days go into the second row
                    for (int i = 1; i < jarr.length(); i++) {


                        // Each iteration inflates a new cell without a parent and adds it at the
                        // end; the row is emptied by onResume before the request is sent, not
                        // here.
                        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                        LinearLayout container = (LinearLayout) view.findViewById(R.id.linearSecond);
                        View v = layoutInflater.inflate(R.layout.second_linear_inflater, null);


                        date_day = (TextView) v.findViewById(R.id.date_day);
                        min_temp = (TextView) v.findViewById(R.id.min_temp);
                        max_temp = (TextView) v.findViewById(R.id.max_temp);
                        ImageView cloud_image_list = (ImageView) v.findViewById(R.id.cloud_image_list);

                        JSONObject wheather_list = jarr.getJSONObject(i);
                        JSONObject main = wheather_list.getJSONObject("temp");
                        double mini_temp = main.getDouble("min");
                        double maxi_temp = main.getDouble("max");


                        // Rounds to the nearest whole degree: a minimum of 11.6 shows as "12 ℃",
                        // and −0.4 as "0 ℃".
                        int tt=(int)Math.round(mini_temp);
                        String new_temp = String.valueOf(tt);
                        tt=(int)Math.round(maxi_temp);

                        String new_temp1 = String.valueOf(tt);


                        String dt = wheather_list.getString("dt");

                        min_temp.setText(new_temp +" ℃");
                        max_temp.setText(new_temp1 +" ℃" );

                        long epoch_date = wheather_list.getLong("dt");
                        SimpleDateFormat dateformat = new SimpleDateFormat("EEEE MM/dd/yyyy HH:mm a");
                        String date = dateformat.format(new Date(epoch_date * 1000));

                        // Only the weekday token, index 0, is shown; the date and time parts of
                        // this pattern are dropped.
                        String[] splitStr = date.trim().split("\\s+");
                        String time = splitStr[0];
                        date_day.setText(time);


                        JSONArray wheather = wheather_list.getJSONArray("weather");
                        // Every condition loads into the same image, so the last one in the array
                        // is the icon that remains.
                        for (int k = 0; k < wheather.length(); k++) {


                            JSONObject weather_obj = wheather.getJSONObject(k);
                            String main1 = weather_obj.getString("main");
                            String description = weather_obj.getString("description");
                            String iconn = weather_obj.getString("icon");






                            Glide.with(getActivity()).load("http://openweathermap.org/img/w/" + iconn + ".png").into(cloud_image_list);
                        }
                        container.addView(v);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        },
                new Response.ErrorListener() {
                    // Same mapping of error classes to toasts as the other two weather requests.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error instanceof TimeoutError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_server_timeout),
                                        Toast.LENGTH_LONG).show();

                            } else if (error instanceof NetworkError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_network),
                                        Toast.LENGTH_LONG).show();

                            } else if (error instanceof ServerError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_response),
                                        Toast.LENGTH_LONG).show();

                            } else if (error instanceof ParseError) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_parsing),
                                        Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                        }
                    }

                }) {
        };

    }


    /**
     * Fetches the ball-by-ball feed and fills the batting and bowling figures and the four player
     * names. The library's async task runs on AsyncTask's serial executor, so this call and
     * total_runs run one after another in submission order. Polls that take longer than the 3 s
     * interval wait in that queue.
     */
    void getScore() {
        new VUBaseAsyncTask(getActivity(), null, false, "http://cricapi.com/api/ballByBall?unique_id=" + cricket_id + "&apikey=YOUR_CRICAPI_KEY", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {

                try {

                    JSONArray jarr = result.getJSONArray("data");

                    int llen=jarr.length();

                    // An empty feed leaves the lists and views from the previous poll untouched.
                    if(llen!=0) {
                        // Start every poll from a fresh snapshot
                        sixes.clear();
                        fours.clear();
                        runn.clear();
                        balls.clear();
                        over.clear();
                        maiden.clear();
                        bow_run.clear();
                        wickets.clear();
                        striker_pid.clear();
                        all_player_id.clear();

                        // Each element may hold a "batsman" array, a "bowler" array, both or
                        // neither; elements with neither add nothing.
                        for (int k = 0; k < jarr.length(); k++) {


                            JSONObject job = jarr.getJSONObject(k);

                            if (job.has("batsman")) {

                                JSONArray jarr1 = job.getJSONArray("batsman");

                                for (int i = 0; i < jarr1.length(); i++) {

                                    JSONObject jj = jarr1.getJSONObject(i);
                                    String six = jj.getString("sixes");
                                    String four = jj.getString("fours");
                                    String run = jj.getString("runs");
                                    String ball = jj.getString("balls_faced");
                                    String p_name = jj.getString("pid");

                                    sixes.add(six);
                                    fours.add(four);
                                    runn.add(run);
                                    balls.add(ball);
                                    striker_pid.add(p_name);
                                }
                            }

                            if (job.has("bowler")) {
                                JSONArray jarr1 = job.getJSONArray("bowler");
                                for (int i = 0; i < jarr1.length(); i++) {
                                    JSONObject jj = jarr1.getJSONObject(i);
                                    String str_over = jj.getString("overs");
                                    String str_maiden = jj.getString("maidens");
                                    String str_wicket = jj.getString("wickets");
                                    String str_conceded = jj.getString("conceded");
                                    String bow_p_name = jj.getString("pid");


                                    over.add(str_over);
                                    maiden.add(str_maiden);
                                    bow_run.add(str_conceded);
                                    wickets.add(str_wicket);
                                    striker_pid.add(bow_p_name);
                                }
                            }
                        }


                        // Needs at least two batsman entries and two bowler entries across "data";
                        // with fewer, as early in an innings, the previous figures stay. Entry 0
                        // fills the striker and current-bowler fields, and entry 1 fills the
                        // non-striker and previous-bowler fields.
                        String a = runn.get(0).toString();
                        String b = runn.get(1).toString();
                        String four1 = fours.get(0).toString();
                        String four2 = fours.get(1).toString();
                        String six1 = sixes.get(0).toString();
                        String six2 = sixes.get(1).toString();
                        String ball1 = balls.get(0).toString();
                        String ball2 = balls.get(1).toString();

                        String over1 = over.get(0).toString();
                        String over2 = over.get(1).toString();

                        String maid1 = maiden.get(0).toString();
                        String maid2 = maiden.get(1).toString();

                        String run1 = bow_run.get(0).toString();
                        String run2 = bow_run.get(1).toString();

                        String wick1 = wickets.get(0).toString();
                        String wick2 = wickets.get(1).toString();


                        r_stri_txt.setText(a);
                        r_nstr_txt.setText(b);
                        b_str_txt.setText(ball1);
                        b_nstr_txt.setText(ball2);
                        four_str_txt.setText(four1);
                        four_nstr_txt.setText(four2);
                        six_str_txt.setText(six1);
                        six_nstr_txt.setText(six2);
                        c_o_txt.setText(over1);
                        p_o_txt.setText(over2);
                        c_m_txt.setText(maid1);
                        p_m_txt.setText(maid2);
                        c_r_txt.setText(run1);
                        p_r_txt.setText(run2);
                        c_w_txt.setText(wick1);
                        p_w_txt.setText(wick2);

                        // Resolves names by scanning every player of every team. Each object_id is
                        // compared with the first four entries of striker_pid. A match writes that
                        // player's "known_as" name into the striker, non-striker, current bowler
                        // or previous bowler view. If striker_pid holds fewer than four ids, the
                        // lookup throws and is caught below, and no names change.
                        JSONArray player_arr = result.getJSONArray("team");
                        for (int l = 0; l < player_arr.length(); l++) {

                            JSONObject play_obj = player_arr.getJSONObject(l);
                            JSONArray p_arr = play_obj.getJSONArray("player");
                            for (int m = 0; m < p_arr.length(); m++) {
                                JSONObject jj = p_arr.getJSONObject(m);
                                String player_id = jj.getString("object_id");
                                all_player_id.add(player_id);


                                // striker_pid holds the two batsmen first, then the two bowlers
                                String str = striker_pid.get(0).toString();
                                String non_str = striker_pid.get(1).toString();
                                String boww1 = striker_pid.get(2).toString();
                                String boww2 = striker_pid.get(3).toString();

                                if (str.equals(player_id)) {
                                    String p_name = jj.getString("known_as");
                                    striker.setText(p_name);
                                }


                                if (non_str.equals(player_id)) {
                                    String p_name = jj.getString("known_as");
                                    non_striker.setText(p_name);
                                }

                                if (boww1.equals(player_id)) {
                                    String p_name = jj.getString("known_as");
                                    curr_bowl_name.setText(p_name);
                                }

                                if (boww2.equals(player_id)) {
                                    String p_name = jj.getString("known_as");
                                    previous_bowl_name.setText(p_name);
                                }
                            }
                        }
                    }

                } catch (JSONException | IndexOutOfBoundsException e) {
                    // Either failure ends this update where it happened; views already set keep
                    // their new values, and the rest keep the old ones.
                    e.printStackTrace();
                }

            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Fetches the match summary: the score string, the innings requirement line and both team
     * names, which also form the title. It runs on the same serial executor as getScore.
     */
    void total_runs() {

        new VUBaseAsyncTask(getActivity(), null, false, "http://cricapi.com/api/cricketScore?unique_id=" + cricket_id + "&apikey=YOUR_CRICAPI_KEY", "GET", new VUIBaseAsyncTask() {
            @Override
            public void onTaskCompleted(int success, JSONObject result) {

                try {

                    String score = result.getString("score");
                    String inning = result.getString("innings-requirement");
                    String start = result.getString("matchStarted");

                    String team1 = result.getString("team-1");
                    String team2 = result.getString("team-2");

                    // matchStarted is compared as text. The batting label takes the score up to
                    // its first comma and closes the bracket, so a score of "X (Y, Z)" gives "X
                    // (Y)". A score with no comma is used whole, with ")" appended.
                    if (start.equals("true")) {
                        String[] score_parts = score.split(",");
                        String s = score_parts[0];
                        bat_team_name.setText(s + ")");
                    }
                    String conc = team1 + " v " + team2;
                    total_run.setText(score);
                    results.setText(inning);
                    tvTitle.setText(conc);
                    // Dismissed on every poll; after the first, the dialog is already hidden and
                    // the call has no visible effect.
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Only the Refresh button registers this listener, so any click reaching here is a manual
     * refresh.
     */
    @Override
    public void onClick(View view) {
        getScore();
        total_runs();
    }


    /**
     * Takes the current runner map and market title from MainActivity, shows them at once through
     * a new adapter, and then starts the price poll. Keys are copied from a HashMap, so row order
     * follows its iteration order rather than insertion order.
     */
    public void refreshMarketPrice() {

        setVisible(true);
        runnerAndPrices = ((MainActivity) getActivity()).runnerAndPrices_main;
        rates_title.setText(((MainActivity) getActivity()).ratesTitle);
        String[] values2 = (String[]) runnerAndPrices.keySet().toArray(new String[runnerAndPrices.size()]);
        adapter = new RunnerAdapter(getActivity(), values2, runnerAndPrices);
        list_runner.setAdapter(adapter);


        // Each resume starts the price poll afresh, beside the score poll.
        handler.removeCallbacks(priceRunnable);
        priceRunnable = new Runnable() {
            public void run() {
                refresh();
                iscallback=true;
                handler.postDelayed(this, 3000);
            }
        };
        // The first price request goes out 3000 ms after the adapter is set, then every 3000 ms
        // while the runnable stays posted.
        handler.postDelayed(priceRunnable, 3000);

    }

    /**
     * Each tick creates a new HTTPPostHandler with this fragment, a request name and the ids from
     * Constant, and executes it against urlString. Nothing is sent while the gate is false.
     */
    protected void refresh() {

        if (getVisible()) {

            httpHandler = new HTTPPostHandler(this, "getMarketPriceRefreshCricket", Constant.sportsParentid1, Constant.selected_market);
            httpHandler.execute(urlString);
        }
    }

    /**
     * Only stores the flag that refresh checks; it changes no view.
     */
    public void setVisible(boolean visiblility) {
        isVisible = visiblility;
    }

    public boolean getVisible() {
        return isVisible;
    }


    /**
     * Parses a price response whose "result" array holds markets, each with "runners". For each
     * runner found in RatesFragment.runnerAndSelectionId, it formats up to three back and three
     * lay levels into one '&'-joined string under the runner's name and rebuilds the adapter.
     * Runners with unknown ids are skipped. When updateScreen is true, the adapter's text colour
     * is toggled and the list redrawn.
     */
    public void refreshMarketPricCricket(String jsonString, boolean updateScreen) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray runnerArray = jsonArray.getJSONObject(i).getJSONArray("runners");

                adapter.runnerAndPrices.clear();

                for (int j = 0; j < runnerArray.length(); j++) {

                    JSONArray backArray = runnerArray.getJSONObject(j).getJSONObject("ex")
                            .getJSONArray("availableToBack");
                    JSONArray layArray = runnerArray.getJSONObject(j).getJSONObject("ex")
                            .getJSONArray("availableToLay");

                    String runner = RatesFragment.runnerAndSelectionId.get(runnerArray.getJSONObject(j)
                            .getString("selectionId"));

                    // A level the response lacks keeps the "-\n-" placeholder, so short books
                    // still give six fields.
                    if (runner != null) {
                        String b1 = "-\n-";
                        String b2 = "-\n-";
                        String b3 = "-\n-";
                        String l1 = "-\n-";
                        String l2 = "-\n-";
                        String l3 = "-\n-";
                        // Back prices fill right to left, sizes shown without decimals
                        for (int p = 0; p < backArray.length(); p++) {
                            String sizeString = backArray.getJSONObject(p).getString("size");
                            String priceString = backArray.getJSONObject(p).getString("price");
                            // Only the first three levels are used, and back level 0 goes to b3,
                            // the rightmost back cell. Sizes are cut at the decimal point, not
                            // rounded, so 125.9 shows as 125; the price string is kept as sent.
                            if (p == 0) {
                                if (sizeString.indexOf('.') == -1)
                                    b3 = priceString + "\n" + sizeString;
                                else
                                    b3 = priceString + "\n" + sizeString.substring(0, sizeString.indexOf('.'));
                            }
                            if (p == 1) {
                                if (sizeString.indexOf('.') == -1)
                                    b2 = priceString + "\n" + sizeString;
                                else
                                    b2 = priceString + "\n" + sizeString.substring(0, sizeString.indexOf('.'));

                            }
                            if (p == 2) {
                                if (sizeString.indexOf('.') == -1)
                                    b1 = priceString + "\n" + sizeString;
                                else
                                    b1 = priceString + "\n" + sizeString.substring(0, sizeString.indexOf('.'));

                            }
                        }

                        // Lay levels keep their order: level 0 fills l1, level 1 fills l2 and
                        // level 2 fills l3.
                        for (int p = 0; p < layArray.length(); p++) {

                            String sizeString = layArray.getJSONObject(p).getString("size");
                            String priceString = layArray.getJSONObject(p).getString("price");
                            if (p == 0) {
                                if (sizeString.indexOf('.') == -1)
                                    l1 = priceString + "\n" + sizeString;
                                else
                                    l1 = priceString + "\n" + sizeString.substring(0, sizeString.indexOf('.'));

                            }
                            if (p == 1) {
                                if (sizeString.indexOf('.') == -1)
                                    l2 = priceString + "\n" + sizeString;
                                else
                                    l2 = priceString + "\n" + sizeString.substring(0, sizeString.indexOf('.'));

                            }
                            if (p == 2) {
                                if (sizeString.indexOf('.') == -1)
                                    l3 = priceString + "\n" + sizeString;
                                else
                                    l3 = priceString + "\n" + sizeString.substring(0, sizeString.indexOf('.'));
                            }
                        }
                        // Worked example: back levels (2.5, 100.7) and (2.48, 50), with no third
                        // level and no lays, give b3 "2.5\n100", b2 "2.48\n50" and b1 "-\n-". The
                        // value therefore starts "-\n-&2.48\n50 &2.5\n100", followed by three lay
                        // placeholders, each after "&".
                        runnerAndPrices.put(runner, b1 + "&" + b2 + " &" + b3 + "&" + l1 + "&" + l2 + "&" + l3);

                        String[] values2 = (String[]) runnerAndPrices.keySet().toArray(new String[runnerAndPrices.size()]);
                        try {
                            // The adapter is rebuilt after each matched runner from all keys
                            // currently in the map; exceptions from building or setting it are
                            // ignored.
                            adapter = new RunnerAdapter(getActivity(), values2, runnerAndPrices);

                            list_runner.setAdapter(adapter);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // The toggle applies the stored colour and stores the other, so consecutive updating
            // responses alternate BLACK, RED, BLACK and so on, starting with BLACK.
            if (updateScreen) {
                if (this.textColor.equals("RED")) {
                    adapter.setTextColor("RED");
                    this.textColor = "BLACK";
                } else if (this.textColor.equals("BLACK")) {
                    adapter.setTextColor("BLACK");
                    this.textColor = "RED";
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {

            // A malformed response stops here; runners already written keep their new strings.
            e.printStackTrace();
        }
    }


}
