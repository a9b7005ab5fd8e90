/*
 * Drives the app's Rates browser through Robolectric. Static helpers bind the sports
 * RecyclerView's rows by hand to read names and click them, walk the menu levels down to a market,
 * and read the six price cells of a runner in the market's ListView. ScoreTest reuses openScore,
 * chooseMatchOdds, cells, setBestBack and waitForBestBack. Prices come from Exchange.data, a
 * static JSON tree that all tests share, so setBestBack returns the old value and each caller puts
 * it back in a finally block. The tests cover browsing down and back up, a live price change, a
 * refused login and a starred sport kept across a restart.
 */
package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtania.helper.SportsDatabaseHelper;
import com.evtania.stubs.Exchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RatesTest extends AppTest {

    /** The names the Rates list shows, once its title reads title. */
    static List<String> rows(final MainActivity activity, String title) throws Exception {
        // Waiting for the title first means the names read below belong to the level just opened,
        // not the one before it.
        waitForText(activity.getWindow().getDecorView(), R.id.title_text, title);
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            // Each name is read from the sport-name TextView, so header rows such as match dates
            // come back as names too, in adapter order.
            names.add(((TextView) row.findViewById(R.id.recyclerview_tv_sport_name)).getText().toString());
        }
        return names;
    }

    /** Every row of the Rates list, bound as the list binds it. */
    static List<View> rows(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_rates_recyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A null adapter gives an empty list instead of an exception, so a waiting caller can try
        // again while the list is still being set up.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Every position is bound into a new holder of view type 0. The rows are off-screen
            // copies, and a click on one reaches whatever listener the binding attached.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static void waitForRows(final MainActivity activity, String... names) throws Exception {
        final List<String> expected = Arrays.asList(names);
        // The whole list is compared in order, so a missing, extra or reordered row keeps the wait
        // going.
        waitFor(() -> rows(activity, "").equals(expected));
    }

    static View row(MainActivity activity, String name) {
        // Returns the first row whose name matches. Rows are rebuilt on each call, so a view from
        // an earlier call may hold stale data.
        for (View row : rows(activity)) {
            if (((TextView) row.findViewById(R.id.recyclerview_tv_sport_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Failing with the name makes an absent or mistyped row plain in the test report.
        throw new AssertionError("no row " + name);
    }

    static void tap(MainActivity activity, String name) {
        // The click goes to sports_lay inside the bound row, and the tests rely on the listener
        // bound there to open the next level.
        row(activity, name).findViewById(R.id.sports_lay).performClick();
    }

    /** MainActivity showing the drawer's Score, then the game tapped there. */
    static MainActivity openScore(String game) throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Opens Score through the navigation drawer's menu, not the toolbar.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_score, 0);
        // Only the wait for the Score title matters here; the names returned are dropped.
        rows(activity, "Score");
        tap(activity, game);
        pass(0);
        return activity;
    }

    /**
     * The screen's Rates menu item, then Soccer, the Premier League, the match and its Match Odds;
     * returns once the screen shows that market.
     */
    static void chooseMatchOdds(MainActivity activity, String match) throws Exception {
        // Starts from the Rates menu item of whatever screen is open, so it also works from the
        // Score screen.
        shadowOf(activity).clickMenuItem(R.id.menu_rates);
        String[][] steps = {{"All Sports", "Soccer"}, {"Soccer", "English Premier League"},
                {"English Premier League", match}, {match, "Match Odds"}};
        // Each step waits for the level titled step[0] before tapping step[1]. The third step
        // waits for the league title and taps the match; the fourth waits for the match title and
        // taps Match Odds.
        for (String[] step : steps) {
            rows(activity, step[0]);
            tap(activity, step[1]);
        }
        // The market screen shows its name in rates_title, not title_text, so the last wait checks
        // that view.
        waitForText(activity.getWindow().getDecorView(), R.id.rates_title, "Match Odds");
    }

    /** Sets the best back price of a market's first runner in the stand-in exchange; returns the old one. */
    static double setBestBack(int market, double price) throws Exception {
        // The path is markets[market].runners[0].back[0], the first pair of the first runner's
        // back ladder, read as its best back. The pair holds the price at index 0 and the size at
        // index 1.
        JSONArray best = Exchange.data.getJSONArray("markets").getJSONObject(market).getJSONArray("runners")
                .getJSONObject(0).getJSONArray("back").getJSONArray(0);
        double old = best.getDouble(0);
        // Only the price is replaced and the size stays. Setting 2.24 where the pair was 2.1 and
        // 120 makes the best back cell read "2.24\n120".
        best.put(0, price);
        return old;
    }

    /** Waits for the next 3 s poll to show the runner's best back cell. */
    static void waitForBestBack(View screen, String runner, String cell) throws Exception {
        // pass(3) lets one 3 s poll interval go by before the cell is checked.
        pass(3);
        // Index 2 is the third cell, the best back, since back cells run worst to best.
        waitFor(() -> cells(screen, runner).get(2).equals(cell));
    }

    static void back(MainActivity activity) {
        // The down and up events are both sent, as a real key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The six price cells of a runner's row, once the list shows that runner. */
    static List<String> cells(final View screen, final String runner) throws Exception {
        // The list sits outside the callable, so the cells from the last successful attempt are
        // the ones returned.
        final List<String> cells = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.list_runner);
                // Cleared on each attempt so that cells from an earlier, failed pass do not pile
                // up.
                cells.clear();
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    // A null convertView makes the adapter build a new row, so it reflects the
                    // adapter's current data.
                    View row = list.getAdapter().getView(i, null, list);
                    if (((TextView) row.findViewById(R.id.runnerName)).getText().toString().equals(runner)) {
                        for (int id : new int[]{R.id.textViewPrice1, R.id.textViewPrice2, R.id.textViewPrice3,
                                R.id.textViewPrice4, R.id.textViewPrice5, R.id.textViewPrice6}) {
                            // Each cell holds a price and a size joined by a newline; trimming
                            // keeps stray whitespace from breaking the exact comparisons.
                            cells.add(((TextView) row.findViewById(id)).getText().toString().trim());
                        }
                    }
                }
                // Stays false until a row with the runner's name has been found.
                return !cells.isEmpty();
            }
        });
        return cells;
    }

    @Test
    public void browsingReachesLivePricesAndBackStepsUp() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // containsAll, not equals, so other sports at the top level do not break this check.
        assertTrue(rows(activity, "All Sports").containsAll(Arrays.asList("Soccer", "Tennis", "Cricket")));
        tap(activity, "Soccer");
        assertEquals(Arrays.asList("English Premier League", "Spanish La Liga"), rows(activity, "Soccer"));
        tap(activity, "English Premier League");
        // Matches grouped under their dates, oldest first; names without " v " last.
        assertEquals(Arrays.asList("19-12-2026", "Liverpool v Everton", "20-12-2026", "Arsenal v Chelsea", "Spurs v Leeds",
                "Miscellaneous", "Premier League 2026/27 Winner"), rows(activity, "English Premier League"));
        tap(activity, "Arsenal v Chelsea");
        assertEquals(Arrays.asList("Match Odds", "Over/Under 2.5 Goals"), rows(activity, "Arsenal v Chelsea"));
        tap(activity, "Match Odds");

        View screen = activity.getWindow().getDecorView();
        waitForText(screen, R.id.rates_title, "Match Odds");
        // Back cells run worst to best, lay cells best to worst; "-" where the ladder is short.
        assertEquals(Arrays.asList("2.06\n55", "2.08\n300", "2.1\n120", "2.12\n80", "2.14\n150", "2.16\n40"), cells(screen, "Arsenal"));
        // The second runner's back ladder is one level short, so its worst back cell shows "-\n-".
        // The third runner's lay ladder has only two levels, which leaves its last two cells
        // empty.
        assertEquals(Arrays.asList("-\n-", "3.55\n20", "3.6\n75", "3.7\n64", "3.75\n180", "3.8\n12"), cells(screen, "Chelsea"));
        assertEquals(Arrays.asList("3.3\n10", "3.35\n44", "3.4\n210", "3.5\n95", "-\n-", "-\n-"), cells(screen, "The Draw"));

        // The test relies on market index 1 being the market this screen shows. The old price is
        // kept so it can be put back.
        double price = setBestBack(1, 2.24);
        try {
            waitForBestBack(screen, "Arsenal", "2.24\n120");
        } finally {
            setBestBack(1, price);
        }

        // Each back shows the level above; the title keeps the name tapped last.
        back(activity);
        waitForRows(activity, "Match Odds", "Over/Under 2.5 Goals");
        back(activity);
        waitForRows(activity, "19-12-2026", "Liverpool v Everton", "20-12-2026", "Arsenal v Chelsea", "Spurs v Leeds",
                "Miscellaneous", "Premier League 2026/27 Winner");
        back(activity);
        waitForRows(activity, "English Premier League", "Spanish La Liga");
        back(activity);
        waitForRows(activity, "Soccer", "Tennis", "Cricket");
        // At the top level the activity is not finishing yet; only the next back press leaves it.
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesWhenTheExchangeRefusesTheLogin() throws Exception {
        // Exchange.account is static and shared, so the password is saved here and restored in
        // finally.
        String password = Exchange.account.getString("password");
        try {
            // With the changed password, the exchange refuses the login that starting MainActivity
            // makes.
            Exchange.account.put("password", "changed");
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            // The latest dialog after setup is the loading dialog. Once it closes, the refused
            // login has been handled.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
            back(activity);
            // A single back press finishes the activity, because there is no browsing level to
            // step up from.
            assertTrue(activity.isFinishing());
        } finally {
            Exchange.account.put("password", password);
        }
    }

    @Test
    public void starredSportsComeFirstAndStayAfterRestart() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Soccer", rows(activity, "All Sports").get(0));
        ImageView star = (ImageView) row(activity, "Cricket").findViewById(R.id.fav_img);
        // The drawable's source resource id shows whether the star is set.
        assertEquals(R.mipmap.img_star_unselected, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.mipmap.img_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Starring writes a record that SportsDatabaseHelper finds under key 4.
        assertNotNull(new SportsDatabaseHelper(activity).getEvent(4));

        // A second activity reads the stored star and puts Cricket first.
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Cricket", rows(restarted, "All Sports").get(0));
        star = (ImageView) row(restarted, "Cricket").findViewById(R.id.fav_img);
        assertEquals(R.mipmap.img_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.mipmap.img_star_unselected, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Unstarring removes that record. The helper is built on the first activity and reads the
        // same database.
        assertNull(new SportsDatabaseHelper(activity).getEvent(4));
    }
}
