/*
 * Declares the contracts for priority dialogs: a DialogController is asked canShow before show,
 * and it reports back through ShowCallback when displayed and through CrowdOutCallback when it
 * goes away.
 */
package cn.lorleto.core.base.dialog;

import androidx.fragment.app.FragmentManager;

public class DialogCallbacks {
    public interface CrowdOutCallback{
        void onCrowdOut(boolean isCrowdOut);
    }

    public interface ShowCallback{
        void onShow();
    }

    public interface DialogController{
        void setShowing(boolean isShow);

        boolean canShow();

        void setCrowdOutCallback(CrowdOutCallback callback);

        void show(FragmentManager fragmentManager);

        void setShowCallback(ShowCallback callback);

        void dismissFromUser();
    }
}
