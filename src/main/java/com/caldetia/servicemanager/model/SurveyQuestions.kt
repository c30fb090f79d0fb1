/*
 * Mutable holder for one survey question: its type, text and answers, and the signature, location,
 * time and image tied to it, with flags derived from the type.
 */
package com.caldetia.servicemanager.model

import org.json.JSONArray
import org.json.JSONObject

class SurveyQuestions {
    var id = ""
    var order_number = ""
    var question_type = ""
    var content = ""
    var answerString: String? = null
    var ques:java.util.ArrayList<JSONObject?>? = null
    var questions: JSONArray? = null
    var answers: JSONArray? = null
    var buffer_id = 0
    var signatureUrl: String? = null
    var lat = 0.00
    var lon = 0.00
    var timeStamp: Long = 0
    var imageIdInDevice: String? = null
    var defaultAnswer=""

    /**
     * Each flag matches question_type ignoring case, so "rating" sets isRating, while a type
     * matching none of the four, including the empty default, leaves all four false.
     */
    val isRating: Boolean
        get() = question_type.equals("Rating", ignoreCase = true)

    val is10Rating: Boolean
        get() = question_type.equals("TenRating", ignoreCase = true)

    val isComment: Boolean
        get() = question_type.equals("Comment", ignoreCase = true)

    val isBoolean: Boolean
        get() = question_type.equals("Boolean", ignoreCase = true)
}
