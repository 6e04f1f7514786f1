/*
 * Edits the bound email address. The field is prefilled from local preferences. When the title
 * bar's left control is tapped, the input is checked for emptiness and then format, stored locally
 * under "email", and sent to the server on a worker thread. The screen closes without waiting for
 * the reply.
 */
package com.prilalor.business.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.utils.CheckUtils;
import com.prilalor.lib.utils.ToastUtils;

/**
 * descrip:绑定邮箱界面
 */
public class BindingMailboxActivity extends BaseActivity {

    /**
     * Read by the click listener and again by the worker thread when the request is sent.
     */
    private EditText etEail;
    private TextView tvAddCompanyAddress;
    private Button btnCompanyInfoConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_binding_mailbox);
        initView();
    }

    private void initView() {
        TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
        // The title bar's left control is the only click this screen handles, and it acts as the
        // confirm action.
        titleFourView.setmOnClickListener(mOnClickListener);

        etEail = (EditText)findViewById(R.id.et_mail);
        // Prefills with the stored email, trimmed.
        etEail.setText(LocalSharedPreferences.getUserEmail().trim());

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_left:
                    // Emptiness is tested on trimmed text first, so whitespace-only input gets the
                    // empty message rather than the format message.
                    if (TextUtils.isEmpty(etEail.getText().toString().trim())){
                        ToastUtils.show(R.string.email_empty);
                    }
                    else if (!CheckUtils.isEmailValid((etEail.getText().toString()).trim())){
                        ToastUtils.show(R.string.email_format);
                    }
                    else {
                        // The value is saved locally before the request is made, and the server
                        // reply is never checked, so the local copy changes even if the server
                        // call fails.
                        LocalSharedPreferences.setPreferenStr(BindingMailboxActivity.this,
                                "email", ((etEail.getText().toString()).trim()));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The settingEmail result is discarded, so a rejected address is
                                // not reported to the user.
                                ServerHelper.getInstance().settingEmail(etEail.getText().toString().trim());
                            }
                        }).start();
                        // Runs right after the thread starts, so the screen is already closing
                        // while the request is in flight.
                        finish();
                    }
                    break;
            }

        }
    };
}
