/*
 * Reads a card through a swipe API and charges the amount passed in by the launching screen with a
 * credit sale. The swipe starts in onCreate, and its decode callback stores the track data in the
 * g-prefixed fields and enables the authorize button. Authorize opens a session; a successful
 * session runs chargeNow, and the sale response is posted to the main thread, where finishedAuth
 * opens a signature screen. Its result either returns the card data to the caller or voids the
 * sale in the background before cancelling. The g-fields and cardAuthCode are written by these
 * callbacks and read later, so the sale can only run after a decode has filled them.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.bbpos.swiper.SwiperController
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.caldetia.servicemanager.model.OpenHelper
import com.caldetia.servicemanager.model.PaymentItem
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.allavik.player.android.roampayapi.ActivateSessionHandler
import com.allavik.player.android.roampayapi.ApiSwipeHandler
import com.allavik.player.android.roampayapi.InitiateSessionResults
import com.allavik.player.android.roampayapi.RoamApiResults
import com.allavik.player.android.roampayapi.RoamPayApi
import com.allavik.player.android.roampayapi.RoamPayApiResultsHandler
import java.text.NumberFormat
import java.util.Locale

/**
 * A single instance drives one swipe, one sale and at most one void, then finishes with a result
 * for the screen that started it.
 */
class CardSwiper : Activity() {

    private var serviceOrderManager: ServiceOrderManager? = null
    private var databaseHelper: OpenHelper? = null
    private var serviceOrder: ServiceOrder? = null

    private var serviceOrderId: String? = null
    private var backButton: ImageButton? = null
    private var tryAgainButton: Button? = null
    private var authorizeButton: Button? = null
    private var cancelButton: Button? = null

    /**
     * Set from the "chargeAmount" extra; it stays 0.0 when the activity starts without extras.
     */
    private var chargeAmount: Double = 0.0
    /**
     * Transaction id from the sale response; it is null until a sale response arrives, and is then
     * sent to the signature screen, the caller and the void.
     */
    private var cardAuthCode: String? = null
    var paymentItems: ArrayList<PaymentItem>? = null

    private var amountText: TextView? = null
    private var cardNameText: TextView? = null
    private var cardNumberText: TextView? = null
    private var cardExpirationText: TextView? = null
    private var statusText: TextView? = null

    /**
     * Request code that lets onActivityResult match the result of the signature screen started in
     * finishedAuth.
     */
    private val CARD_AUTH_REQUEST = 7867


    /**
     * Card data from the last decode. Each field stays empty until a decode completes; chargeNow
     * checks the name, encrypted track and ksn before selling.
     */
    private var gCardHolderName: String = ""
    private var gksn: String = ""
    private var gFormatID: String = ""
    private var gMaskedPAN: String = ""
    private var gExpDate: String = ""
    private var gPartialTrack: String = ""
    private var gEncTrack: String = ""

    private var cardErrorCode: String? = null
    private var res: Resources? = null

    /**
     * Built with the activity on the main thread, so runnables posted to it can update views.
     */
    var handler: Handler = Handler()
    /**
     * One API object serves the swipe started in onCreate and the session and sale started from
     * authorize.
     */
    val roamPayApi: RoamPayApi = RoamPayApi(this)


    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.card_swiper)
        res = getResources()

        statusText = findViewById<View>(R.id.statusText) as TextView

        // This local holds the swipe callbacks and hides the handler field inside onCreate.
        val handler = MyApiSwipeHandler()

        // statusText is looked up before the swipe starts so swipe callbacks have a view to write
        // to.
        statusText?.text = "initiateSwipe results: waiting"

        roamPayApi.initiateSwipe(3, handler)
        authorizeButton = findViewById<View>(R.id.authorizeButton) as Button
        cancelButton = findViewById<View>(R.id.cancelButton) as Button
        tryAgainButton = findViewById<View>(R.id.tryAgainButton) as Button

        amountText = findViewById<View>(R.id.amountText) as TextView
        cardNameText = findViewById<View>(R.id.cardNameText) as TextView
        cardNumberText = findViewById<View>(R.id.cardNumberText) as TextView
        cardExpirationText = findViewById<View>(R.id.cardExpirationText) as TextView


        // Called last because it writes amountText and changes authorizeButton, both looked up
        // just above.
        setupButtons();
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    fun setupButtons() {
        val intent = getIntent();
        val b = intent.extras
        serviceOrderManager = ServiceOrderManager(this)
        // Without extras there is no order, the amount stays 0.0 and paymentItems stays null.
        if (b != null) {

            val soId = b.getString("order_id");
            if (soId != null) {
                serviceOrderId = soId;
                // serviceOrder is only loaded when an order id is present; otherwise its fields
                // reach the sale as null.
                serviceOrder = serviceOrderManager?.getServiceOrder(soId);
            }
            chargeAmount = b.getDouble("chargeAmount");

            Log.d("DispatchTrack", "Card Swiper - Charge Amount: " + chargeAmount)
            // Formats for the device locale, for example 12.5 in a US locale shows as "$12.50".
            var defaultFormat:NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            amountText?.text = defaultFormat.format(chargeAmount);
            // Null when the extra is absent; the cast is not checked element by element.
            paymentItems = intent.getSerializableExtra("payment_items") as ArrayList<PaymentItem>?;
        }

        backButton = findViewById<View>(R.id.backButton) as ImageButton
        backButton?.setOnClickListener { backButtonClicked() }
        authorizeButton?.setOnClickListener { authorizeButtonClicked() }
        cancelButton?.setOnClickListener { cancelButtonClicked() }
        tryAgainButton?.setOnClickListener { tryAgainButtonClicked() }

        // Runs after the listeners are set, because setting a click listener makes a view
        // clickable again.
        disableAuthorizeButton();
    }

    /**
     * Fetches the ORMLite helper on first access and returns the cached one afterwards.
     */
    private val helper: OpenHelper?
        get() {
            if (databaseHelper == null) {
                databaseHelper = OpenHelperManager.getHelper(this, OpenHelper::class.java)
            }
            return databaseHelper
        }

    /**
     * Hides the button again after the state listener has shown it on an interruption or error.
     */
    fun tryAgainButtonClicked() {

        tryAgainButton?.setVisibility(View.GONE);

    }

    fun disableAuthorizeButton() {

        // Makes the button ignore taps and greys it until a decode succeeds.
        authorizeButton?.setClickable(false);
        authorizeButton?.setTextColor(Color.GRAY);
    }

    fun enableAuthorizeButton() {

        authorizeButton?.setClickable(true);
        authorizeButton?.setTextColor(Color.WHITE);
    }

    /**
     * Back and cancel both end with RESULT_CANCELED and an empty Intent, so the caller gets no
     * card data.
     */
    fun backButtonClicked() {

        Utils.hideKeyBoard(this);
        setResult(RESULT_CANCELED, Intent());
        finish();

    }

    fun cancelButtonClicked() {

        Utils.hideKeyBoard(this);
        setResult(RESULT_CANCELED, Intent());
        finish();

    }

    /**
     * Authorize does not charge directly: it opens a session, and the session callback calls
     * chargeNow.
     */
    fun authorizeButtonClicked() {

        Utils.hideKeyBoard(this);

        roamPayApi.setTimeout(15000);

        initiateSession(roamPayApi);

    }

    /**
     * Any exception from starting the session is logged and shown in the status text.
     */
    private fun initiateSession(roamPayApi: RoamPayApi) {
        try {


            Log.v("Swiper", "before initiateSession");
            // The handler's onResponse calls chargeNow when the session succeeds.
            roamPayApi.initiateSession(
                "YOUR_ROAM_API_KEY",
                ROAM_PROVISION_FILE_NAME,
                "demo_user",
                "YOUR_ROAM_PASSWORD",
                true,
                MyActivateSessionHandler())

            Log.v("Swiper", "after initiateSession");
        } catch (e: Exception) {
            Log.v("Swiper", "initiateSession threw exception");
            // Only exceptions thrown while starting the call land here; later failures arrive in
            // the handler.
            statusText?.text = "initiateSession error: " + e.message
        }

    }
    /**
     * Sends a credit sale built from the decoded card fields, the service order's customer and
     * address, and the charge amount.
     */
    private fun chargeNow() {


        // When any of the three fields is empty nothing is sent and no status is shown.
        if (gCardHolderName.length > 0 && gEncTrack.length > 0 && gksn.length > 0) {
            // The amount goes as Double.toString, for example 12.5 becomes "12.5" and 20.0 becomes
            // "20.0".
            roamPayApi.creditSale("",
                this.serviceOrder?.number,
                this.serviceOrder?.jobName,
                "merchant@company.example",
                "true",
                this.serviceOrder?.zipcode,
                this.serviceOrder?.customer_first_name+" "+this.serviceOrder?.customer_last_name,
                this.serviceOrder?.addressLine1,
                this.serviceOrder?.addressLine2,
                this.serviceOrder?.city,
                this.serviceOrder?.state,
                "US","false","",
                this.chargeAmount.toString(),"","",this.serviceOrder?.phone,"0",
                this.gEncTrack,"",this.gMaskedPAN,
                this.gksn,"",false,
                MyRoamPayApiResultsHandler())


        }
    }

    /**
     * Handles only the signature screen's result; other request codes and other result codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == CARD_AUTH_REQUEST) {
            // On acceptance the masked number, holder, expiry, amount, transaction id and ksn go
            // back to the caller.
            if (resultCode == Activity.RESULT_OK) {
                Log.d("DispatchTrack", "Signature Accepted");

                val returnIntent = Intent();
                returnIntent.putExtra("card_number", gMaskedPAN);
                returnIntent.putExtra("card_holder", gCardHolderName);
                returnIntent.putExtra("card_expiration", gExpDate);
                returnIntent.putExtra("amount", chargeAmount);
                returnIntent.putExtra("transaction_id", cardAuthCode);
                returnIntent.putExtra("serial_number", gksn);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            // A declined signature voids the sale first; finish comes later, from the void task's
            // onPostExecute.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("DispatchTrack", "Signature Cancelled");
                val voidTask:VoidTransactionTask = VoidTransactionTask(this);
                voidTask.execute();
            }

        }

    }

    /**
     * On success, opens the signature screen for this order and amount; the card number is taken
     * as displayed, which is the masked PAN.
     */
    private fun finishedAuth(result: Boolean) {
        if (result) {
            var authInt: Intent = Intent("com.caldetia.servicemanager.card_authorize");
            authInt.putExtra("order_id", serviceOrderId);
            authInt.putExtra("chargeAmount", chargeAmount);
            authInt.putExtra("cardNumber", this.cardNumberText?.text.toString());
            authInt.putExtra("transaction_id", cardAuthCode);
            startActivityForResult(authInt, CARD_AUTH_REQUEST);
        } else {
            // On failure only a log is written, and the authorize button stays enabled, so
            // authorize can be pressed again.
            Log.d("DispatchTrack", "Auth Failed");
        }
    }

    /**
     * Used after a void so the caller sees a cancel with no card data.
     */
    private fun finishedCancel() {
        setResult(RESULT_CANCELED, Intent());
        finish();
    }




    /**
     * Callbacks for the swipe started in onCreate; they write to the views directly without
     * posting to the handler.
     */
    inner class MyApiSwipeHandler(): ApiSwipeHandler() {

        // callback just before swipe card
        override fun onWaitingForCardSwipe() {
        }

        override fun  onError( msg:String) {
            statusText?.text = "Error: message=" + msg
        }

        // callback when API is interrupted
        override fun onInterrupted() {
            statusText?.text = "Interrupted"
        }

        // callback when API timeout occurs - no card is swiped
        override fun onTimeout() {
        }

        // callback when no audio jack device is detected
        override fun onNoDeviceDetected() {
        }

        // callback when decode process has started once card is swiped
        override fun onDecodingStart() {
        }

        // callback when audio jack device is plugged in
        override fun onDevicePlugged() {
        }

        // callback when audio jack device is unplugged
        override fun onDeviceUnplugged() {
        }

        // callback when waiting for audio jack device
        override fun onWaitingForDevice() {
        }

        // callback when error occurs when decode process is loading
        override fun onDecodeError(decodeError:String) {
            statusText?.text = "DecodeError=" + decodeError
        }

        // callback when device is ready
        override fun onDeviceReady( msg:String) {
            statusText?.text = msg
        }

        // callback when decode process is completed and card data is read
        override fun onDecodeCompleted( encTrack:String,  ksn:String,  formatID:String,  maskedPAN:String,
                                        cardHolderName:String,  expDate:String,  partialTrack:String) {

            // Shows the raw encrypted track and holder name in the status line until the success
            // text below replaces it.
            statusText?.text = "Decode Completed: "+"encTrack=" + encTrack + ";cardHolderName=" +cardHolderName;

            gCardHolderName = cardHolderName;

                gEncTrack = encTrack;
                gksn = ksn;
                gFormatID = formatID;
                gMaskedPAN = maskedPAN;
                gExpDate = expDate;
                gPartialTrack = partialTrack;
                var cName:String = cardHolderName;
                // Keeps only the text before the first "^", for example "DOE/JOHN^X" shows as
                // "DOE/JOHN"; with no "^", or one at index 0, the name stays unchanged.
                if (cName.indexOf("^") > 0) {
                    cName = cName.substring(0, cName.indexOf("^"));
                }

                cardNameText?.setText(cName);
                cardNumberText?.setText(maskedPAN);
                // expDate is read as yymm, so "2708" shows as "08/27"; a value shorter than four
                // characters makes substring throw.
                var month:String = expDate.substring(2, 4);
                var year:String = expDate.substring(0, 2);

                cardExpirationText?.setText(month + "/" + year);
                statusText?.setText(res?.getString(R.string.text_card_recog_success));
                // Only a completed decode enables authorize, which keeps chargeNow from running
                // with empty card data.
                enableAuthorizeButton();

        }

        // callback when decode  error
        override fun onDecodeError(decodeResult: SwiperController.DecodeResult) {

        }


    }

    /**
     * Reacts to swiper state changes with localized status strings and stores decoded card data
     * the same way as MyApiSwipeHandler. Interruptions, decode errors, unplugging and errors also
     * show the try again button.
     */
    inner class DTSwiperStateChangedListener() : SwiperController.SwiperStateChangedListener {

        override fun onWaitingForCardSwipe() {

            statusText?.setText(res?.getString(R.string.text_swipe));

        }

        override fun onInterrupted() {
            statusText?.setText(res?.getString(R.string.text_interrupted));
            tryAgainButton?.setVisibility(View.VISIBLE);
        }

        override fun onTimeout() {
            statusText?.setText(res?.getString(R.string.text_deviceTimeout));
        }

        override fun onDecodeError(decodeResult: SwiperController.DecodeResult) {
            statusText?.setText(res?.getString(R.string.text_card_recog_failed));

            tryAgainButton?.setVisibility(View.VISIBLE);
        }

        override fun onDecodeCompleted(encTrack: String, ksn: String, formatID: String, maskedPAN: String, cardHolderName: String, expDate: String, partialTrack: String) {

            // Overwrites any earlier decode, so a later swipe replaces the card that will be
            // charged.
            gCardHolderName = cardHolderName;

            gEncTrack = encTrack;

            gksn = ksn;
            gFormatID = formatID;
            gMaskedPAN = maskedPAN;

            gExpDate = expDate;

            gPartialTrack = partialTrack;

            var cName:String = cardHolderName;
            // Same name trimming as the other decode handler: text after the first "^" is dropped
            // when the "^" is not the first character.
            if (cName.indexOf("^") > 0) {
                cName = cName.substring(0, cName.indexOf("^"));
            }

            cardNameText?.setText(cName);
            cardNumberText?.setText(maskedPAN);

            // expDate is yymm; shown as mm/yy
            var month:String = expDate.substring(2, 4);
            var year:String = expDate.substring(0, 2);

            cardExpirationText?.setText(month + "/" + year);

            statusText?.setText(res?.getString(R.string.text_card_recog_success));

            enableAuthorizeButton();

        }

        override fun onWaitingForDevice() {
            statusText?.setText(res?.getString(R.string.text_insert));
        }

        override fun onDevicePlugged() {
            statusText?.setText(res?.getString(R.string.text_swipe_detect));
        }

        override fun onDeviceUnplugged() {
            statusText?.setText(res?.getString(R.string.text_swipe_unplug));

            tryAgainButton?.setVisibility(View.VISIBLE);
        }

        // handle various error conditions.
        override fun onError(error: String) {

            statusText?.setText(res?.getString(R.string.text_error) + ": " + error );

            tryAgainButton?.setVisibility(View.VISIBLE);

        }

        override fun onNoDeviceDetected() {
            statusText?.setText(res?.getString(R.string.text_nodevice));
        }

        override fun onDecodingStart() {
            statusText?.setText(res?.getString(R.string.text_cardInfo));
        }


    }
    /**
     * Handles the credit sale started by chargeNow.
     */
    inner class MyRoamPayApiResultsHandler: RoamPayApiResultsHandler() {

        override fun  onResponse( results:RoamApiResults) {
            Log.d("Swiper","RoamApiResults come back...results is=")
            // The Handler was created on the main thread with the activity, so posting here runs
            // the view update on that thread. The sale's transaction id is kept for the signature
            // screen, the caller and a void, and an approved sale goes on to the signature screen.
            handler.post({
                cardAuthCode = results.transactionId
                statusText?.setText("Results from API call:" + results.results)
                finishedAuth(results.success)
            })
        }

        /**
         * Logs the message and shows it in the status line only when it is not null; no state
         * changes, so authorize stays usable.
         */
        fun onError(errorMsg:String?) {

            if (errorMsg != null)
                Log.e("Swiper", errorMsg);

            // Posted to the handler so the status view is updated on the main thread.
            handler.post( {

                if (errorMsg != null) {
                    statusText?.setText("api call has error, error=" + errorMsg)
                }

            } )
            //There was an error with the API call.

        }
    }
    /**
     * Handles the session opened by authorize; only a successful session leads to a sale.
     */
    inner class MyActivateSessionHandler: ActivateSessionHandler() {
        override fun onResponse(results:InitiateSessionResults) {
            Log.d("Swiper","Activate Results came back...sessionUserName is")
            var sessionUserName:String

            Log.d("Swiper","Fetching the results")
            // On success the sale starts straight from this callback; the view updates come later
            // through the posted results handler.
            if (results.isSuccess()) {
                sessionUserName = results.roamPayUserName
                chargeNow()

                Log.d("Swiper",sessionUserName)
            } else {
                // A failed session is only logged; the screen shows nothing new.
                Log.d("Swiper",results.error)
            }

        }

        /**
         * Logs a non-null error twice at different levels; a null error is ignored.
         */
        fun onError(activateError:String?) {

            if (activateError != null)
                Log.e("Swiper",activateError)

            if (activateError != null) {
                Log.d("Swiper","sessionUserName has error, error=" + activateError)
            }
        }
    }

    /**
     * Voids the sale after a declined signature, showing a progress dialog while it runs and
     * finishing with a cancel result afterwards.
     */
    private inner class VoidTransactionTask(context: Context) : AsyncTask<String, Void, String>() {

        var context: Context = context
        var dialog: ProgressDialog?= null

        /**
         * Runs on the main thread before the background work; the dialog is indeterminate.
         */
        override fun onPreExecute() {
            // Creating the progress dialog
            dialog = ProgressDialog.show(context, "", "Voiding the credit transaction", true)
        }

        override fun doInBackground(vararg params: String): String? {

            try {
                // Waits two seconds before voiding, so the dialog stays up at least that long.
                Thread.sleep((2 * 1000).toLong())
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Voids only when an order id arrived in the extras. cardAuthCode is the sale's
            // transaction id.
            serviceOrderId?.let { orderId ->
                serviceOrderManager?.voidPayment(orderId, cardAuthCode);
            }
            // The return value is not read by onPostExecute.
            return null
        }

        override fun onPostExecute(result: String?) {

            // Runs on the main thread after the void attempt; the cancel result is set whether or
            // not a void was sent.
            dialog?.cancel()
            finishedCancel();
        }
    }

    companion object {

        /**
         * Provisioning file name passed to initiateSession.
         */
        const val ROAM_PROVISION_FILE_NAME = "roam_provision"

    }

}
