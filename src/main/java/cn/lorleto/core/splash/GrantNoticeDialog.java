/*
 * Tells the user which permission groups are about to be requested. newInstance stores the
 * permission array in the fragment arguments, and initViews reads it back to reveal the matching
 * rows. The Next button forwards to a NextListener that the caller sets. Outside touches don't
 * cancel the dialog and Back is treated as handled.
 */
package cn.lorleto.core.splash;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.lorleto.core.R;
import cn.lorleto.core.base.BaseDialogFragment;

import com.app.uicomponent.DrawableCenterTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class GrantNoticeDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {
    private static final String ARG_PERMISSION = "permission";

    String[] permissions;

    private DrawableCenterTextView phoneGrantView;

    private DrawableCenterTextView storageGrantView;

    /**
     * Passing the array through arguments rather than a field keeps it in the fragment's saved
     * state.
     */
    public static GrantNoticeDialog newInstance(String[] permission) {
        GrantNoticeDialog dialog = new GrantNoticeDialog();

        Bundle args = new Bundle();
        args.putStringArray(ARG_PERMISSION, permission);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_grant_notice;
    }

    @Override
    protected void initViews() {
        phoneGrantView = (DrawableCenterTextView) findView(R.id.dctPhoneGrant);
        storageGrantView = (DrawableCenterTextView) findView(R.id.dctStorageGrant);
        // Arguments are set only by newInstance, so a fragment built another way would fail here.
        permissions = getArguments().getStringArray(ARG_PERMISSION);
        updateGrantViews(permissions);

        ((Button) findView(R.id.btn_next)).setOnClickListener(v -> onNextClick(v));
    }

    @SensorsDataInstrumented
    private void onNextClick(View v) {
        // setNextListener must have been called before the user taps Next, or this throws a
        // NullPointerException.
        nextListener.onNext();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    NextListener nextListener;

    public void setNextListener(NextListener nextListener) {
        this.nextListener = nextListener;
    }

    public interface NextListener {
        void onNext();
    }

    private void updateGrantViews(String[] permissions) {
        // A null or empty array leaves both rows as the layout defines them.
        if (null != permissions && permissions.length > 0) {
            for (String permission : permissions) {
                // Rows are only ever made visible here, so duplicates are harmless. Either storage
                // permission reveals the storage row, and any other permission reveals nothing.
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    phoneGrantView.setVisibility(View.VISIBLE);
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ||
                        Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    storageGrantView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming Back stops the user from skipping the notice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;

    }
}
