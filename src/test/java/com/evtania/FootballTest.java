/*
 * Walks the football score path through the list screen: openMatch taps a league and then a match,
 * waiting each time for the list to hold exactly the expected rows, so each test starts on the
 * Arsenal v Chelsea details. The tests check the details fragment, switching to another match and
 * following its market so that a changed best back price reaches the grid, and leaving after
 * pause/resume rounds.
 */
package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtania.Fragment.Single_Football_Score;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class FootballTest extends AppTest {

    MainActivity activity;
    View screen;

    /**
     * Builds every row afresh with getView and a null convertView instead of reading laid-out
     * children, so rows off screen count too; a missing list or adapter gives an empty list.
     */
    List<String> rows() {
        ListView list = (ListView) activity.findViewById(R.id.criclist);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.recyclerview_tv_sport_name)).getText().toString());
        }
        return names;
    }

    void tap(String name) throws Exception {
        waitFor(() -> rows().contains(name));
        ListView list = (ListView) activity.findViewById(R.id.criclist);
        // The click goes to sports_lay in a freshly built row, so it depends on the adapter
        // attaching the listener in getView; pass(0) then runs the main-looper work the click
        // posted.
        list.getAdapter().getView(rows().indexOf(name), null, list).findViewById(R.id.sports_lay).performClick();
        pass(0);
    }

    /** Drawer Score, Football, Premier League, then Arsenal v Chelsea. */
    @Before
    public void openMatch() throws Exception {
        activity = RatesTest.openScore("Football");
        screen = activity.getWindow().getDecorView();
        // Exact equality, not contains, makes sure the league rows have replaced the previous rows
        // before the tap.
        waitFor(() -> rows().equals(Arrays.asList("Premier League 2026/27", "Primera Division 2026/27")));
        tap("Premier League 2026/27");
        waitFor(() -> rows().equals(Arrays.asList("Arsenal FC v Chelsea FC", "Liverpool FC v Everton FC",
                "Tottenham Hotspur FC v Leeds United AFC")));
        tap("Arsenal FC v Chelsea FC");
    }

    @Test
    public void matchDetailsShow() throws Exception {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment_container)
                instanceof Single_Football_Score);
        assertEquals("2026-12-13T15:00:00Z", text(activity, R.id.football_date));
        assertEquals("Arsenal FC v Chelsea FC", text(activity, R.id.football_teams));
        assertEquals("2 - 1", text(activity, R.id.football_goals));
        assertEquals("FINISHED", text(activity, R.id.football_status));
        assertEquals("2.1 / 3.4 / 3.6", text(activity, R.id.football_odds));
    }

    @Test
    public void anotherMatchCanBePickedAndAMarketFollowed() throws Exception {
        activity.findViewById(R.id.football_other_match).performClick();
        pass(0);
        tap("Premier League 2026/27");
        tap("Liverpool FC v Everton FC");
        waitForText(screen, R.id.football_teams, "Liverpool FC v Everton FC");
        assertEquals("0 - 0", text(activity, R.id.football_goals));
        // This match has no odds, so the three empty values joined by slashes leave only the
        // separators.
        assertEquals(" /  / ", text(activity, R.id.football_odds));

        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_rates).isVisible());
        RatesTest.chooseMatchOdds(activity, "Liverpool v Everton");
        assertEquals("Liverpool FC v Everton FC", text(activity, R.id.football_teams));
        assertEquals("1.5\n900", RatesTest.cells(screen, "Liverpool").get(2));

        // setBestBack returns a price that the finally block writes back, so later tests see it
        // again even when the wait fails; the expected cell text is the price over the size.
        double price = RatesTest.setBestBack(2, 1.55);
        try {
            RatesTest.waitForBestBack(screen, "Liverpool", "1.55\n900");
        } finally {
            RatesTest.setBestBack(2, price);
        }
    }

    @Test
    public void leavingAfterPauseAndResumeStopsThePricePoll() throws Exception {
        RatesTest.chooseMatchOdds(activity, "Arsenal v Chelsea");
        // Two pause/resume rounds come before leaving the screen, and six seconds of clock then
        // pass, so a poll scheduled by either resume would fire before the rates rows are read.
        for (int i = 0; i < 2; i++) {
            getInstrumentation().callActivityOnPause(activity);
            getInstrumentation().callActivityOnResume(activity);
        }
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_rates, 0);
        pass(6);
        RatesTest.rows(activity, "All Sports");
    }
}
