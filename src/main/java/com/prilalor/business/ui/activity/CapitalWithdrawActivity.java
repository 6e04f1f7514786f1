/*
 * Withdrawal screen. On creation it fetches the withdrawable amount on a worker thread and posts
 * the envelope to a main-thread Handler, which stores it in amount and shows it. Confirm checks
 * the entered value against amount, disables the button, and sends doWithdraw on another worker.
 * The Handler re-enables the button and shows a success dialog or a toast. The message codes tell
 * the Handler which request a reply answers.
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
import com.prilalor.business.bean.OrderFinanceEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.CommonDialogView;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

/**
 * descrip:提现界面
 */
public class CapitalWithdrawActivity extends BaseActivity {

    /**
     * Message what codes. They route each worker's reply to its branch in mHandler.
     */
    private static final int msgType_WithdrawAmount = 0;
    private static final int msgType_doWithdraw = 1;

    private TextView  tv_amount;
    private TextView tv_bank_card;
    private EditText et_withdrawal;
    private Button btnConfirmWithdraw;

    /**
     * Withdrawable balance as a whole number. It is 0 until the first reply arrives and stays 0 if
     * that reply fails or its amount is blank, so any positive entry before then fails the balance
     * check.
     */
    private int amount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capital_withdraw);
        initView();
        // initView must run first because initData writes into tv_bank_card.
        initData();
    }

    private void  initView(){

        TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
        titleFourView.setmOnClickListener(mOnClickListener);

        tv_amount = (TextView)findViewById(R.id.tv_amount);
        tv_bank_card = (TextView)findViewById(R.id.tv_bank_card);
        et_withdrawal = (EditText)findViewById(R.id.et_withdrawal);
        btnConfirmWithdraw = (Button)findViewById(R.id.btn_confirm_withdraw);
        btnConfirmWithdraw.setOnClickListener(mOnClickListener);
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The envelope is passed on as is, even null. The Handler ignores a null envelope
                // and leaves amount at 0.
                JsonResultEntity<OrderFinanceEntity> result = ServerHelper.getInstance().getWithdrawAmount();
                Message msg = Message.obtain();
                msg.what = msgType_WithdrawAmount;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();

        // Shows the payee and the account number from preferences, separated by two spaces.
        tv_bank_card.setText(LocalSharedPreferences.getPreferenStr(this, "payman") + "  " +
                LocalSharedPreferences.getPreferenStr(this, "bankNo"));
    }

    /**
     * Built by a field initializer during construction on the main thread, so it binds to the main
     * looper and handleMessage may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case msgType_WithdrawAmount:
                    JsonResultEntity<OrderFinanceEntity> jsonResultEntity = (JsonResultEntity<OrderFinanceEntity>) msg.obj;
                    if (jsonResultEntity != null) {
                        // "000000" is the success code in both branches of this Handler.
                        if ("000000".equals(jsonResultEntity.getCode())) {
                            OrderFinanceEntity orderFinanceEntity = jsonResultEntity.getData();
                            // A blank amount keeps the previous value. For example, "120" parses
                            // to 120 and the hint shows 120.
                            if (orderFinanceEntity.getAmount() != null && !orderFinanceEntity.getAmount().trim().equals("")) {
                                amount = Integer.parseInt(orderFinanceEntity.getAmount());
                            }
                            tv_amount.setText(StringUtils.getHtmlStr(R.string.capital_withdraw_hint, amount + ""));
                        } else if ("000001".equals(jsonResultEntity.getCode())) {
                            ToastUtils.show(jsonResultEntity.getMessage());
                        } else {
                            ToastUtils.show(jsonResultEntity.getMessage());
                        }
                    }
                    break;
                case msgType_doWithdraw:
                    // Re-enabled before the null check, so the button comes back even when there
                    // is no reply.
                    btnConfirmWithdraw.setEnabled(true);
                    JsonResultEntity withdrawResult = (JsonResultEntity) msg.obj;
                    if (withdrawResult != null) {

                        if ("000000".equals(withdrawResult.getCode())) {
                            // On success a dialog appears. Confirm closes the screen, while cancel
                            // only dismisses the dialog and leaves the user here.
                            final CommonDialogView commonDialogView = new CommonDialogView(CapitalWithdrawActivity.this,
                                    R.layout.dlg_hint, R.id.tv_confirm, 0, R.id.tv_title, "提现成功",
                                    R.id.tv_hint_content, "我们将在1-3个工作日内完成审核");
                            commonDialogView.show();
                            commonDialogView.setClicklistener(new CommonDialogView.ClickListenerInterface(){

                                @Override
                                public void doConfirm(String operationType) {
                                    commonDialogView.dismiss();
                                    CapitalWithdrawActivity.this.finish();
                                }

                                @Override
                                public void doCancel(String operationType) {
                                    commonDialogView.dismiss();
                                }
                            });
                        } else if ("000001".equals(withdrawResult.getCode())) {
                            ToastUtils.show(withdrawResult.getMessage());
                        }else if ("999999".equals(withdrawResult.getCode())) {
                            ToastUtils.show("系统错误");
                        }
                    }
                    break;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_left:
                    CapitalWithdrawActivity.this.finish();
                    break;
                case R.id.btn_confirm_withdraw:

                    // Checks run in order: network, empty, over balance, zero. With amount 100,
                    // entering 150 gives the greater-than toast, and entering 0 passes the balance
                    // check (100 < 0 is false) and then gets the zero toast.
                    if (!Utils.haveInternet()) {
                        ToastUtils.show(CapitalWithdrawActivity.this.getResources().getString(
                                R.string.comm_network_toast_tip));
                    } else if (TextUtils.isEmpty(et_withdrawal.getText().toString().trim())){
                        ToastUtils.show(R.string.cash_withdrawal_empty);
                    } else if (amount < Integer.parseInt(et_withdrawal.getText().toString().trim())){
                        ToastUtils.show(R.string.cash_withdrawal_greater_than);
                    } else if ((Integer.parseInt(et_withdrawal.getText().toString().trim()) == 0)){
                        ToastUtils.show(R.string.cash_withdrawal_zero);
                    } else {
                        // One request at a time: the button comes back with its answer.
                        btnConfirmWithdraw.setEnabled(false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the input text again when the request is sent rather than
                                // reusing the value that was validated.
                                JsonResultEntity result = ServerHelper.getInstance().doWithdraw
                                        (et_withdrawal.getText().toString().trim());
                                Message msg = Message.obtain();
                                msg.what = msgType_doWithdraw;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }

                    break;
            }
        }
    };
}
