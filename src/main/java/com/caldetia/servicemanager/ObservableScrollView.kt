/*
 * Forwards each scroll offset change to an optional listener after ScrollView has handled it,
 * passing the new and old x and y. With no listener set, it behaves as a plain ScrollView.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A ScrollView that reports each scroll to its ScrollViewListener. */
class ObservableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    var scrollViewListener: ScrollViewListener? = null

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        scrollViewListener?.onScrollChanged(this, x, y, oldx, oldy)
    }
}
