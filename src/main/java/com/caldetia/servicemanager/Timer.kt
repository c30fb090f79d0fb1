/*
 * Counts down once per second on the handler's thread. Each run reports duration to the listener,
 * decrements it and reposts itself 1000 ms later; at 0 it reports 0 and resets duration to 10.
 * stop cancels pending runs and posts one run that resets without reporting.
 */
package com.caldetia.servicemanager

import android.os.Handler

class Timer(private var duration: Int, private val listener: OnUpdateListener) {
    /**
     * Handler() with no looper binds to the creating thread's looper, so the Timer must be created
     * on a looper thread.
     */
    private val handler = Handler()
    private var interrupt = false

    fun start() {
        handler.post(this.runnable)
    }

    fun stop(){
        handler.removeCallbacks(this.runnable)
        interrupt = true
        handler.post(this.runnable)
    }

    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // For example, a duration of 3 reports 3, 2 and 1 a second apart, then 0.
            if (duration <= 0 || interrupt){
                // Every later start counts from 10, not from the constructor value.
                duration = 10
                handler.removeCallbacks(this)

                if (interrupt)
                    interrupt = false
                else
                    listener.onUpdate(0)

                return
            }

            listener.onUpdate(duration)
            duration--
            handler.postDelayed(this, 1000)
        }
    }

    interface OnUpdateListener{
        fun onUpdate(time: Int)
    }
}
