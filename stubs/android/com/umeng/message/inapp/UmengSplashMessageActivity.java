// Stand-in for the Umeng push SDK's splash-message activity: an ad service, not rebuilt (see InAppMessageManager).
// Written for this project. As the SDK does, onCreate asks onCustomPretreatment first; true means the
// subclass drives the screen. Otherwise there is no splash message to show, so the main activity path
// set on InAppMessageManager opens at once.
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengSplashMessageActivity extends Activity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onCustomPretreatment()) return;
        String path = InAppMessageManager.getInstance(this).getMainActivityPath();
        if (path != null) startActivity(new Intent().setClassName(this, path));
        finish();
    }

    public boolean onCustomPretreatment() {
        return false;
    }
}
