package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalor.business.ui.activity.LoginActivity;
import com.prilalor.business.ui.activity.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs each test against a fresh stand-in server on port 8083, which the hosts file names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";
    protected StubServer server;

    @Before
    public void startServer() {
        server = new StubServer(8083);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the app's worker threads and the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity that the given one started, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Builds the activity that the intent names, as the host would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** The text of the app's own toast (BaseApplication reuses one toast with its own view). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.tvToastContent)).getText().toString();
    }

    /** Waits for the app's toast with this text. */
    public static void expectToast(String text) {
        waitFor(() -> text.equals(latestToast()));
    }

    public static void expectToast(int resId) {
        expectToast(AppApplication.application.getString(resId));
    }

    /** Logs in on the login screen and returns the screen it opens. */
    public static Intent login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_number, phone);
        type(login, R.id.et_login_pwd, password);
        click(login, R.id.btn_login);
        return nextStarted(login);
    }

    /** Logs in to the seeded approved account and opens the main screen. */
    public static MainActivity openMain() {
        Intent intent = login(PHONE, PASSWORD);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }
}
