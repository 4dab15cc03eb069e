/*
 * Quantity stepper for a virtual mall item that combines the minus-icon switching of the goods
 * widget with a settable upper ceiling. The AddButton's animation callback increments goodCount
 * and the sub icon's click decrements it, within minNum and maxNum. Each change refreshes
 * countText, is written to the bound MallGoods and is reported to the VirtualGoodsListener. bind
 * loads the stored count and chooses the minus drawable, so it has to run before any tap.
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
import cn.lorleto.core.data.MallGoods;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import listener.VirtualGoodsListener;

/**
 * @describe 功能 ：虚拟商品数量的添加
 */
public class AddVirtualGoodsWidget extends FrameLayout {

    private AddButton addButton;
    private ImageView subIcon;
    private TextView countText;
    private VirtualGoodsListener listener;
    private MallGoods goods;
    private boolean circleAnim;
    private boolean subAnim;
    private int goodCount;
    /**
     * Compared with maxNum when the cap is hit; changed through setMaxLimitNum.
     */
    private int maxLimitNum = 99;
    private int minNum = 1;
    private int maxNum = 99;


    private void add() {
        // Re-enables the minus icon first, even if the limit check below then refuses the tap.
        if (goodCount + 1 > minNum) {
            subIcon.setImageResource(R.drawable.image_sub_good);
        }
        // listener is used directly on this path, so it must be bound first. For example, maxNum
        // 20 with maxLimitNum 99 reports onLimitReached(true), and equal values report false.
        if (goodCount == maxNum) {
            if (maxNum < maxLimitNum) {
                listener.onLimitReached(true);
            } else {
                listener.onLimitReached(false);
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
        // Looks one step ahead: count 2 with minNum 1 greys the icon before the count drops to 1.
        if (goodCount - 1 == minNum) {
            subIcon.setImageResource(R.drawable.image_sub_good_disable);
        }

        // At the floor only onMinReached fires; the count and goods stay unchanged.
        if (goodCount == minNum) {
            if (listener != null) {
                listener.onMinReached();
            }
        } else {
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
     * Changes only the display and goodCount, leaving goods and the icon as they were.
     */
    public void showCount(int count) {
        this.goodCount = count;
        countText.setText(count == 0 ? "0" : "" + count);
    }

    public void bind(VirtualGoodsListener listener, MallGoods goods) {
        this.goods = goods;
        this.listener = listener;
        goodCount = goods.getSelectCount();
        subIcon.setAlpha(1.0f);
        // The icon follows the floor: a count equal to minNum gets the disabled drawable.
        if (goodCount == minNum) {
            subIcon.setImageResource(R.drawable.image_sub_good_disable);
        } else {
            subIcon.setImageResource(R.drawable.image_sub_good);
        }
        countText.setAlpha(1.0f);
        countText.setText("" + goodCount);
    }

    public int getGoodCount() {
        return goodCount;
    }

    /**
     * Affects only which flag add passes to onLimitReached, not where counting stops.
     */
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
        // Non-positive states map to true and positive ones to false.
        addButton.setState(state <= 0);
    }


    public AddVirtualGoodsWidget(@NonNull Context context) {
        this(context, null);
    }

    public AddVirtualGoodsWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_addwidget, this);
        addButton = this.findViewById(R.id.addbutton);

        //TypeArray:数组
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddWidget);
        // getIndex yields only the attributes present in XML.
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
        // At this point goodCount is 0 and minNum is 1, so the enabled icon is set; bind decides
        // again later.
        if (goodCount == minNum) {
            subIcon.setImageResource(R.drawable.image_sub_good_disable);
        } else {
            subIcon.setImageResource(R.drawable.image_sub_good);
        }
        countText = findViewById(R.id.tv_count);
        // Increments arrive through the button's animation callback, decrements through the icon's
        // click.
        addButton.setAnimListner(this::add);
        subIcon.setOnClickListener(this::subtract);
    }
}
