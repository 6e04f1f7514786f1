/*
 * Collects a company's supplementary details (logo, name, business-licence image, address,
 * contact, withdrawal account and service categories) and submits them for review. Each value is
 * saved per logged-in phone through LocalSharedPreferences as soon as the user commits it: on
 * focus loss, after an image upload, on address confirm, or when categories come back. initData
 * reads these values back, so partial input survives leaving the screen. Chosen images are written
 * to external storage, previewed at once and uploaded on a worker thread that records the returned
 * attachment id. Submit checks the fields in a fixed order, posts them on a worker thread and
 * hands the result to mHandler on the main thread.
 */
package com.prilalor.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilalor.business.AppApplication;
import com.prilalor.business.R;
import com.prilalor.business.bean.CategoryEntity;
import com.prilalor.business.bean.ChildrenEntity;
import com.prilalor.business.common.Constant;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.adapter.CompanyCategoryAdapter;
import com.prilalor.lib.bean.CityEntity;
import com.prilalor.lib.bean.DistrictEntity;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.bean.ProvinceEntity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.net.AddressDataBaseHelper;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.AddressDialogView;
import com.prilalor.lib.ui.widget.CommonDialogView;
import com.prilalor.lib.ui.widget.RoundImageView;
import com.prilalor.lib.ui.widget.SelectPicView;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.ui.widget.VNoScrollGridView;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补录企业信息
 */
public class CompanyInfoActivity extends BaseActivity {
	/**
	 * 保存企业信息
	 */
	private static final int msgType_saveCompanyInfo = 0;
	/**
	 * 重新登录
	 */
	private static final int msgType_login = 1;
	/**
	 * Selected child categories shown in the grid; submit refuses to send while this is null or
	 * empty. It is rebuilt from entityList in onStart or restored from "CategoryChoice" in
	 * initData.
	 */
	private List<ChildrenEntity> childrenEntities;
	/**
	 * Full category tree with per-child selection flags; submit walks it, not childrenEntities, to
	 * build the categoryList pairs.
	 */
	private List<CategoryEntity> entityList;
	/**
	 * Region ids set by the address dialog or restored in initData; sent as provinceId, cityId and
	 * areaId. cityId must be non-empty before the category chooser opens.
	 */
	private String provinceId;
	private String cityId;
	private String districtId;
	/**
	 * Created only when a submit passes validation; both mHandler cases dismiss this instance, and
	 * the confirm dialog shows it again.
	 */
	private VCustomLoadingDialog vCustomLoadingDialog;
	private VCustomDialog vCustomDialog;
	/**
	 * Holds the most recently opened picker so onActivityResult can forward the chosen image to
	 * it.
	 */
	private SelectPicView selectPicView;
	private RelativeLayout rl_server_grid;
	private ImageView ivUploadBus;
	private RoundImageView ivHeadPortrait;
	private TextView tvUploadLogo;
	private TextView tvUploadBus;
	private TextView tvAddCompanyAddress;
	private Button btnCompanyInfoConfirm;
	private EditText et_detailed_address;
	private EditText et_company_linkman;
	private EditText et_company_telephone;
	private EditText et_company_name;
	private VNoScrollGridView gvServices;
	private CompanyCategoryAdapter categoryAdapter;
	private TextView tv_choose_category;
	private TextView tv_account_hint;
	private String operationPage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView has to run before initData, because initData writes stored values into the
		// views that initView looks up.
		setContentView(R.layout.act_apply_info);
		operationPage = getIntent().getStringExtra("operationPage");
		initView();
		initData();
	}

	private void initData() {
		// Every value below is read under the current phone, so switching accounts shows that
		// account's saved draft.
		LocalSharedPreferences.setPreferenBoolean(this, "login_state", false);// 登录状态置为false
		uploadLogoId = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "uploadLogoId");// 获取logo图片ID
		String company_name = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "company_name");// 获取公司名称
		uploadBusId=LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this),"uploadBusId");//获取营业执照id
		et_company_name.setText(LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "company_name"));// 获取公司名称
		provinceName = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "provinceName");
		cityName = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "cityName");
		districtName = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "districtName");
		provinceId = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "provinceId");
		cityId = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "cityId");
		districtId = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "districtId");
		// The address line is shown only when a province name is stored; city and district are
		// joined with single spaces, e.g. "P C D", even if they are blank.
		if (provinceName != null && !provinceName.trim().equals("")) {
			tvAddCompanyAddress.setText(provinceName + " " + cityName + " " + districtName);// 获取地址
		}
		String uploadLogoUrl = LocalSharedPreferences.getPreferenStr(this, "uploadLogoUrl");
		// The preview replaces the placeholder text only when a stored image path is non-blank;
		// otherwise the upload prompt stays visible.
		if (uploadLogoUrl != null && !uploadLogoUrl.trim().equals("")) {
			ImageLoader.getInstance().displayImage(uploadLogoUrl, ivHeadPortrait, Utils.getDisplayImageOptions(0));
			ivHeadPortrait.setVisibility(View.VISIBLE);
			tvUploadLogo.setVisibility(View.GONE);
		}
		String uploadBusUrl = LocalSharedPreferences.getPreferenStr(this, "uploadBusUrl");
		if (uploadBusUrl != null && !uploadBusUrl.trim().equals("")) {
			ImageLoader.getInstance().displayImage(uploadBusUrl, ivUploadBus, Utils.getDisplayImageOptions(0));
			ivUploadBus.setVisibility(View.VISIBLE);
			tvUploadBus.setVisibility(View.GONE);
		}

		et_detailed_address.setText(LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "address"));// 详细地址
		et_company_linkman.setText(LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "linkman"));// 公司联系人
		et_company_telephone.setText(LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "linkphone"));// 公司联系电话
		// Payee and account number are joined with three spaces; onResume repeats this so an edit
		// made in WithdrawAccountActivity shows on return.
		tv_account_hint.setText(LocalSharedPreferences.getPreferenStr(this, "payman") + "   " + LocalSharedPreferences.getPreferenStr(this, "bankNo"));
		String strJson = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "CategoryChoice");// 已选类目
		// "[]" is what onStart stores when nothing is chosen, so it is treated the same as no
		// saved selection and the choose prompt stays visible.
		if (!strJson.trim().equals("") && !strJson.trim().equals("[]")) {
			Gson gson = new Gson();
			childrenEntities = gson.fromJson(strJson, new TypeToken<List<ChildrenEntity>>() {
			}.getType());
			if (childrenEntities != null && childrenEntities.size() > 0) {
				// The image prefix was saved next to the selection in onStart and is put back on
				// ServerUtils before the adapter is built from the restored list.
				ServerUtils.imgPrefix = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "imgPrefix");// 获取图片前缀
				categoryAdapter = new CompanyCategoryAdapter(this, childrenEntities);
				gvServices.setAdapter(categoryAdapter);
				categoryAdapter.notifyDataSetChanged();
				rl_server_grid.setVisibility(View.VISIBLE);
				tv_choose_category.setVisibility(View.GONE);
			}
		}
		// The full tree is restored as well so that a submit after a restart can still build
		// categoryList from the selection flags.
		strJson = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "CategoryChoice1");// 已选类目
		if (!strJson.trim().equals("") && !strJson.trim().equals("[]")) {
			Gson gson = new Gson();
			entityList = gson.fromJson(strJson, new TypeToken<List<CategoryEntity>>() {
			}.getType());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden before normal dispatch when the touch falls outside
		// the focused EditText; other actions go to the window first and fall back to onTouchEvent
		// when it does not consume them.
		boolean handled;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			handled = super.dispatchTouchEvent(ev);
		} else {
			if (getWindow().superDispatchTouchEvent(ev)) {
				handled = true;
			} else {
				handled = onTouchEvent(ev);
			}
		}
		return handled;
	}

	/**
	 * 触屏隐藏键盘的方法
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch is outside its
		// window rectangle. Example: a 300x50 field at (20,100) keeps the keyboard for a touch at
		// (50,120) and hides it for one at (50,200). Bounds are strict, so a touch exactly on an
		// edge counts as outside; a null or non-EditText focus returns false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if ((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom)) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void initView() {
		TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
		// 标题栏的监听设置
		titleFourView.setmOnClickListener(mOnClickListener);
		RelativeLayout rlUploadLogo = (RelativeLayout) findViewById(R.id.rl_upload_logo);
		ivUploadBus = (ImageView) findViewById(R.id.iv_upload_bus);
		tvUploadLogo = (TextView) findViewById(R.id.tv_upload_logo);
		tv_choose_category = (TextView) findViewById(R.id.tv_choose_category);
		ivHeadPortrait = (RoundImageView) findViewById(R.id.iv_head_portrait);
		tvUploadBus = (TextView) findViewById(R.id.tv_upload_bus);
		tv_account_hint = (TextView) findViewById(R.id.tv_account_hint);
		rl_server_grid = (RelativeLayout) findViewById(R.id.rl_server_grid);
		gvServices = (VNoScrollGridView) findViewById(R.id.gvServices);
		// An adapter over a null list is installed at once so the grid has an adapter before any
		// selection exists; initData and onStart replace it.
		categoryAdapter = new CompanyCategoryAdapter(this, null);
		gvServices.setAdapter(categoryAdapter);
		et_company_telephone = (EditText) findViewById(R.id.et_company_telephone);// 公司联系电话
		// All four text fields share mOnFocusChangeListener, which stores each field's text when
		// it loses focus.
		et_company_telephone.setOnFocusChangeListener(mOnFocusChangeListener);
		et_detailed_address = (EditText) findViewById(R.id.et_detailed_address);
		et_company_linkman = (EditText) findViewById(R.id.et_company_linkman);
		et_company_linkman.setOnFocusChangeListener(mOnFocusChangeListener);
		et_detailed_address.setOnFocusChangeListener(mOnFocusChangeListener);
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		et_company_name.setOnFocusChangeListener(mOnFocusChangeListener);
		RelativeLayout rlUploadBus = (RelativeLayout) findViewById(R.id.rl_upload_bus);
		RelativeLayout rlChooseCategory = (RelativeLayout) findViewById(R.id.rl_choose_category);
		RelativeLayout tvWithdrawAccount = (RelativeLayout) findViewById(R.id.rl_withdraw_account);
		tvAddCompanyAddress = (TextView) findViewById(R.id.tv_add_company_address);
		// 监听
		rlUploadLogo.setOnClickListener(mOnClickListener);
		rlUploadBus.setOnClickListener(mOnClickListener);
		rlChooseCategory.setOnClickListener(mOnClickListener);
		tvWithdrawAccount.setOnClickListener(mOnClickListener);
		tvAddCompanyAddress.setOnClickListener(mOnClickListener);
		btnCompanyInfoConfirm = (Button) findViewById(R.id.btn_company_info_confirm);
		btnCompanyInfoConfirm.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 网络判断
		if (!Utils.haveInternet()) {
			ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
		}
		// CategoryChoiceActivity hands its result back through this shared map. The entry is
		// cleared right after being read, so later onStart calls, such as the one after returning
		// from the withdrawal screen, do not apply it again.
		Object object = AppApplication.objectMap.get("CategoryEntityList");// 已选类目
		AppApplication.objectMap.put("CategoryEntityList", null);
		if (object != null) {
			entityList = (List<CategoryEntity>) object;
			childrenEntities = new ArrayList<ChildrenEntity>();
			if (entityList != null && entityList.size() > 0) {
				// Flattens the tree to the children flagged selected. Example: parents with 3 and
				// 2 children, of which 1 and 2 are selected, give a list of 3.
				for (CategoryEntity categoryEntity : entityList) {
					List<ChildrenEntity> childrenEntityList = categoryEntity.getChildList();
					for (ChildrenEntity childrenEntity : childrenEntityList) {
						if (childrenEntity.isSelected()) {
							childrenEntities.add(childrenEntity);
						}
					}
				}
				Gson gson = new Gson();
				if (childrenEntities.size() > 0) {
					// The image prefix is stored with the selection so initData can restore both
					// together.
					LocalSharedPreferences.setCompanyInfo(this, LocalSharedPreferences.getPhone(this), "imgPrefix", ServerUtils.imgPrefix);
					LocalSharedPreferences.setCompanyInfo(this, LocalSharedPreferences.getPhone(this), "CategoryChoice", gson.toJson(childrenEntities));
					LocalSharedPreferences.setCompanyInfo(this, LocalSharedPreferences.getPhone(this), "CategoryChoice1", gson.toJson(entityList));
					categoryAdapter = new CompanyCategoryAdapter(this, childrenEntities);
					gvServices.setAdapter(categoryAdapter);
					categoryAdapter.notifyDataSetChanged();
					rl_server_grid.setVisibility(View.VISIBLE);
					tv_choose_category.setVisibility(View.GONE);
				} else {
					// Nothing is selected, but the tree is still stored so its flags persist; the
					// grid is hidden and the choose prompt returns.
					LocalSharedPreferences.setCompanyInfo(this, LocalSharedPreferences.getPhone(this), "CategoryChoice", gson.toJson(childrenEntities));
					LocalSharedPreferences.setCompanyInfo(this, LocalSharedPreferences.getPhone(this), "CategoryChoice1", gson.toJson(entityList));
					rl_server_grid.setVisibility(View.GONE);
					tv_choose_category.setVisibility(View.VISIBLE);
				}
			} else {
				// An empty or null tree stores "[]" in both keys, which initData treats as no
				// selection.
				LocalSharedPreferences.setCompanyInfo(this, LocalSharedPreferences.getPhone(this), "CategoryChoice", "[]");
				LocalSharedPreferences.setCompanyInfo(this, LocalSharedPreferences.getPhone(this), "CategoryChoice1", "[]");
				rl_server_grid.setVisibility(View.GONE);
				tv_choose_category.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv_account_hint.setText(LocalSharedPreferences.getPreferenStr(this, "payman") + "   " + LocalSharedPreferences.getPreferenStr(this, "bankNo"));
	}

	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Each field is saved only when it loses focus, trimmed, under the current phone;
			// these are the values initData puts back into the fields.
			switch (v.getId()) {
			case R.id.et_company_name:
				if (!hasFocus) {
					LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "company_name", et_company_name.getText().toString().trim());
				}
				break;
			case R.id.et_detailed_address:
				if (!hasFocus) {
					LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "address", et_detailed_address.getText().toString().trim());
				}
				break;
			case R.id.et_company_linkman:
				if (!hasFocus) {
					LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "linkman", et_company_linkman.getText().toString().trim());
				}
				break;
			case R.id.et_company_telephone:
				if (!hasFocus) {
					LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "linkphone", et_company_telephone.getText().toString().trim());
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 触发按钮点击
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_upload_logo:// 上传图片
				// The file name starts with the phone, so each account has its own logo file and a
				// new pick overwrites the last one.
				final String IMAGE_FILE_LOGO_NAME = LocalSharedPreferences.getPhone(CompanyInfoActivity.this) + "logoImage.png";
				final String strLogoPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Constant.IMAGES_DIR + File.separator + IMAGE_FILE_LOGO_NAME;
				selectPicView = new SelectPicView(CompanyInfoActivity.this);
				selectPicView.showPic();
				// The logo and licence pickers both use this relative images directory.
				selectPicView.setImagesPath("prilalor-business/images");
				selectPicView.setClickPic(new SelectPicView.ClickPic() {
					@Override
					public void getPic(final Bitmap photo) {
						final Drawable drawable = new BitmapDrawable(photo);
						// The bitmap is written before the upload thread starts because the upload
						// reads the image from this path; the preview is shown without waiting for
						// the server.
						Utils.saveMyBitmap(strLogoPath, photo);// 保存图片
						ivHeadPortrait.setVisibility(View.VISIBLE);
						tvUploadLogo.setVisibility(View.GONE);
						ivHeadPortrait.setImageDrawable(drawable);
						// uploadLogoId changes only when the response code equals "000000" and
						// "datas" contains "attachmentId". Otherwise, or on a JSON error, it keeps
						// its old value, and submit reports the missing logo while that value is
						// empty. The local path is stored so initData can show the image again
						// later.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ServerUtils serverUtils = new ServerUtils();
								JSONObject jsonObject = new JSONObject();
								JsonResultEntity<String> jsonResultEntity = serverUtils.uploadImage("https://api.example:8083/fileUpload/companyLogoUpload.json", strLogoPath, null);
								if ("000000".equals(jsonResultEntity.getCode())) {
									String jsonStr = jsonResultEntity.getData();
									try {
										jsonObject = new JSONObject(jsonStr);
										JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
										uploadLogoId = jsonObject1.getString("attachmentId");
										LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "uploadLogoId", uploadLogoId);
										LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "uploadLogoUrl", strLogoPath);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				});
				break;
			case R.id.rl_upload_bus:// 上传营业执照
				final String IMAGE_FILE_ATTACHMENT_NAME = LocalSharedPreferences.getPhone(CompanyInfoActivity.this) + "attachmentImage.png";
				// Same flow as the logo, with a phone-prefixed licence file and a separate upload
				// endpoint; the resulting uploadBusId is checked by submit after the company name.
				final String strAttachmentPath = Environment.getExternalStorageDirectory().getPath() + File.separator + Constant.IMAGES_DIR + File.separator + IMAGE_FILE_ATTACHMENT_NAME;
				selectPicView = new SelectPicView(CompanyInfoActivity.this);
				selectPicView.showPic();
				selectPicView.setImagesPath("prilalor-business/images");
				selectPicView.setClickPic(new SelectPicView.ClickPic() {
					@Override
					public void getPic(final Bitmap photo) {
						final Drawable drawable = new BitmapDrawable(photo);
						Utils.saveMyBitmap(strAttachmentPath, photo);// 保存图片
						ivUploadBus.setVisibility(View.VISIBLE);
						tvUploadBus.setVisibility(View.GONE);
						ivUploadBus.setImageDrawable(drawable);
						new Thread(new Runnable() {
							@Override
							public void run() {
								ServerUtils serverUtils = new ServerUtils();
								JSONObject jsonObject = new JSONObject();
								JsonResultEntity<String> jsonResultEntity = serverUtils.uploadImage("https://api.example:8083/fileUpload/yyzzUpload.json", strAttachmentPath, null);
								if ("000000".equals(jsonResultEntity.getCode())) {
									String jsonStr = jsonResultEntity.getData();
									try {
										jsonObject = new JSONObject(jsonStr);
										JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
										uploadBusId = jsonObject1.getString("attachmentId");
										LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "uploadBusId", uploadBusId);
										LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "uploadBusUrl", strAttachmentPath);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				});
				break;
			// The title bar's left action goes back to LoginActivity and closes this screen.
			case R.id.tv_left:
				Intent intentLogin = new Intent(CompanyInfoActivity.this, LoginActivity.class);
				startActivity(intentLogin);
				finish();
				break;
			case R.id.tv_add_company_address:// 添加公司地址
				final AddressDialogView addressDialogView = new AddressDialogView(CompanyInfoActivity.this);
				addressDialogView.show();
				addressDialogView.setClicklistener(new AddressDialogView.ClickListenerInterface() {
					@Override
					public void doConfirm(ProvinceEntity province, CityEntity city, DistrictEntity district) {
					}

					@Override
					public void doConfirm(String provinceName, String provinceId, String cityName, String cityId, String districtName, String districtId) {
						CompanyInfoActivity.this.provinceName = provinceName;
						CompanyInfoActivity.this.cityName = cityName;
						CompanyInfoActivity.this.districtName = districtName;
						CompanyInfoActivity.this.provinceId = provinceId;
						CompanyInfoActivity.this.cityId = cityId;
						CompanyInfoActivity.this.districtId = districtId;
						LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "provinceName", provinceName);
						LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "cityName", cityName);
						LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "districtName", districtName);
						LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "provinceId", provinceId);
						LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "cityId", cityId);
						LocalSharedPreferences.setCompanyInfo(CompanyInfoActivity.this, LocalSharedPreferences.getPhone(CompanyInfoActivity.this), "districtId", districtId);
						tvAddCompanyAddress.setText(provinceName + " " + cityName + " " + districtName);
						tvAddCompanyAddress.setTextColor(getResources().getColor(R.color.c_747474));
						addressDialogView.dismiss();
					}
				});
				// Cancel and window settings are applied after show(); the dialog is placed at the
				// bottom of the screen with its own animation.
				addressDialogView.setCanceledOnTouchOutside(true);
				addressDialogView.setCancelable(true); // 设置外部可点击，否则按返回键无效
				addressDialogView.getWindow().setGravity(Gravity.BOTTOM);// 显示在底部
				addressDialogView.getWindow().setWindowAnimations(R.style.add_address_animstyle); // 添加动画
				break;
			case R.id.rl_withdraw_account:// 提现账号管理
				Intent intentWithdrawAccount = new Intent(CompanyInfoActivity.this, WithdrawAccountActivity.class);
				startActivity(intentWithdrawAccount);
				break;
			case R.id.rl_choose_category:// 选择服务类目
				// Choosing categories requires a province name, city name and city id; each
				// missing value shows the same prompt to set the address first.
				if (TextUtils.isEmpty(provinceName)) {
					ToastUtils.show(R.string.company_address_hint1);
				} else if (TextUtils.isEmpty(cityName)) {
					ToastUtils.show(R.string.company_address_hint1);
				} else if (TextUtils.isEmpty(cityId)) {
					ToastUtils.show(R.string.company_address_hint1);
				} else {
					// The current selection is placed in the shared map under "ChildrenEntityList"
					// before CategoryChoiceActivity starts; the chooser's result comes back
					// through onStart.
					AppApplication.objectMap.put("ChildrenEntityList", childrenEntities);
					Intent intentCategoryChoice = new Intent(CompanyInfoActivity.this, CategoryChoiceActivity.class);// 选择服务类目
					startActivity(intentCategoryChoice);
				}
				break;
			case R.id.btn_company_info_confirm:// 提交审核
				// Without a network connection, submit shows the network tip and stops before any
				// field is checked.
				if (!Utils.haveInternet()) {
					ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
					return;
				}
				// Checks run in a fixed order and only the first failure is shown: logo id, name,
				// licence id, province, detailed address, linkman, phone, account text, then at
				// least one category. The account check uses the displayed hint text, which is
				// empty after trimming only when both stored parts are empty.
				if (TextUtils.isEmpty(uploadLogoId)) {
					ToastUtils.show(R.string.company_logo_empty);
				} else if (TextUtils.isEmpty(et_company_name.getText().toString().trim())) {
					ToastUtils.show(R.string.company_name_empty);
				} else if(TextUtils.isEmpty(uploadBusId)){
					ToastUtils.show(R.string.business_licence_empty);
				}else if (TextUtils.isEmpty(provinceName)) {
					ToastUtils.show(R.string.company_address_empty1);
				} else if (TextUtils.isEmpty(et_detailed_address.getText().toString().trim())) {
					ToastUtils.show(R.string.detailed_address_empty);
				} else if (TextUtils.isEmpty(et_company_linkman.getText().toString().trim())) {
					ToastUtils.show(R.string.company_linkman_empty);
				} else if (TextUtils.isEmpty(et_company_telephone.getText().toString().trim())) {
					ToastUtils.show(R.string.company_telephone_empty);
				} else if (TextUtils.isEmpty(tv_account_hint.getText().toString().trim())) {
					ToastUtils.show(R.string.card_number_empty);
				} else if (childrenEntities == null || childrenEntities.size() <= 0) {
					ToastUtils.show(R.string.service_category_empty);
				} else {
					vCustomLoadingDialog = new VCustomLoadingDialog(CompanyInfoActivity.this);
					vCustomLoadingDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject json = new JSONObject();
							try {
								// Builds one {categoryPid, categoryId} object per selected child.
								// Example: parent 5 with children 11 and 12 selected gives
								// [{5,11},{5,12}].
								List<Object> listObject = new ArrayList<Object>();
								if (entityList != null && entityList.size() > 0) {
									for (CategoryEntity categoryEntity : entityList) {
										List<ChildrenEntity> childrenEntityList = categoryEntity.getChildList();
										for (ChildrenEntity childrenEntity : childrenEntityList) {
											if (childrenEntity.isSelected()) {
												JSONObject jsonObject = new JSONObject();
												jsonObject.put("categoryPid", categoryEntity.getCategoryId());
												jsonObject.put("categoryId", childrenEntity.getCategoryId());
												listObject.add(jsonObject);
											}
										}
									}
								}
								JSONArray jsonArray = new JSONArray(listObject);
								AddressDataBaseHelper.getInstance(CompanyInfoActivity.this);
								json.put("companyName", et_company_name.getText().toString().trim());
								json.put("provinceId", provinceId);
								json.put("cityId", cityId);
								json.put("areaId", districtId);
								json.put("address", et_detailed_address.getText().toString().trim());
								json.put("linkman", et_company_linkman.getText().toString().trim());
								json.put("linkphone", et_company_telephone.getText().toString().trim());
								json.put("shopBankId", LocalSharedPreferences.getPreferenStr(CompanyInfoActivity.this, "shopBankId"));
								json.put("categoryList", jsonArray);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The server call runs on this worker thread; its result goes to
							// mHandler as msgType_saveCompanyInfo so dialogs and toasts run on the
							// main thread.
							JsonResultEntity result = ServerHelper.getInstance().saveCompanyInfo(json);
							Message msg = Message.obtain();
							msg.what = msgType_saveCompanyInfo;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Address names come from initData or the address dialog; an empty province blocks both submit
	 * and the category chooser.
	 */
	private String provinceName;
	private String cityName;
	private String districtName;
	/**
	 * Attachment ids from the upload threads, restored in initData; submit needs both to be
	 * non-empty.
	 */
	private String uploadLogoId;
	private String uploadBusId;
	/**
	 * Runs on the main thread and receives the save result from the submit thread and the
	 * follow-up step from the confirm dialog; both cases dismiss the loading dialog first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case msgType_login:// 重新登录
				// Reached only from the confirm dialog below; it opens MainActivity and closes
				// this screen.
				vCustomLoadingDialog.dismiss();
				Intent intentMain = new Intent(CompanyInfoActivity.this, MainActivity.class);
				startActivity(intentMain);
				finish();
				break;
			case msgType_saveCompanyInfo:// 保存企业信息
				vCustomLoadingDialog.dismiss();
				JsonResultEntity jsonResultEntity = (JsonResultEntity) msg.obj;
				// A null result only dismisses the loader. A code equal to "000000" shows the
				// submitted-for-review dialog; any other code shows the server's message as a
				// toast.
				if (jsonResultEntity != null) {
					if ("000000".equals(jsonResultEntity.getCode())) {
						final CommonDialogView commonDialogView = new CommonDialogView(CompanyInfoActivity.this, R.layout.dlg_hint, R.id.tv_confirm, 0, R.id.tv_title, "您已成功提交审核", R.id.tv_hint_content, "我们将在一个工作日内完成审核");
						commonDialogView.show();
						commonDialogView.setClicklistener(new CommonDialogView.ClickListenerInterface() {
							@Override
							public void doCancel(String operationType) {
								commonDialogView.dismiss();
							}

							@Override
							public void doConfirm(String operationType) {
								commonDialogView.dismiss();
								vCustomLoadingDialog.show();
								// getUserInfo is called before msgType_login is posted, so that
								// case runs only after this call has returned.
								ServerHelper.getInstance().getUserInfo();
								Message msg = Message.obtain();
								msg.what = msgType_login;
								mHandler.sendMessage(msg);
							}
						});
					} else {
						ToastUtils.show(jsonResultEntity.getMessage());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取上传头像的照片的文件; a screen recreated meanwhile has no picker, and the result is dropped.
		if (selectPicView != null) {
			// Results go to whichever picker was opened last, whether it was for the logo or the
			// licence, because both click cases reuse this field.
			selectPicView.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
