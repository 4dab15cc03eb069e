/*
 * A quantity stepper for one item in the meal cart: the big add button raises the count and the
 * minus image lowers it. Each step writes the new count into the bound MealCarGoods and then tells
 * a MealCarListener. bind must run before either control is tapped or setGoodCount is called,
 * since those paths dereference goods. Adding is gated by the order-wide canAddGoods check on the
 * MealOrderManager singleton, and subtracting stops at minNum.
 */
package cn.lorleto.core.store.ordermeals.widget;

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
import cn.lorleto.core.common.widget.addview.BigAddButton;
import cn.lorleto.core.data.MealCarGoods;
import cn.lorleto.core.store.ordermeals.MealOrderManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import listener.MealCarListener;

public class AddMealCarGoodsWidget extends FrameLayout {
    private BigAddButton addButton;
    private TextView countText;
    private ImageView subImage;
    //商品已购买数量
    private int goodCount;
    //最大库存
    private int maxLimitNum = 100;
    //最小限制
    private int minNum = 1;
    //最大限制
    private int maxNum = 100;
    /**
     * Set from the AddWidget sub_anim and circle_anim XML attributes; false when an attribute is
     * absent.
     */
    private boolean subAnim;
    private boolean circleAnim;
    private MealCarGoods goods;
    private MealCarListener listener;

    public AddMealCarGoodsWidget(@NonNull Context context) {
        this(context, null);
    }

    private void increase() {
        // When the manager refuses, the count, text and goods stay unchanged and the listener gets
        // onOverLimit(true).
        if (!MealOrderManager.Companion.getInstance().canAddGoods()) {
            if (listener != null) {
                listener.onOverLimit(true);
            }
            return;
        }
        goodCount = goodCount + 1;
        countText.setText("" + goodCount);
        // goods is updated before onAddGoods, so the listener sees the new count.
        goods.setSelectCount(goodCount);
        if (listener != null) {
            listener.onAddGoods(addButton, goods);
        }
    }

    @SensorsDataInstrumented
    private void decrease(View v) {
        // This is an equality test: with minNum 1, a count of 1 stops here, while a count of 0
        // passes and is lowered to -1.
        if (goodCount == minNum) {
            if (listener != null) {
                listener.onReachMinCount(goods);
            }
            // Analytics records the click on both the early-return path and the normal path.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        goodCount = goodCount - 1;
        countText.setText(goodCount == 0 ? "0" : "" + goodCount);
        goods.setSelectCount(goodCount);
        if (listener != null) {
            listener.onSubGoods(goods);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Changes only the field and the text, not goods, so goods keeps its old count until the next
     * tap or setGoodCount.
     */
    public void updateCount(int count) {
        this.goodCount = count;
        this.countText.setText(count == 0 ? "0" : "" + count);
    }

    /**
     * Takes the starting count from goods and restores full opacity on the minus image and count
     * text.
     */
    public void bind(final MealCarListener listener, MealCarGoods goods) {
        this.goods = goods;
        this.listener = listener;
        goodCount = goods.getSelectCount();
        subImage.setAlpha(1.0f);
        countText.setAlpha(1.0f);
        countText.setText("" + goodCount);
    }

    public void setGoodCount(int c) {
        goodCount = c;
        countText.setText("" + goodCount);
        goods.setSelectCount(goodCount);
    }

    public void setMaxLimitNum(int maxLimitNum) {
        this.maxLimitNum = maxLimitNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }


    public void setState(int state) {
        // A state of 0 or below passes true to the add button; any positive state passes false.
        addButton.setState(state <= 0);
    }

    /**
     * This constructor inflates the layout and finds the children; the one-argument
     * constructor comes here too.
     */
    public AddMealCarGoodsWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_meal_addwidget, this);
        addButton = findViewById(R.id.addbutton);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AddWidget);
        // getIndexCount covers only attributes actually set, so absent ones keep the field
        // default.
        for (int i = 0; i < ta.getIndexCount(); i++) {
            int k = ta.getIndex(i);
            if (k == R.styleable.AddWidget_circle_anim) {
                this.circleAnim = ta.getBoolean(R.styleable.AddWidget_circle_anim, false);
            } else if (k == R.styleable.AddWidget_sub_anim) {
                this.subAnim = ta.getBoolean(R.styleable.AddWidget_sub_anim, false);
            }
        }
        ta.recycle();
        subImage = findViewById(R.id.iv_sub);

        countText = findViewById(R.id.tv_count);

        subImage.setOnClickListener(v -> decrease(v));

        addButton.setAnimListener(() -> increase());
    }
}
