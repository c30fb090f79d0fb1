/*
 * Helpers for choosing broadcast receiver export flags and for making random alphanumeric strings.
 */
package com.caldetia.utils

import android.content.Context

fun getReceiverFlags(listenToBroadcastsFromOtherApps: Boolean = false): Int {
    return if (listenToBroadcastsFromOtherApps) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
}

fun generateRandomTextOfLength(length: Int): String {
    // 62 characters in all; a length of zero or less gives an empty string.
    val characterRange = ('A'..'Z') + ('a'..'z') + ('0'..'9')
    return (1..length)
        .map { characterRange.random() }
        .joinToString(separator = "")
}
