/*
 * Builds a horizontal row from view_auto_horizontal_item_layout, with an optional leading title
 * image, title and content text, top and bottom lines and an arrow. The constructor copies the
 * HorizontalHeightLayout XML attributes into fields. It then calls addItemView, which inflates and
 * attaches the row and runs bindViews to find the children and apply the fields. After that, the
 * public setters change the bound child views directly and leave the fields untouched. Only views
 * found in bindViews can be changed through this class.
 */
package com.app.uicomponent.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.uicomponent.R;

public class AutoHorizontalLayout extends LinearLayout {
    private ImageView titleImageView;
    private TextView titleView;
    private TextView contentView;
    private View bottomLineView;
    private View topLineView;
    private ImageView arrowView;
    private View rootView;

    private Drawable titleImage;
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

    private boolean titleImageVisible;
    private boolean topLineVisible;
    private boolean bottomLineVisible;
    private boolean arrowVisible;
    private boolean notifyVisible;

    public AutoHorizontalLayout(Context context) {
        this(context, null);
    }

    public AutoHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute names in this styleable carry a horizontal_ prefix, so they are separate from
        // the AutoHeightLayout ones.
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.HorizontalHeightLayout);
        //TitleImage
        titleImage=typedArray.getDrawable(R.styleable.HorizontalHeightLayout_horizontal_title_image);
        //Title
        titleText=typedArray.getString(R.styleable.HorizontalHeightLayout_horizontal_title_text);
        titleBold=typedArray.getBoolean(R.styleable.HorizontalHeightLayout_horizontal_title_bold,false);
        // 0 is the "unset" value for colors and sizes below, so a fully transparent color given in
        // XML is ignored.
        titleColor=typedArray.getColor(R.styleable.HorizontalHeightLayout_horizontal_title_textcolor,0);
        titleSize = typedArray.getDimension(R.styleable.HorizontalHeightLayout_horizontal_title_textsize, 0);
        //content
        contentText=typedArray.getString(R.styleable.HorizontalHeightLayout_horizontal_content_text);
        contentColor = typedArray.getColor(R.styleable.HorizontalHeightLayout_horizontal_content_textcolor, 0);
        contentSize = typedArray.getDimension(R.styleable.HorizontalHeightLayout_horizontal_content_textsize, 0);
        contentSansThin=typedArray.getBoolean(R.styleable.HorizontalHeightLayout_horizontal_content_sans_thin,false);
        //background
        backgroundColor=typedArray.getColor(R.styleable.HorizontalHeightLayout_horizontal_background_color,0);
        //line
        bottomLineColor = typedArray.getColor(R.styleable.HorizontalHeightLayout_horizontal_bottom_line_color, 0);
        // Defaults to false, so the title image stays GONE unless this flag is set, even when a
        // drawable is supplied.
        titleImageVisible=typedArray.getBoolean(R.styleable.HorizontalHeightLayout_horizontal_title_image_visible,false);
        topLineVisible=typedArray.getBoolean(R.styleable.HorizontalHeightLayout_horizontal_top_line_visible,false);
        // The bottom line is the only element shown by default.
        bottomLineVisible = typedArray.getBoolean(R.styleable.HorizontalHeightLayout_horizontal_bottom_line_visible, true);
        //others
        arrowVisible=typedArray.getBoolean(R.styleable.HorizontalHeightLayout_horizontal_arrow_visible,false);
        notifyVisible=typedArray.getBoolean(R.styleable.HorizontalHeightLayout_horizontal_notification_flag_visible,false);
        // bindViews uses only the fields read above, so recycling the TypedArray afterwards loses
        // nothing.
        addItemView(context);
        typedArray.recycle();
    }
    private void addItemView(Context context) {
        // Inflating with a null parent drops the root's layout_ attributes; addView then assigns
        // this layout's default layout params.
        rootView= LayoutInflater.from(context).inflate(R.layout.view_auto_horizontal_item_layout,null);
        addView(rootView);
        // Must run after addView, or findViewById cannot reach the inflated children.
        bindViews();
    }

    private void bindViews() {
        // The generic findViewById infers each target type, so a child of a different view type
        // under one of these ids fails with ClassCastException on assignment.
        titleImageView=findViewById(R.id.ivTitle);
        titleView=findViewById(R.id.tvTitle);
        contentView=findViewById(R.id.tvContent);
        bottomLineView =findViewById(R.id.viewBottomLine);
        topLineView=findViewById(R.id.viewTopLine);
        arrowView=findViewById(R.id.ivArrow);

        // Both branches set visibility, so each XML flag overrides the layout file's declared
        // visibility.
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
        if (titleImageVisible) {
            titleImageView.setVisibility(VISIBLE);
        } else {
            titleImageView.setVisibility(GONE);
        }
        if (arrowVisible) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
        // The drawable is set even while the view is GONE, so a later setIvTitleVisible(VISIBLE)
        // shows it without setting it again.
        if(titleImage!=null)
            titleImageView.setImageDrawable(titleImage);
        // Null or empty text keeps the text from the layout file.
        if (!TextUtils.isEmpty(titleText))
            titleView.setText(titleText);
        if (!TextUtils.isEmpty(contentText))
            contentView.setText(contentText);
        if (titleBold) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if(titleColor!=0)
            titleView.setTextColor(titleColor);
        // The pixel size is converted by setTitleSize: 48px on a density 3.0 screen becomes
        // setTextSize(16).
        if(titleSize!=0)
            setTitleSize(titleSize);
        if(contentColor!=0)
            contentView.setTextColor(contentColor);
        if(contentSize!=0)
            setContentSize(contentSize);
        // Swaps the content typeface for thin sans-serif in normal style.
        if (contentSansThin)
            contentView.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        if(backgroundColor!=0)
            rootView.setBackgroundColor(backgroundColor);
        if(bottomLineColor!=0)
            bottomLineView.setBackgroundColor(bottomLineColor);

    }

    public String getContent() {
        // Whitespace at both ends is trimmed; with no text the result is an empty string.
        return contentView.getText().toString().trim();
    }
    public TextView getTvContent() {return contentView;}
    public void setArrowVisible(int visible) {
        this.arrowView.setVisibility(visible);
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
    /**
     * Throws IllegalArgumentException when Color.parseColor cannot read the string, for example
     * anything other than forms like "#RRGGBB" or "#AARRGGBB".
     */
    public void setContentColor(String colorString) {
        int colorForeBackValue = Color.parseColor(colorString);
        this.contentView.setTextColor(colorForeBackValue);
    }
    /**
     * Limits the content to three lines, aligns it to the end and truncates overflow with a
     * trailing ellipsis.
     */
    public void setContentEllipsize() {
        contentView.setMaxLines(3);
        contentView.setGravity(Gravity.END);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
    }
    public void setContentSingleLine(){
        contentView.setSingleLine(true);
    }
    /**
     * Pixels divided by density become the sp value TextView.setTextSize(float) expects: 32px at
     * density 2.0 gives 16sp, and the user's font scale then applies on top.
     */
    public void setContentSize(float size) {
        float result = getResources().getDisplayMetrics().density;
        contentView.setTextSize(size / result);
    }
    /**
     * res is a drawable resource id and replaces any image set from XML.
     */
    public void setIvTitle(int res) {
        this.titleImageView.setImageResource(res);
    }
    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; needed to reveal the title image when the XML flag
     * left it GONE.
     */
    public void setIvTitleVisible(int visible) {
        this.titleImageView.setVisibility(visible);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * The value is applied as the pixel gap between the title text and its compound drawables.
     */
    public void setTitleCompoundDrawablePadding(int color) {
        titleView.setCompoundDrawablePadding(color);
    }
    /**
     * Arguments are drawable resource ids, and 0 leaves that side without a drawable; drawables
     * use their intrinsic bounds.
     */
    public void setTitleDrawables(int left,int top,int right,int bottom){
        titleView.setCompoundDrawablesWithIntrinsicBounds(left,top,right,bottom);
    }

    /**
     * Same conversion as setContentSize: 45px at density 3.0 gives 15sp.
     */
    public void setTitleSize(float size) {
        float result = getResources().getDisplayMetrics().density;
        titleView.setTextSize(size / result);
    }
    public void setTopLineVisibility(int visible) {
        topLineView.setVisibility(visible);
    }

}
