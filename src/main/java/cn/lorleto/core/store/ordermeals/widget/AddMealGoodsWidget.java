/*
 * A quantity stepper for a meal item whose minus icon switches between enabled and disabled
 * drawables as the count nears minNum. The add button calls increase, which checks the count
 * against MealOrderManager's selectable count before incrementing. The minus image calls decrease,
 * which stops at minNum. Both write the count into the bound MealGoods and notify a
 * MealGoodsListener. bind must come before either control is used, because both handlers touch
 * goods.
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
import cn.lorleto.core.common.util.LogUtil2;
import cn.lorleto.core.common.widget.addview.BigAddButton;
import cn.lorleto.core.data.MealGoods;
import cn.lorleto.core.store.ordermeals.MealOrderManager;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import listener.MealGoodsListener;

public class AddMealGoodsWidget extends FrameLayout {

    private static final int DEFAULT_MAX_NUM = 100;
    private BigAddButton addButton;
    private TextView countText;
    private ImageView subImage;
    //商品已购买数量
    private int goodCount;
    //最小限制
    private int minNum = 1;
    //最大限制
    private int maxNum = DEFAULT_MAX_NUM;
    private boolean subAnim;
    private boolean circleAnim;
    private MealGoods goods;
    private MealGoodsListener listener;

    public AddMealGoodsWidget(@NonNull Context context) {
        this(context, null);
    }

    private void increase() {
        // This runs before the limit check, so the icon becomes enabled even when the add is then
        // refused. For example, goodCount 1 with minNum 1 gives 2 > 1.
        if (goodCount + 1 > minNum) {
            subImage.setImageResource(R.drawable.image_sub_good);
        }

        // Read fresh on each tap. With a selectable count of 3, counts 0 to 2 may rise, while a
        // count of 3 gets onOverLimit(true) and stays unchanged.
        int canSelectCount = MealOrderManager.Companion.getInstance().getSelectableCount();
        LogUtil2.e("debug", "can select goods count is: " + canSelectCount);
        if (this.goodCount >= canSelectCount) {
            if (listener != null) {
                listener.onOverLimit(true);
            }
            return;
        }
        goodCount = goodCount + 1;
        countText.setText("" + goodCount);

        goods.setSelectCount(goodCount);

        if (listener != null) {
            listener.onAddGoods(addButton, goods);
        }
    }

    @SensorsDataInstrumented
    private void decrease(View v) {
        // The icon turns disabled when a step would land on minNum. For example, goodCount 2 with
        // minNum 1 shows the disabled icon as the count drops to 1.
        if (goodCount - 1 == minNum) {
            subImage.setImageResource(R.drawable.image_sub_good_disable);
        }

        // At minNum the count, text and goods are kept; only the listener and analytics run.
        if (goodCount == minNum) {
            if (listener != null) {
                listener.onReachMinCount();
            }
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
     * Sets only the field and text; neither goods nor the minus icon is updated.
     */
    public void updateCount(int count) {
        this.goodCount = count;
        this.countText.setText(count == 0 ? "0" : "" + count);
    }

    public void bind(final MealGoodsListener listener, MealGoods goods) {
        this.goods = goods;
        this.listener = listener;
        goodCount = goods.getSelectCount();
        subImage.setAlpha(1.0f);
        // The icon is set from the bound count, so a recycled widget shows the right minus state.
        if (goodCount == minNum) {
            subImage.setImageResource(R.drawable.image_sub_good_disable);
        } else {
            subImage.setImageResource(R.drawable.image_sub_good);
        }
        countText.setAlpha(1.0f);
        countText.setText("" + goodCount);
    }

    public int getGoodCount() {
        return goodCount;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }


    public void setState(int state) {
        // A state of 0 or below passes true to the add button; any positive state passes false.
        this.addButton.setState(state <= 0);
    }

    public AddMealGoodsWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_meal_addwidget, this);

        addButton = findViewById(R.id.addbutton);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AddWidget);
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
        // At construction goodCount is 0 and minNum is 1, so the enabled icon shows until bind
        // sets the real state.
        if (goodCount == minNum) {
            subImage.setImageResource(R.drawable.image_sub_good_disable);
        } else {
            subImage.setImageResource(R.drawable.image_sub_good);
        }
        countText = findViewById(R.id.tv_count);

        subImage.setOnClickListener(v -> decrease(v));

        addButton.setAnimListener(() -> increase());
    }
}
