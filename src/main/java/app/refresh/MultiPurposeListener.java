/*
 * Merges the refresh and state-change listener contracts with header and footer hooks for moving,
 * release, animation start and finish, so one object can follow a whole pull gesture.
 */
package app.refresh;

public interface MultiPurposeListener extends OnRefreshListener2, OnStateChangedListener {
    /**
     * Moving hooks pass both a percent and a pixel offset, together with the heights.
     */
    void onFooterMoving(y2.g_2 footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight);

    void onHeaderMoving(y2.f_2 header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);

    void onFooterReleased(y2.g_2 footer, int footerHeight, int extendHeight);

    void onHeaderFinish(y2.f_2 header, boolean success);

    void onHeaderReleased(y2.f_2 header, int headerHeight, int extendHeight);

    void onFooterFinish(y2.g_2 footer, boolean success);

    void onHeaderStartAnimator(y2.f_2 header, int headerHeight, int extendHeight);

    void onFooterStartAnimator(y2.g_2 footer, int footerHeight, int extendHeight);
}
