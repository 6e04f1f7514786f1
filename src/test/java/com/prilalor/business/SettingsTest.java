/*
 * Drives the settings tab of MainActivity and the screens it starts (logout, password change,
 * email binding, hotline, agreement and messages) against the StubServer account. It also checks
 * DataBaseHelper's config cache directly. Each test seeds the account first, then asserts UI text,
 * toasts, started intents and what the server stored. Small helpers run the main looper, switch to
 * the settings tab, imitate a pull-down gesture and read drawable resource ids.
 */
package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.net.DataBaseHelper;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.activity.BindingMailboxActivity;
import com.prilalor.business.ui.activity.InformationListActivity;
import com.prilalor.business.ui.activity.LoginActivity;
import com.prilalor.business.ui.activity.MainActivity;
import com.prilalor.business.ui.activity.SetPwdActivity;
import com.prilalor.business.ui.activity.WebViewActivity;
import com.prilalor.business.ui.activity.WelcomePageActivity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;

import stubserver.StubServer;

/** Issue 9: the settings tab, logout, password, email, hotline, agreement, messages, config cache. */
public class SettingsTest extends AppTest {

    /**
     * Runs every task posted to the main looper, so callbacks queued by a click finish before the
     * assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Selects the settings tab, lets it settle, and returns main so that calls can be chained.
     */
    private static MainActivity settings(MainActivity main) {
        click(main, R.id.tvHomeTabMe);
        idle();
        return main;
    }

    /** A finger pulling the list down from its top, past the refresh header, then letting go. */
    private static void pullDown(View view) {
        // All events share one timestamp. The finger goes down at y 10, passes 60 and 100, and
        // reaches 1000 before it lifts.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y : new int[] {60, 100, 1000}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    private static int icon(View view) {
        // Reads the ImageView's drawable and falls back to the background when there is none, then
        // reports which resource id created it.
        return shadowOf(view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsTabShowsTheAccountAndThePendingAudit() {
        StubServer.Account a = server.account(PHONE);
        // The account fields are set before the screen opens, because the tab reads them when it
        // loads.
        a.name = "蓝海保洁服务部";
        a.address = "滨江路8号";
        a.linkphone = "020-55554444";
        a.payMan = "陈一";
        a.bankNo = "6222000011112222";
        MainActivity main = settings(openMain());
        assertEquals("蓝海保洁服务部", text(main.findViewById(R.id.tvCompanyName)));
        assertTrue(text(main.findViewById(R.id.tvCompanyAddress)).endsWith("滨江路8号"));
        assertEquals("电话：020-55554444", text(main.findViewById(R.id.tvCompanyTel)));
        // The payee name and bank number are shown joined by two spaces.
        assertEquals("陈一  6222000011112222", text(main.findViewById(R.id.tvWithdrawCash)));
        // For an approved account the audit row is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rl_examine).getVisibility());
        View logo = main.findViewById(R.id.ivUserCover);
        waitFor(() -> icon(logo) != R.drawable.touxiang_normal); // the logo from the stand-in, not the placeholder

        // Setting state "1" and opening a second main screen shows the audit row and hides the
        // head-image row.
        a.state = "1";
        main = openMain();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_examine).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_set_head).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndTheNextStartShowsLogin() {
        MainActivity main = settings(openMain());
        // The session is saved before logout so that it can be replayed afterwards.
        String session = LocalSharedPreferences.getSessionID(main);
        click(main, R.id.tvExit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        waitFor(() -> !LocalSharedPreferences.isLoginState());
        // Logout empties the locally stored session.
        assertEquals("", LocalSharedPreferences.getSessionID(main));
        // The old session is put back locally and used in a server call. The call returns 999998
        // instead of succeeding, which shows the session also ended on the server.
        LocalSharedPreferences.setPreferenStr(main, "sessionID", session);
        assertEquals("999998", ServerHelper.getInstance().getNewMessage("0").getCode());

        // A fresh WelcomePageActivity goes straight to login once no login state is left.
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void newMessageCountArrivingAfterTheScreenIsGoneIsDropped() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, login(PHONE, PASSWORD)).setup();
        // The badge lives in the settingTitle bar of the settings page.
        View badge = controller.get().findViewById(R.id.settingTitle).findViewById(R.id.iv_left);
        waitFor(() -> icon(badge) == R.drawable.nav_xiaoxi_you); // the tabs have loaded
        click(controller.get(), R.id.tvHomeTabMe); // asks for the count again
        // The screen is destroyed before the count request can be answered.
        controller.pause().stop().destroy();
        ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(15000); // its answer, after the screen is gone
        // Idling runs the late answer, and the test passes as long as handling it throws nothing.
        idle();
    }

    private SetPwdActivity openSetPwd() {
        MainActivity main = settings(openMain());
        // llFour opens SetPwdActivity in "ModifyPwd" mode, which the title check below confirms.
        click(main, R.id.llFour);
        Intent intent = nextStarted(main);
        assertEquals("ModifyPwd", intent.getStringExtra("operation"));
        SetPwdActivity pwd = open(intent);
        assertEquals(main.getString(R.string.modify_pwd_title), text(pwd.findViewById(R.id.tv_center)));
        return pwd;
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        SetPwdActivity pwd = openSetPwd();
        type(pwd, R.id.et_original_pwd, PASSWORD);
        type(pwd, R.id.et_new_pwd, "qa7788");
        type(pwd, R.id.et_confirm_pwd, "qa7788");
        click(pwd, R.id.btn_setpwd_confirm);
        waitFor(pwd::isFinishing);
        // The server stores the MD5 of the new password.
        assertEquals(Utils.md5("qa7788"), server.account(PHONE).password);

        // Logging in with the old password afterwards must be refused.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_number, PHONE);
        type(login, R.id.et_login_pwd, PASSWORD);
        click(login, R.id.btn_login);
        expectToast("手机号或密码错误");
    }

    @Test
    public void passwordFormShowsEachRefusal() {
        SetPwdActivity pwd = openSetPwd();
        // Each empty or mismatched field gives its own toast, in the order original, new, confirm,
        // then mismatch.
        clickToToast(pwd, R.id.btn_setpwd_confirm, R.string.original_pwd_empty);
        type(pwd, R.id.et_original_pwd, "wrong1");
        clickToToast(pwd, R.id.btn_setpwd_confirm, R.string.new_pwd_empty);
        type(pwd, R.id.et_new_pwd, "qa7788");
        clickToToast(pwd, R.id.btn_setpwd_confirm, R.string.confirm_pwd_empty);
        type(pwd, R.id.et_confirm_pwd, "qa7789");
        clickToToast(pwd, R.id.btn_setpwd_confirm, R.string.confirm_pwd_unequal);
        type(pwd, R.id.et_confirm_pwd, "qa7788");
        // Only a wrong original password passes the local checks. The server refuses it, and the
        // stored hash stays the MD5 of PASSWORD.
        click(pwd, R.id.btn_setpwd_confirm);
        expectToast("原密码错误");
        assertFalse(pwd.isFinishing());
        assertEquals(Utils.md5(PASSWORD), server.account(PHONE).password);
    }

    @Test
    public void boundEmailIsStoredAndShownOnTheSettingsTab() {
        // The controller is kept so that the screen can be paused and resumed after binding.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, login(PHONE, PASSWORD)).setup();
        MainActivity main = settings(controller.get());
        click(main, R.id.llThree);
        BindingMailboxActivity mail = open(nextStarted(main));
        // tv_left saves the email. An empty value and "shop@mail", which has no dot after the @,
        // are each refused locally with their own toast.
        clickToToast(mail, R.id.tv_left, R.string.email_empty);
        type(mail, R.id.et_mail, "shop@mail");
        clickToToast(mail, R.id.tv_left, R.string.email_format);
        type(mail, R.id.et_mail, "shop@mail.example");
        click(mail, R.id.tv_left);
        // The activity finishes at once, while the server update is awaited separately.
        assertTrue(mail.isFinishing());
        waitFor(() -> "shop@mail.example".equals(server.account(PHONE).email));
        // The restart sequence lets the tab show the bound address again.
        controller.pause().stop().restart().start().resume();
        assertEquals("shop@mail.example", text(main.findViewById(R.id.tv_bindingmailbox)));
    }

    @Test
    public void hotlineCallsCustomerService() {
        MainActivity main = settings(openMain());
        click(main, R.id.llFive);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming dismisses the dialog and starts a call to the customer number string
        // resource.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + main.getString(R.string.customer_number), call.getDataString());
    }

    @Test
    public void agreementOpensInTheWebView() {
        MainActivity main = settings(openMain());
        click(main, R.id.llSix);
        WebViewActivity web = open(nextStarted(main));
        assertEquals(main.getString(R.string.setting_account_service_lbl), text(web.findViewById(R.id.tv_center)));
        // The agreement page's URL is taken from what the WebView last loaded.
        assertEquals("https://server.example:8083/html5/agreement/merchantsAgreement.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static ListView list(InformationListActivity info) {
        return ((PullToRefreshListView) info.findViewById(R.id.lv_pulltorefresh_main)).getRefreshableView();
    }

    private static View row(InformationListActivity info, int position) {
        ListView list = list(info);
        // getChildAt counts only laid-out children, so the position is shifted by the header count
        // and the first visible position. The result is null for rows that are off screen.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private InformationListActivity openMessages(MainActivity main) {
        settings(main);
        main.findViewById(R.id.settingTitle).findViewById(R.id.tv_left).performClick();
        InformationListActivity info = open(nextStarted(main));
        // Waits until row 0 is a real message row carrying tv_info_title rather than an empty or
        // tip row.
        waitFor(() -> row(info, 0) != null && row(info, 0).findViewById(R.id.tv_info_title) != null);
        return info;
    }

    @Test
    public void messagesPageByTypeAndClearTheOrdersBadge() {
        StubServer.Account a = server.account(PHONE);
        for (int id = 15; id <= 27; id++) { // 27 messages: pages of 10, 10 and 7
            StubServer.Message m = new StubServer.Message();
            m.id = id;
            m.type = a.messages.get(id - 14).type; // the types of 2 to 14 again: the first rows stay as they were
            a.messages.add(m);
        }
        MainActivity main = openMain();
        // This badge sits on the title_five page.
        View badge = main.findViewById(R.id.title_five).findViewById(R.id.iv_left);
        waitFor(() -> icon(badge) == R.drawable.nav_xiaoxi_you);
        InformationListActivity info = openMessages(main);
        // The first three rows show the three message types, and rows 0 and 1 carry their unread
        // icons.
        assertEquals(info.getString(R.string.system_message), text(row(info, 0).findViewById(R.id.tv_info_title)));
        assertEquals(info.getString(R.string.order_message), text(row(info, 1).findViewById(R.id.tv_info_title)));
        assertEquals(info.getString(R.string.activity_message), text(row(info, 2).findViewById(R.id.tv_info_title)));
        assertEquals(R.drawable.news_xitong_weidu, icon(row(info, 0).findViewById(R.id.iv_info_ico)));
        assertEquals(R.drawable.news_order_weidu, icon(row(info, 1).findViewById(R.id.iv_info_ico)));

        ListView list = list(info);
        // The count is kept before paging so that each load can be measured: 10 more, then 7 more,
        // for 27 in all.
        int before = list.getCount();
        list.setSelection(before - 2); // the last selectable row: the list's own footer frame is not
        waitFor(() -> list.getCount() == before + 10);
        list.setSelection(before + 8);
        waitFor(() -> list.getCount() == before + 17);
        // Closing the message list and returning home clears the badge, because the list marked
        // every message as seen.
        click(info, R.id.tv_left);
        click(main, R.id.tvHomeTabHome);
        waitFor(() -> icon(badge) == R.drawable.nav_xiaoxi_icon);
    }

    @Test
    public void onlyNewerMessagesAreUnreadUntilRefreshed() {
        MainActivity main = openMain();
        // Opening the messages once marks every existing message as seen.
        click(openMessages(main), R.id.tv_left);
        StubServer.Message m = new StubServer.Message();
        // Message 15 is newer than any seen id, so it alone appears first with an unread icon,
        // while row 1 shows the read icon.
        m.id = 15;
        m.type = "3";
        m.content = "新的活动";
        server.account(PHONE).messages.add(m);
        InformationListActivity info = openMessages(main);
        assertEquals(R.drawable.news_order_weidu, icon(row(info, 0).findViewById(R.id.iv_info_ico)));
        assertEquals(R.drawable.news_xitong, icon(row(info, 1).findViewById(R.id.iv_info_ico)));
        // Pulling down refreshes the list and marks message 15 as seen, which switches its icon to
        // the read one.
        pullDown(info.findViewById(R.id.lv_pulltorefresh_main));
        waitFor(() -> icon(row(info, 0).findViewById(R.id.iv_info_ico)) == R.drawable.news_order);
    }

    @Test
    public void configCacheGivesBackTheLatestValueForItsKey() {
        new File(Constant.DB_DIR, "kuailai.db").delete(); // a new database, as on a first start
        DataBaseHelper db = DataBaseHelper.getInstance();
        // Two inserts under the same key: the second, with value "[3]", is what a read must
        // return.
        db.insertConfigDataCache("cityCategoryList:201", "[1,2]", 1);
        db.insertConfigDataCache("cityCategoryList:201", "[3]", 2);
        assertEquals("[3]", db.getConfigDataCache("cityCategoryList:201").getDatacache());
    }
}
