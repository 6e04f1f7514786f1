/*
 * Base class for the app's Robolectric tests. Each test gets a new StubServer on port 8083, and
 * after each test the app's background work is waited out before the server stops. The static
 * helpers drive screens the way a user would (type, click, login), and waitFor idles the main
 * looper between checks so that results posted from worker threads get handled. Toasts are
 * recorded through the single text view that BaseApplication reuses, and expectToast consumes
 * them, so each expectation sees only toasts shown after the previous one.
 */
package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalor.business.ui.activity.LoginActivity;
import com.prilalor.business.ui.activity.MainActivity;
import com.prilalor.lib.BaseApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Runs each test against a fresh stand-in server on port 8083, which the hosts file names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The seeded account on the server, which login-based helpers such as openMain rely on.
     */
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";
    protected StubServer server;

    @Before
    public void startServer() {
        server = new StubServer(8083);
        server.start();
    }

    /**
     * First lets the app's worker threads finish their requests (all but those asleep, as a
     * countdown is), so that what they post to the main thread runs in this test, not in the next.
     */
    @After
    public void stopServer() {
        // A thread counts as busy when it is not this test's thread, has a stack, is not sleeping
        // in its top frame and has a com.prilalor. class anywhere on its stack.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
                && e.getValue().length > 0 && !e.getValue()[0].getMethodName().startsWith("sleep")
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.prilalor."))));
        server.stop();
    }

    /** Lets the app's worker threads and the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // 15 seconds in all; a condition still false after that fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs everything posted to the main looper so far; without this, callbacks posted
            // from worker threads would stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // A short sleep gives worker threads time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity that the given one started, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array from
        // inside the lambda; the next call gets the following intent.
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Builds the activity that the intent names, as the host would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, so the screen is fully
            // shown when returned.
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

    /** Each text the app's toast showed since the last expectToast: it reuses one toast and one view. */
    private static final List<String> toasts = new ArrayList<>();

    @Before
    public void recordToasts() throws Exception {
        // The list is static and shared by all tests, so it is emptied before each one.
        toasts.clear();
        // mtvMsg is a static field reached through reflection; the listener on it sees every text
        // set on the shared toast view.
        Field field = BaseApplication.class.getDeclaredField("mtvMsg");
        field.setAccessible(true);
        ((TextView) field.get(null)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Every change is recorded, including a repeat of the same text.
                toasts.add(s.toString());
            }
        });
    }

    /** The text of the app's latest toast. */
    public static String latestToast() {
        // Null when nothing has been shown since the last expectToast.
        return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
    }

    /** Waits until the app's toast has shown this text. */
    public static void expectToast(String text) {
        waitFor(() -> toasts.contains(text));
        // Clearing after a match means the next expectation needs a toast shown after this one.
        toasts.clear();
    }

    /** Clicks and waits for the toast that this click shows. */
    public static void clickToToast(Activity activity, int id, int toast) {
        click(activity, id);
        expectToast(toast);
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
        // Returns the intent unopened, so callers can check which screen the account's state leads
        // to.
        return nextStarted(login);
    }

    /** Logs in to the seeded approved account and opens the main screen. */
    public static MainActivity openMain() {
        Intent intent = login(PHONE, PASSWORD);
        // Fails at once if the seeded account is routed anywhere other than the main screen.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }
}
