/*
 * Shows the company's stored profile and lets the user replace its logo. initView binds the views
 * and routes clicks on the title's left view, the logo and the licence image to one listener;
 * initData then fills those views from values read out of LocalSharedPreferences. Tapping the logo
 * opens a SelectPicView picker. Its callback shows the chosen bitmap, writes it to a fixed file on
 * external storage and uploads that file on a background thread. onActivityResult forwards picker
 * results to the picker, and tapping the licence image opens LookPhotoActivity.
 */
package com.prilalor.business.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.common.Constant;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.RoundImageView;
import com.prilalor.lib.ui.widget.SelectPicView;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

public class ModifyCompanyInfoActivity extends BaseActivity{
    private RoundImageView ivCompanyHead; //头像
    private TextView tvCompanyName;		 //公司名称
    private TextView tvCompanyAddress;	// 公司地址
    private TextView tvAddCompanyAddress;//增加公司地址
    private TextView tvDetailedAddress;  //详细地址
    private TextView tvCompanyTelephone; //联系电话
    private ImageView ivCompanyBus; //营业执照
    private Button btnCompanyInfoConfirm; //确认
    
    /**
     * Created anew on every logo tap and kept so onActivityResult can hand it the picker's result;
     * it stays null until the first tap.
     */
    private SelectPicView selectPicView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_modify_companyinfo);
        // Views must be bound before initData writes into them, since every field it uses is null
        // until initView assigns it.
        initView();
        initData();
    }
    
    private void initView(){
        TitleFourView titleOne = (TitleFourView) findViewById(R.id.title_four);
        titleOne.setmOnClickListener(mOnClickListener);
        titleOne.setBackgroundColor(Color.TRANSPARENT);
        ivCompanyHead = (RoundImageView) findViewById(R.id.ivCompanyHead);
        ivCompanyHead.setOnClickListener(mOnClickListener);
        tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        tvCompanyAddress = (TextView) findViewById(R.id.tvCompanyAddress);
        tvDetailedAddress = (TextView) findViewById(R.id.tvDetailedAddress);
        tvCompanyTelephone = (TextView) findViewById(R.id.tvCompanyTelephone);
        ivCompanyBus = (ImageView) findViewById(R.id.ivCompanyBus);
        ivCompanyBus.setOnClickListener(mOnClickListener);
        
    }
    
    private void initData(){
    	// Each value is read by its key and shown as stored; the two images are fetched by
    	// Universal Image Loader from the stored URLs and set on the views when loaded.
    	String logoUrl = LocalSharedPreferences.getPreferenStr(this,"logoAttachmentUrl");
    	ImageLoader.getInstance().displayImage(logoUrl, ivCompanyHead, Utils.getDisplayImageOptions(R.drawable.touxiang_normal));
    	String companyName = LocalSharedPreferences.getPreferenStr(this, "company_name");
    	tvCompanyName.setText(companyName);
    	String yyzzUrl = LocalSharedPreferences.getPreferenStr(this, "yyzzAttachmentUrl");
    	ImageLoader.getInstance().displayImage(yyzzUrl, ivCompanyBus, Utils.getDisplayImageOptions(R.drawable.page_pg_selected));
    	String cityAddress = LocalSharedPreferences.getPreferenStr(this, "cityAddress");
    	tvCompanyAddress.setText(cityAddress);
    	String detailedAddress =  LocalSharedPreferences.getPreferenStr(this, "address");
    	tvDetailedAddress.setText(detailedAddress);
    	String linkPhone =  LocalSharedPreferences.getPreferenStr(this, "linkphone");
    	tvCompanyTelephone.setText(linkPhone);
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // The title view's left item finishes the screen without setting any result.
            case R.id.tv_left:
                finish();
                break;
            case R.id.ivCompanyHead:
            	final String IMAGE_FILE_LOGO_NAME = "logoImage.png";
            	// Every pick is written to the same file name under Constant.IMAGES_DIR on
            	// external storage, so a new pick overwrites the last one, and the upload reads
            	// from this path.
            	final String strLogoPath = Environment.getExternalStorageDirectory().getPath() +File.separator+ Constant.IMAGES_DIR +File.separator+ IMAGE_FILE_LOGO_NAME;
                selectPicView = new SelectPicView(ModifyCompanyInfoActivity.this);
                selectPicView.showPic();
                selectPicView.setImagesPath("prilalor-business/images");
                selectPicView.setClickPic(new SelectPicView.ClickPic() {
					@Override
					public void getPic(Bitmap photo) {
						// The bitmap is shown at once, then saved to strLogoPath before the upload
						// thread is started, because the upload sends the file at that path, not
						// the bitmap.
						Drawable dr = new BitmapDrawable(photo);
						ivCompanyHead.setImageDrawable(dr);
						Utils.saveMyBitmap(strLogoPath,photo);
						// The upload is a network call, so it runs on its own thread; nothing
						// inside it touches views.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ServerUtils serverUtils = new ServerUtils();
								JSONObject jsonObject = new JSONObject();
								final String url = "https://files.example:8083/fileUpload/companyLogoUpload.json";
								JsonResultEntity<String> jsonResultEntity = serverUtils.uploadImage(url, strLogoPath, null);
								if("000000".equals(jsonResultEntity.getCode())){
									String imgUrl = jsonResultEntity.getData();
								}
							}
						}).start();
						
					}
				});
                break;
            case R.id.ivCompanyBus:
            	// Opens the photo screen with no extras attached.
            	Intent intentLookPhoto = new Intent(ModifyCompanyInfoActivity.this,LookPhotoActivity.class);
            	startActivity(intentLookPhoto);
            	break;
            }
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result on so SelectPicView can handle the picture it asked for; a screen
		// recreated meanwhile has no picker, and the result is dropped.
		if (selectPicView != null) {
			selectPicView.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
}
