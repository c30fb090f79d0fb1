/*
 * IOException whose message is always the fixed text "No Internet Connection".
 */
package com.caldetia.servicemanager.api

import java.io.IOException

class NoConnectivityException : IOException() {

    override val message: String
        get() = "No Internet Connection"
}
