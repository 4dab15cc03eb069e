package cn.lorleto.core.common.widget.addview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import cn.lorleto.core.R
import com.app.uicomponent.util.ResourceHelper2

/**
 * The round "+" of a count stepper. A tap plays the circle animation and calls animListner (the
 * stepper adds one); state true marks it unavailable: drawn grey, taps ignored.
 */
class AddButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface AnimListner {
        fun onAnimEnd()
    }

    var animListner: AnimListner? = null

    var state: Boolean = false
        set(value) {
            field = value
            isEnabled = !value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var scale = 1f

    init {
        setOnClickListener {
            playCircleAnim()
            animListner?.onAnimEnd()
        }
    }

    /** The circle shrinks a little and grows back. */
    fun playCircleAnim() {
        ValueAnimator.ofFloat(0.8f, 1f).apply {
            duration = 200L
            addUpdateListener {
                scale = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(cx, cy) * scale
        paint.style = Paint.Style.FILL
        paint.color = ResourceHelper2.getColor(if (state) R.color.colorTextGray else R.color.blueText)
        canvas.drawCircle(cx, cy, radius, paint)
        paint.color = ResourceHelper2.getColor(R.color.white)
        paint.strokeWidth = radius / 5
        canvas.drawLine(cx - radius / 2, cy, cx + radius / 2, cy, paint)
        canvas.drawLine(cx, cy - radius / 2, cx, cy + radius / 2, paint)
    }
}
