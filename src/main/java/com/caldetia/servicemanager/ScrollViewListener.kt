/*
 * Callback that reports an ObservableScrollView's new and previous scroll offsets.
 */
package com.caldetia.servicemanager

interface ScrollViewListener {
    fun onScrollChanged(
        scrollView: ObservableScrollView?,
        x: Int, y: Int,
        oldx: Int, oldy: Int
    )
}
