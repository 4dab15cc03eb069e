/*
 * Builds a row from view_item_padding_layout with a title, content text, top and bottom lines, an
 * arrow and a copy view. It is configured by the same AutoHeightLayout XML attributes as the plain
 * row. The constructor stores every attribute in a field first. addItemView then attaches the
 * inflated row, and bindViews finds the child views and applies the stored values. Public setters
 * afterwards work straight on the bound child views; the fields keep only the values read from
 * XML.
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

public class AutoPaddingHeightLayout extends LinearLayout {
    private TextView titleView;
    private TextView contentView;
    private LinearLayout contentLayout;
    private View bottomLineView;
    private View topLineView;
    private ImageView arrowView;
    private TextView copyView;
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
    private boolean copyVisible;

    public AutoPaddingHeightLayout(Context context) {
        this(context, null);
    }

    public AutoPaddingHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the AutoHeightLayout styleable, so the same attribute names configure this class
        // and AutoHeightLayout.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.AutoHeightLayout);
        //Title
        titleText=typedArray.getString(R.styleable.AutoHeightLayout_title_text);
        titleBold=typedArray.getBoolean(R.styleable.AutoHeightLayout_title_bold,false);
        // 0 doubles as "not set" for colors and dimensions, so a fully transparent color in XML
        // has no effect.
        titleColor=typedArray.getColor(R.styleable.AutoHeightLayout_title_textcolor,0);
        // getDimension yields pixels already scaled to the screen.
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
        // The bottom line defaults to shown; the other flags default to hidden.
        bottomLineVisible=typedArray.getBoolean(R.styleable.AutoHeightLayout_bottom_line_visible,true);
        //others
        arrowVisible=typedArray.getBoolean(R.styleable.AutoHeightLayout_arrow_visible,false);
        // The copy view's visibility comes from the notification_flag_visible attribute.
        copyVisible=typedArray.getBoolean(R.styleable.AutoHeightLayout_notification_flag_visible,false);
        // Happens before recycle, but bindViews reads the fields, not the TypedArray.
        addItemView(context);
        typedArray.recycle();
    }

    private void addItemView(Context context) {
        // A null parent means the root's layout_ attributes are not applied, and addView gives it
        // this layout's default params.
        rootView= LayoutInflater.from(context).inflate(R.layout.view_item_padding_layout,null);
        addView(rootView);
        // Order matters: findViewById only reaches the children once addView has attached the row.
        bindViews();

    }

    private void bindViews() {
        titleView=(TextView)findViewById(R.id.tvTitle);
        contentView=(TextView)findViewById(R.id.tvContent);
        contentLayout=(LinearLayout)findViewById(R.id.llContent);
        bottomLineView = findViewById(R.id.viewBottomLine);
        topLineView=findViewById(R.id.viewTopLine);
        arrowView=(ImageView)findViewById(R.id.ivArrow);
        // The copy view is the child TextView with id tvNotify.
        copyView =(TextView)findViewById(R.id.tvNotify);

        // Every flag sets VISIBLE or GONE explicitly, overriding the visibility written in the
        // layout file.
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
        if (copyVisible) {
            copyView.setVisibility(VISIBLE);
        } else {
            copyView.setVisibility(GONE);
        }
        // Null or empty XML text leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(titleText))
            titleView.setText(titleText);
        if (!TextUtils.isEmpty(contentText))
            contentView.setText(contentText);
        if (titleBold) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if(titleColor!=0)
            titleView.setTextColor(titleColor);
        // Converted through setTitleSize: 48px on a density 3.0 screen is passed as
        // setTextSize(16).
        if(titleSize!=0)
            setTitleSize(titleSize);
        if(contentColor!=0)
            contentView.setTextColor(contentColor);
        if(contentSize!=0)
            setContentSize(contentSize);
        // Replaces the content typeface with thin sans-serif at normal style.
        if (contentSansThin)
            contentView.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        if(backgroundColor!=0)
            rootView.setBackgroundColor(backgroundColor);
        if(bottomLineColor!=0)
            bottomLineView.setBackgroundColor(bottomLineColor);

    }
    public String getContent() {
        // Returns the text trimmed at both ends, or an empty string when nothing is shown.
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
    public void setContentColor(String colorString) {
        // Color.parseColor reads strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for strings it cannot parse.
        int colorForeBackValue = Color.parseColor(colorString);
        contentView.setTextColor(colorForeBackValue);
    }
    /**
     * Fixed three-line limit, end alignment and trailing ellipsis; setContentTextMaxLine applies
     * the same settings with a chosen line count.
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
        float result = getResources().getDisplayMetrics().density;
        // Pixel size over density gives the sp value setTextSize(float) expects, so 32px at
        // density 2.0 becomes 16sp before the user's font scale applies.
        contentView.setTextSize(size / result);
    }
    public void setContentTextMaxLine(int value) {
        contentView.setMaxLines(value);
        contentView.setGravity(Gravity.END);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * The listener is attached to the copy view only, and a GONE view receives no touches, so it
     * fires only while the copy view is shown.
     */
    public void setCopyClickListener(OnClickListener listener){
        copyView.setOnClickListener(listener);
    }

    /**
     * false maps to GONE, so the hidden copy view takes no space.
     */
    public void setCopyShow(boolean isShow) {
        copyView.setVisibility(isShow ? VISIBLE : GONE);
    }
    public void setTitle(String title) {
        titleView.setText(title);
    }
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * The value is used as the pixel gap between the title text and its compound drawables.
     */
    public void setTitleCompoundDrawablePadding(int color) {
        titleView.setCompoundDrawablePadding(color);
    }
    /**
     * Resource ids for each side; 0 leaves that side empty.
     */
    public void setTitleDrawables(int left,int top,int right,int bottom){
        titleView.setCompoundDrawablesWithIntrinsicBounds(left,top,right,bottom);
    }

    public void setTitleSize(float size) {
        float result = getResources().getDisplayMetrics().density;
        titleView.setTextSize(size / result);
    }

    /**
     * An int pixel count divided by a float density gives a float: 45px at density 3.0 becomes 15.
     */
    public void setTitleSizePx(int sizePx) {
        float result =getResources().getDisplayMetrics().density;
        titleView.setTextSize(sizePx/result);
    }

    /**
     * Accepts View.VISIBLE, INVISIBLE or GONE.
     */
    public void setTopLineVisibility(int visible) {
        topLineView.setVisibility(visible);
    }

}
