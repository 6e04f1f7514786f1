/*
 * Collects a payee name, ID number, bank name and card number, checks them, and binds them on the
 * server as the shop's withdrawal account. The bind button's click handler validates the fields
 * and shows a loading dialog. It then sends the request from a worker thread, and the result comes
 * back as a Message to mHandler on the main thread. There the dialog is dismissed and, on success,
 * the fields and the returned id are stored in local preferences before the screen closes. On the
 * next open, initData reads those same keys back, and a stored shopBankId locks the form.
 */
package com.prilalor.business.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.utils.CheckUtils;
import com.prilalor.lib.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAccountActivity extends BaseActivity {
    /**
     * Value of Message.what for the bind result, so mHandler can recognise it; it is the only
     * message type this screen sends.
     */
    private static final int msgType_bindShopBank = 0;
    private Button btnBinding;
    private EditText et_account_name, et_account_id_number, et_account_open_account, et_account_card;
    private TextView tv_binding_hith;
    /**
     * A new dialog is created on each submit that passes validation, and it is shown before the
     * worker thread starts; mHandler dismisses it when the result arrives.
     */
    private VCustomLoadingDialog vCustomLoadingDialog;

    /**
     * One listener serves both the title bar's left view and the bind button, telling them apart
     * by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //左侧根回
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.btn_binding_code: {
                    CheckUtils.getChineseName(et_account_name.getText().toString().trim());
                    // Checks run in a fixed order and stop at the first failure, each with its own
                    // toast. The four fields are first tested for emptiness, then the name, ID
                    // number and card number are tested for format; the bank name gets no format
                    // check.
                    if (TextUtils.isEmpty(et_account_name.getText().toString().trim())) {
                        ToastUtils.show(R.string.account_name_empty);
                        return;
                    } else if (TextUtils.isEmpty(et_account_id_number.getText().toString().trim())) {
                        ToastUtils.show(R.string.account_id_number_empty);
                        return;
                    } else if (TextUtils.isEmpty(et_account_open_account.getText().toString().trim())) {
                        ToastUtils.show(R.string.account_open_account_empty);
                        return;
                    } else if (TextUtils.isEmpty(et_account_card.getText().toString().trim())) {
                        ToastUtils.show(R.string.account_card_empty);
                        return;
                    } else if (!CheckUtils.isValidTagAndAlias(et_account_name.getText().toString().trim())) {
                        ToastUtils.show(R.string.account_name_format);
                        return;
                    } else if (!CheckUtils.IDCardValidate(et_account_id_number.getText().toString().trim()).equals("")) {
                        ToastUtils.show(R.string.account_id_number_format);
                        return;
                    } else if (!CheckUtils.isNumeric1(et_account_card.getText().toString().trim())) {
                        ToastUtils.show(R.string.account_card_format);
                        return;
                    } else {
                        //再次核对后创建
                        vCustomLoadingDialog = new VCustomLoadingDialog(WithdrawAccountActivity.this);
                        vCustomLoadingDialog.show();
                        //绑定银行卡
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //构造参数
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("payMan", et_account_name.getText().toString().trim());
                                    json.put("idCard", et_account_id_number.getText().toString().trim());
                                    json.put("bankName", et_account_open_account.getText().toString().trim());
                                    json.put("bankNo", et_account_card.getText().toString().trim());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The returned entity may be null; mHandler then only dismisses
                                // the dialog and reports nothing.
                                JsonResultEntity jsonResultEntity = ServerHelper.getInstance().bindShopBank(json);
                                Message msg = Message.obtain();
                                msg.what = msgType_bindShopBank;
                                msg.obj = jsonResultEntity;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                }
                break;
            }
        }
    };

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and can touch the dialog and views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgType_bindShopBank:
                    // Dismissed before the result is inspected, so every outcome, including a null
                    // result, ends the loading state.
                    vCustomLoadingDialog.dismiss();
                    JsonResultEntity jsonResultEntity = (JsonResultEntity) msg.obj;
                    if (jsonResultEntity != null) {
                        // Only a code equal to this literal is treated as success; any other code
                        // shows the server's message as a toast and leaves the form open for
                        // another try.
                        if ("000000".equals(jsonResultEntity.getCode())) {
                            //保存数据
                            LocalSharedPreferences.setPreferenStr(WithdrawAccountActivity.this, "payman", et_account_name.getText().toString().trim());
                            LocalSharedPreferences.setPreferenStr(WithdrawAccountActivity.this, "bankNo", et_account_card.getText().toString().trim());
                            LocalSharedPreferences.setPreferenStr(WithdrawAccountActivity.this, "shopBankId",jsonResultEntity.getId());
                            LocalSharedPreferences.setPreferenStr(WithdrawAccountActivity.this, "idCard",et_account_id_number.getText().toString().trim());
                            LocalSharedPreferences.setPreferenStr(WithdrawAccountActivity.this, "bankName",et_account_open_account.getText().toString().trim());
                            finish();
                        } else {
                            ToastUtils.show(jsonResultEntity.getMessage());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * initView must run before initData, because initData writes into the views that initView
     * looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw_account);
        initView();
        initData();
    }

    private void initView() {
        TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
        titleFourView.setmOnClickListener(mOnClickListener);
        btnBinding = (Button) findViewById(R.id.btn_binding_code);
        btnBinding.setOnClickListener(mOnClickListener);
        et_account_name = (EditText) findViewById(R.id.et_account_name);
        et_account_id_number = (EditText) findViewById(R.id.et_account_id_number);
        et_account_open_account = (EditText) findViewById(R.id.et_account_open_account);
        et_account_card = (EditText) findViewById(R.id.et_account_card);
        tv_binding_hith = (TextView) findViewById(R.id.tv_binding_hith);
    }
    /**
     * @Description:  初始化数据
     */
    private void initData() {
        // A stored, non-blank shopBankId means an earlier bind succeeded. The button is then
        // restyled, relabelled and disabled, the hint is shown, and every input is made read-only.
        String strAccuntId = LocalSharedPreferences.getPreferenStr(this, "shopBankId");
        if (strAccuntId != null && !strAccuntId.trim().equals("")) {
            //显示为已绑定
            btnBinding.setBackgroundResource(R.drawable.btn_white_bg_selector);
            btnBinding.setText("已绑定");
            btnBinding.setTextColor(getResources().getColor(R.color.c_b5b8be));
            btnBinding.setEnabled(false);
            tv_binding_hith.setVisibility(View.VISIBLE);
            //EditText不可编辑
            et_account_name.setEnabled(false);
            et_account_id_number.setEnabled(false);
            et_account_open_account.setEnabled(false);
            et_account_card.setEnabled(false);
        }
        // The fields are filled whether or not an account is bound, so a locked form still shows
        // the saved details.
        String strPayman = LocalSharedPreferences.getPreferenStr(this, "payman");
        et_account_name.setText(strPayman);
        String strIDCard = LocalSharedPreferences.getPreferenStr(this, "idCard");
        et_account_id_number.setText(strIDCard);
        String strBankName = LocalSharedPreferences.getPreferenStr(this, "bankName");
        et_account_open_account.setText(strBankName);
        String strBankNo = LocalSharedPreferences.getPreferenStr(this, "bankNo");
        et_account_card.setText(strBankNo);
    }
}
