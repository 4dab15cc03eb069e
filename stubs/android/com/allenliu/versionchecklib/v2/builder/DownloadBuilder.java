// Stand-in for the version-check library com.allenliu.versionchecklib (not served), written for this
// project: executeMission shows the custom version dialog; the download itself is not done here.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.content.Context;
import com.allenliu.versionchecklib.callback.OnCancelListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;

public final class DownloadBuilder {
    private final UIData uiData;
    private OnCancelListener onCancelListener;
    private CustomVersionDialogListener dialogListener;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    /** Nothing is downloaded here: the download's settings are taken and left. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        return this;
    }

    public DownloadBuilder setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.dialogListener = listener;
        return this;
    }

    public DownloadBuilder setDownloadAPKPath(String path) {
        return this;
    }

    /** Shows the version dialog; closing it counts as cancelling. */
    public void executeMission(Context context) {
        if (dialogListener == null) return;
        Dialog dialog = dialogListener.getCustomVersionDialog(context, uiData);
        if (onCancelListener != null) dialog.setOnCancelListener(d -> onCancelListener.onCancel());
        dialog.show();
    }
}
