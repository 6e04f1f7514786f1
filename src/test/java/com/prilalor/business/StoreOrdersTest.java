/*
 * Exercises the store orders screens under Robolectric against the stub server: the current list
 * in the main screen's home tab, its detail screen and the history list. storeOrders opens the
 * main screen, keeps it in main and returns the list's fragment view. The detail, back and history
 * steps rely on that field, so every test calls storeOrders first. Tests change order states
 * directly on the server account to stand for changes made elsewhere, then check the list, the
 * counters and the detail. Here row scrolls the list and returns the on-screen child, and
 * scrolling to the footer loads the next page.
 */
package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Store orders: current list, advance, detail, refund, history, call the buyer. */
public class StoreOrdersTest extends AppTest {
    /**
     * Set by storeOrders; the detail and history intents are read from this screen, and results
     * are handed back to it.
     */
    private MainActivity main;

    @Test
    public void currentListShowsCountersRowsRefreshesAndLoadsNextPage() {
        View f = storeOrders();
        assertEquals("广州洁家家政服务有限公司", text(f, R.id.tvCommpanyName));
        // These counters come from the seed: 21 orders pending and 10 done.
        assertEquals("待处理 21", text(f, R.id.tvIncomplete));
        assertEquals("已完成 10", text(f, R.id.tvNoCompleteOrder));
        ListView lv = list(f);
        View first = row(lv, 0);
        assertEquals("快递运输", text(first, R.id.tvTime));
        assertEquals("确认送达", text(first, R.id.tvPay));
        assertEquals("联系方式：吴先生  13600005026", text(first, R.id.tvPeopleInfo));
        assertEquals(1, ((ViewGroup) first.findViewById(R.id.gvOrderItems)).getChildCount());
        assertEquals("共1件商品", text(first, R.id.tvOrderSum));
        assertEquals("无", text(first, R.id.tvRemark));
        // rows subtracts only the ListView's own header and footer views, so the adapter's paging
        // footer is counted.
        assertEquals(21, rows(lv));                     // 20 orders and the footer
        // Scrolling to position 20, the footer, loads page two. Its one order makes 22 rows and
        // takes position 20.
        row(lv, 20);
        waitFor(() -> rows(lv) == 22 && "5001".equals(phoneTail(row(lv, 20))));
        assertEquals("联系方式：周女士  13600005001", text(row(lv, 20), R.id.tvPeopleInfo));

        order(5001).orderState = 4;                     // delivered meanwhile, as another device reports
        // Scrolls back to the top first, since the pull is made from the list's top.
        row(lv, 0);
        pull(f.findViewById(R.id.lv_pulltorefresh_main));
        // The refresh moves order 5001 from pending to done: 21 becomes 20, and 10 becomes 11.
        waitFor(() -> "待处理 20".equals(text(f, R.id.tvIncomplete)));
        assertEquals("已完成 11", text(f, R.id.tvNoCompleteOrder));
    }

    @Test
    public void advancingARowMovesItFrom2To3ThenOutOfTheListAt4() {
        ListView lv = list(storeOrders());
        // Row 1 is order 5025, in state 2, whose step button starts delivery.
        assertEquals("开始配送", text(row(lv, 1), R.id.tvPay));
        row(lv, 1).findViewById(R.id.tvPay).performClick();
        confirm("确认开始配送？");
        expectToast(R.string.order_update_state_success_tip);
        assertEquals(3, order(5025).orderState);
        assertEquals("确认送达", text(row(lv, 1), R.id.tvPay));

        row(lv, 1).findViewById(R.id.tvPay).performClick();
        confirm("确认订单已送达？");
        // At state 4 the order leaves the current list, so row 1 becomes the next order, 5024.
        waitFor(() -> order(5025).orderState == 4 && phoneTail(row(lv, 1)).equals("5024"));
    }

    @Test
    public void detailShowsTheOrderAndHandsTheAdvancedOrderBackToTheList() {
        ListView lv = list(storeOrders());
        Activity detail = detail(lv, 1);
        StubServer.StoreOrder o = order(5025);
        assertEquals("订单详情", text(detail, R.id.tv_center));
        assertEquals("订单号：" + o.storeOrderNo, text(detail, R.id.tvOrderNo));
        assertEquals("下单时间：" + o.creationDate, text(detail, R.id.tvOrderTime));
        assertEquals("配送方式：商家配送", text(detail, R.id.tvOrderGoType));
        assertEquals("备注：请提前电话联系", text(detail, R.id.tvOrderRemark));
        // 3 items at 45.0 each make 135.0.
        assertEquals("合计：￥ 135.0", text(detail, R.id.tvOrderCount));
        assertEquals("联系方式：沈先生  13600005025", text(detail, R.id.tvPeopleInfo));
        assertEquals("广州市天河区黄埔大道118号", text(detail, R.id.tvPeopleAddress));
        View goods = ((ListView) detail.findViewById(R.id.lvOrder)).getChildAt(0);
        assertEquals("东北大米 5kg X 3 ￥ 45.0 ￥ 135.0", text(goods, R.id.tvOrderName) + " " + text(goods, R.id.tvMultiple)
                + " " + text(goods, R.id.tvOrderPrice) + " " + text(goods, R.id.tvOrderSumPrice));

        click(detail, R.id.tvOrderState);
        confirm("确认开始配送？");
        waitFor(() -> "确认送达".equals(text(detail, R.id.tvOrderState)));
        assertEquals(3, o.orderState);
        // The detail's result is what brings the row to the new step.
        back(detail);
        assertEquals("确认送达", text(row(lv, 1), R.id.tvPay));
    }

    @Test
    public void refundPutsTheOrderInState6AndARefusalShowsItsOwnToast() {
        ListView lv = list(storeOrders());
        // Row 0 is order 5026, whose detail offers a refund.
        Activity detail = detail(lv, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_right).getVisibility());
        assertEquals("退款", text(detail, R.id.tv_right));
        click(detail, R.id.tv_right);
        confirm("确定为该订单退款？");
        expectToast(R.string.order_refund_success_tip);
        assertEquals(6, order(5026).orderState);
        assertEquals("退款中", text(detail, R.id.tvOrderStateTwo));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_right).getVisibility());
        back(detail);
        assertEquals("退款中", text(row(lv, 0), R.id.tvPay));

        Activity other = detail(lv, 1);
        // The state is set after the detail has loaded, so the screen still offers the refund and
        // only the server's answer reflects the change.
        order(5025).orderState = 5;                               // the buyer cancelled meanwhile
        click(other, R.id.tv_right);
        confirm("确定为该订单退款？");
        expectToast(R.string.order_refund_fail_tip_one);
        assertEquals(5, order(5025).orderState);
    }

    @Test
    public void historyListsOtherStatesLoadsNextPageAndOpensTheDetail() {
        // Changed before the history list loads, so order 5005 arrives in a state that the detail
        // has no step button for.
        order(5005).orderState = 1;                     // a state with no step on the detail screen
        storeOrders().findViewById(R.id.llHistory).performClick();
        Activity history = open(nextStarted(main));
        assertEquals("历史订单", text(history, R.id.tv_center));
        ListView lv = list(history.getWindow().getDecorView());
        // 20 orders plus the paging footer; reaching row 20 below loads the next page, which holds
        // order 5005.
        waitFor(() -> rows(lv) == 21);
        assertEquals("已完成", text(row(lv, 0), R.id.tvPay));
        assertEquals("退款中", text(row(lv, 1), R.id.tvPay));
        row(lv, 20);
        waitFor(() -> rows(lv) == 22 && "5005".equals(phoneTail(row(lv, 20))));

        row(lv, 20).performClick();
        Intent intent = nextStarted(history);
        assertEquals(5005L, intent.getLongExtra("orderId", 0));
        Activity detail = open(intent);
        waitFor(() -> text(detail, R.id.tvOrderNo).startsWith("订单号：CS"));
        assertEquals(View.GONE, detail.findViewById(R.id.llOrderState).getVisibility());
    }

    @Test
    public void callingTheBuyerDialsTheContactsPhone() {
        ListView lv = list(storeOrders());
        row(lv, 0).findViewById(R.id.tvPeopleInfo).performClick();
        // The dialog names the row's contact, and its OK button starts the call from main.
        confirm("拨打吴先生的电话？");
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13600005026", call.getDataString());

        Activity detail = detail(lv, 1);
        click(detail, R.id.tvPeopleInfo);
        confirm("拨打沈先生的电话？");
        assertEquals("tel:13600005025", nextStarted(detail).getDataString());
    }

    private View storeOrders() {
        main = openMain();
        click(main, R.id.tvHomeTabHome);
        // The home tab, then the title's first tab, which shows the current orders in page 0 of
        // customViewPagerViewMain.
        click(main, R.id.tv_center_one);
        View f = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.customViewPagerViewMain + ":0").getView();
        waitFor(() -> rows(list(f)) > 1);
        return f;
    }

    private StubServer.StoreOrder order(long id) {
        // get() throws NoSuchElementException when no order has this id.
        return server.account(PHONE).storeOrders.stream().filter(o -> o.storeOrderId == id).findFirst().get();
    }

    /** Taps the row and opens the detail it asks for, once its data has loaded. */
    private Activity detail(ListView lv, int position) {
        row(lv, position).performClick();
        Activity detail = open(nextStarted(main));
        // The order number appears only once the detail's request has answered.
        waitFor(() -> text(detail, R.id.tvOrderNo).startsWith("订单号：CS"));
        return detail;
    }

    /** Leaves the detail by its back button and hands its result to the main screen as the host would. */
    private void back(Activity detail) {
        click(detail, R.id.tv_left);
        // The detail was opened from main's recorded intent, so that intent goes back to main with
        // the detail's result code and result intent, as the host would do on finishing.
        shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> true);
    }

    /** Checks the confirm dialog's text and presses its OK button. */
    private static void confirm(String content) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(content, ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        d.findViewById(R.id.tv_ok).performClick();
    }

    private static ListView list(View parent) {
        return ((PullToRefreshListView) parent.findViewById(R.id.lv_pulltorefresh_main)).getRefreshableView();
    }

    /** Rows the list adapter shows (orders, plus the paging footer when there is one). */
    private static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Scrolls the list to the row at this position and returns its view. */
    private static View row(ListView lv, int position) {
        // Example: position 20 with one header is adapter position 21; if the first visible
        // position is 15, the child index is 6.
        int at = position + lv.getHeaderViewsCount();
        lv.setSelection(at);
        // The selection only shows after layout, so this waits until the position is on screen
        // before reading its child.
        waitFor(() -> lv.getFirstVisiblePosition() <= at && at <= lv.getLastVisiblePosition());
        return lv.getChildAt(at - lv.getFirstVisiblePosition());
    }

    /** Pulls the list down from its top and lets go, as a finger would. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then moves to 60, 80 and 1500, and up at 1500: a 1490-pixel drag down from
        // the top.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 80},
                {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}};
        for (int[] m : moves) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        }
    }

    private static String phoneTail(View row) {
        String t = text(row, R.id.tvPeopleInfo);
        // In the seed, each contact phone ends with its order's id, so these four digits tell
        // which order a row shows.
        return t.substring(t.length() - 4);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
