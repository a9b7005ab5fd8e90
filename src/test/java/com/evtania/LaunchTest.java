/*
 * Checks the splash's timed hand-off. Without a stored user_id, nothing starts by 2 s and sign-in
 * starts at 3 s. With one stored, main starts. After Back and destruction, nothing starts once the
 * 3 s pass.
 */
package com.evtania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
    public void backDuringTheSplashOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // Back and destruction both happen before the 3 s elapse, so the test holds only if
        // nothing scheduled earlier still starts an activity.
        splash.pause().stop().destroy();
        pass(3);
        assertNull(next(splash.get()));
    }

    @Test
    public void splashOpensMainForStoredUser() {
        // commit writes synchronously, so the user_id is in place before the splash is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", "7").commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        pass(3);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }
}
