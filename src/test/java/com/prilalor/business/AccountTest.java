/*
 * Robolectric tests that drive the account screens through their views against the StubServer from
 * AppTest. They check both the screen started next and what the app stored in shared preferences
 * or on the server. The helpers chain the common flow: askCode opens the register or
 * forgotten-password screen from login and requests an SMS code, and setPassword reads that code
 * back from the server, enters it and sets a password. Login routing is checked by audit state:
 * state 2 leads to MainActivity and state 3 to CompanyInfoActivity.
 */
package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilalor.business.bean.CategoryEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.activity.CompanyInfoActivity;
import com.prilalor.business.ui.activity.LoginActivity;
import com.prilalor.business.ui.activity.MainActivity;
import com.prilalor.business.ui.activity.WelcomePageActivity;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.utils.Utils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The account jobs: log in, start while logged in, register, reset a password, disclaimer, session expiry. */
public class AccountTest extends AppTest {
    /**
     * A number absent from the seeded data, used both for new registrations and for the
     * missing-account case.
     */
    private static final String NEW_PHONE = "13912345678";

    private static String pref(String key) {
        return LocalSharedPreferences.getPreferenStr(AppApplication.application, key);
    }

    private static void assertScreen(Class<?> type, Intent intent) {
        // Compares only the target class name of the started intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_center)).getText().toString();
    }

    /** From the login screen, asks for a code on the screen that the clicked view opens. */
    private Activity askCode(int button, String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, button);
        // open builds the started screen and runs it up to resumed.
        Activity register = open(nextStarted(login));
        type(register, R.id.et_number, phone);
        click(register, R.id.btn_login_time);
        return register;
    }

    /** Enters the code the stand-in sent, then the password twice, and returns the screen that opens. */
    private Intent setPassword(Activity register, String phone, String password, String title) {
        // The code is requested on a worker thread, so the test waits until the server has
        // recorded one for this number.
        waitFor(() -> server.lastSmsCode(phone) != null);
        type(register, R.id.et_verification, server.lastSmsCode(phone));
        click(register, R.id.btn_next_step);
        Activity setPwd = open(nextStarted(register));
        assertEquals(title, title(setPwd));
        type(setPwd, R.id.et_new_pwd, password);
        type(setPwd, R.id.et_confirm_pwd, password);
        click(setPwd, R.id.btn_setpwd_confirm);
        // Returns the next intent without opening it, so callers can check its target first.
        return nextStarted(setPwd);
    }

    @Test
    public void loginStoresTheAccountAndRoutesByAuditState() {
        assertScreen(MainActivity.class, login(PHONE, PASSWORD));
        assertTrue(LocalSharedPreferences.isLoginState());
        assertEquals(PHONE, pref("comment_phone"));
        // The app stores the password as its MD5, the same form the server keeps.
        assertEquals(Utils.md5(PASSWORD), pref("comment_userpwd"));
        assertEquals("2", pref("state"));
        assertEquals(server.account(PHONE).name, pref("company_name"));
        assertFalse(pref("sessionID").isEmpty());

        StubServer.Account refused = new StubServer.Account();
        refused.phone = NEW_PHONE;
        refused.password = Utils.md5("pw3333");
        // Audit state 3 must route to the company info screen instead of the main one.
        refused.state = "3";
        server.data.accounts.add(refused);
        assertScreen(CompanyInfoActivity.class, login(NEW_PHONE, "pw3333"));
        assertEquals("3", pref("state"));
    }

    @Test
    public void loginRefusesBadInput() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in order and stop at the first failure: empty number, then empty
        // password, then the number format (seven digits fail the 1-plus-10-digits rule).
        clickToToast(login, R.id.btn_login, R.string.login_number_empty);
        type(login, R.id.et_login_number, "1380013");
        clickToToast(login, R.id.btn_login, R.string.login_pwd_empty);
        type(login, R.id.et_login_pwd, PASSWORD);
        clickToToast(login, R.id.btn_login, R.string.login_number_format);
        type(login, R.id.et_login_number, PHONE);
        type(login, R.id.et_login_pwd, "654321");
        click(login, R.id.btn_login);
        // A refusal from the server shows the server's message, and nothing is stored as logged
        // in.
        expectToast("手机号或密码错误");
        assertFalse(LocalSharedPreferences.isLoginState());
    }

    @Test
    public void startWhileLoggedInLogsInAgainAndRoutesByTheNewState() {
        login(PHONE, PASSWORD);
        // Kept so the test can show that the welcome screen really logged in again and got a new
        // session.
        String oldSession = pref("sessionID");
        // Only the server's state changes; the stored state still says 2 until the next login.
        server.account(PHONE).state = "3";
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertScreen(CompanyInfoActivity.class, nextStarted(welcome));
        assertEquals("3", pref("state"));
        assertFalse(oldSession.equals(pref("sessionID")));
    }

    @Test
    public void registerWithSmsCodeOpensCompanyInfoWithTheNewSession() {
        Activity register = askCode(R.id.btn_register, NEW_PHONE);
        assertEquals(AppApplication.application.getString(R.string.register_title), title(register));
        Intent next = setPassword(register, NEW_PHONE, "abc123", AppApplication.application.getString(R.string.set_pwd));
        assertScreen(CompanyInfoActivity.class, next);
        open(next);
        // The server also keeps the new password as MD5.
        assertEquals(Utils.md5("abc123"), server.account(NEW_PHONE).password);
        assertEquals(NEW_PHONE, pref("comment_phone"));
        // the stored session is the new account's (no categories yet, unlike the seeded one)
        JsonResultEntity<List<CategoryEntity>> categories = ServerHelper.getInstance().getMerchantCategoryList();
        assertEquals("000000", categories.getCode());
        assertTrue(categories.getData().isEmpty());
    }

    @Test
    public void codeRequestsAndWrongCodeAreRefused() {
        askCode(R.id.btn_register, PHONE);
        expectToast(R.string.user_exist);
        askCode(R.id.tv_forget_pwd, NEW_PHONE);
        expectToast(R.string.user_not_exist);
        // A refused request for an unknown number sends no code.
        assertEquals(null, server.lastSmsCode(NEW_PHONE));

        Activity register = askCode(R.id.btn_register, NEW_PHONE);
        waitFor(() -> server.lastSmsCode(NEW_PHONE) != null);
        // Picks whichever of two codes differs from the one sent, so the entry is always wrong.
        type(register, R.id.et_verification, server.lastSmsCode(NEW_PHONE).equals("123456") ? "654321" : "123456");
        click(register, R.id.btn_next_step);
        expectToast("验证码错误");
        // A wrong code keeps the user on the register screen.
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetAndTheAppLogsInWithIt() {
        Activity register = askCode(R.id.tv_forget_pwd, PHONE);
        assertEquals(AppApplication.application.getString(R.string.forget_pwd_title), title(register));
        Intent next = setPassword(register, PHONE, "new789", AppApplication.application.getString(R.string.reset_pwd_title));
        assertScreen(MainActivity.class, next);
        assertEquals(Utils.md5("new789"), server.account(PHONE).password);
        // After a reset the app stores the new password and logs straight in with it.
        assertEquals(Utils.md5("new789"), pref("comment_userpwd"));
        assertEquals("2", pref("state"));
        assertScreen(MainActivity.class, login(PHONE, "new789"));
    }

    @Test
    public void disclaimerShowsItsTitleAndLoadsItsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.iv_login_statement);
        Intent intent = nextStarted(login);
        Activity web = open(intent);
        assertEquals("免责声明", title(web));
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The web screen loads exactly the url passed in its intent.
        assertEquals(intent.getStringExtra("url"), url);
        assertTrue(url.endsWith("/html5/agreement/merchantsDisclaimer.html"));
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        Intent main = login(PHONE, PASSWORD);
        server.stop();                                   // a restarted server knows no session
        // Same port, fresh state: the session the app holds is now unknown to the server.
        server = new StubServer(8083);
        server.start();
        // Opening the main screen sends requests with the stale session, and the app answers the
        // server's refusal with the login-expired dialog.
        open(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(AppApplication.application.getString(R.string.login_overdue_hint),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The login flag and the stored session are cleared before the dialog is even confirmed.
        assertFalse(LocalSharedPreferences.isLoginState());
        assertEquals("", pref("sessionID"));
        dialog.findViewById(R.id.tv_ok).performClick();
        // The OK button starts the login screen from the application context, so the intent is
        // read from the application's shadow.
        assertScreen(LoginActivity.class, shadowOf(AppApplication.application).getNextStartedActivity());
    }
}
