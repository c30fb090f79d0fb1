/*
 * Retrofit callback whose success and failure handlers are both empty, so the JSON response and
 * any error are dropped.
 */
package com.caldetia.servicemanager.api

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterGcmIdCallback : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
    }
}
