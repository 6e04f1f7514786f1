/*
 * Drives the staff screens end to end under Robolectric against the stub server: the staff tab,
 * the add, info and edit screens, and the call dialog. Tests reach the list through staffList and
 * act on its views. They then check the screens against the account's staff data, and check that
 * data after a save. Robolectric only records started activities, so tests open the recorded
 * intent themselves and hand results back with receiveResult, in the order the screens would
 * close.
 */
package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.ui.activity.EmployeeAddActivity;
import com.prilalor.business.ui.activity.EmployeeEditActivity;
import com.prilalor.business.ui.activity.EmployeeInfoActivity;
import com.prilalor.business.ui.activity.MainActivity;
import com.prilalor.business.ui.adapter.AptEmployee;
import com.prilalor.lib.BaseApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Issue 7: the staff tab, adding, viewing, editing and calling a staff member. */
@Config(qualifiers = "w360dp-h640dp")
public class StaffTest extends AppTest {

    @Test
    public void listShowsRowsRefreshesOnPullAndLoadsNextPageAtItsEnd() {
        MainActivity main = openMain();
        ListView list = staffList(main);
        View row = row(list, 0);
        assertEquals("陈静", text(row, R.id.tvOrderName));
        assertEquals("广东省广州市天河区天河路11号", text(row, R.id.tvAddress));
        assertEquals(2, ((GridView) row.findViewById(R.id.gvServices)).getAdapter().getCount());

        // Renamed on the server only, so the row shows the new name only after the pull below
        // fetches the first page again.
        server.account(PHONE).staff.get(0).name = "陈静怡";
        long t = SystemClock.uptimeMillis();
        // Down at y 100, then moves to 130, 150 and 600, and up at 600: a 500-pixel drag from the
        // list's top, sent to the pull-to-refresh widget that is the list's grandparent.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {100, 130, 150, 600, 600};
        for (int i = 0; i < ys.length; i++) {   // a finger pulling the list down from its top
            ((View) list.getParent().getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
        waitFor(() -> "陈静怡".equals(text(row(list, 0), R.id.tvOrderName)));

        // Header views take the first adapter positions, so this selects the 20th and last row of
        // page one. Reaching that row loads the next page, which takes the count from 20 to the
        // account's 24.
        list.setSelection(list.getHeaderViewsCount() + 19);
        waitFor(() -> staff(list).getDataCount() == 24);
        assertEquals("杨帆", text(row(list, 23), R.id.tvOrderName));
    }

    @Test
    public void addsStaffWithPhotoRegionAndSkills() {
        MainActivity main = openMain();
        ListView list = staffList(main);
        EmployeeAddActivity add = openAdd(main);
        pickPhoto(add);
        type(add, R.id.etName, "林新");
        type(add, R.id.etPhone, "13911112222");
        chooseRegion(add);
        type(add, R.id.etAddressMore, "科技园1号");
        tickSkills(add);
        clickToToast(add, R.id.tv_right, R.string.employee_add_success_tip);
        assertTrue(add.isFinishing());

        // The account starts with 24 staff, so the new one is stored at index 24.
        StubServer.Staff saved = server.account(PHONE).staff.get(24);
        // These are the ids for the second province, its second city and its first district, which
        // is what chooseRegion picks.
        assertEquals(Arrays.asList("林新", "13911112222", "2", "202", "20201", "科技园1号"),
                Arrays.asList(saved.name, saved.phone, saved.provinceId, saved.cityId, saved.areaId, saved.address));
        assertEquals(Arrays.asList(11, 21), saved.skills);
        assertTrue(saved.headPortraitPath.startsWith("/files/"));

        // openAdd only peeked, so the add intent is still next in main's queue and serves as the
        // request that main gets the add screen's result for.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // Only rows 0 to 19 are loaded here, so the new staff member appears right after them, at
        // index 20.
        assertEquals("林新", text(row(list, 20), R.id.tvOrderName));
    }

    @Test
    public void addRejectsEachBadFieldInOrderThenAPhoneInUse() {
        EmployeeAddActivity add = openAdd(openMain());
        // Tips in the order the add screen checks its fields; each save attempt stops at the first
        // field that is still wrong.
        int[] tips = {R.string.employee_image_null_tip, R.string.employee_name_null_tip,
                R.string.employee_phone_null_tip, R.string.employee_phone_error_tip,
                R.string.employee_address_null_tip, R.string.employee_address_info_null_tip,
                R.string.employee_serices_null_tip};
        // Each fix answers its tip, except the third, which types a five-digit phone: it passes
        // the empty check and then fails the format check on the next round.
        Runnable[] fixes = {() -> pickPhoto(add), () -> type(add, R.id.etName, "林新"),
                () -> type(add, R.id.etPhone, "12345"), () -> type(add, R.id.etPhone, "13900000001"),
                () -> chooseRegion(add), () -> type(add, R.id.etAddressMore, "科技园1号"), () -> tickSkills(add)};
        for (int i = 0; i < tips.length; i++) {
            click(add, R.id.tv_right);
            expectToast(tips[i]);
            fixes[i].run();
        }
        // The last phone typed belongs to the first seeded staff member, so the server refuses it
        // and the count stays at 24.
        clickToToast(add, R.id.tv_right, R.string.employee_add_phone_error_tip);
        assertEquals(24, server.account(PHONE).staff.size());
    }

    @Test
    public void viewsAndEditsStaffWithNewPhotoBackToTheRow() {
        MainActivity main = openMain();
        ListView list = staffList(main);
        row(list, 0).performClick();
        Intent toInfo = nextStarted(main);
        EmployeeInfoActivity info = open(toInfo);
        View infoView = info.getWindow().getDecorView();
        assertEquals(Arrays.asList("陈静", "13900000001", "广东省广州市天河区天河路11号"), Arrays.asList(
                text(infoView, R.id.etName), text(infoView, R.id.etPhone), text(infoView, R.id.tvAddress)));
        assertEquals(2, ((GridView) info.findViewById(R.id.gvServices)).getAdapter().getCount());

        click(info, R.id.tv_right);
        Intent toEdit = nextStarted(info);
        EmployeeEditActivity edit = open(toEdit);
        waitFor(() -> ((ViewPager) edit.findViewById(R.id.vpMain)).getAdapter().getCount() == 3);
        View editView = edit.getWindow().getDecorView();
        // The edit screen splits the address into the region label and the street part, while the
        // info screen shows them joined.
        assertEquals(Arrays.asList("陈静", "13900000001", "广东省广州市天河区", "天河路11号"), Arrays.asList(text(editView, R.id.etName),
                text(editView, R.id.etPhone), text(editView, R.id.tvAddress), text(editView, R.id.etAddressMore)));
        type(edit, R.id.etName, "陈静怡");
        tickSkills(edit);
        pickPhoto(edit);
        clickToToast(edit, R.id.tv_right, R.string.employee_add_success_tip);

        StubServer.Staff saved = server.account(PHONE).staff.get(0);
        assertEquals(Arrays.asList("陈静怡", "20101", "天河路11号"), Arrays.asList(saved.name, saved.areaId, saved.address));
        assertEquals(Arrays.asList(12, 21), saved.skills);
        // This is an upload path, unlike the unchanged seed path that the next test expects when
        // no photo is picked.
        assertTrue(saved.headPortraitPath.startsWith("/files/1"));

        // Results go back as the screens close: first edit to info, then info's back button sets
        // the result that main gets for the info intent.
        shadowOf(info).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("陈静怡", text(infoView, R.id.etName));
        click(info, R.id.tv_left);
        shadowOf(main).receiveResult(toInfo, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals("陈静怡", text(row(list, 0), R.id.tvOrderName));
    }

    @Test
    public void editKeepsThePhotoWhenNoNewOneIsPicked() {
        MainActivity main = openMain();
        row(staffList(main), 1).performClick();
        EmployeeInfoActivity info = open(nextStarted(main));
        click(info, R.id.tv_right);
        EmployeeEditActivity edit = open(nextStarted(info));
        waitFor(() -> ((ViewPager) edit.findViewById(R.id.vpMain)).getAdapter().getCount() == 3);
        type(edit, R.id.etAddressMore, "中山路99号");
        clickToToast(edit, R.id.tv_right, R.string.employee_add_success_tip);
        StubServer.Staff saved = server.account(PHONE).staff.get(1);
        assertEquals(Arrays.asList("中山路99号", "/files/seed/staff.jpg"), Arrays.asList(saved.address, saved.headPortraitPath));
    }

    @Test
    public void editSaveWithoutTheServiceListAsksForAService() {
        MainActivity main = openMain();
        row(staffList(main), 1).performClick();
        EmployeeInfoActivity info = open(nextStarted(main));
        click(info, R.id.tv_right);
        Intent toEdit = nextStarted(info);
        // The server stops after the edit intent is recorded but before the edit screen opens, so
        // the screen's requests fail. It then shows its tip layout and has no services to tick.
        server.stop();
        EmployeeEditActivity edit = open(toEdit);
        waitFor(() -> edit.findViewById(R.id.tipInfoLinearLayout).getVisibility() == View.VISIBLE);
        clickToToast(edit, R.id.tv_right, R.string.employee_serices_null_tip);
        server.start();
    }

    @Test
    public void callsStaffAfterConfirming() {
        MainActivity main = openMain();
        row(staffList(main), 1).findViewById(R.id.ivPhone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("拨打杜强的电话？", text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }

    // ---- helpers ----

    /** Opens the staff tab and waits for its first page. */
    private ListView staffList(MainActivity main) {
        click(main, R.id.tvHomeTabOrder);
        ListView list = ((PullToRefreshListView) tab(main).findViewById(R.id.lv_pulltorefresh_main)).getRefreshableView();
        waitFor(() -> staff(list).getDataCount() == 20);
        return list;
    }

    private static View tab(MainActivity main) {
        // FragmentPagerAdapter tags its page fragments android:switcher:<pager id>:<position>;
        // position 1 holds the staff tab that tvHomeTabOrder shows.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":1").getView();
    }

    private static AptEmployee staff(ListView list) {
        // Unwraps the HeaderViewListAdapter that the list puts around its adapter for header and
        // footer views; getDataCount counts staff rows only.
        return (AptEmployee) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int index) {
        // Builds a new view from the adapter, reusing none, at the index shifted past the headers,
        // so rows that are off screen can be read too.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The title's add button, and the add screen once its skill tabs have loaded. */
    private static EmployeeAddActivity openAdd(MainActivity main) {
        tab(main).findViewById(R.id.tv_right).performClick();
        // Peeks, leaving the intent queued so the add screen's result can later be handed back
        // against it.
        EmployeeAddActivity add = open(shadowOf(main).peekNextStartedActivity());
        waitFor(() -> ((ViewPager) add.findViewById(R.id.vpMain)).getAdapter().getCount() == 3);
        return add;
    }

    /** Album → a real PNG file → the host's crop result, as SelectPicView asks for them. */
    private static void pickPhoto(Activity activity) {
        try {
            click(activity, R.id.ivEmployeeCover);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
            // A real 40 by 40 PNG file, so the later decode has an image to read.
            File png = File.createTempFile("staff", ".png");
            ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            // The screen crops the picked Uri next, and the crop result returns the bitmap in its
            // data extra.
            Intent crop = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.fromFile(png), crop.getData());
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
        } catch (java.io.IOException e) {
            // Rethrows the checked IOException from the temp file or ImageIO as an unchecked one.
            throw new RuntimeException(e);
        }
    }

    /** 广东省 / 深圳市 / 南山区 in the region dialog. */
    private static void chooseRegion(Activity activity) {
        // The region dialog needs the province list, which may not be loaded yet.
        waitFor(() -> BaseApplication.provinceList != null);
        click(activity, R.id.tvAddress);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Second province, second city, first district; the position doubles as the id, and no
        // view is passed.
        for (int[] pick : new int[][] {{R.id.lv_province, 1}, {R.id.lv_city, 1}, {R.id.lv_district, 0}}) {
            ((ListView) dialog.findViewById(pick[0])).performItemClick(null, pick[1], pick[1]);
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("广东省 深圳市 南山区", text(activity.getWindow().getDecorView(), R.id.tvAddress));
    }

    /** The first skill on the first tab and on the second tab, each tab opened by its title. */
    private static void tickSkills(FragmentActivity activity) {
        // The indicator's child 0 is its row of tab views, so tapping child page switches the
        // pager to that page.
        for (int page = 0; page < 2; page++) {
            ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(page).performClick();
            String tag = "android:switcher:" + R.id.vpMain + ":" + page;
            // The page's fragment and its grid items may not exist yet, so each is awaited before
            // the first item is tapped.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
            GridView grid = activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.gvServices);
            waitFor(() -> grid.getChildCount() > 0);
            grid.getChildAt(0).performClick();
        }
    }
}
