/*
 * City picker fragment. It fills a spinner from the cities string array, and OK stores the chosen
 * city in default shared preferences under Constant.selected_city, then pops the back stack. If
 * MainActivity already holds a market's runner prices, it shows them below and starts
 * RunnerActivity's 3-second price poll. refreshMarketPriceweather applies replies through
 * RunnerActivity.refresh and keeps the colour that refresh returns. The poll's callbacks are
 * removed when the view is destroyed.
 */
package com.evtania.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtania.Adapter.CustomSpinnerAdapter;
import com.evtania.MainActivity;
import com.evtania.Model.CustomSpinnerModel;
import com.evtania.R;
import com.evtania.RunnerActivity;
import com.evtania.Util.Constant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks the city whose weather Score_Screen shows. While open it also shows the market held in
 * MainActivity, refreshed every 3 s.
 */
public class OneFragment extends Fragment {

    Spinner spinner;
    ListView list_runner;
    HashMap<String, String> runnerAndPrices;
    /**
     * Switches between "BLACK" and "RED" on each update that is shown, so a change of prices is
     * visible.
     */
    String textColor = "BLACK";
    /**
     * Bound to the looper of the thread that constructs the fragment, so that thread runs the
     * poll.
     */
    Handler handler = new Handler();
    Runnable poll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        ArrayList<CustomSpinnerModel> cities = new ArrayList<>();
        for (String city : getResources().getStringArray(R.array.cities)) {
            cities.add(new CustomSpinnerModel(city));
        }
        spinner = (Spinner) view.findViewById(R.id.city_spinner);
        spinner.setAdapter(new CustomSpinnerAdapter(getActivity(), R.layout.custom_spinner_row, cities));
        view.findViewById(R.id.ok_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so code that reads the value after the pop already sees the new
                // city.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString(Constant.selected_city, ((CustomSpinnerModel) spinner.getSelectedItem()).getText())
                        .apply();
                getFragmentManager().popBackStack();
            }
        });

        MainActivity main = (MainActivity) getActivity();
        list_runner = (ListView) view.findViewById(R.id.list_runner);
        // Null until MainActivity holds a market's prices. In that case no prices are shown and no
        // poll is started.
        if (main.runnerAndPrices_main != null) {
            // Shares the activity's map rather than a copy, so refresh clears and refills the same
            // map MainActivity holds.
            runnerAndPrices = main.runnerAndPrices_main;
            ((TextView) view.findViewById(R.id.rates_title)).setText(main.ratesTitle);
            RunnerActivity.showRunners(list_runner, runnerAndPrices, textColor);
            poll = RunnerActivity.pricePoll(this, "getMarketPriceRefreshWeather", handler);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the repeating poll so it does not keep posting after the view is gone.
        handler.removeCallbacks(poll);
        super.onDestroyView();
    }

    public void refreshMarketPriceweather(String jsonString, boolean updateScreen) {
        textColor = RunnerActivity.refresh(jsonString, updateScreen, runnerAndPrices, list_runner, textColor);
    }
}
