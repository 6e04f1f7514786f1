/*
 * Shows one employee's details, taken from a serialized entity in the launching Intent: a services
 * grid, an avatar, the name, the phone and the address. From here the user can open the edit
 * screen. When that screen returns RESULT_OK, the returned entity replaces the held one and the
 * views are refilled. A flag is also set so that leaving through the left title button hands the
 * updated entity back to the caller. intiViewData is the one place that fills the views, so every
 * view it writes must already have been looked up.
 */
package com.prilalor.business.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.EmployeeInfoEntity;
import com.prilalor.business.ui.adapter.AptServerGridInfo;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.CircleImageView;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmployeeInfoActivity extends BaseActivity {

    private Resources res;

    private GridView mGridView;
    private TextView etName,etPhone,tvAddress;
    private int id;
    private CircleImageView ivEmployeeCover;
    /**
     * Request code that tags the edit screen's reply, so onActivityResult can tell it apart from
     * other results.
     */
    private final int requestCode_edit = 1;
    private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();

    private LoadingLinearLayout llLoading;

    private TipInfoLinearLayout tipInfoLinearLayout;

    /**
     * Becomes true only after an edit comes back with RESULT_OK, and stays true until the screen
     * closes. It decides whether the back path returns a result.
     */
    private boolean isEdit;

    private EmployeeInfoEntity employeeInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_employee_info);

        res = this.getResources();

        // The caller must supply this extra. If it is absent, the getId call on the next line
        // throws.
        employeeInfoEntity = (EmployeeInfoEntity) getIntent().getSerializableExtra("employeeInfoEntity");

        id = employeeInfoEntity.getId();

        TitleFourView mTitleFourView = (TitleFourView) findViewById(R.id.title_four);
        mTitleFourView.setmOnClickListener(mOnClickListener);
        mTitleFourView.setBackgroundColor(Color.TRANSPARENT);

        mGridView = (GridView) findViewById(R.id.gvServices);
        ivEmployeeCover = (CircleImageView) findViewById(R.id.ivEmployeeCover);
        etName = (TextView) findViewById(R.id.etName);
        etPhone = (TextView) findViewById(R.id.etPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        // Must run after the findViewById calls above, because it writes to the grid, the avatar
        // and the three text views.
        intiViewData();

        llLoading = (LoadingLinearLayout) findViewById(R.id.llLoading);
        llLoading.hide();
        tipInfoLinearLayout = (TipInfoLinearLayout) findViewById(R.id.tipInfoLinearLayout);
        tipInfoLinearLayout.hide();
    }

    private void intiViewData() {

        // A new adapter is built on each call, so after an edit the grid shows the new entity's
        // category list.
        mGridView.setAdapter(new AptServerGridInfo(this, employeeInfoEntity.getCategoryList()));

        // The image URL is the concatenation of ServerUtils.imgPrefix and the entity's portrait
        // path, with nothing inserted between them.
        ImageLoader.getInstance().displayImage(ServerUtils.imgPrefix + employeeInfoEntity.getHeadPortraitPath(), ivEmployeeCover, Utils.getDisplayImageOptions(0));

        etName.setText(employeeInfoEntity.getName());
        etPhone.setText(employeeInfoEntity.getPhone());
        // City address and address are joined with no separator; for example "North" and "Street
        // 5" give "NorthStreet 5".
        tvAddress.setText(employeeInfoEntity.getCityAddress() + employeeInfoEntity.getAddress());
    }

    // 添加点击事件
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_left:
                // Without an edit, finish runs with no setResult call, so the caller gets
                // Android's default RESULT_CANCELED and no data.
                if (isEdit) {
                    Intent intent = new Intent();
                    intent.putExtra("employeeInfoEntity", employeeInfoEntity);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(EmployeeInfoActivity.this, EmployeeEditActivity.class);

                intent.putExtra("employeeInfoEntity", employeeInfoEntity);

                // The edit screen gets the current entity. Its reply comes back through
                // onActivityResult under requestCode_edit.
                startActivityForResult(intent, requestCode_edit);

                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or any other request code, leaves the held entity and the views
        // unchanged.
        if ((requestCode == requestCode_edit) && (resultCode == RESULT_OK)) {

            isEdit = true;

            employeeInfoEntity = (EmployeeInfoEntity) data.getSerializableExtra("employeeInfoEntity");
            intiViewData();
        }
    }

}
