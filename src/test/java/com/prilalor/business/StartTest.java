/*
 * Checks the cold start under the app's own application class. The launcher screen fills the
 * province list, with a city list for each province, and with nobody logged in it starts the login
 * screen.
 */
package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.prilalor.business.ui.activity.LoginActivity;
import com.prilalor.business.ui.activity.WelcomePageActivity;
import com.prilalor.lib.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: the launcher, as the host starts it from the manifest. */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensLoginWhenNobodyIsLoggedIn() {
        assertEquals(AppApplication.class, BaseApplication.getInstance().getClass());
        // setup() takes the launcher through create, start and resume, as the host would.
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        // The list fills after launch, so the test waits for it before checking.
        waitFor(() -> BaseApplication.provinceList != null);
        assertFalse(BaseApplication.provinceList.isEmpty());
        assertNotNull(BaseApplication.provinceList.get(0).getCityList());

        Intent next = nextStarted(welcome);
        System.out.println("screen: " + next.getComponent().getShortClassName());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
