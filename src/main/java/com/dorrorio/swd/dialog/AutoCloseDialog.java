/*
 * Shows one message in the alert_dialog layout with the button area hidden, and the user cannot
 * cancel it. Either setMessage overload must be called before the dialog is first shown, because
 * onCreate copies the message into the TextView only once.
 */
package com.dorrorio.swd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrorio.swd.R;

public class AutoCloseDialog extends Dialog {
    private Context mContext;

    private String messageStr;

    public AutoCloseDialog(Context context) {
        super(context, R.style.MyUpdateHeaderDialog);
        mContext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        setCancelable(false);

        TextView message = (TextView) findViewById(R.id.message);
        message.setText(messageStr);
        findViewById(R.id.box_btn).setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }
    /**
     * Resolves the string resource through the context given to the constructor, so that context
     * must still be usable at this point.
     */
    public void setMessage(int message) {
        this.messageStr = mContext.getString(message);
    }
}
