package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.evtania.Fragment.RatesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

    @Test
    public void splashOpensSignInWithoutStoredUser() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        pass(2);
        assertEquals(null, next(splash));
        pass(1);
        assertEquals(SignInActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void splashOpensMainWithItsDrawerAndRatesForStoredUser() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", "7").commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        pass(3);
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Profile", drawer.getItem(0).getTitle());
        assertEquals("Rates", drawer.getItem(1).getTitle());
        assertEquals("Score", drawer.getItem(2).getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment_container)
                instanceof RatesFragment);
        waitForText(activity.getWindow().getDecorView(), R.id.title_text, "All Sports");
        assertTrue(drawer.getItem(1).isChecked());
    }
}
