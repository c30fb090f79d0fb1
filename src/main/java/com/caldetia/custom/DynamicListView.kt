package com.caldetia.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.caldetia.servicemanager.room.entity.ScheduledStop
import java.util.Collections

/**
 * The stop list of mobile routing: a long press picks a stop up, and dragging it over another row
 * swaps the two in the list, so the driver reorders the route by hand. A swap enables Calculate on
 * the mobile routing screen.
 */
class DynamicListView : ListView {

    private var stopList: ArrayList<ScheduledStop>? = null
    private var mobilePosition = AdapterView.INVALID_POSITION
    private var cellIsMobile = false

    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { init() }

    private fun init() {
        onItemLongClickListener = OnItemLongClickListener { _, view, position, _ ->
            mobilePosition = position
            cellIsMobile = true
            view.isPressed = true
            true
        }
    }

    /**
     * The list the adapter shows; dragged rows are swapped in it.
     */
    fun setStopList(list: ArrayList<ScheduledStop>?) {
        stopList = list
    }

    /**
     * Drops any drag in progress, so the list starts from rest.
     */
    fun reload() {
        cellIsMobile = false
        mobilePosition = AdapterView.INVALID_POSITION
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (cellIsMobile) {
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    val target = pointToPosition(event.x.toInt(), event.y.toInt())
                    val list = stopList
                    if (list != null && target != AdapterView.INVALID_POSITION && target != mobilePosition
                        && target < list.size && mobilePosition < list.size) {
                        Collections.swap(list, mobilePosition, target)
                        mobilePosition = target
                        (adapter as? ArrayAdapter<*>)?.notifyDataSetChanged()
                        (context as? EditServiceUnitActivity)?.let { it.calctimebtn?.isEnabled = true; it.calctimebtn?.alpha = 1.0F }
                        EditServiceUnitActivity.caltimeflag = true
                    }
                    return true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    reload()
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
