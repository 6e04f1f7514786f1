/*
 * Robolectric tests of the company information an account submits for audit, the withdraw bank
 * account, the category catalogue and the company profile, all run against the StubServer set up
 * by AppTest. Helpers reach the screens the way a user does: companyInfo logs in with an account
 * of audit state 0, register goes through SMS sign-up, and settings opens an entry from the main
 * screen's me tab. Image picking is simulated by reading the intent the screen started, writing a
 * real JPEG where it is expected and handing results back through the activity's shadow. Drafts
 * are checked in the per-phone store of LocalSharedPreferences.
 */
package com.prilalor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalor.business.ui.activity.CategoryChoiceActivity;
import com.prilalor.business.ui.activity.CompanyInfoActivity;
import com.prilalor.business.ui.activity.LoginActivity;
import com.prilalor.business.ui.activity.LookPhotoActivity;
import com.prilalor.business.ui.activity.MainActivity;
import com.prilalor.business.ui.activity.ModifyCompanyInfoActivity;
import com.prilalor.business.ui.activity.WithdrawAccountActivity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Issue 4: company info for audit, withdraw account, category catalogue, company profile. */
public class CompanyInfoTest extends AppTest {
    /**
     * Absent from the seeded data, so companyInfo adds it on first use and register creates it
     * through sign-up.
     */
    private static final String NEW_PHONE = "13900139000";

    /** Logs in to an account of audit state 0 (added to the stand-in if new): the company info screen. */
    private ActivityController<CompanyInfoActivity> companyInfo(String phone) {
        // A new account gets only a phone and the MD5 password; the remaining fields keep the
        // Account defaults, which must route to the company info screen.
        if (server.account(phone) == null) {
            StubServer.Account account = new StubServer.Account();
            account.phone = phone;
            account.password = Utils.md5(PASSWORD);
            server.data.accounts.add(account);
        }
        Intent next = login(phone, PASSWORD);
        assertEquals(CompanyInfoActivity.class.getName(), next.getComponent().getClassName());
        // A controller is returned instead of the activity, so tests can pause, stop, restart and
        // recreate the screen.
        return Robolectric.buildActivity(CompanyInfoActivity.class, next).setup();
    }

    /** The device's media provider, which the platform asks to scan the camera's output file: keeps its uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The file path comes in as the argument and is returned as a file uri under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Registers NEW_PHONE from the login screen: the company info screen that SetPwdActivity opens. */
    private ActivityController<CompanyInfoActivity> register() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_register);
        Activity register = open(nextStarted(login));
        type(register, R.id.et_number, NEW_PHONE);
        click(register, R.id.btn_login_time);
        waitFor(() -> server.lastSmsCode(NEW_PHONE) != null);
        type(register, R.id.et_verification, server.lastSmsCode(NEW_PHONE));
        click(register, R.id.btn_next_step);
        Activity password = open(nextStarted(register));
        type(password, R.id.et_new_pwd, PASSWORD);
        type(password, R.id.et_confirm_pwd, PASSWORD);
        click(password, R.id.btn_setpwd_confirm);
        // The company info screen is built from the intent that SetPwdActivity started, so it sees
        // what that screen passed on.
        return Robolectric.buildActivity(CompanyInfoActivity.class, nextStarted(password)).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into a field and leaves it, as the user does before the next one. */
    private static void enter(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Taking and then dropping focus runs any focus-change handling on the field, which
        // setText alone would not trigger.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    /**
     * Picks an image (album or camera) in SelectPicView's dialog; the host hands back the picked
     * file, then its crop, and the screen uploads it and keeps the attachment id in the draft
     * (with no idKey, the caller waits for the upload).
     */
    private static void pick(Activity activity, int row, int source, String idKey) throws Exception {
        click(activity, row);
        // The picker is the most recent dialog; source selects its album or camera entry.
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        ShadowActivity host = shadowOf(activity);
        Intent request = host.getNextStartedActivity();
        // A camera request carries EXTRA_OUTPUT, the file to write; an album request has none, so
        // a temporary file is created and returned as the result's data.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = output == null ? File.createTempFile("album", ".jpg") : new File(output.getPath());
        // A real 80 by 60 JPEG is written so that decoding and cropping have an image to read.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", file);
        host.receiveResult(request, Activity.RESULT_OK, output == null ? new Intent().setData(Uri.fromFile(file)) : null);
        Intent crop = host.getNextStartedActivity();
        // The crop request must point at the very file that was just picked or taken.
        assertEquals(Uri.fromFile(file), crop.getData());
        Bitmap cropped = BitmapFactory.decodeFile(file.getPath());
        // The crop result carries the bitmap in the data extra.
        host.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload ends by storing the attachment id in the phone's draft under idKey; a null
        // idKey makes this return at once.
        waitFor(() -> idKey == null || !LocalSharedPreferences.getCompanyInfo(activity, NEW_PHONE, idKey).isEmpty());
    }

    /** Opens the album from the row, then recreates the screen (as turning the device does) before the picture comes back. */
    private static <T extends Activity> T recreatedWhilePicking(ActivityController<T> controller, int row) {
        click(controller.get(), row);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Intent request = shadowOf(controller.get()).getNextStartedActivity();
        // recreate destroys the activity and builds a new one, and the pending request is answered
        // on the new instance; the uri points at no existing file.
        T activity = controller.recreate().get();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///picked.jpg")));
        return activity;
    }

    /** Takes the device off the network or back on, as the app's connectivity check sees it. */
    private static void online(boolean on) {
        // A null active network is what Utils.haveInternet reads as offline, while the connected
        // Wi-Fi info passes its isConnected check.
        shadowOf((ConnectivityManager) AppApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * The positions index the province, city and district lists in turn; for example 1, 0, 1 gives
     * the address that the submit test sees on screen and as ids 2, 201 and 20102 on the server.
     */
    private static void chooseAddress(Activity info, int province, int city, int district) {
        click(info, R.id.tv_add_company_address);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.lv_province)).performItemClick(null, province, province);
        ((ListView) dialog.findViewById(R.id.lv_city)).performItemClick(null, city, city);
        ((ListView) dialog.findViewById(R.id.lv_district)).performItemClick(null, district, district);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** On the category screen, taps the tab and its first child, then goes back to the company info. */
    private static void chooseCategory(ActivityController<CompanyInfoActivity> controller, int tab, String title) {
        CategoryChoiceActivity choice = openCategoryChoice(controller.get());
        // The info screen is paused and stopped while the category screen is in front, and
        // restarted afterwards, so that it takes in the choice through its own restart and resume.
        controller.pause().stop();
        ViewGroup tabs = tabs(choice);
        assertEquals(title, ((TextView) tabs.getChildAt(tab)).getText().toString());
        tabs.getChildAt(tab).performClick();
        // Tapping a tab must both select it and move the pager to the same page.
        assertTrue(tabs.getChildAt(tab).isSelected());
        assertEquals(tab, ((ViewPager) choice.findViewById(R.id.vpMain)).getCurrentItem());
        firstChild(choice, tab).performClick();
        // Back leaves the category screen, and the info screen is then brought back to the front.
        choice.onBackPressed();
        controller.restart().resume();
    }

    private static CategoryChoiceActivity openCategoryChoice(Activity info) {
        click(info, R.id.rl_choose_category);
        CategoryChoiceActivity choice = open(nextStarted(info));
        // Categories load asynchronously, and tabs are added only once they arrive.
        waitFor(() -> tabs(choice).getChildCount() > 0);
        return choice;
    }

    private static ViewGroup tabs(CategoryChoiceActivity choice) {
        // The indicator's first child is the strip that holds one view per tab.
        return (ViewGroup) ((ViewGroup) choice.findViewById(R.id.indicator)).getChildAt(0);
    }

    private static View firstChild(CategoryChoiceActivity choice, int tab) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so the
        // page's fragment is found by tag without going through the adapter.
        GridView grid = choice.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":" + tab)
                .getView().findViewById(R.id.gvServices);
        // Builds a new cell for position 0 from the adapter instead of reading the laid-out grid.
        return grid.getAdapter().getView(0, null, grid);
    }

    private static String cellName(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvName)).getText().toString();
    }

    private static WithdrawAccountActivity openWithdrawAccount(Activity info) {
        click(info, R.id.rl_withdraw_account);
        return open(nextStarted(info));
    }

    private static void typeAccount(Activity bank, String name, String idCard, String bankName, String card) {
        type(bank, R.id.et_account_name, name);
        type(bank, R.id.et_account_id_number, idCard);
        type(bank, R.id.et_account_open_account, bankName);
        type(bank, R.id.et_account_card, card);
    }

    /**
     * Logs in as the seeded approved account, switches to the me tab and returns the intent that
     * the clicked entry starts.
     */
    private static Intent settings(int id) {
        MainActivity main = openMain();
        click(main, R.id.tvHomeTabMe);
        click(main, id);
        return nextStarted(main);
    }

    @Test
    public void companyInfoIsFilledInAndSubmittedForAudit() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // a storage card, for the camera
        // Registers MediaScanner under the media authority before the camera is used.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        ActivityController<CompanyInfoActivity> controller = register();
        int submit = R.id.btn_company_info_confirm;
        CompanyInfoActivity info = recreatedWhilePicking(controller, R.id.rl_upload_logo);
        // The result delivered after recreation names no existing file, so no logo is set and the
        // first submit check is still the logo.
        clickToToast(info, submit, R.string.company_logo_empty);
        pick(info, R.id.rl_upload_logo, R.id.tv_album, "uploadLogoId");
        // Each submit reports the first missing field in form order: logo, name, licence, address,
        // detailed address, contact, telephone, bank card, then category.
        clickToToast(info, submit, R.string.company_name_empty);
        type(info, R.id.et_company_name, "云帆保洁有限公司");
        clickToToast(info, submit, R.string.business_licence_empty);
        pick(info, R.id.rl_upload_bus, R.id.tv_photograph, "uploadBusId");
        // A photo taken with the camera makes the licence preview visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_upload_bus).getVisibility());
        clickToToast(info, submit, R.string.company_address_empty1);
        // The category row is refused with a toast until an address has been chosen.
        clickToToast(info, R.id.rl_choose_category, R.string.company_address_hint1);
        chooseAddress(info, 1, 0, 1);
        // The three picks are shown as province, city and district separated by spaces.
        assertEquals("广东省 广州市 越秀区", text(info, R.id.tv_add_company_address));
        clickToToast(info, submit, R.string.detailed_address_empty);
        type(info, R.id.et_detailed_address, "中山路8号");
        clickToToast(info, submit, R.string.company_linkman_empty);
        type(info, R.id.et_company_linkman, "王芳");
        clickToToast(info, submit, R.string.company_telephone_empty);
        type(info, R.id.et_company_telephone, "020-12345678");
        clickToToast(info, submit, R.string.card_number_empty);

        // The bank screen opens over the stopped info screen and finishes itself once binding
        // succeeds.
        controller.pause().stop();
        WithdrawAccountActivity bank = openWithdrawAccount(info);
        typeAccount(bank, "李明", "110101199003071233", "工商银行北京分行", "6222021234567890123");
        click(bank, R.id.btn_binding_code);
        waitFor(bank::isFinishing);
        controller.restart().resume();
        // The account row shows the account name, three spaces and then the card number.
        assertEquals("李明   6222021234567890123", text(info, R.id.tv_account_hint));
        clickToToast(info, submit, R.string.service_category_empty);

        chooseCategory(controller, 1, "家电维修");
        // The chosen child shows as the first cell of the info screen's gvServices grid.
        assertEquals("空调维修", cellName(info.findViewById(R.id.gvServices), 0));

        click(info, submit);
        // The result dialog is recognised by tv_hint_content, since the latest dialog could still
        // be an earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_content) != null);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("您已成功提交审核", ((TextView) hint.findViewById(R.id.tv_title)).getText().toString());
        StubServer.Account account = server.account(NEW_PHONE);
        // After submission the server holds state 1 for the account.
        assertEquals("1", account.state);
        assertEquals(Arrays.asList("云帆保洁有限公司", "2", "201", "20102", "中山路8号", "王芳", "020-12345678"), Arrays.asList(
                account.name, account.provinceId, account.cityId, account.areaId, account.address, account.linkman, account.linkphone));
        // The one child picked on tab 1 reaches the server as category id 21.
        assertEquals(Arrays.asList(21), account.categoryIds);
        assertFalse(account.logoAttachmentPath.isEmpty() || account.yyzzAttachmentPath.isEmpty());
        hint.findViewById(R.id.tv_confirm).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        // Confirming the dialog opens the main screen and also stores the new state locally.
        assertEquals("1", LocalSharedPreferences.getPreferenStr(info, "state"));
    }

    @Test
    public void draftIsKeptPerPhone() {
        // Each companyInfo call logs in afresh and builds a new screen, which must fill itself
        // from the stored draft.
        ActivityController<CompanyInfoActivity> controller = companyInfo(NEW_PHONE);
        CompanyInfoActivity info = controller.get();
        enter(info, R.id.et_company_name, "云帆保洁有限公司");
        enter(info, R.id.et_company_linkman, "王芳");
        chooseAddress(info, 0, 0, 0);
        chooseCategory(controller, 0, "家政保洁");
        // The left button leaves for the login screen without submitting anything.
        click(info, R.id.tv_left);
        assertEquals(LoginActivity.class.getName(), nextStarted(info).getComponent().getClassName());

        info = companyInfo(NEW_PHONE).get();
        assertEquals("云帆保洁有限公司", text(info, R.id.et_company_name));
        assertEquals("王芳", text(info, R.id.et_company_linkman));
        assertEquals("北京市 北京市 东城区", text(info, R.id.tv_add_company_address));
        assertEquals("日常保洁", cellName(info.findViewById(R.id.gvServices), 0));
        View restored = firstChild(openCategoryChoice(info), 0);
        // The restored category is also marked as chosen on the category screen.
        assertEquals(View.VISIBLE, restored.findViewById(R.id.ivCoverSelect).getVisibility());

        // A different phone gets an empty form, so the draft is not shared between accounts.
        info = companyInfo("13900139001").get();
        assertEquals("", text(info, R.id.et_company_name));
        assertEquals("", text(info, R.id.tv_add_company_address));
    }

    @Test
    public void categoryChoiceRetriesAFailedLoadAndKeepsItsPagesWhenRecreated() {
        CompanyInfoActivity info = companyInfo(NEW_PHONE).get();
        chooseAddress(info, 0, 0, 0);
        // Offline when the screen opens: it shows the tip instead of loading.
        online(false);
        click(info, R.id.rl_choose_category);
        ActivityController<CategoryChoiceActivity> controller = Robolectric.buildActivity(CategoryChoiceActivity.class, nextStarted(info)).setup();
        View tip = controller.get().findViewById(R.id.tipInfoLinearLayout), retry = tip.findViewById(R.id.bt_tip_refresh);
        assertEquals(View.VISIBLE, tip.getVisibility());
        online(true);
        server.stop();                                   // the request gets no answer
        retry.performClick();
        // With no answer, both the tip and its retry button stay visible.
        waitFor(() -> tip.getVisibility() == View.VISIBLE && retry.getVisibility() == View.VISIBLE);
        server.start();
        retry.performClick();
        // Once the server is back, the seeded categories produce two tabs.
        waitFor(() -> tabs(controller.get()).getChildCount() == 2);
        assertEquals(View.GONE, tip.getVisibility());
        // The recreated screen must show the same two tabs and the same first cell on tab 0.
        CategoryChoiceActivity choice = controller.recreate().get();
        waitFor(() -> tabs(choice).getChildCount() == 2);
        assertEquals("日常保洁", ((TextView) firstChild(choice, 0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void withdrawAccountChecksEachFieldBindsAndThenShowsReadOnly() {
        CompanyInfoActivity info = companyInfo(NEW_PHONE).get();
        WithdrawAccountActivity bank = openWithdrawAccount(info);
        int bind = R.id.btn_binding_code;
        // The checks run in order: each empty field in turn, then the name format (a space is
        // refused), then the ID number, then the card format (a space is refused again).
        clickToToast(bank, bind, R.string.account_name_empty);
        typeAccount(bank, "李 明", "", "", "");
        clickToToast(bank, bind, R.string.account_id_number_empty);
        typeAccount(bank, "李 明", "110101199003071234", "", "");
        clickToToast(bank, bind, R.string.account_open_account_empty);
        typeAccount(bank, "李 明", "110101199003071234", "工商银行北京分行", "");
        clickToToast(bank, bind, R.string.account_card_empty);
        typeAccount(bank, "李 明", "110101199003071234", "工商银行北京分行", "6222 0212");
        clickToToast(bank, bind, R.string.account_name_format);
        // 110101199003071234 ends in 4, while the weighted checksum of its first 17 digits gives
        // 3.
        typeAccount(bank, "李明", "110101199003071234", "工商银行北京分行", "6222 0212");
        clickToToast(bank, bind, R.string.account_id_number_format);
        typeAccount(bank, "李明", "110101199003071233", "工商银行北京分行", "6222 0212");
        clickToToast(bank, bind, R.string.account_card_format);
        // Refused input never reaches the server: the bank id is still empty.
        assertEquals("", server.account(NEW_PHONE).shopBankId);

        typeAccount(bank, "李明", "110101199003071233", "工商银行北京分行", "62220212");
        click(bank, bind);
        waitFor(bank::isFinishing);
        StubServer.Account account = server.account(NEW_PHONE);
        assertEquals(Arrays.asList("李明", "110101199003071233", "工商银行北京分行", "62220212"),
                Arrays.asList(account.payMan, account.idCard, account.bankName, account.bankNo));
        // The server assigns a bank id, which the app stores locally along with the other fields.
        assertFalse(account.shopBankId.isEmpty());
        for (String[] pref : new String[][] {{"payman", "李明"}, {"bankNo", "62220212"}, {"shopBankId", account.shopBankId},
                {"idCard", "110101199003071233"}, {"bankName", "工商银行北京分行"}}) {
            assertEquals(pref[1], LocalSharedPreferences.getPreferenStr(info, pref[0]));
        }

        bank = openWithdrawAccount(info);
        // When reopened after binding, the form is read-only: the button is disabled and labelled
        // as bound, and the card field is disabled.
        assertFalse(bank.findViewById(bind).isEnabled());
        assertEquals("已绑定", text(bank, bind));
        assertFalse(bank.findViewById(R.id.et_account_card).isEnabled());
        assertEquals("62220212", text(bank, R.id.et_account_card));
        assertEquals(View.VISIBLE, bank.findViewById(R.id.tv_binding_hith).getVisibility());
    }

    @Test
    public void catalogueShowsTheMerchantsCategoriesWithTheirChildren() {
        Activity catalogue = open(settings(R.id.llTwo));
        ViewGroup rows = catalogue.findViewById(R.id.ly_class);
        // The seeded merchant has three categories, and the rows are added once the request
        // returns.
        waitFor(() -> rows.getChildCount() == 3);
        String[][] expected = {{"家政保洁", "日常保洁", "深度保洁", "擦玻璃"}, {"家电维修", "空调维修", "洗衣机维修"}, {"管道疏通", "下水道疏通"}};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.tv_bigcategory)).getText().toString());
            GridView children = row.findViewById(R.id.sg_smallcategory);
            // Each grid has one cell per child, that is, the expected row minus its parent name.
            assertEquals(expected[i].length - 1, children.getAdapter().getCount());
            for (int j = 1; j < expected[i].length; j++) {
                View cell = children.getAdapter().getView(j - 1, null, children);
                assertEquals(expected[i][j], ((TextView) cell.findViewById(R.id.tvName)).getText().toString());
            }
        }
    }

    @Test
    public void catalogueOpenedOfflineLoadsOnRetry() {
        Intent intent = settings(R.id.llTwo);
        // The device goes offline only after the intent is obtained, so the main screen loads
        // normally first.
        online(false);
        Activity catalogue = open(intent);
        View tip = catalogue.findViewById(R.id.tipInfoLinearLayout);
        assertEquals(View.VISIBLE, tip.getVisibility());
        online(true);
        server.stop();                                   // the request gets no answer
        click(catalogue, R.id.bt_tip_refresh);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        server.start();
        click(catalogue, R.id.bt_tip_refresh);
        waitFor(() -> ((ViewGroup) catalogue.findViewById(R.id.ly_class)).getChildCount() == 3);
        // A successful load hides the tip.
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void profileShowsTheStoredCompanyAndItsLicenceAndChangesTheLogo() throws Exception {
        // The profile screen is built from the intent that the edit icon on the me tab starts.
        ActivityController<ModifyCompanyInfoActivity> controller = Robolectric.buildActivity(ModifyCompanyInfoActivity.class, settings(R.id.ivEdit)).setup();
        Activity profile = controller.get();
        assertEquals("广州洁家家政服务有限公司", text(profile, R.id.tvCompanyName));
        assertEquals("广东省广州市天河区", text(profile, R.id.tvCompanyAddress));
        assertEquals("天河路385号12楼", text(profile, R.id.tvDetailedAddress));
        assertEquals("020-38886666", text(profile, R.id.tvCompanyTelephone));
        // The logo and the licence are told apart from their placeholders by bitmap size.
        waitForImage(profile.findViewById(R.id.ivCompanyHead), 96, 96);
        click(profile, R.id.ivCompanyBus);
        // Tapping the licence opens LookPhotoActivity, which shows it at full size.
        Intent look = nextStarted(profile);
        assertEquals(LookPhotoActivity.class.getName(), look.getComponent().getClassName());
        waitForImage(open(look).findViewById(R.id.ivPhoto), 120, 160);

        // The leftover result delivered after recreation must not disturb the pick that follows.
        ModifyCompanyInfoActivity recreated = recreatedWhilePicking(controller, R.id.ivCompanyHead);
        String logo = server.account(PHONE).logoAttachmentPath;
        // With no idKey, pick returns right after the crop, and the upload is detected by the
        // server's logo path changing.
        pick(recreated, R.id.ivCompanyHead, R.id.tv_album, null);
        waitFor(() -> !server.account(PHONE).logoAttachmentPath.equals(logo));
    }

    /** Waits until the view shows the server's image of this size (not the smaller placeholder). */
    private static void waitForImage(ImageView view, int width, int height) {
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == height);
    }
}
