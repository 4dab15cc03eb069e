/*
 * Shows a message in a full-width dialog anchored to the bottom of the screen, which neither Back
 * nor an outside touch can cancel. The close button dismisses the dialog, then calls the caller's
 * listener, then records the click for analytics.
 */
package cn.lorleto.core.setting.authcard.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import listener.OnDialogClickListener;

import cn.lorleto.core.R;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class OcrAlertDialog extends Dialog {

    private TextView messageView;
    private Button closeButton;

    private String message;
    private OnDialogClickListener callback;
    private Context context;


    public OcrAlertDialog(Context context, String message, OnDialogClickListener callback) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.callback = callback;
        this.message = message;
        initView(context);

    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_ocr_aler);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.BOTTOM);
        // An empty drawable replaces the theme's window background.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        messageView = (TextView) findViewById(R.id.tv_msg);
        closeButton = (Button) findViewById(R.id.bt_close);
        // The callback must be non-null, because onCloseClick calls it without a check.
        closeButton.setOnClickListener(v -> onCloseClick(v));
        messageView.setText(message);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        // Dismissing first means the listener runs after the dialog has already started closing.
        dismiss();
        callback.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * messageView exists from construction on, so this may be called before show.
     */
    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    @Override
    public void show() {
        super.show();
    }
}
