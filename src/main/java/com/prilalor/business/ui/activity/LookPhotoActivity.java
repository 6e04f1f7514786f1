/*
 * Full-screen view of the business licence image. It reads the URL from local preferences under
 * "yyzzAttachmentUrl" and gives it to ImageLoader with the shared display options. The title bar's
 * left item closes the screen.
 */
package com.prilalor.business.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prilalor.business.R;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the stored business licence image full size.
 */
public class LookPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_look_photo);
        // The title view must exist in act_look_photo, or the cast and the listener setup fail.
        TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
        titleFourView.setmOnClickListener(mOnClickListener);
        ImageView ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        // The stored URL already starts with ServerUtils.imgPrefix (set at login).
        String yyzzUrl = LocalSharedPreferences.getPreferenStr(this, "yyzzAttachmentUrl");
        ImageLoader.getInstance().displayImage(yyzzUrl, ivPhoto, Utils.getDisplayImageOptions(R.drawable.page_pg_selected));
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on other title items do nothing.
            if (v.getId() == R.id.tv_left) {
                finish();
            }
        }
    };
}
