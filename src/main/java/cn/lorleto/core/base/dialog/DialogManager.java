/*
 * Decides which registered dialog is on screen when several compete, using each PriorityDialog's
 * priority. register stores a dialog and installs two callbacks on its controller. The show
 * callback marks the dialog showing. The crowd-out callback either marks it pending because it was
 * pushed aside, or removes it and offers the highest-priority remaining dialog. show displays a
 * dialog directly, or only when its priority is at least that of the first dialog currently
 * showing. The list and its flags are shared state guarded by the instance lock, and clear and
 * clearDialogs reset them.
 */
package cn.lorleto.core.base.dialog;

import androidx.fragment.app.FragmentManager;

import cn.lorleto.core.common.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 对话框管理器
 * 根据各对话框的竞争优先级决定对话框之间该如何弹出和关闭
 */

public class DialogManager {
    /**
     * Created lazily on the first register; while it is null, show treats every dialog as a first
     * display.
     */
    private List<PriorityDialog> dialogs;

    private static DialogManager instance;

    /**
     * Lazily creates the one shared manager; the inner check stops two threads that both saw null
     * from each creating an instance.
     */
    public static DialogManager getInstance(){
        if(null == instance){
            synchronized (DialogManager.class){
                if(null == instance){
                    instance = new DialogManager();
                }
            }
        }

        return instance;
    }

    private DialogManager(){}

    /**
     * Scans for the highest priority, and because later entries win on >=, ties go to the one
     * registered last. Example: priorities [2, 5, 5] return the entry at index 2. An empty list
     * returns null.
     */
    private synchronized PriorityDialog getTopPriorityDialog(){
        if(null == dialogs) return null;

        int index = -1;
        int priority = -1;
        int dialogCount = dialogs.size();

        for(int i = 0; i < dialogCount; i++){
            PriorityDialog dialog = dialogs.get(i);
            if(i == 0){
                index = 0;
                priority = dialog.getPriority();
                continue;
            }

            if(dialog.getPriority() >= priority){
                priority = dialog.getPriority();
                index = i;
            }
        }

        return index == -1?null:dialogs.get(index);
    }

    /**
     * 获取第一个正在显示的dialog
     * @return dialog
     */
    private synchronized PriorityDialog getFirstShowingDialog(){
        if(null == dialogs) return null;
        int dialogCount = dialogs.size();
        for(int i = 0; i < dialogCount; i++){
            PriorityDialog dialog = dialogs.get(i);
            if(dialog != null && dialog.getController() != null){
                if(dialog.isShowing()){
                    return dialog;
                }
            }

        }

        return null;
    }

    /**
     * Run through the controller's show callback: the entry becomes showing and is no longer
     * pending.
     */
    private static void showDialog(PriorityDialog priorityDialog){
        LogUtil2.e("debug","show dialog is :" + priorityDialog.getPriority());
        priorityDialog.setShowing(true);
        priorityDialog.setPendingShow(false);
    }

    /**
     * Run through the crowd-out callback. A crowded-out entry stays in the list flagged pending,
     * so showNextDialog can bring it back. Any other dismissal removes the entry and offers the
     * next highest-priority dialog.
     */
    private void dismissDialog(PriorityDialog priorityDialog, FragmentManager fragmentManager, boolean isCrowdOut){
        priorityDialog.setShowing(false);
        LogUtil2.e("debug","dismiss dialog is :" + priorityDialog.getPriority() + " isCrowdOut is : " + isCrowdOut);

        if(isCrowdOut){
            priorityDialog.setPendingShow(true);
        }else{
            dialogs.remove(priorityDialog);
            showNextDialog(fragmentManager);
        }
    }

    /**
     * 根据对话框的显示优先级判断是否需要展示这个对话框
     * @param fragmentManager fragmentManager
     * @param priorityDialog dialog
     */
    private void showByPriority(FragmentManager fragmentManager, PriorityDialog priorityDialog){
        if(null == priorityDialog || priorityDialog.getController() == null) return;

        LogUtil2.e("debug","---------------current dialog Priority is: " + priorityDialog.getPriority());
        int priority;
        int topDialogPriority;
        BaseDialogFragment showingDialogController;
        PriorityDialog topShowingDialog = getFirstShowingDialog();

        if(null == topShowingDialog){
            if(priorityDialog.getController().canShow()){
                priorityDialog.getController().show(fragmentManager);
            }

            return;
        }

        priority = priorityDialog.getPriority();

        topDialogPriority = topShowingDialog.getPriority();
        if(priority >= topShowingDialog.getPriority()){
            if(priorityDialog.getController().canShow()){
                LogUtil2.e("debug","---------------show current dialog Priority is: " + priority + " and dismiss top dialog Priority is: " + topDialogPriority);
                priorityDialog.getController().show(fragmentManager);
                showingDialogController = topShowingDialog.getController();
                showingDialogController.setShowing(true);
                topShowingDialog.setPendingShow(true);
            }
        }
    }

    /**
     * Only the single highest-priority entry is considered; if it is not pending or cannot show,
     * nothing is shown, even when a lower entry could be.
     */
    private synchronized void showNextDialog(FragmentManager fragmentManager){
        PriorityDialog priorityDialog = getTopPriorityDialog();
        if(null == priorityDialog) return;



        if(priorityDialog.isPendingShow()  && priorityDialog.getController().canShow()){
            priorityDialog.getController().show(fragmentManager);
        }
    }

    /**
     * Entries without a controller are dropped. Both callbacks capture this fragmentManager, so
     * later dismissals show the next dialog with it.
     */
    public synchronized void register(FragmentManager fragmentManager, PriorityDialog priorityDialog){
        if(null == priorityDialog || null == priorityDialog.getController()) return;

        if(null == dialogs){
            dialogs = new ArrayList<>();
        }

        priorityDialog.getController().setShowCallback(() -> showDialog(priorityDialog));

        priorityDialog.getController().setCrowdOutCallback(isCrowdOut -> dismissDialog(priorityDialog, fragmentManager, isCrowdOut));

        dialogs.add(priorityDialog);
    }

    /**
     * Clears every pending flag, tells each controller it is not showing, and then empties the
     * list. The list object remains, so later show calls go through the priority check instead of
     * the first-display path.
     */
    public synchronized void clear(){
        if(null == dialogs) return;

        int dialogCount = dialogs.size();
        for(int i =0; i < dialogCount; i++){
            if(dialogs.get(i) != null){
                dialogs.get(i).setPendingShow(false);
            }
        }

        dialogCount = dialogs.size();
        for(int i =0; i < dialogCount; i++){
            if(dialogs.get(i) != null){
                BaseDialogFragment dialogController = dialogs.get(i).getController();
                if(null != dialogController){
                    dialogController.setShowing(false);
                }
            }
        }

        dialogs.clear();
    }

    /**
     * Works like clear, but controllers are told to stop showing only when isDismiss is true;
     * otherwise dialogs on screen stay up while the list is emptied.
     */
    public synchronized void clearDialogs(boolean isDismiss){
        if(null == dialogs) return;

        int dialogCount = dialogs.size();
        for(int i =0; i < dialogCount; i++){
            if(dialogs.get(i) != null){
                dialogs.get(i).setPendingShow(false);
            }
        }
        if(isDismiss){
            dialogCount = dialogs.size();
            for(int i =0; i < dialogCount; i++){
                if(dialogs.get(i) != null){
                    BaseDialogFragment dialogController = dialogs.get(i).getController();
                    if(null != dialogController){
                        dialogController.setShowing(false);
                    }
                }
            }
        }

        dialogs.clear();
    }

    /**
     * Shows the highest-priority entry whether or not it is pending, provided its controller
     * allows it.
     */
    public synchronized void showTopDialog(FragmentManager fragmentManager){
        PriorityDialog priorityDialog = getTopPriorityDialog();
        if(null == priorityDialog) return;

        BaseDialogFragment dialogController = priorityDialog.getController();
        LogUtil2.e("debug","---------------current max Priority is: " + priorityDialog.getPriority());

        if(null != dialogController  && dialogController.canShow()){
            dialogController.show(fragmentManager);
        }
    }

    /**
     * 展示一个对话框
     * @param fragmentManager
     * @param priorityDialog
     */
    public synchronized void show(FragmentManager fragmentManager, PriorityDialog priorityDialog){
        if(null == priorityDialog || null == priorityDialog.getController()) return;

        // Before any register call there is nothing to compare against, so the dialog is shown
        // directly.
        if(null == dialogs){
             //第一次展示直接展示
            if(priorityDialog.getController().canShow()){
                priorityDialog.getController().show(fragmentManager);
            }

            return;
        }

        showByPriority(fragmentManager,priorityDialog);
    }
}
