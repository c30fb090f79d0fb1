package com.caldetia.servicemanager

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.model.SurveyQuestions
import org.json.JSONArray
import org.json.JSONObject

/**
 * The customer survey of an order (action service_order_survey_screen, extra "order_id"). The
 * customer answers the business's questions and signs on SurveySignatureActivity; the answers and
 * the signature go into the survey buffer and the thank-you screen follows. Declining buffers a
 * survey decline instead.
 */
class ServiceOrderSurveyScreen : ServiceOrderBase() {

    private var serviceOrderManager: ServiceOrderManager? = null
    private var serviceOrderId: String? = null
    private var questions = ArrayList<SurveyQuestions>()
    private val answerViews = ArrayList<View>()
    private var answers: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.service_order_survey_screen)
        cacheData = application as CacheData
        serviceOrderManager = ServiceOrderManager(this)
        serviceOrderId = intent.getStringExtra("order_id")
        serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)

        findViewById<TextView>(R.id.order_title)?.text = serviceOrder?.client?.uppercase()
        findViewById<ImageButton>(R.id.backButton)?.setOnClickListener { finish() }
        findViewById<Button>(R.id.surveySubmitButton)?.setOnClickListener { submitButtonClicked() }
        findViewById<Button>(R.id.surveyDeclineButton)?.setOnClickListener { declineButtonClicked() }

        questions = loadQuestions()
        val questionsLayout = findViewById<LinearLayout>(R.id.surveyQuestionsLayout)
        for (question in questions) {
            val label = TextView(this)
            label.text = question.content
            label.setPadding(0, 24, 0, 8)
            questionsLayout.addView(label)
            val answerView = answerView(question)
            answerViews.add(answerView)
            questionsLayout.addView(answerView)
        }
        findViewById<View>(R.id.surveyNoQuestionsText)?.visibility =
            if (questions.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The business's questions for the order's dispatch account, else its plain list, else the
     * questions sent at login.
     */
    private fun loadQuestions(): ArrayList<SurveyQuestions> {
        val manager = serviceOrderManager ?: return ArrayList()
        val businessQuestions = cacheData?.businessSurveyQuestions ?: ""
        var list = ArrayList<SurveyQuestions>()
        if (businessQuestions.isNotEmpty()) {
            list = if (businessQuestions.trim().startsWith("{"))
                manager.getSurveyQuestions(businessQuestions, serviceOrder?.dispatch_account_id)
            else
                manager.getSurveyQuestions(businessQuestions)
        }
        if (list.isEmpty()) {
            list = manager.getSurveyQuestions()
        }
        return list
    }

    private fun answerView(question: SurveyQuestions): View {
        return when {
            question.isRating || question.is10Rating -> {
                val ratingBar = RatingBar(this)
                ratingBar.numStars = if (question.is10Rating) 10 else 5
                ratingBar.stepSize = 1f
                ratingBar.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                question.defaultAnswer.toFloatOrNull()?.let { ratingBar.rating = it }
                ratingBar
            }
            question.isBoolean -> {
                val group = RadioGroup(this)
                group.orientation = RadioGroup.HORIZONTAL
                val yes = RadioButton(this)
                yes.id = View.generateViewId()
                yes.text = getString(R.string.exit_dialog_yes)
                val no = RadioButton(this)
                no.id = View.generateViewId()
                no.text = getString(R.string.exit_dialog_no)
                group.addView(yes)
                group.addView(no)
                when {
                    question.defaultAnswer.equals("true", true) || question.defaultAnswer.equals("yes", true) -> group.check(yes.id)
                    question.defaultAnswer.equals("false", true) || question.defaultAnswer.equals("no", true) -> group.check(no.id)
                }
                group
            }
            else -> {
                val editText = EditText(this)
                editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                editText.setText(question.defaultAnswer)
                editText
            }
        }
    }

    private fun answerOf(question: SurveyQuestions, view: View): String {
        return when (view) {
            is RatingBar -> view.rating.toInt().toString()
            is RadioGroup -> {
                if (view.checkedRadioButtonId == View.NO_ID) ""
                else (view.getChildAt(0).id == view.checkedRadioButtonId).toString()
            }
            is EditText -> view.text.toString().trim()
            else -> question.defaultAnswer
        }
    }

    private fun submitButtonClicked() {
        val array = JSONArray()
        for (i in questions.indices) {
            val answer = JSONObject()
            answer.put("question_id", questions[i].id)
            answer.put("answer", answerOf(questions[i], answerViews[i]))
            array.put(answer)
        }
        answers = array.toString()
        val intent = Intent(this, SurveySignatureActivity::class.java)
        intent.putExtra("order_id", serviceOrderId)
        intent.putExtra("order_title", serviceOrder?.client)
        intent.putExtra("order_description", "${serviceOrder?.number} - ${serviceOrder?.serviceOrderType}")
        intent.putExtra("stop_number", serviceOrder?.stop_number ?: 0)
        startActivityForResult(intent, SURVEY_SIGNATURE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SurveySignatureActivity answers with 200 and the saved signature's path.
        if (requestCode == SURVEY_SIGNATURE_REQUEST && resultCode == SIGNATURE_SET && data != null) {
            serviceOrderManager?.saveSurveyRatings(
                serviceOrderId, serviceOrder?.number, answers,
                data.getStringExtra("signature_path"), data.getStringExtra("imageIdInDevice")
            )
            toStartActivity("com.caldetia.servicemanager.thank_you")
        }
    }

    private fun declineButtonClicked() {
        serviceOrderManager?.saveSurveyDecline(serviceOrderId, serviceOrder?.number)
        toStartActivity("com.caldetia.servicemanager.thank_you")
    }

    companion object {
        private const val SURVEY_SIGNATURE_REQUEST = 301
        private const val SIGNATURE_SET = 200
    }
}
