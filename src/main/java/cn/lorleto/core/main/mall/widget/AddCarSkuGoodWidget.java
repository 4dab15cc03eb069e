/*
 * Quantity stepper for a SKU cart item, using the same layout as the other add widgets: the
 * AddButton's animation callback raises goodCount and the sub icon's click lowers it, within
 * minNum and maxNum. Each change is shown in countText, written to the bound MallCarGoods and
 * reported to the CarSkuGoodsListener. The upper cap is compared with the fixed DEFAULT_MAX_NUM
 * rather than a settable ceiling. bind must come before any tap, since the handlers dereference
 * goods.
 */
package cn.lorleto.core.main.mall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.lorleto.core.R;
import cn.lorleto.core.common.widget.addview.AddButton;
import cn.lorleto.core.data.MallCarGoods;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import listener.CarSkuGoodsListener;

public class AddCarSkuGoodWidget extends FrameLayout {
    private AddButton addButton;
    private ImageView subIcon;
    private TextView countText;
    private CarSkuGoodsListener listener;
    private MallCarGoods goods;
    private boolean circleAnim;
    private boolean subAnim;
    private int goodCount;
    private int minNum = 1;
    private int maxNum = 99;
    /**
     * Fixed ceiling that add compares maxNum against to choose the flag passed to onLimitReached.
     */
    private static final int DEFAULT_MAX_NUM = 99;

    private void add() {
        // With maxNum 10, a tap at count 10 reports onLimitReached(true) because 10 < 99; with
        // maxNum 99 it reports false. No increment happens in either case.
        if (goodCount == maxNum) {
            if (listener != null) {
                if (maxNum < DEFAULT_MAX_NUM) {
                    listener.onLimitReached(true);
                } else {
                    listener.onLimitReached(false);
                }
            }
            return;
        }
        goodCount++;
        countText.setText("" + goodCount);
        goods.setSelectCount(goodCount);
        if (null != listener) {
            listener.onAdd(addButton, goods);
        }
    }

    @SensorsDataInstrumented
    private void subtract(View view) {
        // At the floor the listener still gets onSubtract with an unchanged count. It therefore
        // sees the same callback as a real decrement and has to read goods.getSelectCount to tell
        // the two apart.
        if (goodCount == minNum) {
            if (listener != null) {
                listener.onSubtract(goods);
            }
        } else {
            // With minNum 1 and count 3 the count becomes 2, which is shown and stored on goods
            // before the listener runs.
            goodCount--;
            countText.setText(goodCount == 0 ? "0" : "" + goodCount);
            goods.setSelectCount(goodCount);
            if (null != listener) {
                listener.onSubtract(goods);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * Display only: goods keeps its previous select count.
     */
    public void showCount(int count) {
        this.goodCount = count;
        countText.setText(count == 0 ? "0" : "" + count);
    }

    public void bind(CarSkuGoodsListener listener, MallCarGoods goods) {
        this.goods = goods;
        this.listener = listener;
        goodCount = goods.getSelectCount();
        subIcon.setAlpha(1.0f);
        countText.setAlpha(1.0f);
        countText.setText("" + goodCount);
    }

    /**
     * Returns the widget's own count, which can differ from goods after showCount.
     */
    public int getGoodCount() {
        return goodCount;
    }

    /**
     * Writes through to goods, so bind must have supplied a non-null item first.
     */
    public void setGoodCount(int goodCount) {
        countText.setText("" + goodCount);
        this.goodCount = goodCount;
        goods.setSelectCount(goodCount);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public void setState(int state) {
        // 0 or less becomes true; anything above becomes false.
        addButton.setState(state <= 0);
    }

    public AddCarSkuGoodWidget(@NonNull Context context) {
        this(context, null);
    }

    public AddCarSkuGoodWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_addwidget, this);
        addButton = this.findViewById(R.id.addbutton);

        //TypeArray:数组
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddWidget);
        // Only attributes set in XML are visited, so circleAnim and subAnim otherwise stay false.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.AddWidget_circle_anim) {
                circleAnim = typedArray.getBoolean(R.styleable.AddWidget_circle_anim, false);
            } else if (index == R.styleable.AddWidget_sub_anim) {
                subAnim = typedArray.getBoolean(R.styleable.AddWidget_sub_anim, false);
            }
        }
        typedArray.recycle();
        subIcon = findViewById(R.id.iv_sub);
        countText = findViewById(R.id.tv_count);
        // Decrements go through a click listener, while increments wait for the button's animation
        // callback.
        addButton.setAnimListner(this::add);
        subIcon.setOnClickListener(this::subtract);
    }
}
