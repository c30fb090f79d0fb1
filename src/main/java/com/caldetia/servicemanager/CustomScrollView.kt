package com.caldetia.servicemanager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/** A ScrollView whose scrolling can be switched off, so that a signature can be drawn inside it. */
class CustomScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    private var enableScrolling = true

    fun setEnableScrolling(enableScrolling: Boolean) {
        this.enableScrolling = enableScrolling
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = enableScrolling && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = enableScrolling && super.onTouchEvent(ev)
}
