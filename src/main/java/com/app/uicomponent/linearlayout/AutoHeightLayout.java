/*
 * Builds a settings-style row by inflating view_item_layout into this LinearLayout and styling its
 * title, content text, top and bottom lines, arrow and notify badge. The two-argument constructor
 * first copies every XML attribute into fields. It then calls addItemView, which attaches the
 * inflated row and runs bindViews to look up the child views and apply those fields. After
 * construction, the public setters act directly on the bound child views and do not update the
 * fields, so the fields only describe the XML values.
 */
package com.app.uicomponent.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.uicomponent.R;

public class AutoHeightLayout extends LinearLayout {
    private TextView titleView;
    private TextView contentView;
    private LinearLayout contentLayout;
    private View bottomLineView;
    private View topLineView;
    private ImageView arrowView;
    private TextView notifyView;
    private View rootView;

    private String titleText;
    private boolean titleBold;
    private int titleColor;
    private float titleSize;

    private String contentText;
    private int contentColor;
    private float contentSize;
    private boolean contentSansThin;

    private int backgroundColor;
    private int bottomLineColor;

    private boolean topLineVisible;
    private boolean bottomLineVisible;
    private boolean arrowVisible;
    private boolean notifyVisible;

    public AutoHeightLayout(Context context) {
        this(context, null);
    }

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs is null when the one-argument constructor is used, so no XML values are read from
        // a layout file.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.AutoHeightLayout);
        //Title
        titleText=typedArray.getString(R.styleable.AutoHeightLayout_title_text);
        titleBold=typedArray.getBoolean(R.styleable.AutoHeightLayout_title_bold,false);
        // Colors default to 0 and bindViews treats 0 as "unset", so an attribute set to fully
        // transparent (0x00000000) is ignored and the layout file's color stays.
        titleColor=typedArray.getColor(R.styleable.AutoHeightLayout_title_textcolor,0);
        // getDimension returns a pixel value already scaled for the screen; 0 again means unset.
        titleSize = typedArray.getDimension(R.styleable.AutoHeightLayout_title_textsize, 0);
        //content
        contentText=typedArray.getString(R.styleable.AutoHeightLayout_content_text);
        contentColor = typedArray.getColor(R.styleable.AutoHeightLayout_content_textcolor, 0);
        contentSize = typedArray.getDimension(R.styleable.AutoHeightLayout_content_textsize, 0);
        contentSansThin=typedArray.getBoolean(R.styleable.AutoHeightLayout_content_sans_thin,false);
        //background
        backgroundColor=typedArray.getColor(R.styleable.AutoHeightLayout_background_color,0);
        //line
        bottomLineColor = typedArray.getColor(R.styleable.AutoHeightLayout_bottom_line_color, 0);
        topLineVisible=typedArray.getBoolean(R.styleable.AutoHeightLayout_top_line_visible,false);
        // Unlike every other flag here, the bottom line defaults to shown.
        bottomLineVisible=typedArray.getBoolean(R.styleable.AutoHeightLayout_bottom_line_visible,true);
        //others
        arrowVisible=typedArray.getBoolean(R.styleable.AutoHeightLayout_arrow_visible,false);
        notifyVisible=typedArray.getBoolean(R.styleable.AutoHeightLayout_notification_flag_visible,false);
        // Runs before recycle, but bindViews reads only the fields captured above, never the
        // TypedArray.
        addItemView(context);
        typedArray.recycle();
    }

    private void addItemView(Context context) {
        // With a null parent, the inflated root's own layout_ attributes are not turned into
        // layout params, so addView gives it this LinearLayout's default params.
        rootView= LayoutInflater.from(context).inflate(R.layout.view_item_layout,null);
        addView(rootView);
        // Must follow addView: findViewById searches this layout's descendants, so before the row
        // is attached every lookup returns null.
        bindViews();

    }

    private void bindViews() {
        titleView=(TextView)findViewById(R.id.tvTitle);
        contentView=(TextView)findViewById(R.id.tvContent);
        contentLayout=(LinearLayout)findViewById(R.id.llContent);
        bottomLineView = findViewById(R.id.viewBottomLine);
        topLineView=findViewById(R.id.viewTopLine);
        arrowView=(ImageView)findViewById(R.id.ivArrow);
        notifyView=(TextView)findViewById(R.id.tvNotify);

        // Each flag sets VISIBLE or GONE in both branches, so the XML flag overrides whatever
        // visibility the layout file declares for these views.
        if (bottomLineVisible) {
            bottomLineView.setVisibility(VISIBLE);
        } else {
            bottomLineView.setVisibility(GONE);
        }
        if (topLineVisible) {
            topLineView.setVisibility(VISIBLE);
        } else {
            topLineView.setVisibility(GONE);
        }
        if (arrowVisible) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
        if (notifyVisible) {
            notifyView.setVisibility(VISIBLE);
        } else {
            notifyView.setVisibility(GONE);
        }
        // Null or empty text leaves the layout file's own text in place.
        if (!TextUtils.isEmpty(titleText))
            titleView.setText(titleText);
        if (!TextUtils.isEmpty(contentText))
            contentView.setText(contentText);
        if (titleBold) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if(titleColor!=0)
            titleView.setTextColor(titleColor);
        // Goes through setTitleSize, which turns the pixel value back into a scaled unit: 48px
        // read on a density 3.0 screen becomes setTextSize(16).
        if(titleSize!=0)
            setTitleSize(titleSize);
        if(contentColor!=0)
            contentView.setTextColor(contentColor);
        if(contentSize!=0)
            setContentSize(contentSize);
        // Runs after the size is applied and replaces the content's typeface with a thin
        // sans-serif one in normal style.
        if (contentSansThin)
            contentView.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        if(backgroundColor!=0)
            rootView.setBackgroundColor(backgroundColor);
        if(bottomLineColor!=0)
            bottomLineView.setBackgroundColor(bottomLineColor);

    }
    public String getContent() {
        // Trims leading and trailing whitespace from the shown text; a view with no text yields an
        // empty string.
        return contentView.getText().toString().trim();
    }
    public TextView getTvContent() {return contentView;}
    public void setArrowVisible(int visible) {
        arrowView.setVisibility(visible);
    }
    public void setBottomLineVisible(int visible) {
        bottomLineView.setVisibility(visible);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
    public void setContent(CharSequence charSequence) {
        contentView.setText(charSequence);
    }
    public void setContentClickListener(OnClickListener listener) {
        contentView.setOnClickListener(listener);
    }
    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }
    /**
     * Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for anything it cannot parse.
     */
    public void setContentColor(String colorString) {
        int colorForeBackValue = Color.parseColor(colorString);
        contentView.setTextColor(colorForeBackValue);
    }
    /**
     * Caps the content at three lines, aligns it to the end and finishes overflow with an
     * ellipsis; setContentTextMaxLine does the same with a caller-chosen line count.
     */
    public void setContentEllipsize() {
        contentView.setMaxLines(3);
        contentView.setGravity(Gravity.END);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setContentSingleLine(){
        contentView.setSingleLine(true);
    }

    public void setContentSize(float size) {
        // size is in pixels. TextView.setTextSize(float) reads its argument as sp, so 32px at
        // density 2.0 gives 16sp, which the user's font scale then adjusts.
        float result = getResources().getDisplayMetrics().density;
        contentView.setTextSize(size / result);
    }
    public void setContentTextMaxLine(int value) {
        contentView.setMaxLines(value);
        contentView.setGravity(Gravity.END);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Maps false to GONE rather than INVISIBLE, so a hidden badge frees its space.
     */
    public void setNotifyShow(boolean isShow) {
        notifyView.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void setTitle(String title) {
        titleView.setText(title);
    }
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * The argument is used as the pixel gap between the title text and its compound drawables.
     */
    public void setTitleCompoundDrawablePadding(int color) {
        titleView.setCompoundDrawablePadding(color);
    }
    /**
     * Each argument is a drawable resource id, and 0 leaves that side empty; drawables keep their
     * intrinsic size.
     */
    public void setTitleDrawables(int left,int top,int right,int bottom){
        titleView.setCompoundDrawablesWithIntrinsicBounds(left,top,right,bottom);
    }

    public void setTitleSize(float size) {
        float result = getResources().getDisplayMetrics().density;
        titleView.setTextSize(size / result);
    }

    /**
     * Same conversion as setTitleSize for an int pixel count; the division is done in float
     * because density is float, so 45px at density 3.0 gives 15.
     */
    public void setTitleSizePx(int sizePx) {
        float result =getResources().getDisplayMetrics().density;
        titleView.setTextSize(sizePx/result);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE directly.
     */
    public void setTopLineVisibility(int visible) {
        topLineView.setVisibility(visible);
    }

}
