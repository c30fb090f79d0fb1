/*
 * Holds one survey answer: question id, rating as text, and a rated flag.
 */
package com.caldetia.servicemanager.model

class SurveyAnswers {
    var question_id: String?= null
    var rating: String?= null
    var isRated = false

}
