/*
 * Tests the Score screen of MainActivity for one cricket match, which each test opens beforehand
 * through RatesTest.openScore and a click on the first listed match. Score, batting and bowling
 * figures come from Cricket.data, weather from a picked or stored city, and market prices from
 * Exchange.data through RatesTest's helpers. Each test that edits the shared static data puts the
 * old values back in finally blocks. The tests cover a manual and a timed score refresh, the
 * weather panel including an unknown city, a chosen market listed and refreshed on the Score and
 * weather screens, and polls stopping once the screen is left.
 */
package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtania.Fragment.OneFragment;
import com.evtania.Fragment.Score_Screen;
import com.evtania.Util.Constant;
import com.evtania.stubs.Cricket;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScoreTest extends AppTest {

    /**
     * Set anew by openMatch before each test.
     */
    MainActivity activity;
    View screen;

    /** Drawer Score, Cricket, then the match India v Australia. */
    @Before
    public void openMatch() throws Exception {
        activity = RatesTest.openScore("Cricket");
        screen = activity.getWindow().getDecorView();
        ListView matches = (ListView) activity.findViewById(R.id.criclist);
        // Waits until both matches have loaded before reading the first one.
        waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getCount() == 2);
        assertEquals("India v Australia", ((JSONObject) matches.getAdapter().getItem(0)).getString("title"));
        // A null view at position 0 opens the first match, whose title was just checked.
        matches.performItemClick(null, 0, 0);
        waitForText(screen, R.id.fragment_score_tv_title, "India v Australia");
    }

    Fragment shown() {
        // The fragment in the main container shows which screen is open.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment_container);
    }

    @Test
    public void liveScoreShowsBattingAndBowlingAndRefreshes() throws Exception {
        waitForText(screen, R.id.previous_bowl_name, "Pat Cummins");
        assertEquals("India 245/4 (45.2 ov, Kohli 88*, Rahul 41*)", text(activity, R.id.total_run));
        assertEquals("India lead by 12 runs with 6 wickets remaining", text(activity, R.id.results));
        assertEquals("India 245/4 (45.2 ov)", text(activity, R.id.bat_team_name));
        assertEquals(Arrays.asList("Virat Kohli", "88", "97", "9", "2"), texts(R.id.striker, R.id.r_stri_txt, R.id.b_str_txt, R.id.four_str_txt, R.id.six_str_txt));
        assertEquals(Arrays.asList("KL Rahul", "41", "52", "3", "1"), texts(R.id.non_striker, R.id.r_nstr_txt, R.id.b_nstr_txt, R.id.four_nstr_txt, R.id.six_nstr_txt));
        assertEquals(Arrays.asList("Mitchell Starc", "9.2", "1", "48", "2"), texts(R.id.curr_bowl_name, R.id.c_o_txt, R.id.c_m_txt, R.id.c_r_txt, R.id.c_w_txt));
        assertEquals(Arrays.asList("Pat Cummins", "9", "0", "51", "1"), texts(R.id.previous_bowl_name, R.id.p_o_txt, R.id.p_m_txt, R.id.p_r_txt, R.id.p_w_txt));

        // The first match's score string is saved so that finally can restore it for the other
        // tests.
        JSONObject match = Cricket.data.getJSONArray("matches").getJSONObject(0);
        String score = match.getString("score");
        try {
            match.put("score", "India 251/4 (46 ov, Kohli 92*, Rahul 43*)");
            // The Refreshgg button reloads the score at once.
            activity.findViewById(R.id.Refreshgg).performClick();
            waitForText(screen, R.id.total_run, "India 251/4");
            match.put("score", "India 260/5 (47 ov, Rahul 50*, Jadeja 2*)");
            // With no click this time, pass(30) lets the timed refresh pick up the second score.
            pass(30);
            waitForText(screen, R.id.total_run, "India 260/5");

            // Early in an innings only one bowler has figures: those shown stay.
            JSONArray bowlers = match.getJSONObject("ballByBall").getJSONArray("data").getJSONObject(0).getJSONArray("bowler");
            // Removes the second bowler of the first ball-by-ball entry, leaving one bowler with
            // figures.
            Object second = bowlers.remove(1);
            try {
                match.put("score", "India 0/0 (0.1 ov)");
                activity.findViewById(R.id.Refreshgg).performClick();
                waitForText(screen, R.id.total_run, "India 0/0");
                // The previous-bowler slot keeps the name it showed before instead of clearing.
                assertEquals("Pat Cummins", text(activity, R.id.previous_bowl_name));
            } finally {
                // Put back in finally so that later tests see both bowlers again.
                bowlers.put(second);
            }
        } finally {
            match.put("score", score);
        }
    }

    List<String> texts(int... ids) {
        List<String> texts = new ArrayList<>();
        // Texts are read in argument order, so the list lines up with the expected values.
        for (int id : ids) {
            texts.add(text(activity, id));
        }
        return texts;
    }

    void pickCity(String city) {
        // Opens the weather screen, which holds the city spinner.
        shadowOf(activity).clickMenuItem(R.id.menu_weather);
        pass(0);
        Spinner spinner = (Spinner) activity.findViewById(R.id.city_spinner);
        // Every matching position is selected in turn, so if a city appears twice the last match
        // stays selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            // Spinner items are CustomSpinnerModel objects, compared by their text.
            if (city.equals(((com.evtania.Model.CustomSpinnerModel) spinner.getItemAtPosition(i)).getText())) {
                spinner.setSelection(i);
            }
        }
        // ok_city confirms the choice.
        activity.findViewById(R.id.ok_city).performClick();
    }

    @Test
    public void weatherOfThePickedCityShows() throws Exception {
        // The weather item is visible in the toolbar while the Score screen is shown.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_weather).isVisible());
        pickCity("Mumbai");
        waitForText(screen, R.id.country_name, "Mumbai,IN");
        waitForText(screen, R.id.current_description, "haze");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_weather).getVisibility());
        waitForText(screen, R.id.pressure, "1010hpa");
        assertEquals("29 ℃", text(activity, R.id.current_temp));
        assertEquals(Arrays.asList("62%", "3.1m/s", "20%", "26 ℃", "32 ℃"),
                texts(R.id.humidity, R.id.wind_speed, R.id.cloud, R.id.min_temp, R.id.max_temp));
        // Only the shape is checked: two digits, a colon, two digits, a space and AM or PM.
        assertTrue(text(activity, R.id.sunrise).matches("\\d\\d:\\d\\d [AP]M"));
        final LinearLayout days = (LinearLayout) activity.findViewById(R.id.linearSecond);
        // The day forecasts fill linearSecond with six children.
        waitFor(() -> days.getChildCount() == 6);
        assertTrue(((LinearLayout) activity.findViewById(R.id.linearFirst)).getChildCount() > 0);

        // A stored city of two words.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(Constant.selected_city, "New Delhi").commit();
        // The city is written to preferences directly. Opening and then leaving the weather screen
        // makes the Score screen load it.
        shadowOf(activity).clickMenuItem(R.id.menu_weather);
        pass(0);
        activity.onBackPressed();
        // A city of two words must come back whole in the country name.
        waitForText(screen, R.id.country_name, "New Delhi,IN");

        // A stored city the weather service does not know: the panel stays empty, the app runs on.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(Constant.selected_city, "Atlantis").commit();
        shadowOf(activity).clickMenuItem(R.id.menu_weather);
        pass(0);
        activity.onBackPressed();
        // The failure is reported by the error_response toast.
        waitFor(() -> activity.getString(R.string.error_response).equals(ShadowToast.getTextOfLatestToast()));
        // Both forecast rows are left empty.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.linearFirst)).getChildCount());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.linearSecond)).getChildCount());
        assertTrue(shown() instanceof Score_Screen);
    }

    @Test
    public void chosenMarketIsListedAndRefreshedOnTheScoreAndWeatherScreens() throws Exception {
        RatesTest.chooseMatchOdds(activity, "Arsenal v Chelsea");
        // Choosing the market returns to the Score screen, not a separate market screen.
        assertTrue(shown() instanceof Score_Screen);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.crick_rates_lay).getVisibility());
        assertEquals("2.1\n120", RatesTest.cells(screen, "Arsenal").get(2));
        // Each update swaps the price colour; the first applies the colour already shown.
        int shown = priceColour();
        // With 3 s polls, 6 s covers two updates: the first keeps the colour already shown and the
        // second changes it.
        pass(6);
        waitFor(() -> priceColour() != shown);

        // The old price is kept for the finally block.
        double price = RatesTest.setBestBack(1, 2.3);
        try {
            RatesTest.waitForBestBack(screen, "Arsenal", "2.3\n120");
            // The weather screen lists and refreshes the market too while it is open.
            shadowOf(activity).clickMenuItem(R.id.menu_weather);
            pass(0);
            // The weather screen is OneFragment.
            assertTrue(shown() instanceof OneFragment);
            assertEquals("2.3\n120", RatesTest.cells(screen, "Arsenal").get(2));
            // Changing the price again while the weather screen is open checks that its own
            // polling runs too.
            RatesTest.setBestBack(1, 2.32);
            RatesTest.waitForBestBack(screen, "Arsenal", "2.32\n120");
        } finally {
            RatesTest.setBestBack(1, price);
        }
    }

    @Test
    public void leavingTheScreenStopsItsPolls() throws Exception {
        RatesTest.chooseMatchOdds(activity, "Arsenal v Chelsea");
        // Weather and back: the view is made anew, and its polls start again.
        shadowOf(activity).clickMenuItem(R.id.menu_weather);
        pass(0);
        // onBackPressed returns to the Score screen, whose view is rebuilt.
        activity.onBackPressed();
        pass(0);
        assertTrue(shown() instanceof Score_Screen);
        // Leaving for Rates through the drawer should stop every poll the Score screen started.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_rates, 0);
        // 60 s covers many poll intervals, so any poll still scheduled would show up.
        pass(60);
        // A zero next task time is read as an empty main looper queue.
        assertEquals("a poll runs on", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    int priceColour() {
        ListView list = (ListView) activity.findViewById(R.id.list_runner);
        // Row 0's first price cell. getView builds the row anew, so the colour is the adapter's
        // current one.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewPrice1)).getCurrentTextColor();
    }
}
