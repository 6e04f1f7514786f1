/*
 * Dialog telling the user the bill was sent, showing the address set by setMailbox. The confirm
 * button reports "confirm" to the listener, or closes the dialog when none is set. Closing with
 * the back key reports "cancel".
 */
package com.prilalor.business.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prilalor.business.R;

/**
 * 账单已发送：提示账单发往的邮箱
 */
public class PrintReportHintDialogView extends Dialog {
    private TextView tvMailbox;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm(String operationType);

        void doCancel(String operationType);
    }

    public PrintReportHintDialogView(Context context) {
        super(context);
        // Must come before setContentView, as Android allows no window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_print_report_hint);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tvMailbox = (TextView) findViewById(R.id.tv_mailbox);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set the dialog stays open, and the caller must dismiss it in
                // doConfirm.
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm("confirm");
                } else {
                    dismiss();
                }
            }
        });
        // 返回键关闭时通知调用方
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Without a listener the back key still closes the dialog, just silently.
                if (clickListenerInterface != null) {
                    clickListenerInterface.doCancel("cancel");
                }
            }
        });
    }

    public void setMailbox(String mailbox) {
        tvMailbox.setText(mailbox);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
