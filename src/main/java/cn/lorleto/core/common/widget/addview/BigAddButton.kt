package cn.lorleto.core.common.widget.addview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import cn.lorleto.core.R
import com.app.uicomponent.util.ResourceHelper2

/**
 * The round "+" of the meal count steppers. A tap calls animListener (the stepper adds one); state true
 * marks it unavailable: drawn grey.
 */
class BigAddButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface AnimListener {
        fun onAnimEnd()
    }

    var animListener: AnimListener? = null

    var state: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setOnClickListener { animListener?.onAnimEnd() }
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(cx, cy)
        paint.color = ResourceHelper2.getColor(if (state) R.color.colorTextGray else R.color.blueText)
        canvas.drawCircle(cx, cy, radius, paint)
        paint.color = ResourceHelper2.getColor(R.color.white)
        paint.strokeWidth = radius / 5
        canvas.drawLine(cx - radius / 2, cy, cx + radius / 2, cy, paint)
        canvas.drawLine(cx, cy - radius / 2, cx, cy + radius / 2, paint)
    }
}
