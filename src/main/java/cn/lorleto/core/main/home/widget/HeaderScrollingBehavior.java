/*
 * CoordinatorLayout behavior for a NestedScrollView that collapses and expands a header, found by
 * id in layoutDependsOn, through the header's translationY. That value ranges from 0 when expanded
 * to minus (header height minus collapsed height) when collapsed. Upward nested scrolls move the
 * header before the scroll view, and leftover downward scrolls pull it back. A fling snaps the
 * header to either end through a Scroller stepped on a Handler. onDependentViewChanged keeps the
 * scroll view just below the header and stretches the header vertically.
 */
package cn.lorleto.core.main.home.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import cn.lorleto.core.R;

import java.lang.ref.WeakReference;

/**
 * 滚动的头布局
 */
public class HeaderScrollingBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {
    /**
     * 头布局是否已经被滑动了, false 表示头部布局没有隐藏，true表示隐藏了
     */
    private boolean headerShifted = false;

    /**
     * Set only in layoutDependsOn, so every method that calls getHeader needs that call to have
     * happened first. The weak reference does not keep the header alive.
     */
    private WeakReference<View> headerRef;
    private Scroller scroller;

    private boolean flinging = false;
    private Handler handler;

    /* 逐帧把 scroller 当前的 Y 值设置到头布局上，直到滚动结束 */
    private Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // Scroller computes the position from elapsed time, and the runnable reposts itself
            // until the scroll finishes or is aborted. Only then is headerShifted updated, so
            // isHeaderShifted reflects the last finished fling, not drags.
            if (scroller.computeScrollOffset()) {
                getHeader().setTranslationY(scroller.getCurrY());
                handler.post(this);
            } else {
                headerShifted = getHeader().getTranslationY() != 0;
                flinging = false;
            }
        }
    };

    public HeaderScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        handler = new Handler();
    }

    private View getHeader() {
        return headerRef.get();
    }

    // 头部收起后保留的高度
    private float getCollapsedHeight() {
        return getHeader().getResources().getDimension(R.dimen.collapsed_header_height);
    }

    /**
     * 松手后让头布局回弹到完全展开或完全收起的位置
     *
     * @param velocityY y方向的速度
     * @return 是否处理了 fling
     */
    private boolean startFling(float velocityY) {
        View header = getHeader();
        float offsetY = header.getTranslationY(); //头布局当前的偏移
        float headerHeight = header.getHeight(); //头布局的高度
        // Example: a header 600 px tall with collapsed height 200 gives collapsedOffsetY -400.
        float collapsedOffsetY = -(headerHeight - getCollapsedHeight());

        // 已经完全展开或完全收起
        if (offsetY == 0 || offsetY == collapsedOffsetY) {
            // Returning false leaves the fling to the scroll view when the header already rests at
            // either end.
            return false;
        }

        boolean collapse;
        // Example with collapsedOffsetY -400 and offset -300: the distance to 0 is 300 and to -400
        // is 100, so collapse is true. An exact tie also collapses.
        if (Math.abs(velocityY) <= 800) {
            // 速度较小时回到离当前位置较近的一端
            collapse = !(Math.abs(offsetY) < Math.abs(offsetY - collapsedOffsetY));
            // Slow flings use 800 as their speed, so the snap takes 1000000/800 = 1250 ms; a 2000
            // px/s fling takes 500 ms.
            velocityY = 800;
        } else {
            // 手指往上滑动时收起，往下时展开
            collapse = velocityY > 0;
        }
        float desY = collapse ? collapsedOffsetY : 0;

        // 速度越大，回弹时间越短
        scroller.startScroll(0, (int) offsetY, 0,
                (int) (desY - offsetY),
                (int) (1000000 / Math.abs(velocityY)));

        //回弹动画
        handler.post(flingRunnable);

        flinging = true;
        // Returning true marks the fling as consumed, so the scroll view does not also fling its
        // content.
        return true;
    }

    public boolean isHeaderShifted() {
        return headerShifted;
    }

    /**
     * 高度为 MATCH_PARENT 时，让滚动视图的高度为父布局高度减去头部收起后的高度
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, NestedScrollView child, int layoutDirection) {

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // 如果 Scroll View height 为 match parent
        if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            int availableHeight = parent.getHeight();
            float headerCollapsedHeight = getCollapsedHeight();
            // The child is laid out from the parent's top and shortened by the collapsed height.
            // onDependentViewChanged then translates it below the header, so when collapsed its
            // bottom meets the parent's bottom.
            child.layout(0/*left*/, 0/*top*/,
                    parent.getWidth()/*right*/,
                    (int) (availableHeight/*bottom*/ - headerCollapsedHeight));
            return true;
        }
        //默认实现保持了child的布局高度和位置
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    //只处理竖直方向的嵌套滑动
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                     NestedScrollView child, View directTargetChild, View target, int axes) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    //滚动视图 fling 之前，先让头布局回弹
    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, NestedScrollView child,
                     View target, float velocityX, float velocityY) {
        return startFling(velocityY);
    }

    /**
     * 向上滚动时先移动头布局
     *
     * @param dy 滑动距离 y 。
     *           consumed 记录 x, y 方向的移动距离，给嵌套滑动机制使用
     */
    @Override
    public void onNestedPreScroll(
            CoordinatorLayout coordinatorLayout, NestedScrollView child, View target,
            int dx, int dy, int[] consumed) {
        if (dy < 0) {
            // 表示向下滑动
            return;
        }
        View header = getHeader();
        float headerHeight = header.getHeight(); //获取头部伸缩控件总高度
        float currTranslationY = header.getTranslationY(); // 获取头布局的偏移
        // 向上移动， 所以 减的 dy 值
        float offsetY = currTranslationY - dy;
        // Example: header 600 and collapsed 200 give -400. At -350 with dy 80, the target -430
        // passes the limit, so the header is clamped to -400 and only 50 of the 80 is consumed. An
        // already collapsed header matches neither branch and consumes nothing.
        float minTranslationY = -(headerHeight - getCollapsedHeight());

        // 大于收起后的偏移就更新 header 的位置
        if (offsetY > minTranslationY) {
            header.setTranslationY(offsetY);
            // consumed[1] reports how much of dy the header took; the rest goes to the scroll
            // view.
            consumed[1] = dy;
        } else if (currTranslationY > minTranslationY) {
            header.setTranslationY(minTranslationY);
            consumed[1] = (int) (currTranslationY - minTranslationY);
        }
    }

    //滚动视图未消费的向下滚动距离用来展开头布局
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, NestedScrollView child, View target,
                  int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Only leftover scroll toward the top reaches the header, which is what the scroll view
        // could not use because its content is already at the top.
        if (dyUnconsumed > 0) {
            return;
        }
        View header = getHeader();
        // 此时 dyUnconsumed 为负数，所以减负数，相当于加正数
        float newOffset = header.getTranslationY() - dyUnconsumed;
        // 头布局未完全展开时才继续移动
        if (newOffset < 0) {
            // Example: at -30, a leftover of -20 moves the header to -10. From -10, another -20
            // would give +10, so the header stays at -10 instead of being set to 0.
            header.setTranslationY(newOffset);
        }
    }

    // 新的嵌套滑动开始时，停止正在进行的回弹
    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, NestedScrollView child,
                  View directTargetChild, View target, int axes) {
        // abortAnimation finishes the Scroller, so a posted flingRunnable next sees
        // computeScrollOffset false and stops without moving the header further.
        scroller.abortAnimation();
        flinging = false;
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes);
    }

    /**
     * Nothing happens on release, so a drag that ends without a fling leaves the header wherever
     * it stopped.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinator, NestedScrollView child, View target) {

    }

    /**
     * 头布局移动时，让滚动视图跟随在头布局下方，并缩放头布局
     *
     * @param dependency 头布局
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, NestedScrollView child, View dependency) {
        // The cached header is used only for resources; positions come from dependency.
        Resources r = getHeader().getResources();

        float headerTransY = dependency.getTranslationY(); // header_scroll 的移动距离
        float headerHeight = dependency.getHeight();// header_scroll 总高度

        // 展开时为 1，完全收起时为 0
        float progress = 1 - Math.abs(headerTransY / (headerHeight - r.getDimension(R.dimen.collapsed_header_height)));

        // headerHeight + headerTransY is the header's current bottom edge; a 600 px header at -400
        // puts the scroll view 200 down.
        child.setTranslationY(headerHeight + headerTransY);
        // Scale runs from 1 when expanded to 1.4 when collapsed. At -200 of a 400 range, progress
        // is 0.5, which gives 1.2.
        dependency.setScaleY((1 - progress) * 0.4f + 1);
        return true;
    }

    /**
     * 判断是否依赖于头布局
     *
     * @param nestedScrollView 滚动视图
     * @param dependency       可能依赖的视图
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, NestedScrollView nestedScrollView, View dependency) {
        if (dependency != null && dependency.getId()
                == R.id.home_scrolling_header) {
            headerRef = new WeakReference<>(dependency);
            return true;
        }
        return false;
    }
}
