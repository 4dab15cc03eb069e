/*
 * Eases LoopView's scroll offset toward a target by moving it a tenth of the remaining distance on
 * each run call, at least one pixel, and sending a handler message after every step. When no
 * distance remains, it stops the view's scroll and sends a different message instead.
 */
package cn.lorleto.core.common.widget.loopview;

/**
 * 惯性滚动，内部使用
 */
final class InertiaScroller implements Runnable {

    final LoopView loopView;

    /**
     * 总偏移距离
     */
    int totalDistance;

    /**
     * 每次距离最终点的距离（误差）
     */
    int remainingDistance;

    /**
     * 滚动一次的像素值
     */
    int step;

    InertiaScroller(LoopView loopView, int totalDistance) {
        this.loopView = loopView;
        this.totalDistance = totalDistance;
        this.remainingDistance = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        // Integer.MAX_VALUE marks an instance that has not run yet, so the first run loads
        // totalDistance as the remaining distance.
        if (remainingDistance == Integer.MAX_VALUE) {
            remainingDistance = totalDistance;
        }
        // 初始值：滚动多少像素
        step = (int) (remainingDistance * 0.1f);
        if (step == 0) {
            if (remainingDistance < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }

        if (Math.abs(remainingDistance) <= 0) {
            loopView.stopScroll();
            loopView.handler.sendEmptyMessage(3000);
        } else {
            loopView.totalScrollY = loopView.totalScrollY + step;//滚动内容
            loopView.handler.sendEmptyMessage(1000);
            remainingDistance -= step;
        }
    }
}
