/*
 * Wraps a token string that is set once; the class exposes no accessor for it.
 */
package com.caldetia.servicemanager.model

class SocketToken {
    private val token: String

    constructor(token: String) {
        this.token = token
    }
}
