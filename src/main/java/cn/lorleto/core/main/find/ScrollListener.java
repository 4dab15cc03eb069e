/*
 * Callbacks that SwipeLinearLayout fires for a vertical drag step, a drag's end and a single tap.
 */
package cn.lorleto.core.main.find;

public interface ScrollListener {
    void onVerticalScroll(float distance);
    void onDragEnd();
    void onSingleTap(boolean leftArea);
}
