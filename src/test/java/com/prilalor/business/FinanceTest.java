/*
 * Drives the finance tab and the withdrawal screen of the running app against the stub server, and
 * checks what they show against orders computed from the stub account. Each test first seeds the
 * account (orders, staff, mailbox, balance), then opens the screen through openFinance or
 * openWithdraw, which store the main activity and the finance page in fields that every other
 * helper reads. Rows, totals and labels are rebuilt from the account with done, sum and row, so
 * they stay correct however many orders the stub starts with. UI work runs on the main looper, so
 * helpers idle it or poll with waitFor before reading views.
 */
package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.ui.activity.CapitalWithdrawActivity;
import com.prilalor.business.ui.activity.MainActivity;
import com.prilalor.business.ui.widget.PrintReportHintDialogView;
import com.prilalor.business.ui.widget.ViewRight;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.widget.CommonDialogView;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Issue 8: the finance tab (summary, list, filters, mailed report) and the withdrawal. */
public class FinanceTest extends AppTest {
    /**
     * Set by openFinance; choose, list, rows, pull and printReport all read these, so they fail
     * until openFinance has run.
     */
    private MainActivity main;
    private View page;

    @Test
    public void summaryShowsTotalsAndCompany() {
        openFinance();
        // The empty prefix matches every order, so all holds every finished order, while the
        // current year-month prefix keeps only this month's.
        List<StubServer.Order> all = done(""), month = done(YearMonth.now().toString());
        // The summary loads after the page opens, so the first label is polled and the following
        // asserts assume the same answer filled the rest.
        waitFor(() -> text(page, R.id.tv_order_totalname).equals("总订单：" + all.size()));
        assertEquals("总收入：" + sum(all), text(page, R.id.tv_order_getmoneyname));
        assertEquals("本月订单：" + month.size(), text(page, R.id.tv_ordername));
        assertEquals("本月收入：" + sum(month), text(page, R.id.tv_order_ymoneyname));
        assertEquals(account().name, text(page, R.id.tv_companyname));
        assertEquals("财务管理", text(page, R.id.tv_center));
    }

    @Test
    public void listRefreshesOnPullAndLoadsTheNextPageAtItsEnd() {
        openFinance();
        // The first page holds 20 rows; the list shows this month's orders.
        waitFor(() -> rows().size() == 20);
        List<StubServer.Order> month = done(YearMonth.now().toString());
        // Needed so that reaching the end of the list has a second page to load.
        assertTrue(month.size() > 20);
        assertEquals("本月订单数：" + month.size(), text(page, R.id.tv_currentMonthOrderCount));
        assertEquals("本月收入：" + sum(month), text(page, R.id.tv_currentMonthAmount));

        // Added to the stub only, so the page cannot show it until the pull makes it ask again.
        StubServer.Order added = order(9001, 13, 1, LocalDate.now() + " 12:00", "66.5");
        pull();
        waitFor(() -> rows().get(0).equals(row(added)));
        assertEquals("本月订单数：" + (month.size() + 1), text(page, R.id.tv_currentMonthOrderCount));

        ListView list = list();
        // Scrolling to the second-to-last row is what starts the next page's request.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> rows().size() == month.size() + 1);
        // The last row, at index month.size() of month.size()+1 rows, must be the month order with
        // the lowest id.
        assertEquals(row(month.stream().min(Comparator.comparingLong(o -> o.orderId)).get()), rows().get(month.size()));
    }

    @Test
    public void filtersByMonthCategoryAndStaff() {
        StubServer.Staff staff = new StubServer.Staff();
        staff.id = 99;
        staff.name = "程亮";
        account().staff.add(staff);
        int lastYear = YearMonth.now().getYear() - 1;
        // The only order in March of last year and the only one for staff 99, so a filter that
        // reaches it shows exactly one row.
        StubServer.Order mine = order(9002, 13, 99, lastYear + "-03-10 10:00", "999");
        openFinance();
        waitFor(() -> rows().size() == 20);

        // Each filter's drop-down has two lists, and a tap in the first one decides what the
        // second shows; together these two taps are expected to pick the month of mine.
        choose(R.id.rl_time_select, R.id.listView, 2);
        choose(R.id.rl_time_select, R.id.listView2, 2);
        waitFor(() -> rows().equals(List.of(row(mine))));
        assertEquals(lastYear + "年03月", text(page, R.id.tv_cometime));
        // Row 0 of the first list clears the time filter, so the count label then covers every
        // finished order.
        choose(R.id.rl_time_select, R.id.listView, 0);
        waitFor(() -> text(page, R.id.tv_currentMonthOrderCount).equals("本月订单数：" + done("").size()));
        assertEquals("全部", text(page, R.id.tv_cometime));

        choose(R.id.rl_category_select, R.id.listView, 1);
        choose(R.id.rl_category_select, R.id.listView2, 2);
        // Counted over all time, because the time filter was cleared just before.
        long glass = done("").stream().filter(o -> o.categoryId == 13).count();
        waitFor(() -> text(page, R.id.tv_currentMonthOrderCount).equals("本月订单数：" + glass));
        assertEquals("擦玻璃", text(page, R.id.tv_categoryname));

        choose(R.id.rl_staffname_select, R.id.listView, 1);
        ListView names = popup().getContentView().findViewById(R.id.listView2);
        int index = 0;
        while (!"程亮".equals(names.getAdapter().getItem(index))) index++;
        choose(R.id.rl_staffname_select, R.id.listView2, index);
        waitFor(() -> rows().equals(List.of(row(mine))));
        assertEquals("程亮", text(page, R.id.tv_staffname));

        // Filters are cleared one at a time, checking after each that the count returns to the
        // totals of the filters still set.
        choose(R.id.rl_staffname_select, R.id.listView, 0);
        waitFor(() -> text(page, R.id.tv_currentMonthOrderCount).equals("本月订单数：" + glass));
        assertEquals("全部员工", text(page, R.id.tv_staffname));
        choose(R.id.rl_category_select, R.id.listView, 0);
        waitFor(() -> text(page, R.id.tv_currentMonthOrderCount).equals("本月订单数：" + done("").size()));
        assertEquals("全部品类", text(page, R.id.tv_categoryname));
    }

    /** A group set by updateShowText, then a reload of the names: each tap reports the name it shows. */
    @Test
    public void staffFilterReportsTheTappedNameAfterAPresetAndAReload() {
        openFinance();
        waitFor(() -> rows().size() == 20);
        page.findViewById(R.id.rl_staffname_select).performClick();
        ViewRight right = (ViewRight) ((ViewGroup) popup().getContentView()).getChildAt(0);
        ListView names = right.findViewById(R.id.listView2);
        waitFor(() -> names.getAdapter() != null);
        // Presets the shown group before the tap, so the tap must report the name drawn at row 1
        // under that preset.
        right.updateShowText("A-D", "杜强");
        choose(R.id.rl_staffname_select, R.id.listView2, 1);
        assertEquals("杜强", text(page, R.id.tv_staffname));

        StubServer.Staff staff = new StubServer.Staff();
        staff.id = 98;
        staff.name = "白雪";
        // Inserted at the front, so after the reload each name sits one row lower and a stale list
        // would report the wrong one.
        account().staff.add(0, staff);
        Adapter before = names.getAdapter();
        // refurbishData sets a new adapter, so adapter identity, not its contents, tells when the
        // reload has landed.
        right.refurbishData();
        waitFor(() -> names.getAdapter() != before);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < names.getAdapter().getCount(); i++) shown.add(names.getAdapter().getItem(i));
        assertEquals(List.of("白雪", "陈静", "杜强", "蔡明", "邓丽"), shown);
        choose(R.id.rl_staffname_select, R.id.listView2, 1);
        assertEquals("陈静", text(page, R.id.tv_staffname));
    }

    @Test
    public void reportIsMailedToTheStoredMailbox() {
        account().email = "boss@mail.example";
        openFinance();
        printReport("boss@mail.example");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrintReportHintDialogView);
        assertEquals("boss@mail.example", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_mailbox), 0));
        List<StubServer.Order> month = done(YearMonth.now().toString());
        // The stub keeps each sent mail as raw text; this test expects the report to be the first.
        String mail = server.outbox().get(0);
        assertTrue(mail.startsWith("To: boss@mail.example\nSubject: " + account().name + " 财务报表 " + YearMonth.now()));
        assertTrue(mail.endsWith("合计：" + month.size() + " 单，" + sum(month) + " 元\n"));
    }

    @Test
    public void reportRefusedByTheServerShowsItsMessage() {
        openFinance();
        // With no mailbox stored, the dialog shows an empty one and the server refuses the send.
        printReport("");
        expectToast("请先设置邮箱");
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void withdrawLowersTheAmountAndTheSuccessDialogClosesTheScreen() {
        CapitalWithdrawActivity withdraw = openWithdraw();
        assertEquals("提现", text(withdraw.findViewById(R.id.tv_center), 0));
        assertEquals(account().payMan + "  " + account().bankNo, text(withdraw.findViewById(R.id.tv_bank_card), 0));
        type(withdraw, R.id.et_withdrawal, "300");
        tap(withdraw.findViewById(R.id.btn_confirm_withdraw));
        tap(withdraw.findViewById(R.id.btn_confirm_withdraw));      // a second tap before the answer
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialogView);
        synchronized (ServerUtils.class) {                           // requests run one at a time: any other one has ended
        }
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("提现成功", text(done.findViewById(R.id.tv_title), 0));
        // 800 minus 300 is 500, so only one of the two taps withdrew.
        assertEquals(500, account().balance);
        done.findViewById(R.id.tv_confirm).performClick();
        // Confirming the success dialog finishes the withdrawal screen.
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void withdrawRefusesAnEmptyTooLargeOrZeroAmount() {
        CapitalWithdrawActivity withdraw = openWithdraw();
        clickToToast(withdraw, R.id.btn_confirm_withdraw, R.string.cash_withdrawal_empty);
        type(withdraw, R.id.et_withdrawal, "801");
        clickToToast(withdraw, R.id.btn_confirm_withdraw, R.string.cash_withdrawal_greater_than);
        type(withdraw, R.id.et_withdrawal, "0");
        clickToToast(withdraw, R.id.btn_confirm_withdraw, R.string.cash_withdrawal_zero);
        // None of the three refusals reached the server, so the balance stays at the 800 set by
        // openWithdraw.
        assertEquals(800, account().balance);
    }

    /** Logs in, opens the finance tab and keeps its page. */
    private void openFinance() {
        main = openMain();
        click(main, R.id.tvHomeTabActivity);
        // Lets the tab switch and fragment creation finish before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // A pager adapter of this kind tags each fragment with the pager id and position, so
        // position 2 is the finance page.
        page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":2").getView();
    }

    private CapitalWithdrawActivity openWithdraw() {
        // Set before the page opens so the screen reads this balance; the limit checks rely on it.
        account().balance = 800;
        openFinance();
        page.findViewById(R.id.tv_getmoney).performClick();
        CapitalWithdrawActivity withdraw = open(nextStarted(main));
        // The amount is fetched after the screen opens, so this waits for it before any tap.
        waitFor(() -> text(withdraw.findViewById(R.id.tv_amount), 0).equals("可提现金额 800 元"));
        return withdraw;
    }

    /** Opens the report dialog, checks the mailbox it names and confirms. */
    private void printReport(String mailbox) {
        page.findViewById(R.id.tv_print_report).performClick();
        // Assumes the tap shows the dialog at once, without a looper idle.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(mailbox, text(dialog.findViewById(R.id.tv_mailbox), 0));
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** Opens a filter's drop-down (if closed) and taps a row of one of its two lists. */
    private void choose(int selector, int listId, int position) {
        // Keeps an open drop-down so the second list still reflects the first tap; only a missing
        // or closed popup is reopened by tapping the selector.
        if (popup() == null || !popup().isShowing()) {
            page.findViewById(selector).performClick();
        }
        ListView list = popup().getContentView().findViewById(listId);
        // The lists fill asynchronously, so this waits until the wanted row exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // Builds the row view and clicks it, so the tap works only through listeners the adapter
        // sets on its rows.
        list.getAdapter().getView(position, null, list).performClick();
        // Runs the work the tap posted, such as closing the popup and starting the reload.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow popup() {
        // Robolectric records popups shown in the app; this is null before any has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private ListView list() {
        return ((PullToRefreshListView) page.findViewById(R.id.lv_pulltorefresh_main)).getRefreshableView();
    }

    /** The finance rows as the list draws them: time|category|staff|amount. */
    private List<String> rows() {
        ListView list = list();
        List<String> out = new ArrayList<>();
        // Starts after the header views the pull-to-refresh list adds, so index 0 of the result is
        // the first data row.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Skips rows without a time field, such as loading footers.
            if (row.findViewById(R.id.tv_fm_time) != null) {
                out.add(text(row, R.id.tv_fm_time) + "|" + text(row, R.id.tv_fm_category) + "|"
                        + text(row, R.id.tv_fm_uname) + "|" + text(row, R.id.tv_fm_money));
            }
        }
        return out;
    }

    /** Taps the view as a finger does: a disabled view takes no click. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Touch events go through the view's enabled check, unlike performClick, so a button
        // disabled while a request runs ignores them.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down from its top and lets go, as a finger would. */
    private void pull() {
        View view = page.findViewById(R.id.lv_pulltorefresh_main);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Forty moves of 20 pixels, from 20 to 800, drag well past the top so the release starts a
        // refresh.
        for (int y = 20; y <= 800; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
    }

    private static String text(View parent, int id) {
        // An id of 0 means the parent itself is the text view.
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    private StubServer.Account account() {
        return server.account(PHONE);
    }

    /** Adds a finished order of the account, of one line at this price. */
    private StubServer.Order order(long id, int categoryId, int staffId, String comeTime, String price) {
        StubServer.Order o = new StubServer.Order();
        o.orderId = id;
        // Any state of 6 or more passes done's filter, so these orders count as finished.
        o.state = 6;
        o.categoryId = categoryId;
        o.staffId = staffId;
        o.comeTime = comeTime;
        StubServer.Line line = new StubServer.Line();
        line.price = new BigDecimal(price);
        o.lines.add(line);
        // Added to the live account, so the stub serves it on its next answer.
        account().orders.add(o);
        return o;
    }

    /** The account's finished orders whose time starts with this prefix. */
    private List<StubServer.Order> done(String prefix) {
        // Both the finished-state rule and the time prefix must hold; an empty prefix matches any
        // time.
        return account().orders.stream().filter(o -> o.state >= 6 && o.comeTime.startsWith(prefix)).collect(Collectors.toList());
    }

    private static String sum(List<StubServer.Order> orders) {
        return orders.stream().flatMap(o -> o.lines.stream()).map(l -> l.price.multiply(BigDecimal.valueOf(l.number)))
                .reduce(BigDecimal.ZERO, BigDecimal::add).stripTrailingZeros().toPlainString();
    }

    /** The row the list should draw for this order. */
    private String row(StubServer.Order o) {
        // Searches only the child lists of the top categories; get() throws if the id is not among
        // them.
        String category = server.data.categories.stream().flatMap(p -> p.childList.stream())
                .filter(c -> c.categoryId == o.categoryId).findFirst().get().categoryName;
        String staff = account().staff.stream().filter(s -> s.id == o.staffId).findFirst().get().name;
        // Same time|category|staff|amount layout that rows builds, with the amount formatted by
        // sum.
        return o.comeTime + "|" + category + "|" + staff + "|" + sum(List.of(o));
    }
}
