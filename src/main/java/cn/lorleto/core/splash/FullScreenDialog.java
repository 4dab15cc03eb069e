/*
 * Builds a dialog from a theme and layout that outside touches don't close and that ignores the
 * Back key, so only code can dismiss it. With fullScreen it fills the window from the top-left
 * corner. Below KitKat it hides the status bar, and from KitKat on it makes the status and
 * navigation bars translucent so content extends under them.
 */
package cn.lorleto.core.splash;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class FullScreenDialog extends Dialog {
    public FullScreenDialog(@NonNull Context context, int themeResId, int layoutId,
                            boolean fullScreen) {
        super(context, themeResId);
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
        if (fullScreen) {
            Window window = getWindow();
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consuming Back keeps the dialog open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
