/*
 * Holds one dialog's controller, its priority and two flags that DialogManager reads and updates.
 * Pending means the dialog should be shown when its turn comes, and showing means it is on screen.
 * Instances are created only through PriorityDialogBuilder.
 */
package cn.lorleto.core.base.dialog;

public class PriorityDialog {
    //显示等级，越大等级越大
    private int priority;
    /**
     * Starts true unless the builder sets otherwise, and is set again when another dialog crowds
     * this one out.
     */
    private boolean pendingShow;
    private BaseDialogFragment controller;
    /**
     * Not copied from the builder, so every new instance starts as not showing.
     */
    private boolean showing;

    public BaseDialogFragment getController() {
        return controller;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isPendingShow() {
        return pendingShow;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setController(BaseDialogFragment controller) {
        this.controller = controller;
    }

    public void setPendingShow(boolean pendingShow) {
        this.pendingShow = pendingShow;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    private PriorityDialog(PriorityDialogBuilder builder){
        this.controller = builder.controller;
        this.priority = builder.priority;
        this.pendingShow = builder.pendingShow;
    }

    public static class PriorityDialogBuilder{
        private int priority;
        private boolean pendingShow;
        private BaseDialogFragment controller;

        /**
         * Defaults pendingShow to true; priority defaults to 0 and controller to null, and
         * DialogManager ignores entries without a controller.
         */
        public PriorityDialogBuilder(){
            this.pendingShow = true;
        }

        public PriorityDialogBuilder controller(BaseDialogFragment dialog){
            this.controller = dialog;
            return this;
        }

        public PriorityDialogBuilder pendingShow(boolean pendingShow){
            this.pendingShow = pendingShow;
            return this;
        }

        public PriorityDialogBuilder priority(int priority){
            this.priority = priority;
            return this;
        }

        public PriorityDialog build(){
            return new PriorityDialog(this);
        }
    }
}
