package cn.lorleto.core.common.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A wheel of text items: drag it, and on release it settles on the nearest item, which is the
 * selected one (in the middle, between the two divider lines).
 */
public class LoopView extends View {
    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_SETTLED = 3000;

    private final List<String> items = new ArrayList<>();
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> scrolling;
    private float lineSpacingMultiplier = 2f;
    private int visibleCount = 7;
    private int outer2TextColor = Color.LTGRAY;
    private String tipsText = "";
    private int initPosition;
    private float lastY;

    /** Pixels scrolled from the first item at the middle. */
    int totalScrollY;

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_SETTLED) {
                initPosition = getSelectedItem();
                totalScrollY = 0;
                invalidate();
            }
        }
    };

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(16f);
        outerPaint.setColor(Color.GRAY);
        centerPaint.setColor(Color.BLACK);
        dividerPaint.setColor(Color.LTGRAY);
    }

    private int itemHeight() {
        return (int) (centerPaint.getTextSize() * lineSpacingMultiplier);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        initPosition = Math.min(initPosition, Math.max(items.size() - 1, 0));
    }

    public void refreshItems() {
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        if (position < 0 || position >= items.size()) return;
        stopScroll();
        initPosition = position;
        totalScrollY = 0;
        invalidate();
    }

    /** The index of the item in the middle. */
    public int getSelectedItem() {
        if (items.isEmpty()) return 0;
        int index = initPosition + Math.round((float) totalScrollY / itemHeight());
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    public void setLineSpacingMultiplier(float multiplier) {
        // Keeps the items apart: at least one text height between two lines.
        lineSpacingMultiplier = Math.max(multiplier, 1f) + 1f;
    }

    public void setTextSize(float sp) {
        float px = sp * getResources().getDisplayMetrics().scaledDensity;
        outerPaint.setTextSize(px);
        centerPaint.setTextSize(px);
    }

    public void setItemsVisibleCount(int count) {
        visibleCount = count % 2 == 0 ? count + 1 : count;
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }

    public void setOuterTextColor(int color) {
        outerPaint.setColor(color);
    }

    /** The colour of the items two or more places from the middle. */
    public void setOuter2TextColor(int color) {
        outer2TextColor = color;
    }

    /** A word shown after the middle item (a unit, say); "" for none. */
    public void setmTipsText(String tips) {
        tipsText = tips == null ? "" : tips;
    }

    void stopScroll() {
        if (scrolling != null) {
            scrolling.cancel(true);
            scrolling = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        executor.shutdownNow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight() * visibleCount, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        int middle = getHeight() / 2;
        canvas.drawLine(0, middle - h / 2f, getWidth(), middle - h / 2f, dividerPaint);
        canvas.drawLine(0, middle + h / 2f, getWidth(), middle + h / 2f, dividerPaint);
        int selected = getSelectedItem();
        float offset = totalScrollY - (selected - initPosition) * h;
        for (int i = 0; i < items.size(); i++) {
            float y = middle + (i - selected) * h - offset;
            if (y < -h || y > getHeight() + h) continue;
            int distance = Math.abs(i - selected);
            Paint paint = distance == 0 ? centerPaint : outerPaint;
            int color = outerPaint.getColor();
            if (distance >= 2) outerPaint.setColor(outer2TextColor);
            String text = distance == 0 && !tipsText.isEmpty() ? items.get(i) + " " + tipsText : items.get(i);
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, baseline, paint);
            outerPaint.setColor(color);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                lastY = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                int max = (items.size() - 1 - initPosition) * itemHeight();
                int min = -initPosition * itemHeight();
                totalScrollY = (int) Math.max(min, Math.min(max, totalScrollY + dy));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Scrolls the rest of the way to the nearest item. */
    private void settle() {
        stopScroll();
        int distance = (getSelectedItem() - initPosition) * itemHeight() - totalScrollY;
        scrolling = executor.scheduleWithFixedDelay(new InertiaScroller(this, distance), 0, 10, TimeUnit.MILLISECONDS);
    }
}
