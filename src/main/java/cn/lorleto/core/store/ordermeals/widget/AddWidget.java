/*
 * A quantity stepper for one goods item, made of an add button, a minus button and a count label.
 * The constructor inflates the layout, reads the circle_anim and sub_anim attributes and wires
 * both buttons. Add and minus clicks change the shared count, write it into the bound Goods and
 * notify the FoodCountListener, so bindGoods must run before any click. The minus button and label
 * slide out of the add button when the count leaves 0 and slide back when it returns to 0.
 */
package cn.lorleto.core.store.ordermeals.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.lorleto.core.R;
import cn.lorleto.core.common.widget.addview.AddButton;
import cn.lorleto.core.common.widget.anim.AnimatorBuilder;
import cn.lorleto.core.data.Goods;
import cn.lorleto.core.utils.ui.ToastHelper;
import cn.lorleto.core.store.ordermeals.FoodCountListener;
import cn.lorleto.core.store.ordermeals.ShoppingCart;

public class AddWidget extends FrameLayout {

    private Goods goods;
    private int count;
    private int minNum = 0;
    private int maxNum = 30;
    private boolean circleAnim;
    private boolean subAnim;
    private FoodCountListener listener;
    private AddButton addButton;
    private View subView;
    private TextView countView;

    public AddWidget(@NonNull Context context) {
        this(context, null);
    }

    public AddWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_addwidget, this);
        addButton = findViewById(R.id.addbutton);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddWidget);
        // Only attributes actually set in XML are visited, so unset flags keep their false
        // default.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.AddWidget_circle_anim) {
                circleAnim = typedArray.getBoolean(R.styleable.AddWidget_circle_anim, false);
            } else if (index == R.styleable.AddWidget_sub_anim) {
                subAnim = typedArray.getBoolean(R.styleable.AddWidget_sub_anim, false);
            }
        }
        typedArray.recycle();
        subView = findViewById(R.id.iv_sub);
        countView = findViewById(R.id.tv_count);
        addButton.setAnimListner(this::increaseCount);
        subView.setOnClickListener(this::decreaseCount);
    }

    private void increaseCount() {
        // The cart-wide limit is checked before anything changes, so a refused click leaves count,
        // label and goods untouched.
        if (!ShoppingCart.Companion.getInstance().canAdd()) {
            ToastHelper.INSTANCE.showToast("购物车上限30件，您已经买超了", false);
            return;
        }
        if (count == 0) {
            // First item: slide the minus button and the count in from the add button
            float startRotationY = 360f;
            // The translation starts at the add button's x offset and ends at 0, so both views
            // appear to emerge from the add button.
            AnimatorBuilder.animate(subView).translationX(addButton.getLeft() - subView.getLeft(), 0f)
                    .rotation(startRotationY).alpha(0, 255).duration(300L).interpolator(new DecelerateInterpolator())
                    .andAnimate(countView)
                    .translationX(addButton.getLeft() - countView.getLeft(), 0f)
                    .rotation(startRotationY)
                    .alpha(0, 255)
                    .interpolator(new DecelerateInterpolator()).duration(300L).start();
        }
        count++;
        countView.setText(count + "");
        goods.setSelectCount(count);
        if (null != listener) {
            listener.onAddClick(addButton, goods);
        }
    }

    private void decreaseCount(View view) {
        // With the default minNum of 0, a click on a hidden minus button at count 0 does nothing.
        if (count == minNum) {
            return;
        }
        // The hide animation only plays when sub_anim is set; otherwise the views stay visible at
        // count 0.
        if (count == 1 && subAnim) {
            animateHide();
        }
        count--;
        // At 0 the label keeps showing "1" rather than 0 while it fades out with the minus button.
        countView.setText(count == 0 ? "1" : count + "");
        goods.setSelectCount(count);
        if (null != listener) {
            listener.onSubClick(goods);
        }
    }

    /**
     * Runs when the hide animation stops, replaying the add button's circle animation if
     * circle_anim is set.
     */
    private void resetAnim() {
        if (circleAnim) {
            addButton.playCircleAnim();
        }
    }

    private void animateHide() {
        AnimatorBuilder.animate(subView).translationX(0f, addButton.getLeft() - subView.getLeft())
                .rotation(-360f).alpha(255, 0).duration(300L).interpolator(new AccelerateInterpolator())
                .andAnimate(countView).onStop(this::resetAnim)
                .translationX(0f, addButton.getLeft() - countView.getLeft())
                .rotation(-360f)
                .alpha(255, 0)
                .interpolator(new AccelerateInterpolator()).duration(300L).start();
    }

    /**
     * Unlike the click handlers, this neither updates goods nor calls the listener, and at 0 it
     * hides regardless of sub_anim.
     */
    public void setCount(int count) {
        this.count = count;
        countView.setText(count == 0 ? "1" : count + "");
        if (count == 0) {
            animateHide();
        }
    }

    /**
     * Sets alpha directly without animating; a bound count of 0 hides the minus button and label
     * instantly.
     */
    public void bindGoods(FoodCountListener listener, Goods info) {
        this.goods = info;
        this.listener = listener;
        count = info.getSelectCount();
        if (count == 0) {
            subView.setAlpha(0f);
            countView.setAlpha(0f);
        } else {
            subView.setAlpha(1f);
            countView.setAlpha(1f);
            countView.setText(count + "");
        }
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public void setState(int count) {
        addButton.setState(count <= 0);
    }
}
