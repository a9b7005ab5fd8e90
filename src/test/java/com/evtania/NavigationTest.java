/*
 * Checks screen switching from MainActivity's drawer and toolbar menu, the match calendar list,
 * the OTP submit and the football score toolbar. Drawer items that swap fragments need pass(0) so
 * the posted transaction runs before the container is inspected. Items that start activities are
 * recorded at once and read with next.
 */
package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.evtania.Fragment.RatesFragment;
import com.evtania.Fragment.ScoreFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NavigationTest extends AppTest {

    @Test
    public void drawerAndOptionsMenuOpenEachScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu drawer = activity.navigationView.getMenu();
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        drawer.performIdentifierAction(R.id.nav_score, 0);
        pass(0);
        assertTrue(shown(activity) instanceof ScoreFragment);
        // Drawer positions follow the menu's order: 2 is Score here, and 1 is Rates below.
        assertTrue(drawer.getItem(2).isChecked());
        // Both fragment screens hide the weather item, and Score hides the rates item too.
        assertFalse(options.findItem(R.id.menu_weather).isVisible());
        assertFalse(options.findItem(R.id.menu_rates).isVisible());

        drawer.performIdentifierAction(R.id.nav_rates, 0);
        pass(0);
        assertTrue(shown(activity) instanceof RatesFragment);
        assertTrue(drawer.getItem(1).isChecked());
        assertFalse(options.findItem(R.id.menu_weather).isVisible());

        drawer.performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(ProfileActivity.class.getName(), next(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_profile);
        assertEquals(ProfileActivity.class.getName(), next(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_matches);
        assertEquals(Match_lists.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * Whatever fragment the main container holds, or null when none has been added.
     */
    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment_container);
    }

    @Test
    public void matchListShowsTheCalendar() throws Exception {
        Match_lists activity = Robolectric.setupActivity(Match_lists.class);
        ListView list = (ListView) activity.findViewById(R.id.criclist);
        // The adapter is set only after the backend's reply arrives, so its presence marks the
        // load as done.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.sportsTextView);
        assertEquals("New Zealand v West Indies, 2nd ODI", row.getText().toString());
        // Each row's text view carries the match's JSON as its tag, which holds the unique_id the
        // row stands for.
        assertEquals("1202", ((JSONObject) row.getTag()).getString("unique_id"));
    }

    @Test
    public void otpSubmitOpensMain() {
        OTPActivity activity = Robolectric.setupActivity(OTPActivity.class);
        // Submit opens main with the fields left empty, and next is read without waiting, so the
        // start happens inside the click.
        activity.findViewById(R.id.activity_otp_bt_submit).performClick();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void footballScoreOpensWithItsToolbar() {
        Football_Score activity = Robolectric.setupActivity(Football_Score.class);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Evtania", activity.getSupportActionBar().getTitle());
    }
}
