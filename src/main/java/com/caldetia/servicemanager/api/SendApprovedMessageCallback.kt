/*
 * Retrofit callback with an explicit no-argument constructor and empty handlers, so both the
 * response and any failure are dropped.
 */
package com.caldetia.servicemanager.api

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendApprovedMessageCallback : Callback<JsonObject> {

    constructor()


    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {

    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {

    }
}
