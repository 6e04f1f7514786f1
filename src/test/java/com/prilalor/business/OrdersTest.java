/*
 * Drives MainActivity under Robolectric against the account that `server` holds, covering the
 * tabs, the untreated and processed order lists, dispatch, the order detail and the message badge.
 * Each test first edits `server.account(PHONE)`, because the screen loads its lists from that
 * state when openMain or buildActivity starts it. The test then asserts what the pages, rows and
 * detail screen show, and what the server recorded after a click. Results that arrive
 * asynchronously are awaited with waitFor. Started intents become live activities through
 * nextStarted and open, and the helpers at the end build orders, read adapters and imitate
 * scrolls, pulls and picks.
 */
package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.ui.activity.EmployeeChooseActivity;
import com.prilalor.business.ui.activity.InformationListActivity;
import com.prilalor.business.ui.activity.MainActivity;
import com.prilalor.business.ui.activity.OrderInfoActivity;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.adapter.AptBase;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Main screen and service orders: tabs, untreated and processed orders, dispatch, detail, badge. */
public class OrdersTest extends AppTest {
    /**
     * ORDERS and PROCESSED are the inner pagers holding the order pages. The tests use ORDERS
     * position 1 as the untreated list and ORDERS position 2 for the header counts. PROCESSED
     * positions 0, 1 and 2 are the all, today and history lists.
     */
    static final int ORDERS = R.id.customViewPagerViewMain, PROCESSED = R.id.vpMainTwo;

    @Test
    public void approvedAccountOpensOnOrdersEveryTabAnswersAndBackAsksBeforeExit() {
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.vpMain);
        // An approved account starts on page 0 of the outer pager.
        assertEquals(0, pager.getCurrentItem());
        int[] tabs = {R.id.tvHomeTabOrder, R.id.tvHomeTabActivity, R.id.tvHomeTabMe, R.id.tvHomeTabHome};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            // The tabs array maps to pages 1, 2, 3 and 0 in turn. For example, i = 3
            // (tvHomeTabHome) gives (3 + 1) % 4 = 0, and each clicked tab must also end up
            // selected.
            assertEquals((i + 1) % 4, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        // The back press must open a confirmation dialog instead of finishing at once.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", text(exit.findViewById(R.id.tv_content)));
        exit.findViewById(R.id.tv_cancel).performClick();
        // Cancel has to both dismiss the dialog and leave the activity running, so one false
        // result covers both conditions.
        assertFalse(exit.isShowing() || main.isFinishing());
    }

    @Test
    public void accountWaitingForAuditOpensOnSettingsAndOnlySettingsAnswers() {
        // State "1" is the account value these tests use for an unapproved account, and it pins
        // the pager to the settings page.
        server.account(PHONE).state = "1";
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.vpMain);
        for (int tab : new int[] {R.id.tvHomeTabHome, R.id.tvHomeTabOrder, R.id.tvHomeTabActivity}) {
            click(main, tab);
            // Every other tab leaves the pager on page 3 and stays unselected.
            assertEquals(3, pager.getCurrentItem());
            assertFalse(main.findViewById(tab).isSelected());
        }
        assertTrue(main.findViewById(R.id.tvHomeTabMe).isSelected());
    }

    @Test
    public void untreatedOrdersShowHeaderAndRowsRefreshAndLoadTheNextPage() {
        StubServer.Account a = server.account(PHONE);
        // Orders below state 4 are removed so that the untreated list holds exactly the 25 state-3
        // orders added next, and the row numbers below can be exact.
        a.orders.removeIf(o -> o.state < 4);
        for (int i = 1; i <= 25; i++) a.orders.add(order(5000 + i, 3, 0));
        MainActivity main = openMain();
        click(main, R.id.tv_center_two);
        View page = page(main, ORDERS, 1);
        ListView list = list(page);
        // The first load holds 20 rows, so the 25 orders arrive as a page of 20 and a page of 5.
        waitFor(() -> rows(list) == 20);
        assertEquals(a.name, text(page.findViewById(R.id.tvCommpanyName)));
        // Both header counts are computed from the same account data: orders of state 4 or 5 count
        // for one, and state 6 or above for the other.
        assertEquals("派单中 " + a.orders.stream().filter(o -> o.state == 4 || o.state == 5).count(), text(page.findViewById(R.id.tvIncomplete)));
        assertEquals("已完成 " + a.orders.stream().filter(o -> o.state >= 6).count(), text(page.findViewById(R.id.tvNoCompleteOrder)));
        assertEquals("日常保洁", text(row(list, 0).findViewById(R.id.tv_order_title)));
        assertEquals("测试路5001号", text(row(list, 0).findViewById(R.id.tv_order_address)));

        // Reaching the last row loads the second page, which brings the row count from 20 to 25.
        scrollToEnd(list);
        waitFor(() -> rows(list) == 25);
        assertEquals("测试路5025号", text(row(list, 24).findViewById(R.id.tv_order_address)));

        // Order 5001 is dropped before the pull so that the refresh can be shown to reload page
        // one from scratch, with 20 rows starting at 5002, rather than keep or append to old rows.
        a.orders.removeIf(o -> o.orderId == 5001);
        pull(page);
        waitFor(() -> rows(list) == 20 && "测试路5002号".equals(text(row(list, 0).findViewById(R.id.tv_order_address))));
    }

    @Test
    public void dispatchFromTheFirstRowToAStaffMemberOnTheNextPageThenFromTheSecondRow() {
        StubServer.Account a = server.account(PHONE);
        // Only untreated orders remain, so later the processed list holds just the order
        // dispatched here.
        a.orders.removeIf(o -> o.state >= 4);
        // The first row is expected to be the lowest orderId. The intent extra checked below
        // confirms which order the dispatch button was for.
        long first = a.orders.stream().mapToLong(o -> o.orderId).min().getAsLong();
        a.staff.clear();
        // With 25 staff, the picker needs a second page before position 24, which is staff 9025,
        // can be chosen.
        for (int i = 1; i <= 25; i++) a.staff.add(staff(9000 + i));
        MainActivity main = openMain();
        click(main, R.id.tv_center_two);
        ListView untreated = list(page(main, ORDERS, 1));
        waitFor(() -> rows(untreated) > 1);
        // The second row's address is kept to show that it moves up once the first row is
        // dispatched.
        String next = text(row(untreated, 1).findViewById(R.id.tv_order_address));
        row(untreated, 0).findViewById(R.id.tv_order_state).performClick();

        Intent pick = nextStarted(main);
        assertEquals(first, pick.getLongExtra("orderId", 0));
        EmployeeChooseActivity chooser = open(pick);
        ListView staff = list(chooser.getWindow().getDecorView());
        waitFor(() -> rows(staff) == 20);
        scrollToEnd(staff);
        waitFor(() -> rows(staff) == 25);
        send(main, chooser, 24);

        // The server must record both the chosen staff id and state 4.
        StubServer.Order order = a.orders.stream().filter(o -> o.orderId == first).findFirst().get();
        assertEquals(9025, order.staffId);
        assertEquals(4, order.state);
        // The untreated list must drop the dispatched row without waiting for a reload.
        assertEquals(next, text(row(untreated, 0).findViewById(R.id.tv_order_address)));
        click(main, R.id.tv_center_three);
        // The processed list shows exactly that one order, with its address and state text.
        ListView all = list(page(main, PROCESSED, 0));
        waitFor(() -> rows(all) == 1);
        assertEquals(order.address, text(row(all, 0).findViewById(R.id.tv_address)));
        assertEquals("已派单", text(row(all, 0).findViewById(R.id.tv_order_state)));

        click(main, R.id.tv_center_two);
        // Dispatching the middle row must leave row 0 in place and move the old row 2 up to 1, so
        // only the dispatched row is removed.
        String kept = text(row(untreated, 0).findViewById(R.id.tv_order_address)), third = text(row(untreated, 2).findViewById(R.id.tv_order_address));
        row(untreated, 1).findViewById(R.id.tv_order_state).performClick();
        send(main, open(nextStarted(main)), 0);
        assertEquals(kept, text(row(untreated, 0).findViewById(R.id.tv_order_address)));
        assertEquals(third, text(row(untreated, 1).findViewById(R.id.tv_order_address)));
    }

    @Test
    public void emptyStaffListShowsItsTipAndToast() {
        // With no staff, the picker has nothing to load.
        server.account(PHONE).staff.clear();
        MainActivity main = openMain();
        click(main, R.id.tv_center_two);
        ListView untreated = list(page(main, ORDERS, 1));
        waitFor(() -> rows(untreated) > 0);
        row(untreated, 0).findViewById(R.id.tv_order_state).performClick();
        EmployeeChooseActivity chooser = open(nextStarted(main));
        ListView staff = list(chooser.getWindow().getDecorView());
        // Instead of data rows, the adapter shows a tip row whose tv_tip_info carries the empty
        // text.
        waitFor(() -> row(staff, 0).findViewById(R.id.tv_tip_info) != null
                && "暂无员工".equals(text(row(staff, 0).findViewById(R.id.tv_tip_info))));
        // Confirming with nobody to pick shows a toast and keeps the chooser open.
        click(chooser, R.id.tv_choose);
        expectToast("暂无员工，请先添加员工");
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void orderDetailShowsTheOrderAndCallsStaffCustomerAndHotline() {
        StubServer.Account a = server.account(PHONE);
        // A state-5 order is assigned staff index 2, so the detail shows that person.
        StubServer.Order order = order(9001, 5, 0);
        order.staffId = a.staff.get(2).id;
        // A second line is added to the default 2 × 45 line, so the total is 2 × 45 + 1 × 80 =
        // 170.
        order.lines.add(line("擦玻璃", 1, 80, "次"));
        a.orders.add(order);
        MainActivity main = openMain();
        click(main, R.id.tv_center_three);
        ListView all = list(page(main, PROCESSED, 0));
        waitFor(() -> rows(all) > 0);
        row(all, 0).performClick();
        OrderInfoActivity info = open(nextStarted(main));
        waitFor(() -> text(info.findViewById(R.id.tvOrderId)).equals("订单号：FW9001"));

        assertEquals("订单详情", text(info.findViewById(R.id.tv_center)));
        ListView items = info.findViewById(R.id.lvOrder);
        // The two order lines give two list items.
        assertEquals(2, items.getCount());
        View item = items.getAdapter().getView(1, null, items);
        // Item 1 is the added line, and its four text fields are joined with spaces to compare
        // them in one assert.
        assertEquals("擦玻璃 X 1 80次 80元", text(item.findViewById(R.id.tvOrderName)) + " " + text(item.findViewById(R.id.tvMultiple))
                + " " + text(item.findViewById(R.id.tvOrderPrice)) + " " + text(item.findViewById(R.id.tvOrderSumPrice)));
        assertEquals("170元", text(info.findViewById(R.id.tvTotal)));
        assertEquals(order.address, text(info.findViewById(R.id.tvOrderAddress)));
        // The receiver name and the phone "1370000" + 9001 = 13700009001 are shown joined by two
        // spaces.
        assertEquals("客户9001  13700009001", text(info.findViewById(R.id.tvOrderPeopleInfo)));
        assertEquals(a.staff.get(2).name, text(info.findViewById(R.id.tvOrderName)));
        // state 5: ordered, dispatched and in service lit, finished not; staff shown, no dispatch button
        int lit = info.getResources().getColor(R.color.c_1a9ef2);
        // Both state labels are compared against one resolved colour value, so the assert does not
        // depend on the exact colour.
        assertEquals(lit, ((TextView) info.findViewById(R.id.tvOrderStateThree)).getCurrentTextColor());
        assertTrue(lit != ((TextView) info.findViewById(R.id.tvOrderStateFour)).getCurrentTextColor());
        // An assigned order shows the staff block and hides the dispatch button.
        assertEquals(View.VISIBLE, info.findViewById(R.id.rlPeopleInfo).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_order_state).getVisibility());

        // Each call button asks for confirmation first, and dial returns the tel: URI that the
        // started ACTION_CALL intent carries.
        assertEquals("tel:" + a.staff.get(2).phone, dial(info, R.id.tvReminders));
        assertEquals("tel:13700009001", dial(info, R.id.tvOrderPeopleInfo));
        assertEquals("tel:4000000000", dial(info, R.id.ll_complaints_and_suggestions));
    }

    @Test
    public void dispatchAndResendFromTheOrderDetail() {
        StubServer.Account a = server.account(PHONE);
        // Untreated orders are cleared so that 9002 is the only untreated row.
        a.orders.removeIf(o -> o.state < 4);
        StubServer.Order order = order(9002, 3, 0);
        a.orders.add(order);
        a.staff.clear();
        // Staff 9000 to 9002 are created, so picker position 1 is staff 9001 and position 2 is
        // staff 9002.
        for (int i = 0; i < 3; i++) a.staff.add(staff(9000 + i));
        MainActivity main = openMain();
        click(main, R.id.tv_center_two);
        ListView untreated = list(page(main, ORDERS, 1));
        waitFor(() -> rows(untreated) == 1);
        row(untreated, 0).performClick();
        Intent detail = nextStarted(main);
        OrderInfoActivity info = open(detail);
        // The dispatch button appears only once the detail has loaded an undispatched order.
        waitFor(() -> info.findViewById(R.id.tv_order_state).getVisibility() == View.VISIBLE);

        // The detail opens the picker itself, and send returns the result to the detail rather
        // than to main.
        click(info, R.id.tv_order_state);
        send(info, open(nextStarted(info)), 1);
        assertEquals(9001, order.staffId);
        assertEquals(4, order.state);
        // After dispatch, the detail hides the dispatch button and shows llLineThree.
        assertEquals(View.GONE, info.findViewById(R.id.tv_order_state).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.llLineThree).getVisibility());

        // Resend asks for confirmation and then opens the picker again for the same orderId.
        click(info, R.id.tvOrderAgainGo);
        Dialog resend = ShadowDialog.getLatestDialog();
        assertEquals("确定重新派单？", text(resend.findViewById(R.id.tv_content)));
        resend.findViewById(R.id.tv_ok).performClick();
        Intent pick = nextStarted(info);
        assertEquals(9002, pick.getLongExtra("orderId", 0));
        // Position 2 is staff 9002, whose id happens to equal the order id 9002.
        send(info, open(pick), 2);
        assertEquals(9002, order.staffId);

        info.onBackPressed();
        // The detail's result code is passed back by hand so that main reloads its untreated list.
        // The list is now empty, so it shows the tip row.
        shadowOf(main).receiveResult(detail, shadowOf(info).getResultCode(), null);
        waitFor(() -> "暂无订单".equals(text(row(untreated, 0).findViewById(R.id.tv_tip_info))));
    }

    @Test
    public void recreatedMainScreenKeepsItsPagesPushAndPendingAnswers() {
        StubServer.Account a = server.account(PHONE);
        // Two processed orders are added: 7001 of state 6 dated today, and 7002 of state 7 dated
        // three days ago.
        a.orders.removeIf(o -> o.state >= 4);
        a.orders.add(order(7001, 6, 0));
        a.orders.add(order(7002, 7, 3));
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, login(PHONE, PASSWORD)).setup();
        MainActivity first = controller.get();
        for (int i = 0; i < 4; i++) {   // every tab has its first answers before the screen is recreated
            View tab = page(first, R.id.vpMain, i);
            waitFor(() -> badge(tab) == R.drawable.nav_xiaoxi_you);
        }
        // Both ORDERS pages must have rows before the recreation, so any data seen afterwards has
        // to survive it.
        waitFor(() -> rows(list(page(first, ORDERS, 0))) > 0 && rows(list(page(first, ORDERS, 1))) > 0);
        synchronized (server) {   // the server answers nothing until the screen has been recreated (as on rotation)
            ((FBase) first.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":0")).show();
            controller.recreate();
        }
        // After recreate, controller.get returns the new instance, and later checks run against
        // it.
        MainActivity main = controller.get();
        // The push broadcast goes to the new instance, which must have registered its receiver
        // again.
        main.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_EXTRAS, "{\"msgType\":\"1\"}"));
        click(main, R.id.tv_center_three);
        ListView all = list(page(main, PROCESSED, 0));
        // After recreation, the all list still loads both orders, and the header counts the 2
        // orders of state 6 or above.
        waitFor(() -> rows(all) == 2);
        assertEquals("已完成 2", text(page(main, ORDERS, 2).findViewById(R.id.tvNoCompleteOrder)));
        click(main, R.id.tvOrderStateHistory);
        ListView history = list(page(main, PROCESSED, 2));
        // History holds only 7002, the order dated three days ago, so today's order is not listed
        // there.
        waitFor(() -> rows(history) == 1);
        assertEquals("测试路7002号", text(row(history, 0).findViewById(R.id.tv_address)));
    }

    @Test
    public void processedOrdersAllTodayAndHistoryRefreshAndLoadTheNextPage() {
        StubServer.Account a = server.account(PHONE);
        // The 22 orders dated today plus 3 dated three days ago give the 25 counted in the header.
        a.orders.removeIf(o -> o.state >= 4);
        for (int i = 1; i <= 22; i++) a.orders.add(order(7000 + i, 6, 0));
        for (int i = 1; i <= 3; i++) a.orders.add(order(7100 + i, 7, 3));
        MainActivity main = openMain();
        click(main, R.id.tv_center_three);
        View header = page(main, ORDERS, 2);
        ListView all = list(page(main, PROCESSED, 0));
        waitFor(() -> rows(all) == 20);
        assertEquals("派单中 0", text(header.findViewById(R.id.tvIncomplete)));
        assertEquals("已完成 25", text(header.findViewById(R.id.tvNoCompleteOrder)));
        // Row 0 is the highest id (7103) and row 24 the lowest (7001), so the list follows
        // descending ids across both pages.
        assertEquals("测试路7103号", text(row(all, 0).findViewById(R.id.tv_address)));
        assertEquals("已完成", text(row(all, 0).findViewById(R.id.tv_order_state)));
        scrollToEnd(all);
        waitFor(() -> rows(all) == 25);
        assertEquals("测试路7001号", text(row(all, 24).findViewById(R.id.tv_address)));

        click(main, R.id.tvOrderStateToday);
        ListView today = list(page(main, PROCESSED, 1));
        // Today holds the 22 orders of day 0, so the first page shows 20 of them, starting at
        // 7022.
        waitFor(() -> rows(today) == 20);
        assertEquals("测试路7022号", text(row(today, 0).findViewById(R.id.tv_address)));
        click(main, R.id.tvOrderStateHistory);
        ListView history = list(page(main, PROCESSED, 2));
        // History holds the 3 orders dated three days ago.
        waitFor(() -> rows(history) == 3);
        assertEquals("测试路7103号", text(row(history, 0).findViewById(R.id.tv_address)));

        // An order dated four days ago only shows in history after the pull refreshes it, which
        // brings the count to 4.
        a.orders.add(order(7104, 6, 4));
        pull(page(main, PROCESSED, 2));
        waitFor(() -> rows(history) == 4);
    }

    @Test
    public void badgeShowsWhenMessagesNewerThanTheLastSeenOneExist() {
        StubServer.Account a = server.account(PHONE);
        MainActivity main = openMain();
        View orders = page(main, R.id.vpMain, 0);
        // The account's messages are newer than any stored last-seen id, so the badge first shows
        // the unread drawable.
        waitFor(() -> badge(orders) == R.drawable.nav_xiaoxi_you);
        int last = a.messages.stream().mapToInt(m -> m.id).max().getAsInt();
        // Storing the highest message id as the last one seen leaves nothing newer.
        LocalSharedPreferences.setCompanyInfo(main, PHONE, "InfoId", String.valueOf(last));
        // Leaving the tab and returning makes the page check the badge again.
        click(main, R.id.tvHomeTabOrder);
        click(main, R.id.tvHomeTabHome);
        waitFor(() -> badge(orders) == R.drawable.nav_xiaoxi_icon);
        StubServer.Message m = new StubServer.Message();
        // One message newer than the stored id is enough to bring the badge back.
        m.id = last + 1;
        a.messages.add(m);
        click(main, R.id.tvHomeTabOrder);
        click(main, R.id.tvHomeTabHome);
        waitFor(() -> badge(orders) == R.drawable.nav_xiaoxi_you);
    }

    @Test
    public void pushMessageSetsTheBadgeOnAllFourTabs() {
        MainActivity main = openMain();
        for (int i = 0; i < 4; i++) {
            View tab = page(main, R.id.vpMain, i);
            // Opening messages from a page clears that page's badge at once and starts
            // InformationListActivity.
            waitFor(() -> badge(tab) == R.drawable.nav_xiaoxi_you);
            tab.findViewById(R.id.tv_left).performClick();
            assertEquals(R.drawable.nav_xiaoxi_icon, badge(tab));
            assertEquals(InformationListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
        main.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_EXTRAS, "{\"msgType\":\"1\"}"));
        // Idling runs the work posted by the broadcast before the four badges are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) assertEquals(R.drawable.nav_xiaoxi_you, badge(page(main, R.id.vpMain, i)));
    }

    // ---- helpers ----

    private static StubServer.Order order(long id, int state, int daysAgo) {
        // Builds an order whose text fields derive from its id. For example, id 9001 gives orderNo
        // "FW9001" and phone 13700009001, a date daysAgo before today at 10:00, and one 2 × 45
        // line.
        StubServer.Order o = new StubServer.Order();
        o.orderId = id;
        o.state = state;
        o.categoryId = 11;
        o.orderNo = "FW" + id;
        o.comeTime = LocalDate.now().minusDays(daysAgo) + " 10:00";
        o.address = "测试路" + id + "号";
        o.receiveMan = "客户" + id;
        o.receivePhone = "1370000" + id;
        o.lines.add(line("日常保洁", 2, 45, "小时"));
        return o;
    }

    private static StubServer.Line line(String name, int number, int price, String unit) {
        StubServer.Line l = new StubServer.Line();
        l.serviceName = name;
        l.number = number;
        // The price is held as a BigDecimal, and the values used here are whole numbers.
        l.price = BigDecimal.valueOf(price);
        l.unit = unit;
        return l;
    }

    private static StubServer.Staff staff(int id) {
        // Builds a staff member whose name and phone derive from the id, so that the number the
        // detail dials can be predicted.
        StubServer.Staff s = new StubServer.Staff();
        s.id = id;
        s.name = "员工" + id;
        s.phone = "1390000" + id;
        return s;
    }

    /** The view of a pager's page, which FragmentPagerAdapter tags by pager id and position. */
    private static View page(MainActivity main, int pager, int position) {
        // findFragmentByTag returns null until the pager has created that page, so the page must
        // be instantiated before this is called.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }

    private static ListView list(View root) {
        // The pull-to-refresh view wraps the ListView that actually holds the adapter.
        return ((PullToRefreshListView) root.findViewById(R.id.lv_pulltorefresh_main)).getRefreshableView();
    }

    /** Data rows the list's adapter holds (not its tip or footer rows). */
    private static int rows(ListView list) {
        // With header or footer views, ListView wraps its adapter in a HeaderViewListAdapter, so
        // the AptBase underneath is reached through getWrappedAdapter.
        return ((AptBase<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDataCount();
    }

    /** The row the list shows at this position, built by its adapter. */
    private static View row(ListView list, int position) {
        // The position is offset by the header count, and because convertView is null, each call
        // builds a fresh view carrying that row's listeners.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Scrolls the laid-out list to its last row, as a fling to the end would. */
    private static void scrollToEnd(ListView list) {
        // Footer rows are excluded so that the selection lands on the last data row.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // Idling runs the scroll callbacks that ask for the next page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list back to its top and pulls it down past its header, as a finger would. */
    private static void pull(View page) {
        View ptr = page.findViewById(R.id.lv_pulltorefresh_main);
        // The list must be at its top before a pull can start a refresh.
        list(page).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down at y 10 and moves to 100, then to 2000, which takes it well past
        // the header before it lets go at the same height.
        float[] ys = {10, 100, 100, 2000, 2000};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
    }

    /** Picks the staff row in the loaded picker, confirms, and hands the result back to the caller. */
    private static void send(Activity caller, EmployeeChooseActivity chooser, int position) {
        ListView staff = list(chooser.getWindow().getDecorView());
        // Waits until the picker has loaded the wanted row before clicking it.
        waitFor(() -> rows(staff) > position);
        row(staff, position).performClick();
        click(chooser, R.id.tv_choose);
        waitFor(chooser::isFinishing);
        // A successful pick shows a toast and finishes the picker with RESULT_OK.
        assertEquals("派单成功", latestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Robolectric does not deliver the result by itself, so it is handed to the caller
        // together with the picker's intent.
        shadowOf(caller).receiveResult(chooser.getIntent(), Activity.RESULT_OK, null);
    }

    /** Clicks a call button, confirms its dialog and returns the number the started ACTION_CALL dials. */
    private static String dial(Activity activity, int id) {
        click(activity, id);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // getNextStartedActivity consumes the intent, so each dial call reads only its own call.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    private static int badge(View page) {
        // getCreatedFromResId reports which drawable resource the ImageView shows, which tells the
        // unread icon from the read one.
        return shadowOf(((ImageView) page.findViewById(R.id.iv_left)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
