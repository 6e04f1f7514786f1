/*
 * Lets the user register a password, reset a forgotten one or change the current one. The
 * "operation" extra ("Register", "ForgetPwd" or "ModifyPwd") chooses the flow, and the "userPhone"
 * extra gives the phone. onCreate reads both extras, and initView sets the title and shows the
 * original-password row only for ModifyPwd. The confirm button checks the fields on the UI thread,
 * shows a loading dialog and runs the blocking ServerHelper call on a new thread. Each worker
 * posts its JsonResultEntity to mHandler tagged with a MsgType constant, and handleMessage
 * dismisses the dialog, saves preferences and navigates. userPwd is shared: the worker writes it
 * before sending the message, and the handler reads it afterwards.
 */
package com.prilalor.business.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prilalor.business.R;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

/**
 * @Description:设置登录密码
 */

public class SetPwdActivity extends BaseActivity {

    /**
     * Original-password field; its row is made visible only in ModifyPwd mode, and only that
     * branch reads it.
     */
    private EditText et_original_pwd;
    private EditText et_new_pwd;
    private EditText et_confirm_pwd;

    private Button btnSetpwdConfirm;

    /**
     * The empty default is replaced by getStringExtra in onCreate; the register and reset calls
     * send this value, and it is saved as "comment_phone" after success.
     */
    private String phone = "";
    /**
     * Holds the new password after Utils.md5. It is set on the worker thread just before the
     * request and later read by mHandler to store under "comment_userpwd".
     */
    private String userPwd = "";
    /**
     * Flow selector, always compared after trim(); a value matching none of the three leaves the
     * default title and makes the confirm button send nothing.
     */
    private String operationPage;   //注册 or 忘记密码 or 修改密码

    /**
     * A new instance is created on each submit, and the handler dismisses whichever instance was
     * shown last.
     */
    private VCustomLoadingDialog vCustomLoadingDialog;

    //网络请求 start 0-->注册用户  1-->修改密码  2-->修改用户密码 3-->获取用户信息
    private static final int MsgType_registerUser = 0;
    /**
     * Message codes that route each worker's result in mHandler; MsgType_login is posted only
     * after a successful reset, once getUserInfo has returned.
     */
    private static final int MsgType_resetPwd = 1;
    private static final int MsgType_modifyPwd = 2;
    private static final int MsgType_login = 3;
    //网络请求 end

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_pwd);

        // The extras must be read before initView, because initView uses operationPage to choose
        // the title and the visible rows.
        Intent intent = getIntent();
        operationPage = intent.getStringExtra("operation");
        phone = intent.getStringExtra("userPhone");

        initView();
    }

    private void initView() {

        TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);

        // Default title, kept when operationPage is null or unrecognised; the Register branch sets
        // this same string again.
        titleFourView.getTvCenter().setText(getResources().getString(R.string.set_pwd));
        if (operationPage != null) {
            if (operationPage.trim().equals("Register")) {
                titleFourView.getTvCenter().setText(getResources().getString(R.string.set_pwd));
            } else if (operationPage.trim().equals("ForgetPwd")) {
                titleFourView.getTvCenter().setText(getResources().getString(R.string.reset_pwd_title));
            } else if (operationPage.trim().equals("ModifyPwd")) {
                titleFourView.getTvCenter().setText(getResources().getString(R.string.modify_pwd_title));
                // Only ModifyPwd asks for the current password, so only this branch shows that
                // row.
                findViewById(R.id.rl_original_pwd).setVisibility(View.VISIBLE);
            }
        }
        // The title bar shares the click listener, and its tv_left id finishes the activity.
        titleFourView.setmOnClickListener(mOnClickListener);
        et_original_pwd = (EditText) findViewById(R.id.et_original_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);

        btnSetpwdConfirm = (Button) findViewById(R.id.btn_setpwd_confirm);
        btnSetpwdConfirm.setOnClickListener(mOnClickListener);
    }


    /**
     * The confirm button runs the checks in order: network, then the original password (ModifyPwd
     * only), then the new password, then the confirmation, then equality. The first check that
     * fails shows a toast and breaks out of the switch, so no request is sent. Example: a new
     * password of "abc " and a confirmation of "abc" both trim to "abc", so they match.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_setpwd_confirm:

                    if (operationPage.trim().equals("Register")) {//注册
                        final String newPwd = et_new_pwd.getText().toString().trim();
                        final String confirmPwd = et_confirm_pwd.getText().toString().trim();
                        if (!Utils.haveInternet()) {
                            ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
                            break;
                        }

                        if (TextUtils.isEmpty(et_new_pwd.getText().toString().trim())) {
                            ToastUtils.show(R.string.new_pwd_empty);
                            break;
                        }

                        if (TextUtils.isEmpty(et_confirm_pwd.getText().toString().trim())) {
                            ToastUtils.show(R.string.confirm_pwd_empty);
                            break;
                        }

                        if (!newPwd.equals(confirmPwd)) {
                            ToastUtils.show(R.string.confirm_pwd_unequal);
                            break;
                        }

                        // The dialog is shown before the thread starts, so it is already up when
                        // the handler later dismisses it.
                        vCustomLoadingDialog = new VCustomLoadingDialog(SetPwdActivity.this);
                        vCustomLoadingDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // The field is read again here instead of using newPwd; both are
                                // trimmed, so the value sent is the one that was checked.
                                userPwd = Utils.md5(et_new_pwd.getText().toString().trim());

                                // A blocking network call, so it runs off the UI thread; the
                                // result reaches the handler through msg.obj.
                                JsonResultEntity jsonResultEntity = ServerHelper.getInstance().registerUser(phone, userPwd);

                                Message msg = Message.obtain();
                                msg.what = MsgType_registerUser;
                                msg.obj = jsonResultEntity;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    } else if (operationPage.trim().equals("ForgetPwd")) {

                        final String newPwd = et_new_pwd.getText().toString().trim();
                        final String confirmPwd = et_confirm_pwd.getText().toString().trim();
                        if (!Utils.haveInternet()) {
                            ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
                            break;
                        }

                        if (TextUtils.isEmpty(et_new_pwd.getText().toString().trim())) {
                            ToastUtils.show(R.string.new_pwd_empty);
                            break;
                        }

                        if (TextUtils.isEmpty(et_confirm_pwd.getText().toString().trim())) {
                            ToastUtils.show(R.string.confirm_pwd_empty);
                            break;
                        }

                        if (!newPwd.equals(confirmPwd)) {
                            ToastUtils.show(R.string.confirm_pwd_unequal);
                            break;
                        }

                        vCustomLoadingDialog = new VCustomLoadingDialog(SetPwdActivity.this);
                        vCustomLoadingDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                userPwd = Utils.md5(et_new_pwd.getText().toString().trim());

                                // Same flow as registration, but it sends the phone and the new
                                // password to resetPwd and tags the result MsgType_resetPwd.
                                JsonResultEntity jsonResultEntity = ServerHelper.getInstance().resetPwd(phone, userPwd);

                                Message msg = Message.obtain();
                                msg.what = MsgType_resetPwd;
                                msg.obj = jsonResultEntity;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    } else if (operationPage.trim().equals("ModifyPwd")) {

                        final String newPwd = et_new_pwd.getText().toString().trim();
                        final String confirmPwd = et_confirm_pwd.getText().toString().trim();
                        // Captured as final so the worker thread can pass it to Utils.md5 for the
                        // updatePwd call.
                        final String originalPwd = et_original_pwd.getText().toString().trim();
                        if (!Utils.haveInternet()) {
                            ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
                            break;
                        }

                        if (TextUtils.isEmpty(et_original_pwd.getText().toString().trim())) {
                            ToastUtils.show(R.string.original_pwd_empty);
                            break;
                        }

                        if (TextUtils.isEmpty(et_new_pwd.getText().toString().trim())) {
                            ToastUtils.show(R.string.new_pwd_empty);
                            break;
                        }

                        if (TextUtils.isEmpty(et_confirm_pwd.getText().toString().trim())) {
                            ToastUtils.show(R.string.confirm_pwd_empty);
                            break;
                        }

                        if (!newPwd.equals(confirmPwd)) {
                            ToastUtils.show(R.string.confirm_pwd_unequal);
                            break;
                        }

                        vCustomLoadingDialog = new VCustomLoadingDialog(SetPwdActivity.this);
                        vCustomLoadingDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                userPwd = Utils.md5(et_new_pwd.getText().toString().trim());

                                // Both the old and the new password go through Utils.md5; unlike
                                // the other two flows, no phone is sent.
                                JsonResultEntity jsonResultEntity = ServerHelper.getInstance().updatePwd(Utils.md5(originalPwd), userPwd);

                                Message msg = Message.obtain();
                                msg.what = MsgType_modifyPwd;
                                msg.obj = jsonResultEntity;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                // Back arrow in the title bar closes the screen with no request.
                case R.id.tv_left:
                    finish();
                    break;
            }
        }
    };

    /**
     * Runs on the thread that created the activity, so the preference writes and navigation here
     * happen on the UI thread. A result code equal to "000000" counts as success; any other code
     * shows the server's message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MsgType_registerUser://注册
                    vCustomLoadingDialog.dismiss();

                    JsonResultEntity jsonResultEntity = (JsonResultEntity) msg.obj;

                    if ("000000".equals(jsonResultEntity.getCode())) {

                        // After a successful registration, the session id, phone and password are
                        // saved before CompanyInfoActivity opens. This screen is then finished, so
                        // back does not return to it.
                        LocalSharedPreferences.setPreferenStr(SetPwdActivity.this, "sessionID", jsonResultEntity.getJsessionID());
                        LocalSharedPreferences.setPreferenStr(SetPwdActivity.this, "comment_phone", phone);
                        LocalSharedPreferences.setPreferenStr(SetPwdActivity.this, "comment_userpwd", userPwd);

                        Intent intentCompanyInfo = new Intent(SetPwdActivity.this, CompanyInfoActivity.class);
                        startActivity(intentCompanyInfo);
                        finish();
                    } else {
                        ToastUtils.show(jsonResultEntity.getMessage());
                    }
                    break;

                case MsgType_resetPwd://忘记密码
                    JsonResultEntity jsonResultEntity2 = (JsonResultEntity) msg.obj;
                    // After a successful reset the dialog stays up. A second thread saves the
                    // phone and password, calls getUserInfo and posts MsgType_login, and that case
                    // dismisses the dialog.
                    if ("000000".equals(jsonResultEntity2.getCode())) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                LocalSharedPreferences.setPreferenStr(SetPwdActivity.this, "comment_phone", phone);
                                LocalSharedPreferences.setPreferenStr(SetPwdActivity.this, "comment_userpwd", userPwd);

                                // The getUserInfo result is ignored; MsgType_login is posted
                                // whatever it returns.
                                ServerHelper.getInstance().getUserInfo();
                                Message msg = Message.obtain();
                                msg.what = MsgType_login;
                                mHandler.sendMessage(msg);
                            }

                        }).start();

                    } else {
                        // The dialog is dismissed here only on failure, because on success it
                        // stays up until MsgType_login.
                        vCustomLoadingDialog.dismiss();
                        ToastUtils.show(jsonResultEntity2.getMessage());
                    }
                    break;
                case MsgType_modifyPwd://修改密码
                    vCustomLoadingDialog.dismiss();
                    JsonResultEntity jsonResultEntity3 = (JsonResultEntity) msg.obj;
                    if ("000000".equals(jsonResultEntity3.getCode())) {

                        // Only the stored password changes here; the phone and session entries are
                        // left as they were.
                        LocalSharedPreferences.setPreferenStr(SetPwdActivity.this, "comment_userpwd", userPwd);

                        finish();
                    } else {
                        ToastUtils.show(jsonResultEntity3.getMessage());
                    }
                    break;

                case MsgType_login://登录 成功
                    vCustomLoadingDialog.dismiss();

                    // Opens the main screen after the reset and user-info fetch, and finishes this
                    // screen so back does not return to it.
                    Intent intentMain = new Intent(SetPwdActivity.this, MainActivity.class);
                    startActivity(intentMain);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();

        // Shows a warning on every start, including on return from another screen, but blocks
        // nothing; each submit checks the network again.
        if (!Utils.haveInternet()) {
            ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
        }

    }
}
