/*
 * Builds a row from view_vertical_item_layout with a title, content text, top and bottom lines and
 * an arrow, configured through the AutoVerticalHeightLayout XML attributes. The constructor stores
 * the attributes in fields. addItemView then inflates and attaches the row and calls bindViews to
 * find the children and apply those values. Later setter calls change the child views directly.
 */
package com.app.uicomponent.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.uicomponent.R;

public class AutoVerticalHeightLayout extends LinearLayout {
    private TextView titleView;
    private TextView contentView;
    private View bottomLineView;
    private View topLineView;
    private ImageView arrowView;
    private View rootView;

    private String titleText;
    private boolean titleBold;
    private int titleColor;
    private float titleSize;

    private String contentText;
    private int contentColor;
    private float contentSize;

    private int backgroundColor;
    private int bottomLineColor;

    private boolean topLineVisible;
    private boolean bottomLineVisible;
    private boolean arrowVisible;

    public AutoVerticalHeightLayout(Context context) {
        this(context, null);
    }


    public AutoVerticalHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes here carry a vertical_ prefix and their own styleable, separate from the
        // other row classes.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.AutoVerticalHeightLayout);
        //Title
        titleText=typedArray.getString(R.styleable.AutoVerticalHeightLayout_vertical_title_text);
        titleBold=typedArray.getBoolean(R.styleable.AutoVerticalHeightLayout_vertical_title_bold,false);
        // As in the other rows, 0 means "unset" for colors and sizes, so a fully transparent color
        // given in XML is ignored.
        titleColor=typedArray.getColor(R.styleable.AutoVerticalHeightLayout_vertical_title_textcolor,0);
        titleSize = typedArray.getDimension(R.styleable.AutoVerticalHeightLayout_vertical_title_textsize, 0);
        //content
        contentText=typedArray.getString(R.styleable.AutoVerticalHeightLayout_vertical_content_text);
        contentColor = typedArray.getColor(R.styleable.AutoVerticalHeightLayout_vertical_content_textcolor, 0);
        contentSize = typedArray.getDimension(R.styleable.AutoVerticalHeightLayout_vertical_content_textsize, 0);
        //background
        backgroundColor=typedArray.getColor(R.styleable.AutoVerticalHeightLayout_vertical_background_color,0);
        //line
        bottomLineColor = typedArray.getColor(R.styleable.AutoVerticalHeightLayout_vertical_bottom_line_color, 0);
        topLineVisible=typedArray.getBoolean(R.styleable.AutoVerticalHeightLayout_vertical_top_line_visible,false);
        // Defaults differ from the other rows: the bottom line is hidden and the arrow shown
        // unless XML says otherwise.
        bottomLineVisible=typedArray.getBoolean(R.styleable.AutoVerticalHeightLayout_vertical_bottom_line_visible,false);
        //others
        arrowVisible=typedArray.getBoolean(R.styleable.AutoVerticalHeightLayout_vertical_arrow_visible,true);
        // bindViews relies only on the fields read above, so recycling afterwards is harmless.
        addItemView(context);
        typedArray.recycle();
    }

    private void addItemView(Context context) {
        // The null parent drops the root's layout_ attributes; addView supplies this layout's
        // default params instead.
        rootView= LayoutInflater.from(context).inflate(R.layout.view_vertical_item_layout,null);
        addView(rootView);
        // Must follow addView, since findViewById only searches attached children.
        bindViews();
    }

    private void bindViews() {
        titleView=(TextView)findViewById(R.id.tvTitle);
        contentView=(TextView)findViewById(R.id.tvContent);
        bottomLineView = findViewById(R.id.viewBottomLine);
        topLineView=findViewById(R.id.viewTopLine);
        arrowView=(ImageView)findViewById(R.id.ivArrow);

        // Both branches set visibility, so the XML flags override the layout file's own settings.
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
        // Null or empty XML text keeps the layout's text.
        if (!TextUtils.isEmpty(titleText))
            titleView.setText(titleText);
        if (!TextUtils.isEmpty(contentText))
            contentView.setText(contentText);
        if (titleBold) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if(titleColor!=0)
            titleView.setTextColor(titleColor);
        // setTitleSize converts the pixel value: 48px on a density 3.0 screen is passed as
        // setTextSize(16).
        if(titleSize!=0)
            setTitleSize(titleSize);
        if(contentColor!=0)
            contentView.setTextColor(contentColor);
        if(contentSize!=0)
            setContentSize(contentSize);
        if(backgroundColor!=0)
            rootView.setBackgroundColor(backgroundColor);
        if(bottomLineColor!=0)
            bottomLineView.setBackgroundColor(bottomLineColor);

    }

    public String getContent() {
        // Returns the text with surrounding whitespace trimmed; empty when the view shows nothing.
        return contentView.getText().toString().trim();
    }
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

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }
    public void setContentColor(String colorString) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse; forms such
        // as "#RRGGBB" or "#AARRGGBB" are accepted.
        int colorForeBackValue = Color.parseColor(colorString);
        contentView.setTextColor(colorForeBackValue);
    }

    public void setContentSize(float size) {
        // The pixel size divided by density is read by setTextSize(float) as sp: 32px at density
        // 2.0 becomes 16sp, then the user's font scale applies.
        float result = getResources().getDisplayMetrics().density;
        contentView.setTextSize(size / result);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(float size) {
        float result = getResources().getDisplayMetrics().density;
        // Same pixel-to-sp conversion as setContentSize, applied to the title.
        titleView.setTextSize(size / result);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE directly.
     */
    public void setTopLineVisibility(int visible) {
        topLineView.setVisibility(visible);
    }

}
