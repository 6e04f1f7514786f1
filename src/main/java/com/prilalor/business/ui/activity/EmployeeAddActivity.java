/*
 * Collects a new employee's photo, name, mobile number, region, street address and service
 * categories, then uploads the photo and saves the employee on background threads. onCreate wires
 * the fields and starts loadData, and the loaded category list fills the tab pager through
 * initDataView; getCategoryIds later reads which child categories are selected. The save button
 * validates in a fixed order, and saveData uploads the photo before saving the staff record with
 * the returned attachment id. mHandler brings each worker result back to the main thread, and on
 * success the activity finishes with the saved employee as its result.
 */
package com.prilalor.business.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.CategoryEntity;
import com.prilalor.business.bean.ChildrenEntity;
import com.prilalor.business.bean.EmployeeInfoEntity;
import com.prilalor.business.common.Constant;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.fragment.ServerGridFragment;
import com.prilalor.lib.bean.CityEntity;
import com.prilalor.lib.bean.DistrictEntity;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.bean.ProvinceEntity;
import com.prilalor.lib.common.EditChangedListener;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.common.MyOnFocusChangeListener;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.AddressDialogView;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.SelectPicView;
import com.prilalor.lib.ui.widget.SetHeadPortraitDialogView;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;
import com.viewpagerindicator.TabPageIndicatorOrderTitle;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeAddActivity extends BaseActivity {

    private ImageView ivNameDel;
    private ImageView ivPhoneDel;
    private ImageView ivAddressDel;
    private ImageView ivEmployeeCover;

    private EditText etName;
    private EditText etPhone;
    private EditText etAddressMore;

    private TextView tvAddress;

    private String strLogoPath;// 头像缓存路径

    /**
     * Written by worker threads in loadData and saveData and read by mHandler after the matching
     * message, so each holds the latest result of its request.
     */
    private JsonResultEntity<List<CategoryEntity>> jsonResultEntity;
    private JsonResultEntity<EmployeeInfoEntity> jsonInfoResultEntity;
    private JsonResultEntity<String> jsonCoverResultEntity;

    private SetHeadPortraitDialogView setHeadPortraitDialogView;
    private VCustomLoadingDialog vCustomLoadingDialog;

    private ViewPager pager;
    private TipInfoLinearLayout tipInfoLinearLayout;
    private LoadingLinearLayout llLoading;
    private SelectPicView selectPicView;

    /**
     * Holds the fragment built for each tab by getItem, sized to the category count in
     * initDataView; a slot stays null until the pager creates that tab.
     */
    private FBase[] mFBases;
    private TabPageIndicatorOrderTitle indicator;

    /**
     * Message codes for mHandler: msg_type_ref after the category list loads, msg_type_save after
     * a save attempt.
     */
    private static final int msg_type_ref = 0;
    private static final int msg_type_save = 1;

    /**
     * Region ids from the address dialog, sent with the staff record; unset until a region is
     * confirmed.
     */
    private String provinceId;
    private String cityId;
    private String areaId;

    /**
     * Tab titles, one per top-level category; empty until the list loads, so the pager shows no
     * tabs before then.
     */
    private String[] TITLE = new String[] {};
    /**
     * Stays true until the address dialog's doConfirm runs, and the save button stops while it is
     * true because the region ids are still unset.
     */
    private boolean isAddressNull = true;
    /**
     * Builds one tab per category by position, reading both jsonResultEntity and TITLE, so
     * initDataView fills TITLE from the same list before notifying.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Tab position indexes the category list in the same order TITLE was filled from.
            List<ChildrenEntity> childrenEntitys = jsonResultEntity.getData().get(position).getChildList();
            ServerGridFragment fragment = new ServerGridFragment(childrenEntitys);
            Bundle args = new Bundle();
            args.putString("arg", TITLE[position]);
            fragment.setArguments(args);
            fragment.index = position;
            // Recorded so onPageSelected can show this tab and hide the others.
            mFBases[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Since getCount equals TITLE.length, the modulo leaves any valid position unchanged.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_employee_add);
        TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
        titleFourView.setmOnClickListener(this.mOnClickListener);
        titleFourView.setBackgroundColor(Color.TRANSPARENT);
        ivNameDel = (ImageView) findViewById(R.id.ivNameDel);
        ivNameDel.setOnClickListener(mOnClickListener);
        // Hidden at first; mChangedListener shows it once the focused field has text.
        ivNameDel.setVisibility(View.GONE);
        etName = (EditText) findViewById(R.id.etName);
        // Each field's clear icon is handed to both a text listener and a focus listener.
        etName.addTextChangedListener(new EditChangedListener(etName, mChangedListener));
        etName.setOnFocusChangeListener(new MyOnFocusChangeListener(ivNameDel));

        ivPhoneDel = (ImageView) findViewById(R.id.ivPhoneDel);
        ivPhoneDel.setOnClickListener(mOnClickListener);
        ivPhoneDel.setVisibility(View.GONE);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPhone.addTextChangedListener(new EditChangedListener(etPhone, mChangedListener));
        etPhone.setOnFocusChangeListener(new MyOnFocusChangeListener(ivPhoneDel));

        ivAddressDel = (ImageView) findViewById(R.id.ivAddressDel);
        ivAddressDel.setOnClickListener(mOnClickListener);
        etAddressMore = (EditText) findViewById(R.id.etAddressMore);
        etAddressMore.addTextChangedListener(new EditChangedListener(etAddressMore, mChangedListener));
        etAddressMore.setOnFocusChangeListener(new MyOnFocusChangeListener(ivAddressDel));
        ivEmployeeCover = (ImageView) findViewById(R.id.ivEmployeeCover);
        ivEmployeeCover.setOnClickListener(mOnClickListener);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddress.setOnClickListener(mOnClickListener);
        pager = (ViewPager) findViewById(R.id.vpMain);
        indicator = (TabPageIndicatorOrderTitle) findViewById(R.id.indicator);
        // The adapter is attached while TITLE is still empty, giving zero tabs until initDataView
        // fills TITLE and notifies the pager and indicator.
        TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(this.getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(onPageChangeListener);
        tipInfoLinearLayout = (TipInfoLinearLayout) findViewById(R.id.tipInfoLinearLayout);
        // The network tip's refresh button goes to mOnClickListener, whose bt_tip_refresh case
        // reloads.
        Utils.initNetWorkTipInfo(tipInfoLinearLayout, mOnClickListener);
        this.llLoading = (LoadingLinearLayout) findViewById(R.id.llLoading);
        // The photo cache file is named from the stored phone plus a fixed suffix, under
        // Constant.IMAGES_DIR on external storage; the picker writes it and saveData uploads it
        // from there.
        String IMAGE_FILE_LOGO_NAME = LocalSharedPreferences.getPhone(this) + "temporaryfile" + ".png";
        strLogoPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Constant.IMAGES_DIR + File.separator
                + IMAGE_FILE_LOGO_NAME;
        loadData();
    }

    /**
     * 从服务器端获取数据
     */
    private void loadData() {
        // Hidden again in mHandler's msg_type_ref case, whether the load succeeded or not.
        this.llLoading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the field is only read after the handler message
                // arrives.
                jsonResultEntity = ServerHelper.getInstance().getMerchantCategoryList();
                mHandler.sendEmptyMessage(msg_type_ref);
            }
        }).start();
    }

    /**
     * Uploads the photo, then on upload success saves the staff record with the attachment id,
     * posting msg_type_save from each branch, including the JSON error path, so the loading dialog
     * gets dismissed.
     */
    private void saveData(final String name, final String phone, final String addressMore) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://www.server.example:8083/fileUpload/staffHeadPortraitUpload.json";
                    JSONObject jsonObjectParam = new JSONObject();
                    // The upload request carries attachmentId 0 alongside the file at strLogoPath.
                    jsonObjectParam.put("attachmentId", 0);
                    jsonCoverResultEntity = ServerUtils.uploadImage(url, strLogoPath, jsonObjectParam);
                    // On a failed upload jsonInfoResultEntity is cleared, so a staff result from an
                    // earlier attempt cannot pick the handler's message.
                    if (!"000000".equals(jsonCoverResultEntity.getCode())) {
                        jsonInfoResultEntity = null;
                        mHandler.sendEmptyMessage(msg_type_save);
                    } else {
                        // The upload's data is a JSON string whose datas.attachmentId links the
                        // photo to the record saved next; a missing key throws JSONException into
                        // the catch below.
                        String strJson = jsonCoverResultEntity.getData();
                        JSONObject jsonObject = new JSONObject(strJson);
                        JSONObject jsonObjectData = jsonObject.getJSONObject("datas");
                        int attachmentId = jsonObjectData.getInt("attachmentId");
                        // Region ids and selected categories are read here on the worker thread,
                        // as they stand at the moment of saving.
                        jsonInfoResultEntity = ServerHelper.getInstance().saveStaffInfo(attachmentId, name, phone, provinceId, cityId, areaId,
                                addressMore, getCategoryIds());
                        mHandler.sendEmptyMessage(msg_type_save);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable upload reply: report the save as failed with an empty result.
                    jsonInfoResultEntity = new JsonResultEntity<EmployeeInfoEntity>();
                    mHandler.sendEmptyMessage(msg_type_save);
                }
            }
        }).start();
    }

    /**
     * Joins the ids of every selected child category across all tabs with commas, e.g. selected
     * ids 3 and 7 give ",3,7", then "3,7". Returns "" when nothing is selected, which the save
     * button treats as a missing service, as it does while the category list has not loaded or
     * failed to load.
     */
    public String getCategoryIds() {
        String secondCategoryIds = "";
        if (jsonResultEntity == null || jsonResultEntity.getData() == null) {
            return secondCategoryIds;
        }
        int len = jsonResultEntity.getData().size();
        for (int i = 0; i < len; i++) {
            List<ChildrenEntity> childList = jsonResultEntity.getData().get(i).getChildList();
            // Every category's children are checked, not only the visible tab's, so selections on
            // all tabs count.
            for (int j = 0; j < childList.size(); j++) {
                ChildrenEntity childrenEntity = childList.get(j);
                if (childrenEntity.isSelected()) {
                    secondCategoryIds += "," + childrenEntity.getCategoryId();
                }
            }
        }

        if (secondCategoryIds.length() > 0) {
            secondCategoryIds = secondCategoryIds.substring(1);
        }

        return secondCategoryIds;
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // 只显示当前页的 Fragment
            int len = mFBases.length;
            for (int i = 0; i < len; i++) {
                FBase tabGridView = mFBases[i];
                // Tabs the pager has not created yet have null slots and are skipped.
                if (tabGridView == null) {
                    continue;
                }
                if (i == position) {
                    tabGridView.show();// 选中则切换状态
                } else {
                    tabGridView.hide();// 全部取消
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_right:
                // Checks stop at the first failure, each with its own toast, in this order: photo,
                // name, phone present, phone format, region, street address, then at least one
                // service.
                if (ivEmployeeCover.getDrawable() == null) {
                    ToastUtils.show(R.string.employee_image_null_tip);
                    return;
                }
                String name = etName.getText().toString();
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.show(R.string.employee_name_null_tip);
                    return;
                }
                String phone = etPhone.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    ToastUtils.show(R.string.employee_phone_null_tip);
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    ToastUtils.show(R.string.employee_phone_error_tip);
                    return;
                }
                if (isAddressNull) {
                    ToastUtils.show(R.string.employee_address_null_tip);
                    return;
                }
                String addressMore = etAddressMore.getText().toString();
                if (StringUtils.isEmpty(addressMore)) {
                    ToastUtils.show(R.string.employee_address_info_null_tip);
                    return;
                }
                if (getCategoryIds().length() == 0) {
                    ToastUtils.show(R.string.employee_serices_null_tip);
                    return;
                }
                // Kept in a field so mHandler can dismiss it when msg_type_save arrives.
                vCustomLoadingDialog = new VCustomLoadingDialog(EmployeeAddActivity.this);
                vCustomLoadingDialog.show();
                saveData(name, phone, addressMore);
                break;
            case R.id.tv_left:
                finish();
                break;
            case R.id.ivEmployeeCover:
                // A new picker on each tap, stored in selectPicView because onActivityResult
                // forwards results to it.
                selectPicView = new SelectPicView(EmployeeAddActivity.this);
                selectPicView.showPic();
                selectPicView.setImagesPath("prilalor-business/images");
                selectPicView.setClickPic(new SelectPicView.ClickPic() {
                    @Override
                    public void getPic(Bitmap PorImg) {
                        // The chosen bitmap is written to strLogoPath, the file saveData uploads,
                        // and shown in the cover view, so the save button's photo check then
                        // passes.
                        Drawable drawablePortrait = new BitmapDrawable(PorImg);
                        Utils.saveMyBitmap(strLogoPath, PorImg);
                        ivEmployeeCover.setImageDrawable(drawablePortrait);
                    }
                });
                break;
            // Clearing the text fires mChangedListener, which hides this clear icon again.
            case R.id.ivNameDel:
                etName.setText("");
                break;
            case R.id.ivPhoneDel:
                etPhone.setText("");
                break;
            case R.id.ivAddressDel:
                etAddressMore.setText("");
                break;
            case R.id.tvAddress:
                showAddress();
                break;
            // 刷新
            case R.id.bt_tip_refresh:
                // Reloads only with a connection; otherwise it toasts and leaves the tip showing.
                boolean isConnect = Utils.haveInternet();
                if (!isConnect) {
                    ToastUtils.show(R.string.comm_network_toast_tip);
                } else {
                    loadData();
                }
                break;
            }
        }
    };

    /**
     * Opens the region picker at the bottom of the screen; its name-and-id doConfirm shows the
     * three names, stores the three ids, marks the address as set and closes the dialog.
     */
    public void showAddress() {
        final AddressDialogView addressDialogView = new AddressDialogView(this);
        addressDialogView.show();
        addressDialogView.setClicklistener(new AddressDialogView.ClickListenerInterface() {
            @Override
            public void doConfirm(String provinceName, String provinceId, String shiName, String shiId, String qName, String qId) {
                isAddressNull = false;
                tvAddress.setText(provinceName + " " + shiName + " " + qName);
                EmployeeAddActivity.this.provinceId = provinceId;
                EmployeeAddActivity.this.cityId = shiId;
                EmployeeAddActivity.this.areaId = qId;
                tvAddress.setTextColor(getResources().getColor(R.color.c_747474));
                addressDialogView.dismiss();
            }

            @Override
            public void doConfirm(ProvinceEntity provinceEntity, CityEntity cityEntity, DistrictEntity districtEntity) {

            }
        });
        addressDialogView.setCanceledOnTouchOutside(true);
        addressDialogView.setCancelable(true);
        Window dialogWindow = addressDialogView.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        dialogWindow.setWindowAnimations(R.style.add_address_animstyle); // 添加动画
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes each activity result to the picker created in the cover click, so a returned
        // image reaches getPic.
        selectPicView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created with no looper argument during activity construction, so it runs on the main thread
     * and can touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case msg_type_ref:
                llLoading.hide();
                // Only a "000000" code builds the tabs; any other code shows the network tip with
                // its refresh button.
                if ("000000".equals(jsonResultEntity.getCode())) {
                    tipInfoLinearLayout.hide();
                    initDataView(msg);
                } else {
                    tipInfoLinearLayout.show();
                }
                break;
            case msg_type_save:
                // Success needs "000000" from both the photo upload and the staff save; after a
                // failed upload jsonInfoResultEntity is null, but the && stops before reading it.
                if ("000000".equals(jsonCoverResultEntity.getCode()) && "000000".equals(jsonInfoResultEntity.getCode())) {
                    vCustomLoadingDialog.dismiss();
                    ToastUtils.show(R.string.employee_add_success_tip);
                    Intent intent = new Intent();
                    intent.putExtra("employeeInfoEntity", jsonInfoResultEntity.getData());
                    // The caller receives the saved employee under "employeeInfoEntity".
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // "000001" from the staff save gets its own phone-error toast; every other
                    // failure, including the null result after a failed upload, gets the general
                    // one.
                    if (jsonInfoResultEntity != null && "000001".equals(jsonInfoResultEntity.getCode())) {
                        ToastUtils.show(R.string.employee_add_phone_error_tip);
                    } else {
                        ToastUtils.show(R.string.employee_add_error_tip);
                    }
                    vCustomLoadingDialog.dismiss();
                }
                break;
            }
        }

    };

    /**
     * Resizes TITLE and mFBases to the category count, so old fragment slots are dropped on a
     * reload.
     */
    private void initDataView(android.os.Message msg) {
        List<CategoryEntity> categoryEntitys = jsonResultEntity.getData();
        int len = categoryEntitys.size();
        TITLE = new String[len];
        mFBases = new FBase[len];
        for (int i = 0; i < len; i++) {
            TITLE[i] = categoryEntitys.get(i).getCategoryName();
        }
        // TITLE must be filled before notifying, since getCount and getPageTitle read it.
        pager.getAdapter().notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }

    /**
     * Shared by all three EditChangedListeners; maps the edited field to its clear icon.
     */
    private EditChangedListener.ChangedListener mChangedListener = new EditChangedListener.ChangedListener() {
        @Override
        public void onChange(EditText editText, int len) {
            ImageView currImageView = null;
            switch (editText.getId()) {
            case R.id.etName:
                currImageView = ivNameDel;
                break;
            case R.id.etPhone:
                currImageView = ivPhoneDel;
                break;
            case R.id.etAddressMore:
                currImageView = ivAddressDel;
                break;
            }
            // An unfocused field always hides its icon, so only the field being edited shows one,
            // and trim makes whitespace-only text count as empty.
            if (editText.hasFocus()) {
                String text = editText.getText().toString().trim();
                if ("".equals(text)) {
                    currImageView.setVisibility(View.GONE);
                } else {
                    currImageView.setVisibility(View.VISIBLE);
                }
            } else {
                currImageView.setVisibility(View.GONE);
            }
        }
    };
}
