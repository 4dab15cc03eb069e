/*
 * Plays an animated GIF through android.graphics.Movie, scaled to fit the measured width and
 * clipped to a circle. onMeasure derives the scale and height, onLayout centers the frame, and
 * onDraw turns elapsed uptime into a frame time, draws it, and schedules the next draw. The
 * visibility callbacks share the visible flag, which stops that redraw loop. Pausing freezes
 * movieTime, and resuming shifts startTime so playback continues from the same frame.
 */
package cn.lorleto.core.setting.authcard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Path;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import cn.lorleto.core.R;

public class LFGifView extends View {

    /**
     * Fallback cycle length in milliseconds for a movie that reports zero duration, so the modulo
     * in updateMovieTime never divides by zero.
     */
    private static final int DEFAULT_DURATION = 1000;
    private Movie movie;
    private int gifResId;
    /**
     * Uptime that maps to frame time zero; 0 means not started yet.
     */
    private long startTime = 0;
    private int movieWidth;
    private int movieHeight;
    private int movieTime = 0;
    private float scale;
    //左上角的x坐标
    private float offsetX;
    //左上角的y坐标
    private float offsetY;
    private boolean visible = true;
    private volatile boolean paused = false;
    private Path clipPath;//用于剪裁图片为圆形

    public LFGifView(Context context) {
        this(context, null);
    }

    public LFGifView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.gifViewStyle);

    }

    public LFGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Offsets are in view pixels while the canvas is scaled, hence the division: offset 10 at
     * scale 2 becomes 5, which lands back at 10 on screen.
     */
    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle,
                R.style.Widget_GifView);
        // -1 marks a missing gif attribute, so movie stays null and onDraw draws nothing.
        gifResId = a.getResourceId(R.styleable.GifView_gif, -1);
        paused = a.getBoolean(R.styleable.GifView_paused, false);
        a.recycle();
        if (gifResId != -1) {
            movie = decodeMovie(gifResId);
        }
    }

    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int dur = movie.duration();
        if (dur == 0) {
            dur = DEFAULT_DURATION;
        }
        // Example: start 1000, now 3500, duration 1000 gives 2500 % 1000 = 500.
        movieTime = (int) ((now - startTime) % dur);
    }

    public boolean isPaused() {
        return this.paused;
    }


    public Movie getMovie() {
        return movie;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            canvas.save();
            int width = getWidth(); //图片要显示的宽度
            int height = getHeight(); //图片要显示的高度
            if (clipPath == null) {
                clipPath = new Path();
            } else {
                clipPath.reset();
            }
            //裁剪成圆形
            clipPath.addCircle(width / 2, height / 2, width / 2,//二三参数：圆心位置
                    Path.Direction.CW);//路径方向
            canvas.clipPath(clipPath);

            // While playing, each draw advances the time and requests another draw; when paused,
            // the frozen movieTime is drawn once.
            if (!paused) {
                updateMovieTime();
                drawMovie(canvas);
                invalidateIfVisible();
            } else {
                drawMovie(canvas);
            }
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // movieWidth already equals the measured width, so offsetX is zero unless the view is laid
        // out wider than it was measured.
        offsetX = (getWidth() - movieWidth) / 2.0f;
        offsetY = (getHeight() - movieHeight) / 2.0f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            int maxW = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a 200 px wide movie in 400 px gives scale 2, and a 150 px height is
            // measured as 300.
            scale = 1f / ((float) movieWidth / (float) maxW);
            this.movieWidth = maxW;
            this.movieHeight = (int) (movieHeight * scale);
            setMeasuredDimension(this.movieWidth, this.movieHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

    public void setMovie(Movie m) {
        movie = m;
        requestLayout();
    }

    public void setMovieResource(int movieResId) {
        this.gifResId = movieResId;
        movie = decodeMovie(gifResId);
        requestLayout();
    }

    private Movie decodeMovie(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Holds only while paused; otherwise the next onDraw recomputes movieTime from the clock.
     */
    public void setMovieTime(int time) {
        movieTime = time;
        invalidate();
    }


    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Paused at 400 with uptime 9000 gives start 8600, so the next update yields 400
            // again.
            startTime = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }
}
