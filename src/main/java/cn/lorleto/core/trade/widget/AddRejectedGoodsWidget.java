/*
 * A quantity stepper for choosing how many units of a mall order item go into a rejection request.
 * The add button raises the count up to maxNum, 99 by default, and the minus image lowers it down
 * to minNum. Each step writes the count into the goods' selectApplyCount before notifying a
 * RejectedGoodsListener. bind must run before either control is used, since both handlers write to
 * goods.
 */
package cn.lorleto.core.trade.widget;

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
import cn.lorleto.core.data.MallRejectedGoods;
import cn.lorleto.core.trade.order.mall.RejectedGoodsListener;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AddRejectedGoodsWidget extends FrameLayout {

    private static final int DEFAULT_MAX_NUM = 99;
    private AddButton addButton;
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
    private MallRejectedGoods goods;
    private RejectedGoodsListener listener;

    public AddRejectedGoodsWidget(@NonNull Context context) {
        this(context, null);
    }

    private void increase() {
        if (this.goodCount >= maxNum) {
            // The flag says whether a cap below the default was set: maxNum 5 gives
            // onOverLimit(true), while maxNum 99 gives false.
            if(maxNum<DEFAULT_MAX_NUM){
                listener.onOverLimit(true);
            }else {
                listener.onOverLimit(false);
            }
            return;
        }
        goodCount = goodCount + 1;
        countText.setText("" + goodCount);

        goods.setSelectApplyCount(goodCount);

        if (listener != null) {
            listener.onAddGoods(addButton, goods);
        }
    }

    @SensorsDataInstrumented
    private void decrease(View v) {
        // Uses <=, so any count at or below minNum stops here; with minNum 1, a count of 0 stays
        // at 0.
        if (goodCount <= minNum) {
            if (listener != null) {
                listener.onReachMinCount(goods);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        goodCount = goodCount - 1;
        countText.setText(goodCount == 0 ? "0" : "" + goodCount);
        // goods is updated before onSubGoods, so the listener sees the lowered count.
        goods.setSelectApplyCount(goodCount);
        if (listener != null) {
            listener.onSubGoods(goods);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sets only the field and text; goods keeps its selectApplyCount until the next tap.
     */
    public void updateCount(int count) {
        this.goodCount = count;
        this.countText.setText(count == 0 ? "0" : "" + count);
    }

    public void bind(final RejectedGoodsListener listener, MallRejectedGoods goods) {
        this.goods = goods;
        this.listener = listener;
        // The starting count comes from selectApplyCount, the same field that increase and
        // decrease write.
        goodCount = goods.getSelectApplyCount();
        subImage.setAlpha(1.0f);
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

    public AddRejectedGoodsWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_addwidget, this);

        addButton = findViewById(R.id.addbutton);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AddWidget);
        // getIndexCount covers only attributes actually set, so absent ones keep the field default
        // false.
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

        // increase runs when the add button fires its listener; the minus image calls decrease on
        // each click.
        addButton.setAnimListner(() -> increase());
    }
}
