/*
 * Fragment that shows one football match, read from its arguments, as five lines of text, and
 * reveals the Rates item in the options menu. "Other match" reopens CricketScore in football mode
 * with menutext "yes". When a fixture is picked there, onResume finds a flag in shared preferences
 * and reloads the match from MainActivity's public fields. Choosing Rates sets
 * onCreatemenuforrates and opens RatesFragment. When the view is rebuilt after Back and
 * MainActivity holds runner prices, those prices are shown and polled every 3 s until the view is
 * destroyed.
 */
package com.evtania.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtania.MainActivity;
import com.evtania.R;
import com.evtania.RunnerActivity;
import com.evtania.Util.Constant;

import java.util.HashMap;

/**
 * One football match: date, teams, goals, status and odds. Another match can be picked from the
 * fixtures, and the Rates menu item adds a market's prices below, refreshed every 3 s.
 */
public class Single_Football_Score extends Fragment {

    String date, hometeam, awayteam, homegoal, awaygoal, status, homewin, draw, awaywin;
    TextView tvDate, tvTeams, tvGoals, tvStatus, tvOdds, rates_title;
    ListView list_runner;
    HashMap<String, String> runnerAndPrices;
    String textColor = "BLACK";
    /**
     * A fragment kept on the back stack loses its view but keeps its fields. This flag is
     * therefore still true when onCreateView runs again on the return from RatesFragment.
     */
    boolean onCreatemenuforrates;
    Handler handler = new Handler();
    Runnable poll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Read once in onCreate, not in onCreateView, so a match loaded in onResume is not
        // overwritten when the view is rebuilt.
        date = args.getString("date");
        hometeam = args.getString("hometeam");
        awayteam = args.getString("awayteam");
        homegoal = args.getString("homegoal");
        awaygoal = args.getString("awaygoal");
        status = args.getString("status");
        homewin = args.getString("homewin");
        draw = args.getString("draw");
        awaywin = args.getString("awaywin");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_football, container, false);
        tvDate = (TextView) view.findViewById(R.id.football_date);
        tvTeams = (TextView) view.findViewById(R.id.football_teams);
        tvGoals = (TextView) view.findViewById(R.id.football_goals);
        tvStatus = (TextView) view.findViewById(R.id.football_status);
        tvOdds = (TextView) view.findViewById(R.id.football_odds);
        rates_title = (TextView) view.findViewById(R.id.rates_title);
        list_runner = (ListView) view.findViewById(R.id.list_runner);
        view.findViewById(R.id.football_other_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "yes" tells the football list that it was opened from a match screen.
                CricketScore.show(Single_Football_Score.this, "football", "yes");
            }
        });
        // Uses the current fields, which may already hold a match picked earlier rather than the
        // original arguments.
        showMatch();
        MainActivity main = (MainActivity) getActivity();
        // Prices are shown only if Rates was opened from here and MainActivity now holds runner
        // prices.
        if (onCreatemenuforrates && main.runnerAndPrices_main != null) {
            runnerAndPrices = main.runnerAndPrices_main;
            rates_title.setText(main.ratesTitle);
            RunnerActivity.showRunners(list_runner, runnerAndPrices, textColor);
            poll = RunnerActivity.pricePoll(this, "getMarketPriceRefreshinmenu", handler);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity main = (MainActivity) getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(main);
        // FootballAdapter leaves the match picked in the fixtures in MainActivity's fields.
        if ("onCreatemenuforfootball".equals(sharedPreferences.getString(Constant.selected_football_score, ""))) {
            // The flag is removed at once so the same match is not reloaded on every later resume.
            sharedPreferences.edit().remove(Constant.selected_football_score).apply();
            date = main.date;
            hometeam = main.hometeam;
            awayteam = main.awayteam;
            homegoal = main.homegoal;
            awaygoal = main.awaygoal;
            status = main.status;
            homewin = main.homewin;
            draw = main.draw;
            awaywin = main.awaywin;
            // onResume runs after onCreateView, so the text views exist by this point.
            showMatch();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the repeating price poll along with the view.
        handler.removeCallbacks(poll);
        super.onDestroyView();
    }

    void showMatch() {
        tvDate.setText(date);
        tvTeams.setText(hometeam + " v " + awayteam);
        // Unplayed matches have empty goals, so this line shows " - ".
        tvGoals.setText(homegoal + " - " + awaygoal);
        tvStatus.setText(status);
        tvOdds.setText(homewin + " / " + draw + " / " + awaywin);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // findItem would return null if menu_rates were missing, so this depends on MainActivity
        // having inflated menu_main first.
        menu.findItem(R.id.menu_rates).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_rates) {
            return super.onOptionsItemSelected(item);
        }
        RatesFragment rates = new RatesFragment();
        Bundle args = new Bundle();
        // "yes" tells RatesFragment it was opened from a match screen, while the drawer passes
        // "no".
        args.putString("menuItemsrates", "yes");
        rates.setArguments(args);
        // Set before the transaction, so the flag is already in place when this fragment's view is
        // recreated on Back.
        onCreatemenuforrates = true;
        getFragmentManager().beginTransaction().replace(R.id.activity_main_fragment_container, rates)
                .addToBackStack(null).commit();
        return true;
    }

    public void refreshMarketPriceagain(String jsonString, boolean updateScreen) {
        // Keeps the returned colour, so the next update that is shown uses the other colour.
        textColor = RunnerActivity.refresh(jsonString, updateScreen, runnerAndPrices, list_runner, textColor);
    }
}
