/*
 * CoordinatorLayout behavior for a search box that follows the header identified by id. On each
 * header change it recomputes the box's translationY, background and right margin from the
 * header's translationY. The value progress, relative to the header's collapsible range, sets the
 * right margin. searchProgress, relative to the search block's height, scales the vertical offset.
 * layoutDependsOn must cache the header before onDependentViewChanged reads resources through it.
 */
package cn.lorleto.core.main.home.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.lorleto.core.R;

import java.lang.ref.WeakReference;

/**
 * 固定的看似浮在头布局的view
 */
public class HeaderSearchBehavior extends CoordinatorLayout.Behavior<View> {

    private WeakReference<View> headerRef;

    public HeaderSearchBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getHeader() {
        return headerRef.get();
    }

    /**
     * 判断是否依赖于头布局
     *
     * @param child      搜索框
     * @param dependency 可能依赖的视图
     * @return 是否依赖该视图
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency != null && dependency.getId() == R.id.home_scrolling_header) {
            headerRef = new WeakReference<>(dependency);
            return true;
        }
        return false;
    }

    /**
     * 依赖的视图改变时调用，主要进行渲染中视图的状态改变
     *
     * @param dependency 依赖的视图
     * @return 是否改变了此view的状态
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        Resources r = getHeader().getResources();
        // progress 在 1~0 之间变化
        float progress = 1 - Math.abs(dependency.getTranslationY() /
                (dependency.getHeight() - r.getDimension(R.dimen.collapsed_header_height_end)));

        // Height the search box occupies together with its top and bottom margins.
        float searchBlockHeight = r.getDimension(R.dimen.height_home_search)
                + r.getDimension(R.dimen.init_search_view_margin_top)
                + r.getDimension(R.dimen.init_search_view_margin_bottom);

        float headerTranslationY = dependency.getTranslationY();

        // Falls from 1 to 0 as the header moves up by searchBlockHeight, and goes negative beyond that.
        float searchProgress = 1 - Math.abs(headerTranslationY) / searchBlockHeight;


        // Example with box height 40, margins 10 and 10 (block 60) and float offset 5: a header at
        // -30 gives searchProgress 0.5 and translateY (20 - 30 - 10) * 0.5 = -10. That is within
        // the top margin, so the box moves to -10. With the header at 0, the box sits at the top
        // margin.
        float translateY = ( r.getDimension(R.dimen.init_search_view_margin_top)
                        + r.getDimension(R.dimen.init_search_view_margin_bottom)
                        - Math.abs(dependency.getTranslationY())
                        - (r.getDimension(R.dimen.collapsed_float_offset_y)) * 2) * searchProgress;
        // 头布局上移且算出的位置不超过初始上边距时，搜索框跟随移动
        if (headerTranslationY < 0 && translateY <= r.getDimension(R.dimen.init_search_view_margin_top)) {
            Log.d("HeaderBehavior", "HeaderFloatBehavior onDependentViewChanged translateY = " + translateY);
            child.setTranslationY(translateY);
        } else {
            //回到原来的地方
            child.setTranslationY(r.getDimension(R.dimen.init_search_view_margin_top));
        }
        // The same background is set again on every header change.
        child.setBackgroundResource(R.drawable.bg_search_view_home);

        //搜索框的右间距随 progress 变化
        int marginRight = (int) (r.getDimension(R.dimen.collapsed_search_margin_right)
                + (r.getDimension(R.dimen.init_search_view_margin) - r.getDimension(R.dimen.collapsed_search_margin_right)) * (progress > 0 ? progress : 0));

        Log.d("HeaderBehavior", "HeaderFloatBehavior onDependentViewChanged dependency TranslationY = " + dependency.getTranslationY()
                + " transDiss = " + headerTranslationY + " marginRight = " + marginRight
                + " progress = " + progress + " transProgress = " + searchProgress);

        // Example right margin: collapsed 100, initial 20 and progress 0.25 give 100 + (20 - 100)
        // * 0.25 = 80. Progress at or below 0 holds it at the collapsed value. The left margin
        // stays at the initial margin, and reassigning the params requests a new layout on each
        // change.
        CoordinatorLayout.LayoutParams flp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        flp.setMargins((int) r.getDimension(R.dimen.init_search_view_margin), 0, marginRight, 0);//左右的间距
        child.setLayoutParams(flp);
        return true;
    }
}
