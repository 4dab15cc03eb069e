// Stand-in for MarqueeView (com.xj.marqueeview, not served by the registries): the members the app
// calls, written for this project. Shows the adapter's items one at a time, each in turn.
package com.xj.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.xj.marqueeview.base.CommonAdapter;

public class MarqueeView extends ViewFlipper {
    private static final int INTERVAL_MILLIS = 3000;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL_MILLIS);
    }

    /** Shows the adapter's items from the first, turning to the next every few seconds when there are several. */
    public void setAdapter(CommonAdapter<?> adapter) {
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) addView(adapter.getView(this, i));
        if (getChildCount() > 1) startFlipping();
    }
}
