package listener;

import android.view.View;

/**
 * A click on a dialog's button.
 */
public interface OnDialogClickListener {
    void onClick(View view);
}
