/*
 * Lets the user edit an existing employee passed in the launching Intent under
 * "employeeInfoEntity": it fills the name, phone and address fields, then loads the merchant
 * category list and shows one service grid fragment per category tab. Worker threads store each
 * server reply in a field (jsonResultEntity, jsonCoverResultEntity, jsonInfoResultEntity) and post
 * a message to mHandler, which reads that field and updates views on the main thread. Saving is
 * driven by the title bar's right button: it validates the form, may upload a newly picked
 * portrait from a local file, sends the update, and returns the server's EmployeeInfoEntity as the
 * activity result. The category list must load before a save can pass, since the selected services
 * are read from it.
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
import com.prilalor.lib.ui.widget.CircleImageView;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.SelectPicView;
import com.prilalor.lib.ui.widget.SetHeadPortraitDialogView;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicatorOrderTitle;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeEditActivity extends BaseActivity {

	/**
	 * What codes for mHandler: 0 is posted after the category list request returns, 1 after a save
	 * attempt ends, whether it succeeded or failed.
	 */
	private static final int msg_type_ref = 0;
	private static final int msg_type_save = 1;

	private ViewPager pager;
	private ImageView ivNameDel, ivPhoneDel, ivAddressDel;
	private EditText etName, etPhone, etAddressMore;
	private CircleImageView ivEmployeeCover;
	private TextView tvAddress;

	private LoadingLinearLayout llLoading;

	private TipInfoLinearLayout tipInfoLinearLayout;

	/**
	 * Tab titles, empty until the category list loads, so the adapter first reports zero pages.
	 */
	private String[] TITLE = {};

	private TabPageIndicatorOrderTitle indicator;

	/**
	 * Stays true until the address dialog is confirmed; while true, the save click copies the
	 * three ids from employeeInfoEntity, so an untouched address keeps the employee's existing
	 * ids.
	 */
	private boolean isAddressNull = true;
	private String areaId, cityId, provinceId;

	/**
	 * Category tree from the server, written by the loadData thread and read on the main thread
	 * after msg_type_ref. The selected flags on its child entries are the form's service choice;
	 * the same child lists are handed to the grid fragments and later read by getCategoryIds.
	 */
	private JsonResultEntity<List<CategoryEntity>> jsonResultEntity;

	private JsonResultEntity<String> jsonCoverResultEntity;
	private JsonResultEntity<EmployeeInfoEntity> jsonInfoResultEntity;

	private SetHeadPortraitDialogView setHeadPortraitDialogView;

	private VCustomLoadingDialog vCustomLoadingDialog;
	private SelectPicView selectPicView;

	/**
	 * Local file for the picked portrait: getPic writes the bitmap here and saveData uploads from
	 * this path.
	 */
	private String strLogoPath;

	private EmployeeInfoEntity employeeInfoEntity;

	/**
	 * Set only when a new photo is picked; it decides whether saveData uploads the image and
	 * whether the handler checks the upload reply.
	 */
	private boolean isUpdataImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching Intent must carry this extra: initView, initDataView and the save click
		// all read from it directly.
		employeeInfoEntity = (EmployeeInfoEntity) getIntent()
				.getSerializableExtra("employeeInfoEntity");

		this.setContentView(R.layout.act_employee_add);

		TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
		titleFourView.setmOnClickListener(mOnClickListener);
		titleFourView.setBackgroundColor(Color.TRANSPARENT);
		titleFourView.getTvCenter().setText(R.string.employee_edit_lbl);

		((TextView) findViewById(R.id.tvEmployeeCoverAdd))
				.setText(R.string.employee_edit_cover_lbl);

		ivNameDel = (ImageView) findViewById(R.id.ivNameDel);
		ivNameDel.setOnClickListener(mOnClickListener);
		ivNameDel.setVisibility(View.GONE);

		etName = ((EditText) findViewById(R.id.etName));
		etName.addTextChangedListener(new EditChangedListener(etName,
				mChangedListener));
		etName.setOnFocusChangeListener(new MyOnFocusChangeListener(ivNameDel));

		ivPhoneDel = (ImageView) findViewById(R.id.ivPhoneDel);
		ivPhoneDel.setOnClickListener(mOnClickListener);
		ivPhoneDel.setVisibility(View.GONE);

		etPhone = ((EditText) findViewById(R.id.etPhone));
		etPhone.addTextChangedListener(new EditChangedListener(etPhone,
				mChangedListener));
		etPhone.setOnFocusChangeListener(new MyOnFocusChangeListener(
				ivPhoneDel));
		// The phone is shown but cannot be edited here, yet the save click still validates it.
		etPhone.setEnabled(false);

		ivAddressDel = (ImageView) findViewById(R.id.ivAddressDel);
		ivAddressDel.setOnClickListener(mOnClickListener);

		etAddressMore = ((EditText) findViewById(R.id.etAddressMore));
		etAddressMore.addTextChangedListener(new EditChangedListener(
				etAddressMore, mChangedListener));
		etAddressMore.setOnFocusChangeListener(new MyOnFocusChangeListener(
				ivAddressDel));

		ivEmployeeCover = (CircleImageView) findViewById(R.id.ivEmployeeCover);
		ivEmployeeCover.setOnClickListener(mOnClickListener);

		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvAddress.setOnClickListener(mOnClickListener);

		pager = (ViewPager) findViewById(R.id.vpMain);

		indicator = (TabPageIndicatorOrderTitle) findViewById(R.id.indicator);

		// The adapter is created while TITLE is empty; initDataView later fills TITLE and notifies
		// the pager and indicator.
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(
				getSupportFragmentManager());

		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(onPageChangeListener);

		tipInfoLinearLayout = (TipInfoLinearLayout) findViewById(R.id.tipInfoLinearLayout);
		// The tip layout's refresh button is routed to mOnClickListener, where bt_tip_refresh
		// reloads the category list.
		Utils.initNetWorkTipInfo(tipInfoLinearLayout, mOnClickListener);

		llLoading = (LoadingLinearLayout) findViewById(R.id.llLoading);

		// The file name is prefixed with the phone kept in LocalSharedPreferences, e.g.
		// 13800000000 gives "13800000000temporaryfile.png".
		String IMAGE_FILE_LOGO_NAME = LocalSharedPreferences
				.getPhone(EmployeeEditActivity.this)
				+ "temporaryfile.png";
		strLogoPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + Constant.IMAGES_DIR + File.separator
				+ IMAGE_FILE_LOGO_NAME;

		// Text fields are filled from the Intent at once; the service tabs appear only after
		// loadData's reply.
		initView();

		loadData();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// The portrait URL is ServerUtils.imgPrefix followed by the employee's stored relative
		// path.
		ImageLoader.getInstance().displayImage(
				ServerUtils.imgPrefix + employeeInfoEntity.getHeadPortraitPath(), ivEmployeeCover,
				Utils.getDisplayImageOptions(0));

		etName.setText(employeeInfoEntity.getName());
		// Puts the caret after the last character of the name.
		etName.setSelection(employeeInfoEntity.getName().length());
		etPhone.setText(employeeInfoEntity.getPhone());
		tvAddress.setText(employeeInfoEntity.getCityAddress());
		etAddressMore.setText(employeeInfoEntity.getAddress());
	}

	/**
	 * 获取商铺服务列表
	 */
	private void loadData() {
		// Stays visible until the handler receives msg_type_ref.
		llLoading.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread; its result is kept in the field and
				// only the message crosses to the main thread, where views are touched.
				jsonResultEntity = ServerHelper.getInstance()
						.getMerchantCategoryList();

				mHandler.sendEmptyMessage(msg_type_ref);
			}
		}).start();
	}

	/**
	 * 保存信息
	 * 
	 * @param name
	 * @param phone
	 * @param addressMore
	 */
	private void saveData(final String name, final String phone,
			final String addressMore) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Starts from the employee's current portrait attachment id; it is replaced
					// only after a new image uploads successfully.
					int attachmentId = Integer.parseInt(employeeInfoEntity
							.getHeadPortraitId());
					if (isUpdataImage) {
						String url = "https://upload.example:8083/fileUpload/staffHeadPortraitUpload.json";
						JSONObject jsonparam = new JSONObject();
						jsonparam.put("attachmentId", attachmentId);
						jsonCoverResultEntity = ServerUtils.uploadImage(url,
								strLogoPath, jsonparam);

						// "000000" is the success code checked throughout. On a failed upload the
						// update is skipped, and the handler fails the save because isUpdataImage
						// is set and the cover code is not a success.
						if (!"000000".equals(jsonCoverResultEntity
								.getCode())) {
							mHandler.sendEmptyMessage(msg_type_save);
							return;
						}
						// The reply's data is a JSON string; the new id is read from
						// datas.attachmentId and sent with the update.
						JSONObject jsonObject = new JSONObject(
								jsonCoverResultEntity.getData());
						attachmentId = jsonObject.getJSONObject("datas").getInt(
								"attachmentId");
					}

					// The region ids were set by the address dialog or copied on the save click,
					// and getCategoryIds reads the selected flags at this moment, on the worker
					// thread.
					jsonInfoResultEntity = ServerHelper.getInstance()
							.updateStaffInfo(employeeInfoEntity.getId(),
									attachmentId, name, phone, provinceId, cityId,
									areaId, addressMore, getCategoryIds());

					mHandler.sendEmptyMessage(msg_type_save);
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
	 * 获取二级服务ids组成的字符串
	 * 
	 * @return
	 */
	public String getCategoryIds() {
		// Joins the ids of every selected child category, e.g. selected ids 3 and 7 give ",3,7"
		// and then "3,7". No selection returns "", which the save click rejects. So does a
		// category list that has not loaded yet or failed to load.
		String secondCategoryIds = "";
		if (jsonResultEntity == null || jsonResultEntity.getData() == null) {
			return secondCategoryIds;
		}

		int len = jsonResultEntity.getData().size();
		for (int i = 0; i < len; i++) {
			List<ChildrenEntity> childList = jsonResultEntity.getData().get(i)
					.getChildList();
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

	/**
	 * 显示地址选择框
	 */
	public void showAddress() {
		// A new dialog is built on each tap of the address text.
		final AddressDialogView addressDialogView = new AddressDialogView(this);
		addressDialogView.show();
		addressDialogView
				.setClicklistener(new AddressDialogView.ClickListenerInterface() {
					@Override
					public void doConfirm(String provinceName,
							String provinceId, String cityName, String cityId,
							String districtName, String districtId) {
						// Shows "province city district" separated by spaces, keeps the three ids
						// and clears isAddressNull so the save uses them.
						isAddressNull = false;
						tvAddress.setText(provinceName + " " + cityName + " "
								+ districtName);
						EmployeeEditActivity.this.provinceId = provinceId;
						EmployeeEditActivity.this.cityId = cityId;
						EmployeeEditActivity.this.areaId = districtId;

						tvAddress.setTextColor(getResources().getColor(R.color.c_747474));

						addressDialogView.dismiss();
					}

					// Only the string overload above acts; this entity overload does nothing.
					@Override
					public void doConfirm(ProvinceEntity provinceEntity,
							CityEntity cityEntity, DistrictEntity districtEntity) {

					}
				});

		addressDialogView.setCanceledOnTouchOutside(true); // 外部点击取消
		addressDialogView.setCancelable(true);
		addressDialogView.getWindow().setGravity(Gravity.BOTTOM);
		addressDialogView.getWindow().setWindowAnimations(
				R.style.add_address_animstyle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes image picker results to selectPicView, created on the portrait tap, which hands
		// the photo back through getPic.
		selectPicView.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化服务项目添加界面
	 * 
	 * @param msg
	 */
	private void initDataView(Message msg) {
		// Reached only after the category reply returned "000000".
		List<CategoryEntity> categoryEntitys = jsonResultEntity.getData();

		// Marks every child in the server list whose categoryId matches one of the employee's
		// categories, so current services appear ticked; e.g. an employee with ids 3 and 7 gets
		// each child with id 3 or 7 selected.
		List<ChildrenEntity> secondCategorys = employeeInfoEntity.getCategoryList();
		int size = categoryEntitys.size();
		for (int i = 0; i < size; i++) {
			CategoryEntity categoryEntity = categoryEntitys.get(i);
			List<ChildrenEntity> childrenEntitys = categoryEntity
					.getChildList();
			int len = childrenEntitys.size();
			for (int j = 0; j < len; j++) {
				ChildrenEntity childrenEntity = childrenEntitys.get(j);
				int secondCategorySize = secondCategorys.size();
				for (int k = 0; k < secondCategorySize; k++) {
					ChildrenEntity secondCategory = secondCategorys.get(k);
					if (childrenEntity.getCategoryId().equals(secondCategory.getCategoryId())) {
						childrenEntity.setSelected(true);
					}
				}
			}
		}

		int len = categoryEntitys.size();
		// Both arrays are sized to the category count; mFBases starts empty and getItem fills a
		// slot as the pager creates each fragment.
		TITLE = new String[len];
		mFBases = new FBase[len];
		for (int i = 0; i < len; i++) {
			TITLE[i] = categoryEntitys.get(i).getCategoryName();
		}

		// Both must be notified: the pager to create pages, the indicator to draw the new tabs.
		pager.getAdapter().notifyDataSetChanged();
		indicator.notifyDataSetChanged();
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page positions follow the category order, so each fragment gets its own category's
			// child list.
			List<ChildrenEntity> childrenEntitys = jsonResultEntity.getData().get(position)
					.getChildList();

			ServerGridFragment serverGridFragment = new ServerGridFragment(
					childrenEntitys);

			Bundle args = new Bundle();
			args.putString("arg", TITLE[position]);
			serverGridFragment.setArguments(args);

			// Recorded so onPageSelected can show this fragment and hide the others.
			serverGridFragment.index = position;

			mFBases[position] = serverGridFragment;

			return serverGridFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within TITLE; for positions below getCount it equals the
			// position.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}

	/**
	 * Attached to the indicator: each page change shows the selected fragment and hides every
	 * other created one.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Skips the slots getItem has not filled yet.
			int size = mFBases.length;
			FBase fBase;
			for (int i = 0; i < size; i++) {
				fBase = mFBases[i];
				if (fBase == null) {
					continue;
				}
				if (i == position) {
					fBase.show();
				} else {
					fBase.hide();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Sized and reset by initDataView, filled by getItem.
	 */
	private FBase[] mFBases;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ivNameDel:
				etName.setText("");
				break;
			case R.id.ivPhoneDel:
				etPhone.setText("");
				break;
			case R.id.ivAddressDel:
				etAddressMore.setText("");
				break;
			case R.id.ivEmployeeCover:
				// A fresh picker is created on each tap, with its images path set before any photo
				// comes back.
				selectPicView = new SelectPicView(EmployeeEditActivity.this);
				selectPicView.showPic();
				selectPicView.setImagesPath("prilalor-business/images");
				selectPicView.setClickPic(new SelectPicView.ClickPic() {
					@Override
					public void getPic(Bitmap photo) {
						// The photo is saved to strLogoPath and shown at once; the flag makes the
						// next save upload that file.
						isUpdataImage = true;
						Drawable drawable = new BitmapDrawable(photo);
						Utils.saveMyBitmap(strLogoPath, photo);
						ivEmployeeCover.setImageDrawable(drawable);
					}
				});

				break;
			case R.id.tvAddress:
				showAddress();
				break;
			case R.id.tv_left:// 返回
				EmployeeEditActivity.this.finish();
				break;
			case R.id.tv_right:// 保存
				// Checks run in order: name non-empty, phone non-empty and accepted by
				// Utils.isMobileNO, address detail non-empty, at least one selected service. The
				// first failure shows a toast and stops the save.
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

				// With no new address chosen, the employee's existing region ids are sent.
				if (isAddressNull) {
					provinceId = employeeInfoEntity.getProvinceId();
					cityId = employeeInfoEntity.getCityId();
					areaId = employeeInfoEntity.getAreaId();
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

				// The handler dismisses this dialog on both failure and success.
				vCustomLoadingDialog = new VCustomLoadingDialog(
						EmployeeEditActivity.this);
				vCustomLoadingDialog.show();

				saveData(name, phone, addressMore);
				break;
			case R.id.bt_tip_refresh:
				// Reloading is only tried when Utils.haveInternet reports a connection.
				if (!Utils.haveInternet()) {
					ToastUtils.show(R.string.comm_network_toast_tip);
					return;
				}
				loadData();
				break;
			}
		}
	};

	/**
	 * Created on the main thread while the activity is constructed, so its messages run there and
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_type_ref:
				llLoading.hide();
				// A failed load shows the tip layout with its refresh button.
				if ("000000".equals(jsonResultEntity.getCode())) {
					tipInfoLinearLayout.hide();
					initDataView(msg);
				} else {
					tipInfoLinearLayout.show();
				}
				break;
			case msg_type_save:
				// The save fails if a new image was picked and its upload did not succeed, or if
				// the update itself did not return "000000".
				if ((isUpdataImage && !"000000".equals(jsonCoverResultEntity
						.getCode()))
						|| !"000000".equals(jsonInfoResultEntity
								.getCode())) {
					ToastUtils.show(R.string.employee_add_error_tip);
					vCustomLoadingDialog.dismiss();
					return;
				}

				if (jsonInfoResultEntity != null
						&& !"000000".equals(jsonInfoResultEntity
								.getCode())) {
					ToastUtils.show(R.string.employee_add_error_tip);
					vCustomLoadingDialog.dismiss();
					return;
				}

				vCustomLoadingDialog.dismiss();
				ToastUtils.show(R.string.employee_add_success_tip);
				// On success the updated entity is returned to the caller under the same key this
				// activity was started with.
				Intent intent = new Intent();
				intent.putExtra("employeeInfoEntity", jsonInfoResultEntity.getData());
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * A delete icon is visible only while its field has focus and holds non-blank text; "  " trims
	 * to empty and hides it.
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

			if(editText.hasFocus()) {
				if("".equals(editText.getText().toString().trim())) {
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
