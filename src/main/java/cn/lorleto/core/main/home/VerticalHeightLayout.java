/*
 * Builds a list-style row from the inflated item_home_vertical_view layout, with a title, content
 * text, tag, status image, action button and optional top and bottom divider lines. The
 * constructor reads the XML attributes into fields, then inflates and attaches the child layout,
 * and initViews copies those fields onto the child views. After construction, the public setters
 * change the child views directly; they do not update the stored attribute fields. All the setters
 * use child views found in initViews, so they depend on the layout providing every id it looks up.
 */
package cn.lorleto.core.main.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.lorleto.core.R;

public class VerticalHeightLayout extends LinearLayout {
    private String titleText;
    private boolean titleBold;
    private int titleColor;
    private float titleSize;

    private String contentText;
    private int contentColor;
    private float contentSize;

    private String tagText;
    private Drawable statusImage;

    private int backgroundColor;
    private int bottomLineColor;

    private Drawable buttonBackground;
    private int buttonTextColor;
    private boolean topLineVisible;
    private boolean bottomLineVisible;
    private boolean tagVisible;
    private boolean buttonEnabled;
    private View itemView;
    private TextView titleView;
    private TextView contentView;
    private TextView tagView;
    private View bottomLine;
    private View topLine;
    private ImageView statusView;
    private Button actionButton;
    private String buttonText;

    public VerticalHeightLayout(Context context) {
        this(context, null);

    }

    /**
     * Values are read from attributes into fields first because initViews, reached through
     * addItemView, reads those fields. The TypedArray is recycled only after that, once nothing
     * else reads it.
     */
    public VerticalHeightLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.VerticalHeightLayout);
        titleText = array.getString(R.styleable.VerticalHeightLayout_vertical_title_text);
        titleBold = array.getBoolean(R.styleable.VerticalHeightLayout_vertical_title_bold,false);
        // A default of 0 acts as "not set" for colors and sizes. Because of this, a fully
        // transparent color (0) given in XML is ignored by initViews.
        titleColor = array.getColor(R.styleable.VerticalHeightLayout_vertical_title_textcolor,0);
        titleSize = array.getDimension(R.styleable.VerticalHeightLayout_vertical_title_textsize,0);
        contentText = array.getString(R.styleable.VerticalHeightLayout_vertical_content_text);
        contentColor = array.getColor(R.styleable.VerticalHeightLayout_vertical_content_textcolor,0);
        contentSize = array.getDimension(R.styleable.VerticalHeightLayout_vertical_content_textsize,0);
        tagText = array.getString(R.styleable.VerticalHeightLayout_vertical_tag_text);
        statusImage = array.getDrawable(R.styleable.VerticalHeightLayout_vertical_status_image);
        backgroundColor = array.getColor(R.styleable.VerticalHeightLayout_vertical_background_color,0);
        bottomLineColor = array.getColor(R.styleable.VerticalHeightLayout_vertical_bottom_line_color,0);
        buttonBackground = array.getDrawable(R.styleable.VerticalHeightLayout_vertical_button_bg_res);
        buttonTextColor = array.getColor(R.styleable.VerticalHeightLayout_vertical_button_text_color,0);
        topLineVisible = array.getBoolean(R.styleable.VerticalHeightLayout_vertical_top_line_visible,false);
        bottomLineVisible = array.getBoolean(R.styleable.VerticalHeightLayout_vertical_bottom_line_visible,false);
        tagVisible = array.getBoolean(R.styleable.VerticalHeightLayout_vertical_tag_visible,false);
        // The button is the only flag that defaults to true. Without the attribute, the button
        // starts enabled, while the lines and the tag start hidden.
        buttonEnabled = array.getBoolean(R.styleable.VerticalHeightLayout_vertical_button_enable,true);
        buttonText = array.getString(R.styleable.VerticalHeightLayout_vertical_button_text);
        addItemView(context);
        array.recycle();
    }

    private void addItemView(Context context) {
        // Inflating with a null parent drops any layout_* attributes on the layout's root. addView
        // then gives it this LinearLayout's default layout params instead.
        itemView = LayoutInflater.from(context).inflate(R.layout.item_home_vertical_view,null);
        addView(itemView);
        initViews();
    }

    private void initViews() {
        // findViewById searches this view's descendants, so these lookups only succeed after
        // addView in addItemView has attached itemView.
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        tagView = (TextView) findViewById(R.id.tvTag);
        bottomLine = findViewById(R.id.viewBottomLine);
        topLine = findViewById(R.id.viewTopLine);
        statusView = (ImageView) findViewById(R.id.ivStatus);
        actionButton = (Button) findViewById(R.id.btnProcess);
        if (bottomLineVisible) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }
        if (topLineVisible) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
        if (tagVisible) {
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
        // Each optional attribute below is applied only when it was given. Otherwise the value
        // from the inflated layout stays.
        actionButton.setEnabled(buttonEnabled);
        if (buttonBackground != null ) actionButton.setBackground(buttonBackground);
        if (buttonTextColor != 0)actionButton.setTextColor(buttonTextColor);
        if (!TextUtils.isEmpty(titleText)) titleView.setText(titleText);
        if (!TextUtils.isEmpty(contentText)) contentView.setText(contentText);
        if (!TextUtils.isEmpty(tagText)) tagView.setText(tagText);
        if (!TextUtils.isEmpty(buttonText)) actionButton.setText(buttonText);
        if (statusImage != null) statusView.setImageDrawable(statusImage);
        if (titleBold) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (titleColor != 0) titleView.setTextColor(titleColor);
        // titleSize is in pixels from getDimension, so it goes through setTitleSize for the
        // pixel-to-sp conversion instead of straight to setTextSize.
        if (titleSize != 0f) setTitleSize(titleSize);
        if (contentColor != 0) contentView.setTextColor(contentColor);
        if (contentSize != 0f) setContentSize(contentSize);
        if (backgroundColor != 0) itemView.setBackgroundColor(backgroundColor);
        if (bottomLineColor != 0) bottomLine.setBackgroundColor(bottomLineColor);
    }

    /**
     * Returns the shown content with surrounding whitespace removed, so "  abc " gives "abc".
     */
    public String getContent() {
        return contentView.getText().toString().trim();
    }


    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
     */
    public void setBottomLineVisible(int value) {
         bottomLine.setVisibility(value);
    }

    public void setBtnBackgroundRes(int resid) {
         actionButton.setBackgroundResource(resid);
    }

    public void setBtnEnable(boolean value) {
         actionButton.setEnabled(value);
    }

    public void setBtnOnClickListener(OnClickListener clickListener) {
         actionButton.setOnClickListener(clickListener);
    }

    public void setBtnText(String text) {
         actionButton.setText(text);
    }

    public void setBtnTextColor(int color) {
         actionButton.setTextColor(color);
    }

    public void setContent(String content) {
         contentView.setText(content);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    /**
     * Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public void setContentColor(String contentColor) {
        int color=Color.parseColor(contentColor);
        contentView.setTextColor(color);
     }

    public void setContentColor(int color) {
         contentView.setTextColor(color);
    }

    /**
     * Converts pixels to dp by dividing by density, and setTextSize then treats the result as sp.
     * For example, 48px at density 3.0 gives 16, shown as 16sp, which is 48px again only at the
     * default font scale.
     */
    public void setContentSize(float sizePX) {
        float scale = getResources().getDisplayMetrics().density;
        contentView.setTextSize(sizePX / scale);
    }

    public void setIvStatus(int status) {
         statusView.setImageResource(status);
    }

    /**
     * This overloads View.setTag(Object). A call with a String argument sets the tag label text,
     * not the view's tag object.
     */
    public void setTag(String tag) {
         tagView.setText(tag);
    }

    public void setTagVisible(int visibility) {
         tagView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Uses the same pixel-to-sp conversion as setContentSize. For example, 36px at density 2.0
     * becomes 18sp.
     */
    public void setTitleSize(float sizePX) {
        float scale =  getResources().getDisplayMetrics().density;
        titleView.setTextSize(sizePX / scale);
    }

    public void setTopLineVisibility(int visibility) {
        topLine.setVisibility(visibility);
    }

    /**
     * Listens for clicks on the whole inflated row. Clicks on the action button go to the listener
     * set through setBtnOnClickListener instead.
     */
    public void setViewOnclickListener(OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

}
