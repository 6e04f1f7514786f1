/*
 * Shows a merchant category picker in which each top-level category from the server becomes an
 * inflated row with its name and a grid of its child categories. initData either fills the offline
 * tip or fetches the list on a new thread. mHandler then builds the rows on the thread that
 * created the activity. The tip's refresh button rechecks the network and calls initData again, so
 * loading can be retried without leaving the screen.
 */
package com.prilalor.business.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.CategoryEntity;
import com.prilalor.business.bean.ChildrenEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.adapter.CategoryChoiceAdapter;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

import java.util.List;

/**
 * 分类选择页面
 */
public class SetCategoryChoiceActivity extends BaseActivity {
    /**
     * Message what code for the category list reply.
     */
    private static final int msgType_Category = 0;
    
    /**
     * Container that receives one inflated row per category.
     */
    private LinearLayout ly_class;
    private LoadingLinearLayout llLoading;
    private TipInfoLinearLayout tipInfoLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_category_choice);
        initView();
        initData();
    }

    private void initView() {
        TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
        titleFourView.setmOnClickListener(mOnClickListener);
        ly_class = (LinearLayout) findViewById(R.id.ly_class);
        tipInfoLinearLayout = (TipInfoLinearLayout) findViewById(R.id.tipInfoLinearLayout);
        llLoading = (LoadingLinearLayout)findViewById(R.id.llLoading);
        tipInfoLinearLayout.getRefreshButton().setOnClickListener(mOnClickListener);
    }

    /**
     * Offline, loading is hidden and the tip gets network text and a reconnect label. Online,
     * loading is shown and the tip is left as it is, because the refresh handler hides it before
     * calling this.
     */
    private void initData() {
        // 检测网络是否可用
        if (!Utils.haveInternet()) {
            llLoading.hide();
            tipInfoLinearLayout.show();
            tipInfoLinearLayout.setTipInfo(R.string.comm_network_tip);
            tipInfoLinearLayout.setTipRemark(R.string.comm_network_tip_info);
            tipInfoLinearLayout.setTipRefreshButtonText(R.string.comm_network_reconnection);
        } else {
            llLoading.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonResultEntity<List<CategoryEntity>> jsonResultEntity = ServerHelper
                    .getInstance().getMerchantCategoryList();
                    Message msg = Message.obtain();
                    msg.what = msgType_Category;
                    msg.obj = jsonResultEntity;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.bt_tip_refresh:
                // Retrying while still offline only shows a toast and keeps the tip up. Otherwise
                // the tip is hidden and initData shows loading and fetches again.
                if (!Utils.haveInternet()) {
                    ToastUtils.show(R.string.comm_network_toast_tip);
                } else {
                    tipInfoLinearLayout.hide();
                    initData();
                }
                break;
            case R.id.tv_left:
                finish();
                break;
            default:
                break;
            }
        }
    };
    
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case msgType_Category:
                // Loading is hidden for every reply, before the result is inspected.
                llLoading.hide();
                @SuppressWarnings("unchecked")
                JsonResultEntity<List<CategoryEntity>> jsonResultEntity = (JsonResultEntity<List<CategoryEntity>>) msg.obj;
                // A null result makes no further change once loading is hidden.
                if (jsonResultEntity != null) {
                    if ("000000".equals(jsonResultEntity.getCode())) {
                        List<CategoryEntity> categoryEntityList = jsonResultEntity
                                .getData();
                        // A success with a null or empty list adds no rows.
                        if (categoryEntityList != null
                                && categoryEntityList.size() > 0) {
                            for (CategoryEntity categoryEntity : categoryEntityList) {
                                // Each category inflates its own item layout with a null parent,
                                // so the item root's XML layout parameters are not applied.
                                // addView then gives it ly_class's default parameters.
                                LayoutInflater inflater = 
                                        (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                View convertView = inflater.inflate(R.layout.item_category_choice, null);
                                GridView mGridView = (GridView) convertView.findViewById(R.id.sg_smallcategory);
                                TextView tv_bigcategory = (TextView)convertView.findViewById(R.id.tv_bigcategory);
                                tv_bigcategory.setText(categoryEntity.getCategoryName());
                                List<ChildrenEntity> childrenEntities = categoryEntity.getChildList();
                                // A category without children keeps a GridView with no adapter, so
                                // only its name is shown.
                                if(childrenEntities != null && childrenEntities.size()> 0){
                                    CategoryChoiceAdapter choiceAdapter = new CategoryChoiceAdapter(SetCategoryChoiceActivity.this, childrenEntities);
                                    mGridView.setAdapter(choiceAdapter);
                                }
                                // Rows are appended in the order the list returns them.
                                ly_class.addView(convertView);
                            }
                        }
                    } else if (jsonResultEntity.getCode() == null) {
                        // A request that got no answer has no code: the tip offers a retry, as offline does.
                        tipInfoLinearLayout.show();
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
}
