/*
 * Runnable that hands one survey buffer entry to RemoteAPI.syncSurveySignature, so that call can
 * run on another thread or executor.
 */
package com.caldetia.servicemanager.api

import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyBuffer

class SyncSurveySignatureRunnable(
    private val mRemoteAPI: RemoteAPI,
    private val mSurveyQuestions: ServiceOrderSurveyBuffer
) : Runnable {

    override fun run() {
        mRemoteAPI.syncSurveySignature(mSurveyQuestions)
    }
}
