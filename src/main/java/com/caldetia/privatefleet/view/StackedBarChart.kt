/*
 * Custom Android view that draws a 24-hour horizontal timeline: a grey band, labels and tick lines
 * every two hours, and four coloured bars for time ranges. setData stores lowercased
 * "h:mmam"/"h:mmpm" strings and requests a redraw. onDraw first copies the measured size and the
 * canvas into fields, then DrawText turns each time into an x position through getTime. The bars
 * are painted over the band in order, so later bars cover earlier ones where they overlap.
 */
package com.caldetia.privatefleet.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.caldetia.servicemanager.R
import java.util.Locale

/**
 * Draws a 24-hour timeline with four time ranges shown as bars.
 */
class StackedBarChart : View {
    /**
     * Pixel inset on both left and right; the hours are spread across width - 2 * margin.
     */
    private val margin = 60f
    private var height = 0f
    private var width = 0f
    /**
     * Set by intilaizeValue at the start of each onDraw so that DrawText can draw without taking
     * the canvas as a parameter.
     */
    private var canvas: Canvas? = null
    private var parentWidth = 0
    private var parentHeight = 0
    /**
     * There are 25 entries so that index 24 gives the closing "12am" at the right edge.
     */
    private val timelineList = arrayOf(
         "12am",
         "1am",
         "2am",
         "3am",
         "4am",
         "5am",
         "6am",
         "7am",
         "8am",
         "9am",
         "10am",
         "11am",
         "12pm",
         "1pm",
         "2pm",
         "3pm",
         "4pm",
         "5pm",
         "6pm",
         "7pm",
         "8pm",
         "9pm",
         "10pm",
         "11pm",
         "12am"
    )
    private val border = 30f
    /**
     * Default ranges used until setData is called, written in the same format that getTime parses.
     */
    var stime1 = "2:00am"
    var etime1 = "6:00pm"
    var stime2 = "4:00am"
    var etime2 = "1:00pm"
    var stime3 = "3:00am"
    var etime3 = "4:00am"
    var stime4 = "4:00am"
    var etime4 = "5:00am"
    /**
     * Bottom y of the band and of every bar; their top is fixed at 50.
     */
    private val stackheight: Float
    private val text_left: Float
    private val text_margin_top: Float
    private val line_margin: Float

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(parentWidth, parentHeight)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * intilaizeValue must run before DrawText, because DrawText relies on the width and canvas
     * fields that it sets.
     */
    protected override fun onDraw(canvas: Canvas) {
        intilaizeValue(canvas)
        DrawText()
    }

    /**
     * Lowercasing matters because getTime looks for "am" and treats anything else as pm. Without
     * it, "2:00AM" would be read as 2pm.
     */
    fun setData(
        stime1: String, etime1: String,
        stime2: String, etime2: String, stime3: String, etime3: String, stime4: String, etime4: String
    ) {
        this.stime1 = stime1.lowercase(Locale.getDefault()) //start point
        this.stime2 = stime2.lowercase(Locale.getDefault())
        this.etime1 = etime1.lowercase(Locale.getDefault())
        this.etime2 = etime2.lowercase(Locale.getDefault())
        this.stime3 = stime3.lowercase(Locale.getDefault())
        this.etime3 = etime3.lowercase(Locale.getDefault())
        this.stime4 = stime4.lowercase(Locale.getDefault())
        this.etime4 = etime4.lowercase(Locale.getDefault())
        invalidate()
    }

    private val paint = Paint()
    private fun DrawText() {
        // Pixels per hour. For example, a width of 1080 gives (1080 - 120) / 24 = 40.
        val interval = (width - 2 * margin) / TIME_SLOT
        // For example, "2:00am" with an interval of 40 gives 60 + 80 = 140.
        var startpoint1 = margin + getTime(stime1, interval)
        var startpoint2 = margin + getTime(stime2, interval)
        var startpoint3 = margin + getTime(stime3, interval)
        var startpoint4 = margin + getTime(stime4, interval)
        var endpoint1 = margin + getTime(etime1, interval)
        var endpoint2 = margin + getTime(etime2, interval)
        var endpoint3 = margin + getTime(etime3, interval)
        var endpoint4 = margin + getTime(etime4, interval)
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#f3f3f3")
        // The same paint object is used first filled in light grey and then stroked in black,
        // which gives the band an outline.
        canvas?.drawRect(margin, 50f, width - margin, stackheight, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLACK
        canvas?.drawRect(margin, 50f, width - margin, stackheight, paint)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = Color.rgb(61, 61, 61)
        p.textSize = resources.getDimension(R.dimen.pf_customer_timeline_font_size)
        var hourX = margin
        var timeList_ins = 0
        // Twenty-five labels cover hours 0 through 24, so both ends read "12am". hourX advances
        // every hour, but labels and tick lines are drawn only on even hours.
        while (timeList_ins < 25) {
            if (timeList_ins % 2 == 0) {
                canvas?.drawText(
                    timelineList[timeList_ins], hourX - text_left,
                    text_margin_top, p
                )
                // The tick runs vertically from the band's bottom to line_margin.
                canvas?.drawLine(hourX, stackheight, hourX, line_margin, paint)
            }
            hourX += interval
            timeList_ins++
        }
        // Bar 1 is green and bars 2 to 4 share one orange, each with a white outline. A bar whose
        // end lies before its start is still drawn between the two x values.
        paint.color = Color.parseColor("#add4a5") // set Color Name and code
        paint.style = Paint.Style.FILL
        canvas?.drawRect(startpoint1, 50f, endpoint1, stackheight, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        canvas?.drawRect(startpoint1, 50f, endpoint1, stackheight, paint)
        paint.color = Color.parseColor("#f8964e")
        paint.style = Paint.Style.FILL
        canvas?.drawRect(startpoint2, 50f, endpoint2, stackheight, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        canvas?.drawRect(startpoint2, 50f, endpoint2, stackheight, paint)

        paint.color = Color.parseColor("#f8964e")
        paint.style = Paint.Style.FILL
        canvas?.drawRect(startpoint3, 50f, endpoint3, stackheight, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        canvas?.drawRect(startpoint3, 50f, endpoint3, stackheight, paint)

        paint.color = Color.parseColor("#f8964e")
        paint.style = Paint.Style.FILL
        canvas?.drawRect(startpoint4, 50f, endpoint4, stackheight, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        canvas?.drawRect(startpoint4, 50f, endpoint4, stackheight, paint)
    }

    private fun intilaizeValue(canvas: Canvas) {
        height = (parentHeight - 60).toFloat()
        width = parentWidth.toFloat()
        this.canvas = canvas
    }

    /**
     * Returns the offset from the left margin in pixels. An empty string or "-" gives 0. Midnight
     * hour "12am" maps to 0, "12pm" stays 12, and other pm hours get 12 added. For example,
     * "1:30pm" with a gap of 40 gives 13 * 40 + 30 / 60 * 40 = 540.
     */
    private fun getTime(time: String, gap: Float): Float {
        var hourPoint = 0f
        var minutes = 0f
        var totalgap_point = 0f
        if (time.length != 0 && time != "-") {
            if (time.contains("am")) {
                // Drops the two-letter suffix; the text before the colon is the hour and the text
                // after it is the minutes. Input without a colon makes substring throw, and
                // non-numeric parts make toFloat throw.
                val timestamp = time.substring(0, time.length - 2)
                val sigindex = timestamp.indexOf(":")
                var hour = timestamp.substring(0, sigindex)
                val min = timestamp.substring(sigindex + 1)
                if (hour == "12") hour = "0"
                hourPoint = hour.toFloat() * gap
                minutes = min.toFloat()
                totalgap_point = hourPoint + (minutes / 60) * gap
            } else {
                val timestamp = time.substring(0, time.length - 2)
                val sigindex = timestamp.indexOf(":")
                val hour = timestamp.substring(0, sigindex)
                val min = timestamp.substring(sigindex + 1)
                hourPoint = if (hour == "12") hour
                    .toFloat() else hour.toFloat() + 12
                hourPoint = hourPoint * gap
                minutes = min.toFloat()
                totalgap_point = hourPoint + (minutes / 60) * gap
            }
        }
        return totalgap_point
    }

    companion object {
        /**
         * Number of hourly slots that divide the drawable width.
         */
        const val TIME_SLOT = 24
    }

    /**
     * Reads the layout dimensions once. This block runs after the property initializers above and
     * before the constructor body.
     */
    init {
        val r: Resources = resources
        stackheight = r.getDimension(R.dimen.pf_stackbar_height)
        text_left = r.getDimension(R.dimen.pf_stackbar_text_align)
        text_margin_top = r.getDimension(R.dimen.pf_stackbar_text_margin_top)
        line_margin = r.getDimension(R.dimen.pf_stackbar_line_margin_top)
    }
}
