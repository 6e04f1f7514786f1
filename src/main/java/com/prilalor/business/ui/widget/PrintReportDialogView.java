/*
 * Dialog that shows the email address a bill will be sent to, with confirm and cancel buttons. The
 * caller sets the address with setMailBox and registers a listener. With a listener set, the
 * buttons only report "confirm" or "cancel" and the caller decides when to dismiss; without one,
 * either button just closes the dialog.
 */
package com.prilalor.business.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prilalor.business.R;

/**
 * 打印账单：显示接收账单的邮箱，确认后由调用方发送请求
 */
public class PrintReportDialogView extends Dialog {
    private TextView tvMailBox;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm(String operationType);

        void doCancel(String operationType);
    }

    public PrintReportDialogView(Context context) {
        super(context);
        // Has to run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_print_report);
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tvMailBox = (TextView) findViewById(R.id.tv_mailbox);
        findViewById(R.id.tv_confirm).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(mOnClickListener);
    }

    public void setMailBox(String mailBox) {
        tvMailBox.setText(mailBox);
    }

    public String getMailBox() {
        // Returns the address as shown, with surrounding whitespace trimmed.
        return tvMailBox.getText().toString().trim();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is read at click time, so setClicklistener can be called any time
            // before the user taps.
            if (clickListenerInterface == null) {
                dismiss();
            } else if (v.getId() == R.id.tv_confirm) {
                clickListenerInterface.doConfirm("confirm");
            } else {
                clickListenerInterface.doCancel("cancel");
            }
        }
    };
}
