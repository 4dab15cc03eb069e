/*
 * Dialog fragment offering two exits: Cancel finishes the hosting activity, and Settings opens
 * this app's system settings through AppLinkRouter before finishing the activity. Either choice
 * ends the activity. Each click is then reported to analytics, and the key listener treats Back as
 * handled.
 */
package cn.lorleto.core.splash;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.lorleto.core.R;
import cn.lorleto.core.base.BaseDialogFragment;
import cn.lorleto.core.common.util.AppLinkRouter;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class GrantNoAskDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener {

    public static GrantNoAskDialog newInstance() {
        GrantNoAskDialog dialog = new GrantNoAskDialog();
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_grant_noask;
    }

    @Override
    protected void initViews() {
        Button cancelButton = (Button) findView(R.id.btnCancel);
        Button settingButton = (Button) findView(R.id.btnSetting);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        settingButton.setOnClickListener(v -> onSettingClick(v));
    }

    @SensorsDataInstrumented
    private void onCancelClick(View v) {
        // Finishing the host, rather than only dismissing, leaves the user no screen to return to
        // without the permission.
        getActivity().finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onSettingClick(View v) {
        // Settings are opened before finishing so the launch still has the fragment's context.
        AppLinkRouter.INSTANCE.openAppSettings(getContext());
        getActivity().finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is reported as handled and every other key is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
