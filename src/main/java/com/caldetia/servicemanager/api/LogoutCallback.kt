/*
 * Retrofit callback for a logout request. When isGeoTabLogin is set, it parses the JSON body and
 * stores the response code on the shared RemoteAPI. On SUCCESS it copies server, database,
 * session_id and username into remoteAPI.cacheData. Every path, failure included, ends by passing
 * the call to remoteAPI.notify while holding the call's monitor.
 */
package com.caldetia.servicemanager.api

import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutCallback : Callback<JsonObject> {

    /**
     * When false, the response body is never read, and only the notify step runs.
     */
    private val isGeoTabLogin: Boolean
    private val remoteAPI: RemoteAPI

    constructor(isGeoTabLogin: Boolean, remoteAPI: RemoteAPI) {
        this.isGeoTabLogin = isGeoTabLogin
        this.remoteAPI = remoteAPI
    }

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        try {
            var resopnseBody: JSONObject? = null
                if (isGeoTabLogin) {
                    // A missing body turns into the text "null" here, which the JSONObject
                    // constructor rejects, so control moves to the generic catch.
                    if (response?.body().toString().length > 0) {
                        resopnseBody = JSONObject(response?.body().toString())
                        val rawResopnse = resopnseBody.toString() //JSONObject response from server
                        // The code is taken from the re-serialized body text, not from the HTTP
                        // status.
                        remoteAPI.respCode = remoteAPI.getResponseCode(rawResopnse)
                        if (remoteAPI.respCode == RemoteAPI.SUCCESS) {
                            // Each field is copied only when its key is present, and nothing is
                            // stored when cacheData is null.
                            if (resopnseBody.has("server")) {
                                val cachedData = remoteAPI.cacheData
                                cachedData?.geoTabServer = remoteAPI.getJsonString(resopnseBody, "server")
                            }
                            if (resopnseBody.has("database")) {
                                val cachedData = remoteAPI.cacheData
                                cachedData?.geoTabDatabase = remoteAPI.getJsonString(resopnseBody, "database")
                            }
                            if (resopnseBody.has("session_id")) {
                                val cachedData = remoteAPI.cacheData
                                cachedData?.geoTabSessionId = remoteAPI.getJsonString(resopnseBody, "session_id")

                            }
                            if (resopnseBody.has("username")) {
                                val cachedData = remoteAPI.cacheData
                                cachedData?.geoTabUserName = remoteAPI.getJsonString(resopnseBody, "username")
                            }
                        }else if(remoteAPI.respCode==RemoteAPI.NOT_MODIFIED) {
                            remoteAPI.respCode=RemoteAPI.NOT_MODIFIED
                        }
                        call?.let { synchronized(it) { remoteAPI.notify(it) } }
                    }
                }
                call?.let { synchronized(it) { remoteAPI.notify(it) } }
            }catch(ne:NullPointerException){
                call?.let { synchronized(it) { remoteAPI.notify(it) } }
            }catch(e:Exception){
                e.printStackTrace()
                call?.let { synchronized(it) { remoteAPI.notify(it) } }
            }
        }

    /**
     * A transport failure changes no state and only passes the call to remoteAPI.notify.
     */
    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        call?.let { synchronized(it) { remoteAPI.notify(it) } }
    }
}
