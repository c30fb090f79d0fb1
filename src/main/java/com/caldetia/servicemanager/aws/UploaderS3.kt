/*
 * Uploads base64 images embedded in a saved advance form to S3 and rewrites the form data to point
 * at the uploaded objects. uploadAdvanceForm reads the form's JSON file, scans top-level values
 * and the objects inside array values, and passes each base64 value to uploadBase64. uploadBase64
 * decodes the value, stores it under a business/order/form/timestamp key, makes it publicly
 * readable and returns its URL. The rewritten JSON goes back into the same file, and the form is
 * flagged and saved once no base64 remains.
 */
package com.caldetia.servicemanager.aws

import android.util.Base64
import android.util.Log
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import java.io.ByteArrayInputStream
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

class UploaderS3 {
    /**
     * Kept between calls: when data names none of the three image types, the type from the
     * previous call (initially jpeg) is reused.
     */
    var file_type = "jpeg"
    fun uploadBase64(data: String, form_id: String, order_id: String): String {
        if (data.contains("image/jpeg")) {
            file_type = "jpeg"
        } else if (data.contains("image/png")) {
            file_type = "png"
        } else if (data.contains("image/jpg")) {
            file_type = "jpg"
        }
        // Keeps only the text after the first comma, dropping a prefix such as
        // "data:image/png;base64,"; with no comma, indexOf gives -1 and the whole string is
        // decoded.
        var base64 =
            data.substring(data.indexOf(",", 0, false) + 1)
        val imageBytes = Base64.decode(base64, Base64.DEFAULT)
        val bs = ByteArrayInputStream(imageBytes)
        val objectMetadata = ObjectMetadata()
        objectMetadata.contentType = "image/$file_type"
        val timeStamp =
            Calendar.getInstance().timeInMillis.toString()
        // For example, business code B1, order 7, form 3 and a png give
        // "advanced-forms-v2/B1/7/3/<millis>.png"; two uploads in the same millisecond would share
        // a key.
        val key =
            "advanced-forms-v2/" + CacheData.getInstance().businessCode + "/" + order_id + "/" + form_id + "/" + timeStamp + "." + file_type
        AWSClient.getAWSClient().putObject(
            PutObjectRequest(
                CacheData.getInstance().awsBucketName,
                key, bs, objectMetadata
            )
        )
        // PublicRead lets the URL returned below be opened without credentials.
        AWSClient.getAWSClient().setObjectAcl(
            CacheData.getInstance().awsBucketName,
            key,
            CannedAccessControlList.PublicRead
        )
        val url =
            AWSClient.getAWSClient().getUrl(CacheData.getInstance().awsBucketName, key)
                .toString()
        Log.d("S3", url.toString())
        return url
    }

    @kotlin.jvm.Throws(InterruptedException::class)
    fun uploadAdvanceForm(form: AdvanceFormModel) {
        // Without connectivity nothing happens and the form keeps its base64 content for a later
        // call.
        if (Utils.isInternetAvailable(CacheData.getInstance())) {
            // Blocks the caller until the IO work, including the file and database updates, has
            // finished.
            runBlocking {
                val deferred = async(Dispatchers.IO) {
                    val data = Utils.readFile(form.data)
                    val obj = JSONObject(data)
                    val it = obj.keys()
                    while (it.hasNext()) {
                        val key = it.next()
                        if (obj[key] is JSONArray) {
                            val array = obj[key] as JSONArray
                            if (array.length() > 0) {
                                for (i in 0 until array.length()) {
                                    val o = array[i] as JSONObject
                                    // Only array elements marked storage=base64 are uploaded;
                                    // every element must be a JSONObject or the cast throws.
                                    if (o["storage"] == "base64") {
                                        if (Utils.isBase64(o["url"].toString())) {
                                            val url = uploadBase64(
                                                o["url"].toString(),
                                                if (form.form_id == null) "" else form.form_id!!,
                                                if (form.order_id == null) "" else form.order_id!!
                                            )
                                            o.put("url", url)
                                        }
                                    }
                                }
                            }
                        } else {
                            // Non-array values are converted to text and uploaded when that text
                            // tests as base64.
                            if (Utils.isBase64(obj[key].toString())) {
                                val url = uploadBase64(obj[key].toString(),
                                    if (form.form_id == null) "" else form.form_id!!,
                                    if (form.order_id == null) "" else form.order_id!!
                                )
                                obj.put(key, url)
                            }
                        }
                    }
                    Log.d("data", obj.toString())
                    if (form.data != null)
                        Utils.updateFile(
                            CacheData.getInstance(),
                            form.data!!,
                            obj.toString()

                        )
                    // Mark the form as uploaded once no base64 content remains
                    if (!Utils.isBase64(obj.toString())) {
                        form.base64_s3 = true
                        AdvanceFormBufferDataAccess.updateData(form)
                    }

                }
                deferred.await()
            }
        }
    }
}
