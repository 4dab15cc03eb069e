// Stand-in for the version-check library com.allenliu.versionchecklib (not served), written for this project.
package com.allenliu.versionchecklib.callback;

/** The user turned the version down. */
public interface OnCancelListener {
    void onCancel();
}
