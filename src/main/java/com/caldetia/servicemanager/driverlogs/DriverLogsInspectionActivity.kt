/*
 * Lists today and the seven days before it as MM/dd/yyyy rows. Tapping a row, when a network is
 * available, opens DriverLogsMain with that date string as the "MESSAGE" extra and the inspection
 * flag set. The email button opens a dialog that validates the address. It then runs
 * UpdateServiceOrderTask, which sends the seven-day logs through RemoteAPI off the main thread. A
 * progress dialog shows during the request, and a message dialog reports the result.
 */
package com.caldetia.servicemanager.driverlogs

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class DriverLogsInspectionActivity : Activity()
{

    var backButton: Button? = null
    private var listAdapter: ArrayAdapter<String>? = null
    var listView: ListView? = null
    var context: Context? = null
    var serviceOrderManager: ServiceOrderManager? = null
    var updateServiceOrderTask: UpdateServiceOrderTask? = null
    var timestamp: Long = 0
    var sendEmailButton: Button? = null


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.driver_logs_inspection_layout)

        serviceOrderManager = ServiceOrderManager(this)
        sendEmailButton = findViewById(R.id.sendEmailButtonId) as Button

        backButton = findViewById(R.id.backButton) as Button
        listView = findViewById(R.id.listViewId) as ListView
        this.context = this@DriverLogsInspectionActivity

        // Rows use simple_row, and the click handler below looks up rowTextView inside each row,
        // so that layout must contain a TextView with that id.
        listAdapter = ArrayAdapter(context!!,R.layout.simple_row)



        val now = Calendar.getInstance().timeInMillis
        val timestamp = Timestamp(now)
        val date = Date(timestamp.time)
        println(date)



        // The same pattern formats every list row, so the text passed on as "MESSAGE" has this
        // MM/dd/yyyy form.
        val dateFormat = SimpleDateFormat("MM/dd/yyyy")
        val formatted = dateFormat.format(date)

        println("Output date is = $formatted")

        // Today and the seven days before it
        for (i in 0..7)
        {


            // A new Calendar starts from the same base date on each pass, so the subtraction is
            // always from today. With i from 0 through 7 there are eight rows, and i = 7 gives the
            // date one week back.
            val ca = Calendar.getInstance()
            ca.time = date
            ca.add(Calendar.DATE, -i)

            val sevenDate = ca.time

            val sevenDays = dateFormat.format(sevenDate)



            println("Output date is = $sevenDays")
            if (listAdapter != null)
            {
                listAdapter!!.add(sevenDays)
            }

        }


        if (listView != null)
        {
            listView!!.adapter = listAdapter
        }

        backButton?.setOnClickListener { finish() }

        if(sendEmailButton != null)
            sendEmailButton!!.setOnClickListener{ showEmailDialog() }


        if(listView != null)
        {

            listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

                val textView = view.findViewById(R.id.rowTextView) as TextView
                // trim with this predicate removes leading and trailing characters at or below the
                // space character, not only blanks.
                val message = textView.text.toString().trim { it <= ' ' }

                println("this is value of string ::: :::: $message")


                // The network is checked before leaving the screen. Without it, an error dialog is
                // shown and the current screen stays.
                if (Utils.isInternetAvailable(this)) {
                    val intent = Intent(this, DriverLogsMain::class.java)
                    intent.putExtra("MESSAGE",message)
                    intent.putExtra("isInspectView",true)
                    startActivity(intent)

                } else {
                    Utils.showErrorMessage(this, "No network connection!", "Please check your internet connection to proceed.")
                }


            }
        }


    }


    private fun showEmailDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.customer_email_dialog)
        dialog.setTitle(getString(R.string.dialog_enter_email_survey))
        val customerEmailText = dialog.findViewById(R.id.customerEmailText) as EditText
        val okButton = dialog.findViewById(R.id.okButton) as Button
        okButton.text = "Send Logs"

        okButton.setOnClickListener {
            val enteredText = customerEmailText.text.toString()
            // An invalid address keeps the dialog open and returns focus to the field. The dialog
            // is dismissed only for a valid address.
            if (!isEmailValid(enteredText)) {
                Utils.showErrorMessageListener(this@DriverLogsInspectionActivity, "Invalid Email Address", "Please enter a valid email address.", View.OnClickListener { customerEmailText.requestFocus() })
            } else {
                dialog.dismiss()
                if (Utils.isInternetAvailable(this@DriverLogsInspectionActivity)) {
                    // The request is started only when the network check passes. Otherwise a
                    // message dialog is shown, and only if the context field is set.
                    runASyncTask(enteredText, false, false, true)
                } else {
                    val context = this@DriverLogsInspectionActivity.context
                    if (context != null) {
                        Utils.showMessageDialog(context, "No Internet!", "Please check your network connection and try again.")
                    }
                }
            }
        }
        val cancelButton = dialog.findViewById(R.id.cancelButton) as Button
        cancelButton.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }

    private fun runASyncTask(emailText: String, isSurveyAnswers: Boolean, isSurveyDeclined: Boolean, surveyTakenLater: Boolean) {
        updateServiceOrderTask = UpdateServiceOrderTask(this@DriverLogsInspectionActivity, emailText, isSurveyAnswers, isSurveyDeclined, surveyTakenLater)
        updateServiceOrderTask!!.execute("")

    }


    private fun isEmailValid(email: String): Boolean {
        val expression = "^[\\w\\.\\-_]+@([\\w\\-_]+\\.)+[A-Z]{2,4}\$"
        // CASE_INSENSITIVE lets an uppercase ending such as .COM satisfy the [A-Z] class.
        val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * As an inner class, the task reaches the enclosing activity to build RemoteAPI and to show
     * result dialogs.
     */
    inner class UpdateServiceOrderTask(var context: Context, email: String, isSurveyAnswers: Boolean, isSurveyDeclined: Boolean, surveyTakenLater: Boolean) : AsyncTask<String, Void, String>() {
        var dialog: ProgressDialog? = null
        var emailText: String = email

        override fun onPreExecute() {
            dialog = ProgressDialog.show(context, "", "loading..", true)
            // The default message text is resized to the dimen value, given in pixels, so it
            // matches the app's dialog styling.
            dialog!!.findViewById<TextView>(android.R.id.message).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.dialog_message_text_size))
        }

        override fun doInBackground(vararg params: String): String {
            val remoteAPI = RemoteAPI(this@DriverLogsInspectionActivity)
            // This runs on a background thread. The raw response string is handed to onPostExecute
            // on the main thread for parsing.
            return remoteAPI.sendDriverLogsForSevenDays(emailText)
        }

        override fun onPostExecute(result: String) {
            try
            {
                val jsonObject = JSONObject(result)
                // Success requires an error_code equal to RemoteAPI.SUCCESS. A missing key and any
                // other code both show the same technical-error message.
                if (jsonObject.has("error_code"))
                {
                    val statusCode = jsonObject.getInt("error_code")
                    if (statusCode == RemoteAPI.SUCCESS) {
                        Utils.showErrorMessage(this@DriverLogsInspectionActivity, "Logs Send!", "Driver Logs sent successfully to email address.")
                    }
                    else {
                        Utils.showErrorMessage(this@DriverLogsInspectionActivity, "Error!", "There was some technical error while sending the logs.")
                    }
                }
                else {
                    Utils.showErrorMessage(this@DriverLogsInspectionActivity, "Error!", "There was some technical error while sending the logs.")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // This sits after the try block, so the progress dialog closes whether parsing
            // succeeded or failed.
            if (dialog != null) {
                dialog!!.cancel()
            }
        }
    }

}
