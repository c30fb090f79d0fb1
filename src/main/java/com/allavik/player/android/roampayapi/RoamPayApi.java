/*
 * Wraps a card-payment gateway for an Android app. It provisions the device from an activation
 * code, opens two chained sessions, and submits credit, cash, void and refund transactions;
 * offline attempts are stored on disk, and a card swiper is driven as well. initiateSession must
 * run first: a ProvisionRunner thread posts the code, de-XORs and saves the returned keys, and
 * initiateSessions builds an AppContext, requests the player session guid and, once it arrives,
 * the roamPay session guid. Online transactions need that second guid; they build name-value maps
 * and send them through executeRoamAPIByMethod, sendNvpMessage and createRoamAPICall. Replies come
 * back through RoamAPICallHandler to MyApiResultsHandler and processApiResults. Offline attempts
 * instead write one encrypted, timestamped private file per transaction, and every outcome reaches
 * callers through the handler objects they pass in, often on a background thread.
 */
package com.allavik.player.android.roampayapi;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.SQLException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.bbpos.swiper.Base64Coder;
import com.bbpos.swiper.SwiperController;
import com.coremedia.drm.packager.Base64;
import com.allavik.util.GatewayMethods;
import com.allavik.util.Nvp;
import com.allavik.util.PlayerSettings;
import com.allavik.util.RoamApiCallMethods;
import com.allavik.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Each instance holds its own session, swiper and handler state. PROVISION_FILE_NAME, username,
 * password and the default app info are static, so a change through one instance is seen by every
 * instance.
 */
public class RoamPayApi {
    private static final String LOG_TAG = RoamPayApi.class.getName();
    /**
     * Property keys under which the provision file holds the credentials hash and the two keys.
     * ProvisionRunner reads and rewrites the same keys as literal strings.
     */
    private static final String CREDENTIALS_HASH_NAME = "com.allavik.prov.credentialsHash";
    private static final String PK1_NAME = "com.allavik.prov.pk1";
    private static final String PK2_NAME = "com.allavik.prov.pk2";

    /**
     * Text forms of the errors. ERROR_MSG_NO_INITIATE_SESSION is what the transaction methods set
     * on their results when no roamPay session exists, and ERROR_MSG_INVALID_CREDITENTIALS is
     * copied into errorMsg by ProvisionRunner. Most error callbacks receive the RoamPayApiErrors
     * enum of the same name instead of these strings.
     */
    public static final String ERROR_MSG_INVALID_CREDITENTIALS = "Error 2: Invalid Vendor Credentials";
    public static final String ERROR_MSG_INVALID_ACTIVATION = "Error 3: Invalid Activation Code";
    public static final String ERROR_MSG_GENERAL = "Error: 5: General InitiateSession Errors";
    public static final String ERROR_MSG_NO_INITIATE_SESSION = "Error: 6: Missing credentials info.  Please initiateSession first.";
    public static final String ERROR_MSG_GENERAL_ACTIVATION_ERROR = "Error 7: General Activation Code Error";
    /**
     * Name of the private file that provisioned settings are saved to and loaded from. It is
     * static, and initiateSession and createContext overwrite it whenever a non-empty path is
     * given.
     */
    public static String PROVISION_FILE_NAME = "provision";
    public static final String ERROR_MSG_OFFLINE = "Error 1: Offline (unable to connect to Server)";

    /**
     * Largest number of offline transaction files writeTransactions will create; it is compared
     * with getStoredTransactionsCount before each write.
     */
    private static final int STORED_TRANS_LIMIT = 40;
    /**
     * SOAP body for the provisioning request. ProvisionRunner.run fills the single %s with the
     * first ACTIVATION_KEY_LENGTH characters of the activation code.
     */
    private static final String PROVISION_XML =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<soap:Body>" +
                    "<downloadSettings xmlns=\"http://vendor.example/vprov/\">" +
                    "<registrationToken>%s</registrationToken>" +
                    "</downloadSettings>" +
                    "</soap:Body>" +
                    "</soap:Envelope>";
    /**
     * Endpoint that ProvisionRunner posts PROVISION_XML to.
     */
    private static final String SELF_PROVISION_URL = "https://provisioning.example/Phones/ViralProvisioningAPI.asmx";
    /**
     * Action of the implicit intent used by startCallStateService.
     */
    private static final String INTENT_ACTION_CALL_STATE = "com.bbpos.swiper.CALL_STATE";
    public static final String APP_DATA_KEY = null;

    private static final boolean DEBUG_SETTINGS = false;
    /**
     * An activation code must be ACTIVATION_CODE_LENGTH characters long. ProvisionRunner sends the
     * first ACTIVATION_KEY_LENGTH of them as the registration token and keeps the rest as the XOR
     * key, so a 10-character code splits 5 + 5.
     */
    private static final int ACTIVATION_KEY_LENGTH = 5;
    private static final int ACTIVATION_CODE_LENGTH = 10;
    /**
     * Milliseconds. It is the starting value of timeout, which bounds the wait for the player
     * session and is handed to every network handler.
     */
    private static final int TIMEOUT_DEFAULT = 30000;
    /**
     * Column names under which received session guids are put into ContentValues.
     */
    static final String SESSION_COLUMN = "session";
    private static final String ROAMPAY_SESSION_COLUMN = "roampaySession";
    /**
     * Sender ids given to the retrievers. RoamAPICallHandler and InitiateSessionHandler compare
     * getSenderId with INITIATE_ROAMPAYSESSION_ID and INITIATE_SESSION_ID to tell which reply
     * arrived; the transaction ids only label their calls.
     */
    public static final int INITIATE_CCPAYMENT_ID = 2;
    private static final int INITIATE_ROAMPAYSESSION_ID = 1;
    private static final int INITIATE_SESSION_ID = 0;

    private static final int INITIATE_CASH_SALE_ID = 5;
    private static final int INITIATE_VOID_SALE_ID = 3;
    private static final int INITIATE_REFUND_ID = 4;

    /**
     * Fixed card fields that getRefundInput sends, each passed through encryptPayment first.
     */
    private static String TEST_CARD_NBR = "";
    private static String TEST_CVV2 = "111";
    private static String TEST_EXPIRES = "1112";

    /**
     * Created lazily by initiateDeviceForSwipe on the first swipe request and reused afterwards,
     * with stateChangedListener receiving its events.
     */
    private SwiperController swiperController = null;
    private SwiperController.SwiperStateChangedListener stateChangedListener = null;

    private Context context;
    /**
     * Default application info, used by the initiateSession overload that takes a boolean instead
     * of explicit app values.
     */
    private static String APP_GUID = "";
    private static String APP_NAME = "RoamPayApi";
    private static int APP_VERSION = 1;
    /**
     * App metadata, rebuilt by each initiateSession. initiatePlayerSessionGuid adds the phone
     * number, OS version and machine identifier before sending it.
     */
    private AppMetaData meta;
    /**
     * Provisioned context holding the settings, both cryptos and the token counter. It is set by
     * initiateSessions after the credentials check, and createContext replaces it each time an
     * offline transaction is handled.
     */
    private AppContext appContext;
    /**
     * Receiver of swiper events. initiateDeviceForSwipe sets it, so events go to the handler of
     * the latest initiateSwipe call.
     */
    private ApiSwipeHandler swipeHandler = null;
    private InitiateSwipeResults intiateSwipeResults = null;
    /**
     * Last status text from initiateDeviceForSwipe and the listener; it is passed to onDeviceReady
     * and onDecodeError.
     */
    private String outMsg = "";
    private String outMsg2 = "";

    /**
     * Most recent reply name-value pairs for each RoamAPI method name; each new response for a
     * method overwrites its entry.
     */
    private HashMap<String, Vector<Nvp>> roamAPICallResultsMap = new HashMap<String, Vector<Nvp>>();

    private String errorMsg = "";  //keeps state of the last provisioning error message
    private int OFFLINE_FILE_CHAR_SIZE = 1000;

    /**
     * Player session guid from initiateSession2; empty or -1 means it is not yet valid. It is
     * volatile because InitiateSessionHandler writes it on a network thread while the waiting
     * thread in initiateSessions polls it.
     */
    private volatile String sessionGuid = "";
    /**
     * Guid used for transactions, set from the initiateRoamPaySession reply. The transaction
     * methods treat null, empty or -1 as no session and stop with ERROR_MSG_NO_INITIATE_SESSION.
     */
    private String roamPaySessionGuid = "";
    /**
     * Static login that getInitiateRoamPaySessionNvps sends as userLogin and userPassword.
     * initiateSession overwrites both for all instances.
     */
    private static String username="demo_user";
    private static String password="YOUR_PASSWORD";
    /**
     * Reset by initiateSession. RoamAPICallHandler replaces it with the parsed reply before
     * passing it to onResponse.
     */
    private InitiateSessionResults initiateSessionResults = null;

    TextView tx = null;

    /**
     * Copied into each new network handler and read once by the waiting thread when it starts, so
     * setTimeout only affects calls made after it.
     */
    private int timeout = TIMEOUT_DEFAULT;


    /**
     * Keeps the context for file access, system settings and the swiper. initiatePlayerSessionGuid
     * casts it to ContextWrapper, so it must be one, such as an Activity or Application.
     */
    public RoamPayApi( Context ctx ) {
        this.context = ctx;
    }

    public void setTimeout( int timeOut ){
        this.timeout = timeOut;
    }

    /**
     * Starts the activation chain and returns at once. The outcome arrives later on
     * activateHandler: onResponse with the roamPay session results, or onError. A null handler is
     * replaced by a default ActivateSessionHandler in validateActivationCode.
     */
    public void initiateSession( String activationCode,
                                 String provPath,
                                 String username,
                                 String password,
                                 int appVersion,
                                 String appGuid,
                                 String appName,
                                 final ActivateSessionHandler activateHandler ){

        // A null or empty provPath keeps the current static file name.
        if( provPath != null && !provPath.equals("") )
            PROVISION_FILE_NAME = provPath;

        // Both guids are cleared first, so transactions fail with the no-session error until this
        // new chain finishes.
        this.sessionGuid = "";
        this.roamPaySessionGuid = "";
        this.initiateSessionResults = new InitiateSessionResults();
        this.username = username;
        this.password = password;
        this.meta = new AppMetaData(appGuid, appVersion, appName );

        validateActivationCode(activationCode, this.context, activateHandler);

    }

    /**
     * Same as the full overload, but with APP_VERSION, APP_GUID and APP_NAME as the app metadata.
     */
    public void initiateSession( String activationCode,
                                 String provPath,
                                 String username,
                                 String password,
                                 boolean useDefaultAppInfo,
                                 final ActivateSessionHandler activateHandler ){

        initiateSession( activationCode, provPath, username, password, APP_VERSION, APP_GUID, APP_NAME, activateHandler );

    }

    /**
     * Public entry for a card sale. It forwards everything to the private overload with
     * isOfflineData false, meaning the fields are plain values rather than ones read back from a
     * stored record.
     */
    public void creditSale(
                   String scratchpadId,
                   String orderNumber,
                   String transactionLabel,
                   String email,
                   String country,
                   String zip,
                   String name,
                   String address1,
                   String address2,
                   String city,
                   String stateOrProv,
                   String terminalId,
                   String playerInstanceGuid,
                   String cardData,
                   String amountUSD,
                   String creditCardNumber,
                   String expiration,
                   String phone,
                   String encryptedPin,
                   String encryptedTrack1,
                   String encryptedTrack2,
                   String redactedAccountNumber,
                   String encryptedTokenData,
                   String cardHolderName,
                   boolean isOfflineAttempt,
                   RoamPayApiResultsHandler apiResultsHandler
                    )
    {
        creditSale( scratchpadId,
                    orderNumber,
                    transactionLabel,
                    email,
                    country,
                    zip,
                    name,
                    address1,
                    address2,
                    city,
                    stateOrProv,
                    terminalId,
                    playerInstanceGuid,
                    cardData,
                    amountUSD,
                    creditCardNumber,
                    expiration,
                    phone,
                    encryptedPin,
                    encryptedTrack1,
                    encryptedTrack2,
                    redactedAccountNumber,
                    encryptedTokenData,
                    cardHolderName,
                    isOfflineAttempt,
                    false,
                    apiResultsHandler );
    }

    /**
     * With isOfflineAttempt the sale is only written to disk, and onResponse is called at once
     * with success or the storage error. Otherwise it needs a roamPay session and a valid amount,
     * and then sends submitCcPayment; the reply arrives later through MyApiResultsHandler.
     * isOfflineData true means the string fields are pk1-encrypted values from a stored record,
     * which getCreditCardInput decrypts.
     */
    private void creditSale(
                                    String scratchpadId,
                                    String orderNumber,
                                    String transactionLabel,
                                    String email,
                                    String country,
                                    String zip,
                                    String name,
                                    String address1,
                                    String address2,
                                    String city,
                                    String stateOrProv,
                                    String terminalId,
                                    String playerInstanceGuid,
                                    String cardData,
                                    String amountUSD,
                                    String creditCardNumber,
                                    String expiration,
                                    String phone,
                                    String encryptedPin,
                                    String encryptedTrack1,
                                    String encryptedTrack2,
                                    String redactedAccountNumber,
                                    String encryptedTokenData,
                                    String cardHolderName,
                                    boolean isOfflineAttempt,
                                    boolean isOfflineData,
                                    RoamPayApiResultsHandler apiResultsHandler
    )
    {

        // results is filled and delivered here only on the immediate paths; the online path
        // reports through MyApiResultsHandler instead.
        final RoamApiResults results = new RoamApiResults();

        if( isOfflineAttempt ){
            String offlineResults = handleOfflineTransactions(TRANSACTION_TYPE.creditSale.name(), scratchpadId, orderNumber, transactionLabel, email, country, zip, name, address1, address2, city, stateOrProv, terminalId, playerInstanceGuid, amountUSD, phone, isOfflineAttempt, cardData, creditCardNumber, expiration, encryptedPin, encryptedTrack1, encryptedTrack2, redactedAccountNumber, encryptedTokenData, cardHolderName);

            // handleOfflineTransactions returns text rather than a status. Only the
            // writeTransactions success message contains Success, so every other message goes to
            // setError.
            if( offlineResults.contains("Success") )
                results.setSuccess(true);
            else
                results.setError(offlineResults);
            apiResultsHandler.onResponse(results);

        }//End if isOfflineAttempt
        else{
            // A missing guid and the -1 marker that RoamAPICallHandler stores for a reply without
            // a sessionGuid are handled the same way.
            if( this.roamPaySessionGuid == null || this.roamPaySessionGuid.equals("") || this.roamPaySessionGuid.equals("-1") ){
                //No Session, should handle error internally..
                results.setError(ERROR_MSG_NO_INITIATE_SESSION);
                apiResultsHandler.onResponse(results);
            }
            else{
                //Validate CreditCard Input if Amount not null
                RoamPayApiErrors validationError = validateCreditCardInput( apiResultsHandler, amountUSD );

                if( validationError == null ){
                    HashMap input = getCreditCardInput( scratchpadId, orderNumber, transactionLabel, email, country, zip, name, address1, address2, city, stateOrProv, terminalId, playerInstanceGuid, cardData, amountUSD, creditCardNumber, expiration, phone, encryptedPin, encryptedTrack1, encryptedTrack2, redactedAccountNumber, encryptedTokenData, cardHolderName, isOfflineData );
                    // Wraps the caller's handler so that RoamAPICallHandler can give it the raw
                    // reply through onApiResponse.
                    ActivateSessionHandler handler = new MyApiResultsHandler(apiResultsHandler);
                    executeRoamAPIByMethod( RoamApiCallMethods.submitCcPayment.name(), input, INITIATE_CCPAYMENT_ID, handler );
                }
            }
        }
    }//End creditSale

    /**
     * Checks the amount as text, in order: null; the value 0 or any minus sign; too many digits (6
     * or more without a dot, 9 or more with one); then exactly two decimals. 12.50 passes because
     * the dot at index 2 equals length 5 minus 3. 12.5 gives ONE_DECIMAL because 2 exceeds 1, and
     * 12.505 gives TOO_MANY_DECIMAL because 2 is below 3. 100000 and 123456.00 reach the maximum,
     * while 99999 and 12345.00 pass. The first failure found is sent to onError and returned; null
     * means valid.
     */
    private RoamPayApiErrors validateCreditCardInput( RoamPayApiResultsHandler apiResultsHandler, String amount ){
        RoamPayApiErrors validationError = null;

        if( amount == null )
            validationError = RoamPayApiErrors.ERROR_MSG_CREDIT_SALE_AMT_NULL;
        else if( amount.equals("0") || amount.contains("-") )
            validationError = RoamPayApiErrors.ERROR_MSG_CREDIT_SALE_AMT_ZERO_NEGATIVE;
        else if( (amount.length() >= 6 && !amount.contains(".")) || (amount.length() >= 9 && amount.contains(".")) )
            validationError = RoamPayApiErrors.ERROR_MSG_CREDIT_SALE_AMT_REACH_MAX;
        else if( amount.contains(".") ){
            int dotBeginIndex = amount.indexOf(".");
            if( dotBeginIndex < (amount.length()-3) )
                validationError = RoamPayApiErrors.ERROR_MSG_CREDIT_SALE_AMT_TOO_MANY_DECIMAL;
            else if( dotBeginIndex > (amount.length()-3) )
                validationError = RoamPayApiErrors.ERROR_MSG_CREDIT_SALE_AMT_ONE_DECIMAL;
        }

        if( validationError != null )
            apiResultsHandler.onError( validationError );

        return validationError;
    }

    /**
     * Public cash sale. It forwards to the private overload with isOfflineData false.
     */
    public void cashSale( String transactionId,
                          String orderNumber,
                          String transactionLabel,
                          String email,
                          String country,
                          String zip,
                          String name,
                          String address1,
                          String address2,
                          String city,
                          String stateOrProv,
                          String terminalId,
                          String playerInstanceGuid,
                          String amountUSD,
                          String phone,
                          boolean isOfflineAttempt,
                          RoamPayApiResultsHandler apiResultsHandler
    ){

        cashSale( transactionId, orderNumber, transactionLabel, email, country, zip, name, address1, address2, city, stateOrProv, terminalId, playerInstanceGuid, amountUSD, phone, isOfflineAttempt, false, apiResultsHandler );

    }

    /**
     * Same flow as creditSale but without amount validation. Offline attempts are stored and
     * answered at once; online ones need a roamPay session and send submitCashSale with
     * INITIATE_CASH_SALE_ID.
     */
    private void cashSale( String transactionId,
                          String orderNumber,
                          String transactionLabel,
                          String email,
                          String country,
                          String zip,
                          String name,
                          String address1,
                          String address2,
                          String city,
                          String stateOrProv,
                          String terminalId,
                          String playerInstanceGuid,
                          String amountUSD,
                          String phone,
                          boolean isOfflineAttempt,
                          boolean isOfflineData,
                          RoamPayApiResultsHandler apiResultsHandler
    ){

        final RoamApiResults results = new RoamApiResults();
        if( isOfflineAttempt ){
            // Cash sales pass empty values for the card slots of the shared offline signature;
            // constructOfflineCashSaleData does not read them.
            String offlineResults = handleOfflineTransactions( TRANSACTION_TYPE.cashSale.name(), transactionId, orderNumber, transactionLabel, email, country, zip, name, address1, address2, city, stateOrProv, terminalId, playerInstanceGuid, amountUSD, phone, isOfflineAttempt, ""   ,  "", "", "", "", "", "", "", "");

            if( offlineResults.contains("Success") )
                results.setSuccess(true);
            else
                results.setError(offlineResults);
            apiResultsHandler.onResponse(results);

        }
        else{
            if( this.roamPaySessionGuid == null || this.roamPaySessionGuid.equals("") || this.roamPaySessionGuid.equals("-1") ){
                //No Session, should handle error internally..
                results.setError(ERROR_MSG_NO_INITIATE_SESSION);
                apiResultsHandler.onResponse(results);
            }
            else{
                HashMap input = getCashSaleInput( transactionId, orderNumber, transactionLabel, email, country, zip, name, address1, address2, city, stateOrProv, terminalId, playerInstanceGuid, amountUSD, phone, isOfflineData );
                ActivateSessionHandler handler = new MyApiResultsHandler(apiResultsHandler);
                executeRoamAPIByMethod( RoamApiCallMethods.submitCashSale.name(), input, INITIATE_CASH_SALE_ID, handler );
            }
        }
    }//End cashSale

    /**
     * Voids the transaction with the given id. It forwards to the private overload with
     * isOfflineData false.
     */
    public void voidSale(
            String transactionId,
            boolean isOfflineAttempt,
            RoamPayApiResultsHandler apiResultsHandler
    ){

        voidSale(transactionId, isOfflineAttempt, false, apiResultsHandler);

    }

    /**
     * Offline, it stores only the type and the encrypted id. Online, it requires a roamPay session
     * and sends submitVoidSale with the map from getVoidInput.
     */
    private void voidSale(
            String transactionId,
            boolean isOfflineAttempt,
            boolean isOfflineData,
            RoamPayApiResultsHandler apiResultsHandler
    ) {
        final RoamApiResults results = new RoamApiResults();
        if (isOfflineAttempt) {
            String offlineResults = handleOfflineTransactions(TRANSACTION_TYPE.voidSale.name(), transactionId, "", "", "", "", "", "", "", "", "", "", "", "", "",    "", isOfflineAttempt, "", "", "", "", "", "", "", "", "");

            if (offlineResults.contains("Success"))
                results.setSuccess(true);
            else
                results.setError(offlineResults);
            apiResultsHandler.onResponse(results);
        } else {
            if (this.roamPaySessionGuid == null || this.roamPaySessionGuid.equals("") || this.roamPaySessionGuid.equals("-1")) {
                //No Session, should handle error internally..
                results.setError(ERROR_MSG_NO_INITIATE_SESSION);
                apiResultsHandler.onResponse(results);
            } else {
                HashMap input = getVoidInput(transactionId, isOfflineData);
                ActivateSessionHandler handler = new MyApiResultsHandler(apiResultsHandler);
                executeRoamAPIByMethod(RoamApiCallMethods.submitVoidSale.name(), input, INITIATE_VOID_SALE_ID, handler);
            }
        }
    }

    /**
     * Prepares the swiper and always ends by calling swipeHandler.onDeviceReady with outMsg,
     * whether or not the device started. From STATE_IDLE it starts the swiper; from a busy state
     * it stops the swiper and asks for a restart, so a second call is needed to begin a swipe.
     */
    private void initiateDeviceForSwipe(final int mode, final ApiSwipeHandler swipeHandler){
        this.swipeHandler = swipeHandler;
        outMsg = "";

        //setup listener if not assigned yet
        if( stateChangedListener == null )
            stateChangedListener = new StateChangedListener();

        //if sc null and listener set, then instantiate a bbswiper controller
        if( swiperController == null && stateChangedListener != null ) {
            // Listener and controller are created once and kept for later swipes.
            swiperController = new SwiperController( this.context, stateChangedListener );
        }

        // Clears the results of any previous swipe.
        intiateSwipeResults = null;

        if( swiperController != null ){
            try {
                // States not listed here leave outMsg empty, and that empty message still goes to
                // onDeviceReady.
                switch( swiperController.getSwiperState() ) {
                    case STATE_IDLE:
                        //init swiper
                        swiperController.startSwiper();

                        // startSwiper may leave the state unchanged. Only the two active states
                        // count as ready; otherwise onDeviceReady receives an empty message.
                        if( swiperController.getSwiperState() == SwiperController.SwiperControllerState.STATE_WAITING_FOR_DEVICE ||
                                swiperController.getSwiperState() == SwiperController.SwiperControllerState.STATE_RECORDING){
                            outMsg = "Device is ready.";
                        }
                        break;

                    case STATE_WAITING_FOR_DEVICE:
                    case STATE_RECORDING:
                    case STATE_DECODING:
                        swiperController.stopSwiper();
                        outMsg = "Swiper is not in Idle state.  \nPlease press Swipe to restart";
                        break;

                }
            }catch(IllegalStateException e) {
                // Swiper calls made in an unexpected state throw IllegalStateException; it becomes
                // a status message rather than propagating.
                outMsg = "Invalid state";
                e.printStackTrace();
            }
        }

        //call swipeHandler's onDeviceReady
        this.swipeHandler.onDeviceReady( outMsg );
    }


    //ready transaction or begin a swipe event
    public void initiateSwipe( int mode, ApiSwipeHandler swipeHandler ){

        // With a null handler the device is not touched and no callback happens.
        if( swipeHandler != null ){
            initiateDeviceForSwipe( mode, swipeHandler );
        }
    }

    /**
     * Refunds amountUSD against transactionId, with description as the label. It forwards to the
     * private overload with isOfflineData false.
     */
    public void refund( String transactionId,
                        String description,
                        String amountUSD,
                        boolean isOfflineAttempt,
                        RoamPayApiResultsHandler apiResultsHandler
    ){

        refund( transactionId, description, amountUSD, isOfflineAttempt, false, apiResultsHandler );

    }

    /**
     * Offline, it stores the id, description and amount. Online, it requires a roamPay session and
     * sends submitRefundSale. Unlike creditSale, the amount is not validated here.
     */
    private void refund( String transactionId,
                        String description,
                        String amountUSD,
                        boolean isOfflineAttempt,
                        boolean isOfflineData,
                        RoamPayApiResultsHandler apiResultsHandler
    ){

        final RoamApiResults results = new RoamApiResults();
        if( isOfflineAttempt ){

            // The description is passed in the transactionLabel slot, which
            // constructOfflineRefundData stores.
            String offlineResults = handleOfflineTransactions( TRANSACTION_TYPE.refund.name(), transactionId, "", description, "", "", "", "", "", "", "", "", "", "", amountUSD, "", isOfflineAttempt, "", "", "", "", "", "", "", "", "");

            if( offlineResults.contains("Success") )
                results.setSuccess(true);
            else
                results.setError(offlineResults);
            apiResultsHandler.onResponse(results);

        }
        else{
            if( this.roamPaySessionGuid == null || this.roamPaySessionGuid.equals("") || this.roamPaySessionGuid.equals("-1") ){
                //No Session, should handle error internally..
                results.setError(ERROR_MSG_NO_INITIATE_SESSION);
                apiResultsHandler.onResponse(results);
            }
            else{
                HashMap input = getRefundInput( transactionId, description, amountUSD, isOfflineData );
                ActivateSessionHandler handler = new MyApiResultsHandler(apiResultsHandler);
                executeRoamAPIByMethod( RoamApiCallMethods.submitRefundSale.name(), input, INITIATE_REFUND_ID, handler );
            }
        }
    }

    /**
     * Names written as the first field of each offline record; handleOfflineTransactions compares
     * against them by name to choose the record layout.
     */
    private enum TRANSACTION_TYPE {
        cashSale,
        refund,
        voidSale,
        creditSale,
        ;
    }

    /**
     * Loads a fresh AppContext from the provision file, because the pk1 crypto comes from it. It
     * then builds the pipe-separated record for the given type and writes it as a new file. It
     * returns the writeTransactions message, an error when no record was built, or an error when
     * the provision file is missing or its hash is invalid. The isOfflineData parameter receives
     * the callers' isOfflineAttempt, which is true on this path, so each stored record ends with
     * true.
     */
    private String handleOfflineTransactions(String transactionType, String transactionId, String orderNumber, String transactionLabel, String email, String country, String zip, String name, String address1, String address2, String city, String stateOrProv, String terminalId, String playerInstanceGuid, String amountUSD, String phone, boolean isOfflineData, String cardData, String creditCardNumber, String expiration, String encryptedPin, String encryptedTrack1, String encryptedTrack2, String redactedAccountNumber, String encryptedTokenData, String cardHolderName) {

        String results = "";
        // Overwrites the shared appContext field that encryptPk1 and encryptPayment read.
        appContext = createContext( PROVISION_FILE_NAME );
        String retDataToWrite = "";
        //get content of data
        if( appContext != null ){
            if ( transactionType.equals(TRANSACTION_TYPE.cashSale.name()) )
                retDataToWrite = constructOfflineCashSaleData(transactionType, transactionId, orderNumber, transactionLabel, email, country, zip, name, address1, address2, city, stateOrProv, terminalId, playerInstanceGuid, amountUSD, phone, isOfflineData);
                else if ( transactionType.equals(TRANSACTION_TYPE.voidSale.name()) ){
                retDataToWrite = contructOfflineVoidSaleData(transactionType, transactionId, isOfflineData);
            }
                else if ( transactionType.equals(TRANSACTION_TYPE.creditSale.name()) ){
                retDataToWrite = constructOfflineCreditSaleData(transactionType, transactionId, orderNumber, transactionLabel, email, country, zip, name, address1, address2, city, stateOrProv, terminalId, playerInstanceGuid, amountUSD, phone, isOfflineData, cardData, creditCardNumber, expiration, encryptedPin, encryptedTrack1, encryptedTrack2, redactedAccountNumber, encryptedTokenData, cardHolderName);
            }
                else if ( transactionType.equals(TRANSACTION_TYPE.refund.name()) ){
                retDataToWrite = constructOfflineRefundData(transactionType, transactionId, transactionLabel, amountUSD, isOfflineData);
            }
                // An empty record means no builder matched the type name.
                if( retDataToWrite.equals("") )
                results = "Error: problems in capturing offline data";
            else{//write data to textfile
                results = writeTransactions( retDataToWrite );
            }
        }
        else
            results = "Error: cannot encrypt because user's settings are not found";

        return results;
    }//End handleOfflineTransactions

    /**
     * Record layout is type|pk1(id)|flag; for example, voidSale|<encrypted id>|true.
     */
    private String contructOfflineVoidSaleData(String transactionType, String transactionId, boolean isOfflineData) {
        String retValue = "";
        try {
            retValue = transactionType + "|" + encryptPk1(transactionId) + "|" + isOfflineData;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Record layout is type|pk1(id)|pk1(label)|pk1(amount)|flag; the order matters when the record
     * is read back.
     */
    private String constructOfflineRefundData(String transactionType, String transactionId, String transactionLabel, String amountUSD, boolean isOfflineData) {
        String retValue = "";
        try {
            retValue = transactionType + "|" + encryptPk1(transactionId) + "|" + encryptPk1(transactionLabel) + "|" + encryptPk1(amountUSD) + "|" + isOfflineData;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Encrypts with the AppContext's main crypto and encodes the result as text. Any exception,
     * including the declared one, is logged and becomes a null return.
     */
    private String encryptPk1(String dataToEncrypt) throws NoSuchAlgorithmException {
        try
        {
            return appContext.getCrypto().encryptAndEncode( dataToEncrypt );
        }
        catch ( Exception e )
        {
            Log.e( LOG_TAG, "Unexpected error encrypting text", e );
            return null;
        }
    }

    /**
     * Reverses encryptPk1 with the same crypto and is used when isOfflineData is true to restore
     * plain field values. It logs any failure and returns null.
     */
    private String decryptPk1(String dataToDecrypt){

        try
        {
            return appContext.getCrypto().decodeAndDecrypt( dataToDecrypt );
        }
        catch ( Exception e )
        {
            Log.e( LOG_TAG, "Unexpected error encrypting text", e );
            return null;
        }
    }

    /**
     * Builds a 26-field record: the type, 24 pk1-encrypted values and the flag. cardData,
     * creditCardNumber and expiration are encrypted twice, first with the payment crypto and then
     * with pk1. After decryptPk1 on replay, getCreditCardInput can send them as they are; the
     * other card fields are stored with pk1 only.
     */
    private String constructOfflineCreditSaleData(String transactionType, String transactionId, String orderNumber, String transactionLabel, String email, String country, String zip, String name, String address1, String address2, String city, String stateOrProv, String terminalId, String playerInstanceGuid, String amountUSD, String phone, boolean isOfflineData, String cardData, String creditCardNumber, String expiration, String encryptedPin, String encryptedTrack1, String encryptedTrack2, String redactedAccountNumber, String encryptedTokenData, String cardHolderName) {
        String retValue = "";
        try {

            retValue = transactionType + "|" +
                                    encryptPk1(transactionId) + "|" +
                                    encryptPk1(orderNumber) + "|" +
                                    encryptPk1(transactionLabel) + "|" +
                                    encryptPk1(email) + "|" +
                                    encryptPk1(country) + "|" +
                                    encryptPk1(zip) + "|" +
                                    encryptPk1(name) + "|" +
                                    encryptPk1(address1) + "|" +
                                    encryptPk1(address2) + "|" +
                                    encryptPk1(city) + "|" +
                                    encryptPk1(stateOrProv) + "|" +
                                    encryptPk1(terminalId) + "|" +
                                    encryptPk1(playerInstanceGuid) + "|" +
    								encryptPk1(encryptPayment(cardData)) + "|" +
    								encryptPk1(amountUSD) + "|" +
    								encryptPk1(encryptPayment(creditCardNumber)) + "|" +
    								encryptPk1(encryptPayment(expiration)) + "|" +
    								encryptPk1(phone) + "|" +
    								encryptPk1(encryptedPin) + "|" +
    								encryptPk1(encryptedTrack1) + "|" +
    								encryptPk1(encryptedTrack2) + "|" +
    								encryptPk1(redactedAccountNumber) + "|" +
    								encryptPk1(encryptedTokenData) + "|" +
    								encryptPk1(cardHolderName) + "|" +
    								isOfflineData;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Builds a 17-field record: the type, 15 pk1-encrypted values in this order, and the flag.
     */
    private String constructOfflineCashSaleData(String transactionType, String transactionId, String orderNumber, String transactionLabel, String email, String country, String zip, String name, String address1, String address2, String city, String stateOrProv, String terminalId, String playerInstanceGuid, String amountUSD, String phone, boolean isOfflineData) {
        String retValue = "";
        try {
            retValue = transactionType + "|" +
                                    encryptPk1(transactionId) + "|" +
                                    encryptPk1(orderNumber) + "|" +
                                    encryptPk1(transactionLabel) + "|" +
                                    encryptPk1(email) + "|" +
                                    encryptPk1(country) + "|" +
                                    encryptPk1(zip) + "|" +
                                    encryptPk1(name) + "|" +
                                    encryptPk1(address1) + "|" +
                                    encryptPk1(address2) + "|" +
                                    encryptPk1(city) + "|" +
                                    encryptPk1(stateOrProv) + "|" +
                                    encryptPk1(terminalId) + "|" +
                                    encryptPk1(playerInstanceGuid) + "|" +
                                    encryptPk1(amountUSD) + "|" +
                                    encryptPk1(phone) + "|" +
                                    isOfflineData;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Writes each record to its own private file named by the current time in milliseconds. It
     * returns a message containing Success after a write, or an error text after a refusal or an
     * exception.
     */
    private String writeTransactions(String retDataToWrite) {
        FileOutputStream fos = null;
        OutputStreamWriter out = null;
        String results = "";
        try{
            long curTime = System.currentTimeMillis();
            // The count is taken before the file is created: with 39 files counted a new one is
            // written, and with 40 the write is refused.
            if( getStoredTransactionsCount() < STORED_TRANS_LIMIT ) {//store max of 40 entries, else limit reached
                // MODE_PRIVATE limits the file to this app.
                fos = context.openFileOutput("" + curTime + "", context.MODE_PRIVATE); //creates seperate file for each transaction, timestamped
                out = new OutputStreamWriter(fos);
                out.write(retDataToWrite);
                out.flush();

                results = "Success in writing offline transactions";
            }
            else{
                results = "Error: The maximum number of stored transactions has reached.";
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
            results = "Error: general error writing stored transactions";
        }
        finally{
            // out exists only after fos opened, so the two are closed together.
            if( out != null ){
                try {
                    out.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }//end finally

        return results;
    }//End writeTransactions

    /**
     * Counts the names in the app's private file list that pass the filter. writeTransactions
     * creates its files in that same directory, so each stored transaction adds one. Returns 0
     * when the list is null.
     */
    private int getStoredTransactionsCount(){

        int count =0;
        String[] transactions = null;
        transactions = context.fileList();//used to get stored transactions
        if( transactions == null )
            return 0;

        for( int i=0; i<transactions.length; i++ ) {
            if (transactions[i].contains("") && transactions[i].contains(""))
                count++;//counts valid records
        }

        return count;
    }

    /**
     * Returns the names that getStoredTransactionsCount counts, in fileList order, in an array
     * sized by that count. Returns null when the list is null. The directory must not change
     * between the two listings.
     */
    private String[] getStoredTransactions(){

        int count =0;
        String[] transactions = null;
        transactions = context.fileList();//used to get stored transactions
        if( transactions == null )
            return transactions;

        String[] structs = new String[getStoredTransactionsCount()];
        for( int i=0; i<transactions.length; i++ ) {
            if (transactions[i].contains("") && transactions[i].contains(""))
            {
                structs[ count ] = transactions[ i ];
                count++;//counts valid records
            }
        }

        return structs;
    }

    /**
     * Reads one stored record and returns a String built from the whole buffer of
     * OFFLINE_FILE_CHAR_SIZE characters. Returns null if the file cannot be opened or read.
     */
    private String getStoredTransaction(String filename){

        FileInputStream fis = null;
        InputStreamReader in = null;
        char[] buffer = new char[OFFLINE_FILE_CHAR_SIZE];
        String retVal = null;
        try{

            fis = context.openFileInput( filename );
            in = new InputStreamReader( fis );

            // A single read call, so at most OFFLINE_FILE_CHAR_SIZE characters of the file are
            // taken.
            in.read( buffer );
            retVal = new String( buffer );

        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally{
            if( in != null ){
                try {
                    in.close();
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }//end finally

        return retVal;
    }

    //Used to startCallStateService
    private void startCallStateService(){
        Log.d(LOG_TAG, "startCallStateService");
        // Starts the service through an implicit intent carrying INTENT_ACTION_CALL_STATE.
        context.startService(new Intent(INTENT_ACTION_CALL_STATE));
    }

    /*this call goes to the provisioning web service to download provision info (public/private keys and settings)*/
    private void validateActivationCode(final String activationKey, final Context context, final ActivateSessionHandler activateHandler ){
        // A null handler is replaced by a default ActivateSessionHandler, so later steps can call
        // it without null checks.
        ActivateSessionHandler handler = (activateHandler==null)?new ActivateSessionHandler():activateHandler;

        //Provision to be sure if activation code is on WebService...

        if( activationKey != null && (activationKey == null || activationKey.length() == ACTIVATION_CODE_LENGTH) ){
            // Only a non-null code of exactly ACTIVATION_CODE_LENGTH characters reaches this
            // thread; anything else fails at once with ERROR_MSG_INVALID_ACTIVATION on the
            // caller's thread. Provisioning does network I/O, so it runs on its own thread and the
            // caller returns immediately.
            new Thread(new ProvisionRunner( activationKey, context, handler)).start();
        }
        else
            handler.onError( RoamPayApiErrors.ERROR_MSG_INVALID_ACTIVATION );
    }

    /**
     * Initiates the player session and then, on a separate thread, the roamPay session
     * once the player session guid is available.
     */
    private void initiateSessions(final Properties properties, final ActivateSessionHandler activateHandler){
        // Called on the provisioning thread with the saved file's properties. If the credentials
        // hash is valid, it builds the AppContext, requests the player session, and starts a
        // thread that requests the roamPay session once the player guid exists. An invalid hash
        // gives ERROR_MSG_INVALID_CREDITENTIALS. A MalformedURLException and any other exception
        // map to the two unexpected-error values.
        if( properties != null ) {

                try {
                    final PlayerSettings settings = new PlayerSettings(properties);

                    String openUDID = Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    // validate the credentialsHash and kick off a call to initiate the player session
                    if (settings.isCredentialHashValid()) {
                        // Must be set before initiatePlayerSessionGuid, which sends nothing while
                        // appContext is null.
                        appContext = new AppContext(settings);
                        initiatePlayerSessionGuid( activateHandler );

                        // now initiate the roamPaySession
                        final HashMap nvps = getInitiateRoamPaySessionNvps(settings);

                        try{
                            // Checks sessionGuid repeatedly until InitiateSessionHandler sets it,
                            // then sends initiateRoamPaySession once and exits. If timerMax (30000
                            // ms by default) passes while the guid is still empty or -1, onError
                            // is called and the loop ends; a guid that arrives later is not acted
                            // on.
                            final Thread t = new Thread() {
                                public void run() {
                                    long start = System.currentTimeMillis();
                                    // Fixed when the thread starts, so a later setTimeout does not
                                    // change this wait.
                                    final int timerMax = timeout;
                                    boolean sessionGuidIsEmpty = true;
                                    while(sessionGuidIsEmpty) {
                                        long now = System.currentTimeMillis();

                                        if(sessionGuid.equals("")||sessionGuid.equals("-1"))  {
                                            sessionGuidIsEmpty = true;
                                        } else {
                                            sessionGuidIsEmpty = false;
                                            executeRoamAPIByMethod(RoamApiCallMethods.initiateRoamPaySession.name(), nvps, INITIATE_ROAMPAYSESSION_ID, activateHandler);
                                        }
                                        // lets not stay in this loop forever; a player session that never came is an error
                                        if((now - start) >= timerMax ) {
                                            // Both the success branch and the timeout branch clear
                                            // the flag, so the loop always ends after one of them.
                                            // When both happen in the same pass, the request has
                                            // already been sent and no error is reported.
                                            if (sessionGuidIsEmpty)
                                                activateHandler.onError(RoamPayApiErrors.ERROR_MSG_GENERAL_INITIATE_SESSION);
                                            sessionGuidIsEmpty = false;
                                        }
                                    }
                                }
                            };
                            t.start();

                        }
                        catch ( Exception e )
                        {
                            e.printStackTrace();
                            // Reached only if creating or starting the thread throws; the player
                            // session request may already be on its way.
                            activateHandler.onError(RoamPayApiErrors.ERROR_MSG_GENERAL_INITIATE_SESSION);
                        }
                    }
                    else{
                        activateHandler.onError( RoamPayApiErrors.ERROR_MSG_INVALID_CREDITENTIALS );
                    }
                } catch (MalformedURLException e) {
                    Log.e(LOG_TAG,  "Unexpected error trying to initiate application session", e);
                    activateHandler.onError( RoamPayApiErrors.ERROR_MSG_UNEXPECTED_ERROR_INITIATING_ROAMPAYSESSION );
                } catch (Exception e) {
                    Log.w(LOG_TAG,  "Encountered error while validating settings", e);
                    activateHandler.onError( RoamPayApiErrors.ERROR_MSG_UNEXPECTED_ERROR_VALIDATING_SETTINGS );
                }

        }
    }


    /**
     *
     * Removes an XOR operation from a previously encoded BASE64-encoded
     * string.
     *
     * @param encodedData a BASE64-encoded string
     * @param dxorKey the key used for the dexor algorithm
     * @return  the decoded string, or null on failure
     */
    private static String deXOR(
                                 String encodedData,
                                 String dxorKey )
    {
        // Base64-decodes the input, then XORs each byte with the key byte at the same position
        // modulo the key length. With a 5-byte key, data byte 7 uses key byte 2.
        try
        {

            // Key bytes come from the XOR part of the activation code, in the platform default
            // charset.
            byte[] xorKey = dxorKey.getBytes();
            byte[] xdata = Base64.decodeBase64( encodedData.getBytes() );
            if( xdata != null )
            {
                // Copies each byte into an int in 0..255, because Java bytes are signed; -1
                // becomes 255.
                int[] xBytes = new int[ xdata.length ];

                for( int i = 0; i < xdata.length; i++ )
                {
                    xBytes[ i ] = xdata[ i ];
                    if( xBytes[ i ] < 0 )
                    {
                        xBytes[ i ] = 256 + xBytes[ i ];
                    }
                }

                for( int i = 0; i < xdata.length; i++ )
                {
                    // The key byte is brought into 0..255 the same way. Only the low 8 bits
                    // survive the cast back to byte, so the result equals a plain byte XOR.
                    int xByteValue = xorKey[ i % xorKey.length ];
                    if( xByteValue < 0 )
                    {
                        xByteValue = 256 + xByteValue;
                    }
                    xdata[ i ] = (byte) (xByteValue ^ xBytes[ i ]);
                }

                // The XORed bytes are read back with the platform default charset.
                String message = new String( xdata );
                return message;

            }

        }
        catch ( Exception e )
        {
            Log.e( LOG_TAG, "Unexpected error decrypting value", e );
        }
        // Reached when decoding yields null or any exception occurs.
        return null;
    }

    /**
     * executeRoamAPIByMethod later prefixes each key with an underscore, so the server receives
     * _userLogin, _userPassword and _playerGuid.
     */
    private HashMap getInitiateRoamPaySessionNvps(PlayerSettings settings) {
        HashMap nvps = new HashMap();
        nvps.put("userLogin", username);
        nvps.put( "userPassword", password );
        nvps.put( "playerGuid", settings.getPlayerGuid() );

        return nvps;
    }

    /**
     * Read access to the per-method reply map filled by RoamAPICallHandler.
     */
    private HashMap<String, Vector<Nvp>> getRoamAPICallResultsMap(){
        return this.roamAPICallResultsMap;
    }

    //encrypts payment data with the payment crypto of the appContext
    private String encryptPayment( String data ) {

        // Uses the separate payment crypto, unlike encryptPk1. It logs any failure and returns
        // null.
        try
        {
            return appContext.getPaymentCrypto().encryptAndEncode( data );
        }
        catch ( Exception e )
        {
            Log.e( LOG_TAG, "Unexpected error encrypting text", e );
            return null;
        }
    }

    /**
     * Convenience method to execute a particular RoamAPICall
     */
    private void executeRoamAPIByMethod(String methodName,
                                        HashMap<String, String> additionalNvps,
                                        int retryNumber,
                                        ActivateSessionHandler handler)
    {
        // A null method name sends nothing and calls no handler. Each map entry becomes an Nvp
        // with an underscore prefix, so amount becomes _amount, before createRoamAPICall adds its
        // unprefixed routing fields. retryNumber is passed on as the sender id that the response
        // handler routes by.
        if (methodName != null) {

            // prepare any additional nvps
            List<Nvp> nvps = new LinkedList<Nvp>();
            // The map is a HashMap, so the pairs go out in no fixed order.
            for (String key : additionalNvps.keySet()) {
                String value = additionalNvps.get(key);
                nvps.add(new Nvp("_" + key, value));
            }

            // perform an RoamAPI call
            sendNvpMessage(retryNumber, methodName, nvps, true, handler);
        }
    }

    /**
     * Sends an nvp message to the Roam API
     */
    private void sendNvpMessage(int senderId,
                                String name,
                                List<Nvp> additionalNvps,
                                boolean initialCall,
                                ActivateSessionHandler handler) {

        // Only initialCall true builds a retriever. A MalformedURLException is logged, and no
        // handler is told.
        try {
            BinConRetriever nvpRetriever = null;
            if (initialCall) {
                nvpRetriever = createRoamAPICall(senderId, additionalNvps, name, handler);
            }
            if (nvpRetriever != null) {
                // Runs after createRoamAPICall set zero retries, so the request ends up with one
                // retry.
                nvpRetriever.setRetries(1);
                nvpRetriever.setReportProgress(true);
                nvpRetriever.retrieve();
            }

        }
        catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Unexpected malformed url when trying to send nvp message");
        }
    }

    /**
     * Creates a BinCon retriever for Roam API BinCon call.
     */
    private RoamAPICall createRoamAPICall(int senderId, List<Nvp> additionalNvps, String apiName, ActivateSessionHandler handler) throws MalformedURLException {
        // Appends roamApiName, the roamPay sessionGuid (for every method except
        // initiateRoamPaySession itself) and a token from appContext's counter, which advances on
        // every call. The player sessionGuid goes separately as the app session, so both guids
        // travel with each transaction.
        RoamAPICall retriever = null;

        // Adds to the caller's list in place; the list passed in by executeRoamAPIByMethod is new
        // for every request.
        additionalNvps.add(new Nvp("roamApiName", apiName));
        if (!apiName.equals(RoamApiCallMethods.initiateRoamPaySession.name()) )
            additionalNvps.add(new Nvp("sessionGuid", roamPaySessionGuid));
        //Add token
        additionalNvps.add(new Nvp("token", Integer.toString(appContext.getNextTokenAndInc())));

        // Each request gets its own handler wrapping the caller's handler, so a reply reaches the
        // handler of the request that caused it.
        RoamAPICallHandler roamAPIApkHandler = new RoamAPICallHandler(handler);
        roamAPIApkHandler.setTimeOut(timeout);
        try {
            // The method name stored on the retriever is what RoamAPICallHandler matches the reply
            // against.
            retriever = new RoamAPICall (senderId,
                    appContext.getSettings().getBinConAuth(),
                    sessionGuid, //appSession, use the one returned from initiateSession2
                    additionalNvps,
                    roamAPIApkHandler,
                    appContext.getCrypto() );
            retriever.setApiMethodName(apiName);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        retriever.setReportProgress(true);
        retriever.setRetries(0);

        return retriever;
    }

    // this is the initiateSession2 call for the player session
    private void initiatePlayerSessionGuid( final ActivateSessionHandler activateHandler ) throws MalformedURLException {
        // Requires both meta and appContext. Without either, nothing is sent and no callback
        // comes, so the waiting thread in initiateSessions times out.
        if( meta != null && appContext != null ) {
            BinConRetriever caller = null;

            try {
                String uniqueOpenUDID = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // get the phone number, which can be null on some devices
                TelephonyManager tMgr = (TelephonyManager) ((ContextWrapper) context).getBaseContext().
                        getSystemService(Context.TELEPHONY_SERVICE);
                String phoneNumber;
                phoneNumber = (tMgr.getLine1Number() == null ? "" : tMgr.getLine1Number());

                // The device software version is what meta stores as the OS version.
                String build = tMgr.getDeviceSoftwareVersion();


                meta.setPhoneNumber(phoneNumber);
                meta.setOsVersion(build);
                meta.setMachineIdentifier(uniqueOpenUDID);

                // This handler writes the returned guid through setSessionGuid. Apart from
                // initiateSession clearing sessionGuid, that is the only place it changes.
                InitiateSessionHandler innerHandler = new InitiateSessionHandler(activateHandler);
                innerHandler.setTimeOut(timeout);
                // Tagged with INITIATE_SESSION_ID, which InitiateSessionHandler checks. It carries
                // the app metadata as name-value pairs built by appContext.
                caller = new BinConRetriever(INITIATE_SESSION_ID,
                        GatewayMethods.initiateSession2,
                        appContext.getSettings().getBinConAuth(),
                        appContext.getSettings().getPlayerGuid(),
                        appContext.initiateSessionNvps2(
                                meta.getGuid(),
                                Integer.toString(meta.getVersion()),
                                meta.getOsName(),
                                meta.getOsVersion(),
                                uniqueOpenUDID,
                                meta.getPhoneNumber(),
                                meta.getRequestNewKeys()),
                        innerHandler,
                        appContext.getCrypto());

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }

            // initiateSession doesn't need more than one retry
            caller.cancelRetries();
            caller.retrieve();
        }
    }//End initiatePlayerSessionGuid

    /**
     * Builds the submitCashSale fields with transactionType 1 and the provisioned player guid as
     * terminalId. The label and order number are merged, so Coffee and 42 give Coffee. Order
     * Number is: 42. sendReceipt is true only when the email is non-null and non-blank.
     */
    private HashMap getCashSaleInput( String transactionId,
                                                  String orderNumber,
                                                  String transactionLabel,
                                                  String email,
                                                  String country,
                                                  String zip,
                                                  String name,
                                                  String address1,
                                                  String address2,
                                                  String city,
                                                  String stateOrProv,
                                                  String terminalId,
                                                  String playerInstanceGuid,
                                                  String amountUSD,
                                                  String phone,
                                                  boolean isOfflineData){

        HashMap nvps = new HashMap();

        if( roamPaySessionGuid.equals("") )
            roamPaySessionGuid = "";

        nvps.put( "sessionGuid", roamPaySessionGuid );
        nvps.put( "transactionType", "1" );
        nvps.put( "terminalId", appContext.getSettings().getPlayerGuid() );
        // Replayed records carry pk1-encrypted values, so the fields that are sent are decrypted
        // first.
        if( isOfflineData ){
            transactionId = decryptPk1( transactionId );
            transactionLabel = decryptPk1( transactionLabel );
            orderNumber = decryptPk1( orderNumber );
            email = decryptPk1( email );
            zip = decryptPk1( zip );
            amountUSD = decryptPk1( amountUSD );
            name = decryptPk1( name );
            address1 = decryptPk1( address1 );
            address2 = decryptPk1( address2 );
            city = decryptPk1( city );
            stateOrProv = decryptPk1( stateOrProv );
            phone = decryptPk1( phone );
        }
        nvps.put( "transactionId", transactionId );
        nvps.put( "", "" );
        nvps.put( "playerInstanceGuid", "" );
        nvps.put( "transactionLabel", transactionLabel + ". Order Number is: " + orderNumber );
        nvps.put( "email", email );

        nvps.put( "sendReceipt", Boolean.toString(email!=null && !email.trim().equals("")) );
        nvps.put( "zip", zip );
        nvps.put( "name", name );
        nvps.put( "address1", address1 );
        nvps.put( "address2", address2 );
        nvps.put( "city", city );
        nvps.put( "stateOrProvince", stateOrProv );
        nvps.put( "country", "" );

        // Sent as false even when a stored offline record is being replayed.
        nvps.put( "offline", "false" );
        nvps.put( "offlinePreviouslyCanceled", "false" );
        nvps.put( "amount", amountUSD );
        nvps.put( "phone", phone );

        return nvps;
    }//End getCashSaleInput

    /**
     * Builds the submitCcPayment fields. transactionType starts at 0 and becomes 5 when either
     * encrypted track is non-empty. On live calls, creditCardNumber, cardData and expiration go
     * through encryptPayment here. A replayed record already holds them under payment encryption
     * inside pk1, so after decryptPk1 they are sent unchanged.
     */
    private HashMap getCreditCardInput( String scratchpadId,
                                        String orderNumber,
                                        String transactionLabel,
                                        String email,
                                        String country,
                                        String zip,
                                        String name,
                                        String address1,
                                        String address2,
                                        String city,
                                        String stateOrProv,
                                        String terminalId,
                                        String playerInstanceGuid,
                                        String cardData,
                                        String amountUSD,
                                        String creditCardNumber,
                                        String expiration,
                                        String phone,
                                        String encryptedPin,
                                        String encryptedTrack1,
                                        String encryptedTrack2,
                                        String redactedAccountNumber,
                                        String encryptedTokenData,
                                        String cardHolderName,
                                        boolean isOfflineData
    ){

        HashMap nvps = new HashMap();

        if( roamPaySessionGuid.equals("") )
            roamPaySessionGuid = "";

        nvps.put( "sessionGuid", roamPaySessionGuid );
        nvps.put( "transactionType", "0" ); //DEFAULT - 0
        if( isOfflineData ){
            scratchpadId =          decryptPk1( scratchpadId );
            orderNumber =           decryptPk1( orderNumber );
            transactionLabel =      decryptPk1( transactionLabel );
            email =                 decryptPk1( email );
            country =               decryptPk1( country );
            zip =                   decryptPk1( zip );
            name =                  decryptPk1( name );
            address1 =              decryptPk1( address1 );
            address2 =              decryptPk1( address2 );
            city =                  decryptPk1( city );
            stateOrProv =           decryptPk1( stateOrProv );
            terminalId =            decryptPk1( terminalId );
            playerInstanceGuid =    decryptPk1( playerInstanceGuid );
            cardData =              decryptPk1( cardData );
            amountUSD =             decryptPk1( amountUSD );
            creditCardNumber =      decryptPk1( creditCardNumber );
            expiration =            decryptPk1( expiration );
            phone =                 decryptPk1( phone );
            encryptedPin =          decryptPk1( encryptedPin );
            encryptedTrack1 =       decryptPk1( encryptedTrack1 );
            encryptedTrack2 =       decryptPk1( encryptedTrack2 );
            redactedAccountNumber = decryptPk1( redactedAccountNumber );
            encryptedTokenData =    decryptPk1( encryptedTokenData );
            cardHolderName =        decryptPk1( cardHolderName );
        }
        // encryptedTrack1, encryptedTrack2 and, below, expiration must be non-null; a null throws
        // NullPointerException before any request is sent.
        if( !encryptedTrack1.equals("") || !encryptedTrack2.equals("") )
            nvps.put( "transactionType", "5" ); //Credit Sale Track 1/2

        // terminalId is sent empty when no provisioned settings are loaded.
        String tid = "";
        if( appContext != null && appContext.getSettings() != null )
            tid = appContext.getSettings().getPlayerGuid();
        nvps.put( "terminalId", tid );

        nvps.put( "transactionId", "" );
        nvps.put( "", "" );
        nvps.put( "playerInstanceGuid", "" );
        nvps.put( "transactionLabel", transactionLabel + ". Order Number is: " + orderNumber );
        nvps.put( "email", email );

        nvps.put( "sendReceipt", Boolean.toString(email!=null && !email.trim().equals("")) );
        nvps.put( "name", name );
        nvps.put( "address1", address1 );
        nvps.put( "address2", address2 );
        nvps.put( "city", city );
        nvps.put( "stateOrProvince", stateOrProv );
        nvps.put( "zip", zip );
        nvps.put( "phone", phone );
        nvps.put( "country", "" );

        // The same live-or-replay choice applies to cardData and cardExpires below.
        nvps.put( "creditCardNum", isOfflineData?creditCardNumber:encryptPayment(creditCardNumber) );
        nvps.put( "cardPresent", "true" );

        nvps.put( "offline", "false" );
        nvps.put( "offlinePreviouslyCanceled", "false" );
        nvps.put( "", isOfflineData?cardData:encryptPayment(cardData) );
        nvps.put( "amount", amountUSD );
        // Every slash is removed, so a month/year value typed with a separator is sent as digits
        // only.
        expiration = expiration.replace("/", "");
        nvps.put( "cardExpires", isOfflineData?expiration:encryptPayment(expiration) );

        // scratchpadId is always sent as 0, whatever the argument holds.
        nvps.put( "scratchpadId", "0" );
        nvps.put( "encryptedTrack1", encryptedTrack1 );
        nvps.put( "encryptedTrack2", encryptedTrack2 );
        nvps.put( "redactedAccountNumber", redactedAccountNumber );
        nvps.put( "", encryptedTokenData );
        nvps.put( "cardHolderName", cardHolderName );

        return nvps;
    }//End getCreditCardInput

    /**
     * Uses transactionType 2 and the id, decrypted first for replayed records; the label is sent
     * empty.
     */
    private HashMap getVoidInput( String transactionId, boolean isOfflineData ){
        if( isOfflineData ){
            transactionId = decryptPk1( transactionId );
        }

        HashMap nvps = new HashMap();

        if( roamPaySessionGuid.equals("") )
            roamPaySessionGuid = "";

        nvps.put( "sessionGuid", roamPaySessionGuid );
        nvps.put( "transactionType", "2" );                 //2=Void, 0=CC-Payment
        nvps.put( "terminalId", appContext.getSettings().getPlayerGuid() );
        nvps.put( "transactionId", transactionId );
        nvps.put( "transactionLabel", "" );

        return nvps;
    }

    /**
     * Uses transactionType 3. The id, label and amount come from the arguments, decrypted first
     * for replayed records. The card fields are the fixed TEST_ values passed through
     * encryptPayment, and the track fields are empty.
     */
    private HashMap getRefundInput( String transactionId, String transactionLabel, String amountUsd, boolean isOfflineData ){
        HashMap nvps = new HashMap();

        if( roamPaySessionGuid.equals("") )
            roamPaySessionGuid = "";

        nvps.put( "sessionGuid", roamPaySessionGuid );
        nvps.put( "transactionType", "3" );                 //2=Void, 3=CC-Refund, 0=CC-Payment
        nvps.put( "terminalId", appContext.getSettings().getPlayerGuid() );
        if( isOfflineData ){
            transactionId = decryptPk1( transactionId );
            transactionLabel = decryptPk1( transactionLabel );
            amountUsd = decryptPk1( amountUsd );
        }
        nvps.put( "transactionId", transactionId );
        nvps.put( "transactionLabel", transactionLabel );
        nvps.put( "amount", amountUsd );
        // Each call encrypts the fixed values again with the payment crypto; no card data comes
        // from the caller.
        nvps.put( "creditCardNum", encryptPayment(TEST_CARD_NBR) );
        nvps.put( "cardPresent", "true" );
        nvps.put( "", encryptPayment(TEST_CVV2) );
        nvps.put( "cardExpires", encryptPayment(TEST_EXPIRES) );

        nvps.put( "scratchpadId", "0" );
        nvps.put( "encryptedTrack1", "" );
        nvps.put( "encryptedTrack2", "" );
        nvps.put( "redactedAccountNumber", "" );
        nvps.put( "", "" );
        nvps.put( "cardHolderName", "" );

        return nvps;
    }

    /**
     * Called only by InitiateSessionHandler. This write to the volatile field is what the waiting
     * thread in initiateSessions observes.
     */
    private void setSessionGuid( String sessionGuid ) {
        this.sessionGuid = sessionGuid;
    }

    /**
     * Called only by RoamAPICallHandler, with the parsed guid or -1.
     */
    private void setRoamPaySessionGuid( String roamPaySessionGuid ) {
        this.roamPaySessionGuid = roamPaySessionGuid;
    }


    //ProvisionRunner to activate session and provision the appContext
    private class ProvisionRunner implements Runnable{
        /**
         * The first ACTIVATION_KEY_LENGTH characters, sent as the registrationToken.
         */
        private final String activationKey;
        /**
         * The remaining characters, which deXOR uses to recover pk1, pk2 and credentialsHash from
         * the response.
         */
        private final String xorKey;
        //Setup default ActivateSessionHandler
        private ActivateSessionHandler activateHandler = new ActivateSessionHandler();

        /**
         * Needs a code of at least ACTIVATION_KEY_LENGTH characters; validateActivationCode only
         * passes codes of ACTIVATION_CODE_LENGTH. For the code ABCDE12345, the key is ABCDE and
         * the XOR key is 12345.
         */
        private ProvisionRunner(String activationCode, Context context, final ActivateSessionHandler activateHandler) {
            activationKey = activationCode.substring(0, ACTIVATION_KEY_LENGTH);
            xorKey = activationCode.substring(ACTIVATION_KEY_LENGTH, activationCode.length());

            this.activateHandler = activateHandler;
            if( activateHandler == null )
                this.activateHandler = new ActivateSessionHandler();
        }

        /**
         * Posts the request, rejects a response with error text, and takes the first non-empty
         * settings text as a properties document. It de-XORs the three credential values,
         * validates the hash and saves the result to PROVISION_FILE_NAME; initSessions becomes
         * true only after the file is stored and flushed. The finally block releases the
         * connection, then either reports an error or continues with initiateAfterActivate, even
         * when parsing threw.
         */
        public void run() {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(SELF_PROVISION_URL);

            Log.d(LOG_TAG, String.format("Connecting to %s", post.getURI().toString()));
            HttpEntity entity = null;
            RoamPayApiErrors errorEnum = null;
            // execute the post and retrieve output from self-provisioning web service
            boolean initSessions = false;
            try {
                StringEntity payload = new StringEntity(
                        String.format(PROVISION_XML, activationKey),
                        "UTF-8");
                payload.setContentType("text/xml; charset=utf-8");
                post.setEntity(payload);

                HttpResponse response = httpClient.execute(post);
                // Any other status skips parsing and ends in ERROR_MSG_GENERAL_ACTIVATION_ERROR,
                // because errorEnum stays null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    entity = response.getEntity();
                    if( entity != null ){
                        long length = entity.getContentLength();
                        // getContentLength is negative when the length is unknown, so such bodies,
                        // like empty ones, are not parsed and end in the general activation error.
                        if (length > 0 && length < Integer.MAX_VALUE) {
                            // okay, can parse it
                            DocumentBuilderFactory factory =
                                    DocumentBuilderFactory.newInstance();
                            try {
                                // Refusing DOCTYPE declarations keeps the parser from processing
                                // DTDs and entity definitions in the response. A parser without
                                // this feature only logs a warning and parses anyway.
                                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException e) {
                                Log.w(LOG_TAG, "XML parser does not support disallowing doctype declarations", e);
                            }
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document document = builder.parse(entity.getContent());

                            boolean hasError = false;
                            // The loop stops at the first error element whose first child is
                            // non-empty text. Such a response ends with
                            // ERROR_MSG_GENERAL_ACTIVATION_ERROR, because errorEnum is not set on
                            // this path.
                            NodeList errorsNodes = document.getElementsByTagName("error");
                            // first check to see if we got any errors
                            for (int i = 0; i < errorsNodes.getLength() && !hasError; i++) {
                                Node node = errorsNodes.item(i);
                                if (node instanceof Element) {
                                    node = ((Element) node).getFirstChild();
                                    if (node instanceof Text) {
                                        String errorText = ((Text) node).getData();
                                        hasError = (errorText != null && errorText.length() > 0);
                                    }
                                }
                            }
                            // a non-empty error element means the activation code was rejected
                            if (!hasError) {
                                Properties props = new Properties();
                                // now parse out reponse into a Properites instance
                                NodeList result = document.getElementsByTagName("settings");
                                String xml = null;
                                // Takes the text of the first settings element that has any; that
                                // text is itself a properties document.
                                for (int i = 0; i < result.getLength(); i++) {
                                    Node node = result.item(i);
                                    if (node instanceof Element) {
                                        node = ((Element) node).getFirstChild();
                                        if (node instanceof Text) {
                                            xml = ((Text) node).getData();
                                            if (xml != null && xml.length() > 0) {
                                                break;
                                            }
                                        }
                                    }
                                }

                                PlayerSettings settings = null;
                                if (xml != null && xml.length() > 0) {
                                    // convert it to the name-specific equivalent
                                    xml = xml.replaceAll("ROAM-", "com.allavik.prov.");
                                    xml = xml.replaceAll("-0=", "=");
                                    // getBytes uses the platform charset, while Properties.load
                                    // reads the stream as ISO-8859-1.
                                    props.load(new ByteArrayInputStream(xml.getBytes()));

                                    // grab the credential-related items
                                    String pk1 = props.getProperty("com.allavik.prov.pk1");
                                    String pk2 = props.getProperty("com.allavik.prov.pk2");
                                    String credHash = props.getProperty("com.allavik.prov.credentialsHash");
                                    // All three values are required. A missing one sets errorEnum
                                    // and leaves settings null, so the check below also reports
                                    // invalid credentials.
                                    if (pk1 == null || pk2 == null || credHash == null) {
                                        String msg = "Invalid response - does not contain pk1, pk2, and/or credentialsHash";
                                        Log.w(LOG_TAG, msg);
                                        errorMsg = RoamPayApi.ERROR_MSG_INVALID_CREDITENTIALS;
                                        errorEnum = RoamPayApiErrors.ERROR_MSG_INVALID_CREDITENTIALS;
                                        initSessions = false;
                                    } else {
                                        // remove the XOR from the keys with the second part of the activation code
                                        props.setProperty("com.allavik.prov.pk1", deXOR(pk1, xorKey));
                                        // Each value arrives as Base64 XOR text; only the de-XORed
                                        // forms go into the settings and the saved file.
                                        props.setProperty("com.allavik.prov.pk2", deXOR(pk2, xorKey));
                                        props.setProperty("com.allavik.prov.credentialsHash", deXOR(credHash, xorKey));
                                        settings = new PlayerSettings( props );
                                    }
                                }

                                // Only settings whose credentials hash checks out are written to
                                // disk.
                                if (settings == null || !settings.isCredentialHashValid()) {
                                    Log.w(LOG_TAG, "Rejecting invalid settings");
                                    errorEnum = RoamPayApiErrors.ERROR_MSG_INVALID_CREDITENTIALS;
                                    initSessions = false;
                                } else {
                                    FileOutputStream fos = null;
                                    try {
                                        // MODE_PRIVATE replaces any earlier provision file with
                                        // the new settings.
                                        fos = context.openFileOutput(PROVISION_FILE_NAME, Context.MODE_PRIVATE );

                                        // save it to the provision file
                                        props.store(fos, "Self-provisioned settings");
                                        fos.flush();
                                        initSessions = true;
                                    }catch ( FileNotFoundException e )
                                    {
                                        Log.e(LOG_TAG, "FileNotFound Exception=", e );
                                        e.printStackTrace();
                                    }
                                    catch ( IOException e ) {
                                        Log.e(LOG_TAG, "Unexpectd error writing settings file received from self-provisioning", e);
                                    }
                                    finally{
                                        if( fos != null ){
                                            try {
                                                fos.close();
                                            }catch ( IOException e ) {
                                                Log.e(LOG_TAG, "Unexpected error closing settings file after attempted writing", e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }//end if entity != null
                }
            }
            catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "Unexpected error constructing self-provisioning request", e);
                initSessions = false;
            }
            catch (IOException e) {
                Log.e(LOG_TAG, "Unexpected IO error while sending request", e);
                initSessions = false;
            } catch (ParserConfigurationException e) {
                Log.e(LOG_TAG, "Unexpected XML parser error while constructing self-provisioning request", e);
                initSessions = false;
            } catch (FactoryConfigurationError e) {
                Log.e(LOG_TAG, "Unexpected XML parser factory error while constructing self-provisioning request", e);
                initSessions = false;
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, "Unexpected error while retrieving content from response entity", e);
                initSessions = false;
            } catch (SAXException e) {
                Log.e(LOG_TAG, "Invalid XML received from response", e);
                initSessions = false;
            } catch (GeneralSecurityException e) {
                Log.e(LOG_TAG, "Unexpected encryption error when parsing settings response", e);
                initSessions = false;
            }
            finally {
                // The response body is released before the client shuts down its connections.
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "Unexpected exception while releasing response HttpEntity.  Ignoring.", e);
                    }
                }
                // Each run uses its own client, so shutting down its connection manager affects
                // only this request.
                httpClient.getConnectionManager().shutdown();

                Log.d(LOG_TAG, "ProvisionRunner: finally clause");

                // report the error or initiate the sessions
                if( initSessions == false ){
                    // errorEnum holds the specific cause when one was found, such as invalid
                    // credentials. Every other failure reports ERROR_MSG_GENERAL_ACTIVATION_ERROR,
                    // including HTTP errors, server error text and caught exceptions.
                    if( errorEnum != null )
                        activateHandler.onError( errorEnum );
                    else
                        activateHandler.onError( RoamPayApiErrors.ERROR_MSG_GENERAL_ACTIVATION_ERROR );
                }
                else {
                    initiateAfterActivate( activateHandler );
                }
            }//end finally
        }//end run()

        /**
         * Reads the just-written file back instead of reusing props, so initiateSessions starts
         * from what was actually saved. A read failure reports
         * ERROR_MSG_UNEXPECTED_ERROR_READING_SELF_PROVISIONING_FILE.
         */
        private void initiateAfterActivate(ActivateSessionHandler activateHandler) {
            Properties props = new Properties();
            try {
                // Read from the same PROVISION_FILE_NAME that run just wrote.
                props.load( context.openFileInput(PROVISION_FILE_NAME) );
                initiateSessions( props, activateHandler );
            }catch (Exception e) {
                Log.e(LOG_TAG, RoamPayApiErrors.ERROR_MSG_UNEXPECTED_ERROR_READING_SELF_PROVISIONING_FILE.toString(), e );
                activateHandler.onError( RoamPayApiErrors.ERROR_MSG_UNEXPECTED_ERROR_READING_SELF_PROVISIONING_FILE );
            }
        }
    }//End ProvisionRunner



    //Inner Class Handles Network Responses
    private class RoamAPICallHandler implements NetworkResponseHandler{

        /**
         * Set from the outer timeout in createRoamAPICall; it is only stored and returned by
         * getTimeout.
         */
        int timeout = -1;
        ActivateSessionHandler activateHandler;

        private RoamAPICallHandler( ActivateSessionHandler activateSessionHandler ) {
            this.activateHandler = activateSessionHandler;
        }

        /**
         * Errors that carry only a message string are logged; the caller's handler hears nothing
         * from this overload.
         */
        public void notifyNetworkError(NetworkRetriever networkRetriever,
                Exception e,
                String message )
        {
            Log.e( LOG_TAG, "Unexpected error during RoamAPI Call: " + message );
        }

        /**
         * Errors of the enum kind go to the wrapped handler; a missing handler is replaced by a
         * default one first.
         */
        public void notifyNetworkError(NetworkRetriever networkRetriever,
                                       Exception e,
                                       RoamPayApiErrors errorMessage )
        {
            Log.e( LOG_TAG, ":: Unexpected error during RoamAPI Call: " + errorMessage.toString() );

            if( activateHandler == null )
                activateHandler = new ActivateSessionHandler();
            activateHandler.onError( errorMessage );
        }

        /**
         * Handles two kinds of reply. The initiateRoamPaySession call is itself a RoamAPICall, but
         * its sender id INITIATE_ROAMPAYSESSION_ID is tested first, so it takes the session
         * branch. Every other RoamAPICall reply falls through to the second branch and is matched
         * by method name.
         */
        public void notifyNetworkResponse( NetworkRetriever networkRetriever, byte[] response ) {

            //initiateRoamPaySession is sent with INITIATE_ROAMPAYSESSION_ID, all other RoamAPI calls are handled below
            if( networkRetriever instanceof BinConRetriever && ((BinConRetriever) networkRetriever).getSenderId() == INITIATE_ROAMPAYSESSION_ID ) {
                // Splits the raw response bytes into name-value pairs.
                final Vector<Nvp> nvps = BinConRetriever.getNvpsFromResponse( response );
                // Expects exactly one pair, named initiateRoamPaySession, whose value is XML.
                // Anything else reports ERROR_MSG_UNEXPECTED_ERROR_INITIATING_ROAMPAYSESSION.
                if (nvps.size() == 1 && nvps.get(0) != null && RoamApiCallMethods.initiateRoamPaySession.name().equals(nvps.get(0).getName())) {
                    String xmlResponse = nvps.get(0).getValue().toString();

                    String sessionGuid = Utils.getNode(xmlResponse, "<sessionGuid>","</sessionGuid>");
                    // A missing guid is stored as -1, which the transaction methods reject as no
                    // session; onResponse is still called with the parsed fields.
                    if (sessionGuid.equals(""))
                        sessionGuid = "-1";//error handle later
                    String userName = Utils.getNode(xmlResponse, "<userName>", "</userName>");
                    String userEmail = Utils.getNode(xmlResponse, "<userEmail>", "</userEmail>");
                    String success = Utils.getNode(xmlResponse, "<success>", "</success>");
                    String isBoarded = Utils.getNode(xmlResponse, "<isBoarded>", "</isBoarded>");
                    String forceChangePassword = Utils.getNode(xmlResponse, "<forceChangePassword>", "</forceChangePassword>");
                    String getAcceptedTermsAndConditions = Utils.getNode(xmlResponse, "<getAcceptedTermsAndConditions>", "</getAcceptedTermsAndConditions>");
                    String confirmPaymentInfo = Utils.getNode(xmlResponse, "<confirmPaymentInfo>", "</confirmPaymentInfo>");
                    String error = Utils.getNode(xmlResponse, "<error>", "</error>");

                    // Replaces the outer initiateSessionResults that initiateSession had reset.
                    initiateSessionResults = new InitiateSessionResults(userName, userEmail, success, isBoarded, forceChangePassword, getAcceptedTermsAndConditions, confirmPaymentInfo, error);

                    ContentValues values = new ContentValues();
                    try {
                        values.put(ROAMPAY_SESSION_COLUMN, sessionGuid);
                    }
                    catch (SQLException e) {
                        Log.e(LOG_TAG, "Could not save roamPay session guid.  Ignoring.", e);
                    }
                    // The guid is set before onResponse, so a caller that starts a transaction
                    // from the callback already sees it.
                    setRoamPaySessionGuid(sessionGuid);
                    if (activateHandler != null)
                        activateHandler.onResponse(initiateSessionResults);
                }
                else {
                    Log.e(LOG_TAG, "Got unexpected result after while initiating roamPay session");
                    if (activateHandler != null)
                        activateHandler.onError(RoamPayApiErrors.ERROR_MSG_UNEXPECTED_ERROR_INITIATING_ROAMPAYSESSION);
                }

            }
            else if( networkRetriever instanceof RoamAPICall ){

                // Parsed before the name match, so every RoamAPICall reply is split into pairs
                // even when no method matches.
                Vector<Nvp> nvps = BinConRetriever.getNvpsFromResponse( response );

                //Find which API method called, process and then pass to handler
                for( RoamApiCallMethods roamMethod : RoamApiCallMethods.values() ){

                    //Determine which API was called
                    if( ((RoamAPICall)networkRetriever).getApiMethodName().equals(roamMethod.name()) ){
                        // Only a name found in RoamApiCallMethods is recorded and passed on; the
                        // value of the first pair is the raw result text.
                        roamAPICallResultsMap.put( ((RoamAPICall)networkRetriever).getApiMethodName(), nvps);
                        String results = "";
                        if( nvps != null )
                            results = (String) nvps.elementAt(0).getValue();

                        // Only a MyApiResultsHandler can take the raw text; other handler types
                        // get nothing for these replies.
                        if( activateHandler instanceof MyApiResultsHandler ){
                            ((MyApiResultsHandler) activateHandler).onApiResponse(results);
                        }
                    }
                }//End for
            }//end else IF

        }//End notifyNetworkResponse


        public void setTimeOut( int timeOut ) {
            this.timeout = timeOut;
        }

        public int getTimeout(){
            return this.timeout;
        }

        public int notifyNetworkProgress(NetworkRetriever networkRetriever,
                int bytesLoaded, int totalBytes) {
            return 0;
        }
    }//End RoamAPICallHandler


    /**
     * Receives only the initiateSession2 reply. Enum-kind network errors go to the handler, but
     * success just sets sessionGuid and calls nothing; the waiting thread in initiateSessions
     * carries the chain forward.
     */
    private class InitiateSessionHandler implements NetworkResponseHandler {
        private ActivateSessionHandler activateHandler;
        private int timeout = -1;
        private InitiateSessionHandler( ActivateSessionHandler activateHandler ) {
            this.activateHandler = activateHandler;
        }

        public void notifyNetworkError(NetworkRetriever networkRetriever,
                Exception e,
                String message )
        {
            // Logged only, so the waiting thread in initiateSessions eventually reports
            // ERROR_MSG_GENERAL_INITIATE_SESSION.
            String msg = String.format(
                    "Unexpected exception during initiateSession for application - %s",
                    message);
            if( e != null )
                Log.e( LOG_TAG, msg, e );
            else
                Log.e( LOG_TAG, msg );
        }

        public void notifyNetworkError(NetworkRetriever networkRetriever,
                                       Exception e,
                                       RoamPayApiErrors errorMessage )
        {
            Log.e( LOG_TAG, "::: Unexpected error during RoamAPI Call: " + errorMessage.toString() );

            if( activateHandler != null )
                activateHandler.onError( errorMessage );
        }

        public void notifyNetworkResponse( NetworkRetriever networkRetriever, byte[] response ) {

            //only the initiateSession2 call is handled here
            if( networkRetriever instanceof BinConRetriever && ((BinConRetriever) networkRetriever).getSenderId() == INITIATE_SESSION_ID ) {
                Vector<Nvp> nvps = BinConRetriever.getNvpsFromResponse( response );

                // Expects exactly one pair, named sessionGuid. Anything else is only logged, so
                // the waiting thread reaches its timeout and reports
                // ERROR_MSG_GENERAL_INITIATE_SESSION.
                if( nvps.size() == 1 && nvps.get( 0 ) != null && "sessionGuid".equals( nvps.get( 0 ).getName() ) ) {

                    String sessionGuid = nvps.get( 0 ).getValue().toString();

                    ContentValues values = new ContentValues();
                    try {
                        values.put( SESSION_COLUMN, sessionGuid );
                    }
                    catch ( SQLException e ) {
                        Log.e( LOG_TAG, "Could not save player session to appList database.  Ignoring.", e );
                    }
                    // now assigning the sessionGuid var
                    setSessionGuid( sessionGuid );
                }
                else {
                    Log.e(LOG_TAG, "Got unexpected result after while initiating player session");
                }
            }

        }

        public void setTimeOut( int timeOut ) {
            this.timeout = timeOut;
        }
        public int getTimeout(){
            return this.timeout;
        }
        public int notifyNetworkProgress(NetworkRetriever networkRetriever,
                int bytesLoaded, int totalBytes) {
            return 0;
        }
    }//End InitiateSessionHandler


    /**
     * Passes each swiper event on to the current swipeHandler after setting outMsg to a matching
     * status; plugging and unplugging are ignored. Every callback assumes initiateSwipe has
     * already set swipeHandler.
     */
    private class StateChangedListener implements SwiperController.SwiperStateChangedListener {

        @Override
        public void onWaitingForDevice(){
            outMsg = "Waiting for device...";
            swipeHandler.onWaitingForDevice();
        }

        @Override
        public void onWaitingForCardSwipe() {
            outMsg = "Waiting card swipe...";
            swipeHandler.onWaitingForCardSwipe();
        }

        @Override
        public void onInterrupted() {
            outMsg = "Interrupted";
            swipeHandler.onInterrupted();
        }

        @Override
        public void onTimeout() {
            outMsg = "Timeout";
            swipeHandler.onTimeout();
        }

        @Override
        public void onError(String e) {
            outMsg = e;
            swipeHandler.onError(e);
        }

        @Override
        public void onDecodingStart() {
            outMsg = "Decoding card data...";
            swipeHandler.onDecodingStart();
        }

        /**
         * Rewrites the encrypted track according to the numeric formatID before handing it to
         * swipeHandler. Format 1 gets $01$ in front. Format 7 is hex: it becomes bytes, then
         * Base64, wrapped as $07, the partial track, $ and the Base64 text, and maskedPAN is cut
         * to its last four characters. Other formats pass through unchanged.
         */
        @Override
        public void onDecodeCompleted(String encTrack, String encTrackSuffix, String formatID, String maskedPAN, String cardHolderName, String expDate, String partialTrack) {
            Log.i(LOG_TAG, "=========== Result ===========");
            Log.i(LOG_TAG, formatID);

            Log.i(LOG_TAG, "==============================");
            outMsg = "Decode Completed:";
            outMsg2 = "encTrack="+encTrack+""+encTrackSuffix+
                    "\n"+
                    "formatID="+formatID+"\n"+
                    "maskedPAN="+maskedPAN+"\n"+
                    "cardHolderName="+cardHolderName+"\n" +
                    "expDate="+expDate+
                    "partialTrack="+partialTrack;
            outMsg += outMsg2;
            // A non-numeric formatID throws NumberFormatException here, and swipeHandler is not
            // called.
            if( Integer.parseInt(formatID) == 1 ) {
                encTrack = "$01$" + encTrack;
            }
            else if( Integer.parseInt(formatID) == 7 ) {
                // For example, hex 0A1F gives bytes 10 and 31, which Base64 encodes as Ch8=.
                byte[] encrytpedBytes = hexStringToByteArray( encTrack );
                char[] chars = Base64Coder.encode( encrytpedBytes );
                encTrack = "$07" + partialTrack + "$" + new String( chars );
                // substring needs maskedPAN to have at least four characters; a 16-character value
                // keeps the characters at indexes 12 to 15.
                maskedPAN = maskedPAN.substring( maskedPAN.length() - 4, maskedPAN.length() );
            }
            swipeHandler.onDecodeCompleted(encTrack, encTrackSuffix, formatID, maskedPAN, cardHolderName, expDate, partialTrack);
        }

        @Override
        public void onDevicePlugged() {
        }

        @Override
        public void onDeviceUnplugged() {
        }

        /**
         * Maps the decode result to a message for onDecodeError; a CRC error is passed on with no
         * message text.
         */
        @Override
        public void onDecodeError(SwiperController.DecodeResult decodeResult) {
            if (decodeResult == SwiperController.DecodeResult.DECODE_SWIPE_FAIL) {
                outMsg = "Bad Swipe";
            }
            else if (decodeResult == SwiperController.DecodeResult.DECODE_CRC_ERROR) {
                outMsg = "";
            }
            else if (decodeResult == SwiperController.DecodeResult.DECODE_COMM_ERROR) {
                outMsg = "Communication Error";
            }
            else {
                outMsg = "Unknown Decode Error";
            }
            swipeHandler.onDecodeError(outMsg);
        }

        @Override
        public void onNoDeviceDetected() {
            outMsg = "Device Not Detected";
            swipeHandler.onNoDeviceDetected();
        }
    }


    //loads the provision file and builds an appContext if its credentials are valid
    private AppContext createContext( String provPath ) {
        // Like initiateSession, a non-empty path replaces the static file name for every instance.
        if( provPath != null && !provPath.equals("") )
            PROVISION_FILE_NAME = provPath;

        // Loads the provision file and returns an AppContext only when the credentials hash is
        // valid. A missing or unreadable file, or an invalid hash, returns null, and any exception
        // is logged.
        try {
            Properties props = new Properties();
            props.load( context.openFileInput( PROVISION_FILE_NAME ) );
            PlayerSettings settings = new PlayerSettings( props );
            if( settings.isCredentialHashValid() )
                return new AppContext( settings );
        }
        catch ( Exception e ) {
            Log.e( LOG_TAG, "Exception e=", e );
        }
        return null;
    }

    /**
     * Builds Properties that define each provisioning key, including the three credential keys,
     * with an empty value.
     */
    private Properties getDebugSettings() {
        Properties props = new Properties();
        props.setProperty( "com.allavik.prov.authority", "" );
        props.setProperty( "com.allavik.prov.username", "" );
        props.setProperty( "com.allavik.prov.password", "" );
        props.setProperty( "com.allavik.prov.pk1", "" );
        props.setProperty( "com.allavik.prov.pk2", "" );
        props.setProperty( "com.allavik.prov.deviceGuid", "" );
        props.setProperty( "com.allavik.prov.playerGuid", "" );
        props.setProperty( "com.allavik.prov.credentialsHash", "" );
        return props;
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first, so 0A1F gives 10 and 31. An
     * odd-length string throws StringIndexOutOfBoundsException on its last character.
     */
    private byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }//End hexStringToByteArray


    //MyApiResultsHandler wraps a RoamPayApiResultsHandler and turns RoamAPI string results into RoamApiResults
    private class MyApiResultsHandler extends ActivateSessionHandler {
        /**
         * The caller's handler. It may be null, in which case results and errors are dropped.
         */
        RoamPayApiResultsHandler resultsHandler;

        public MyApiResultsHandler( RoamPayApiResultsHandler apiResultsHandler ){
            resultsHandler = apiResultsHandler;
        }

        /**
         * Session results are not expected on this wrapper and are only logged.
         */
        public void onResponse( InitiateSessionResults results ) {
            Log.d( LOG_TAG, "ApiCallHandler Results come back" );
        }

        /**
         * Parses the raw reply with processApiResults and gives the resulting RoamApiResults to
         * the caller's handler.
         */
        public void onApiResponse( String results ) {
            Log.d( LOG_TAG, "ApiCallHandler results:" + results );
            if( resultsHandler != null ){
                RoamApiResults rapiResults = new RoamApiResults();
                rapiResults = processApiResults(results);
                resultsHandler.onResponse(rapiResults);
            }
        }


        //* Indicates the error returned by the network operation
        public void onError( RoamPayApiErrors results ) {
            // Network errors that RoamAPICallHandler reports as enums arrive here and go on to the
            // caller's onError.
            Log.i(LOG_TAG, ": ApiCallHandler error:" + results.name() );
            if( resultsHandler != null )
                resultsHandler.onError(results);
        }
    }

    //parses the xml returned by a RoamAPI call into results
    private RoamApiResults processApiResults( String results ) {
        // Builds a RoamApiResults from the reply text by reading its tags.
        RoamApiResults rapiResults = new RoamApiResults();

        // Any occurrence of Error anywhere in the text produces a result with only that text as
        // the error.
        if( results.contains("Error") ){
            rapiResults.setError( results );
            return rapiResults;
        }

        // Falls back from transactionId to transId, the tag the code reads for cash sales, and to
        // -1 when neither tag exists.
        String transactionId = Utils.getNode(results, "<transactionId>", "</transactionId>").equals("")?"-1":Utils.getNode(results, "<transactionId>", "</transactionId>");
        if( transactionId.equals("-1") ){
            //Check for cashSale id
            transactionId = Utils.getNode(results, "<transId>", "</transId>").equals("")?"-1":Utils.getNode(results, "<transId>", "</transId>");
        }

        String authCode = Utils.getNode(results, "<authCode>", "</authCode>").equals("")?"-1":Utils.getNode(results, "<authCode>", "</authCode>");
        String error = Utils.getNode(results, "<error>", "</error>").equals("")?"No error":Utils.getNode(results, "<error>", "</error>");
        String clerkDisplay = Utils.getNode(results, "<clerkDisplay>", "</clerkDisplay>").equals("")?"-1":Utils.getNode(results, "<clerkDisplay>", "</clerkDisplay>");
        String success = Utils.getNode(results, "<success>", "</success>");

        String amountUSD = Utils.getNode(results, "<amountUSD>", "</amountUSD>");
        String transactionDateTime = Utils.getNode(results, "<transactionDatetime>", "</transactionDatetime>");
        String customerName = Utils.getNode(results, "<customerName>", "</customerName>");

        rapiResults.setTransactionId( transactionId );
        rapiResults.setAuthCode( authCode );
        rapiResults.setClerkDisplay( clerkDisplay );
        // success is true only for the exact text true. authCode and clerkDisplay default to -1,
        // and error defaults to No error.
        rapiResults.setSuccess( success.equals("true") );
        rapiResults.setAmountUSD( amountUSD );
        rapiResults.setTransactionDatetime( transactionDateTime );
        rapiResults.setCustomerName( customerName );
        rapiResults.setError( error );

        // An error of exactly Inv session marks the results' session as invalid; the stored
        // roamPaySessionGuid is left unchanged.
        if( error.equals("Inv session") ){
            rapiResults.setSessionValid(false);
        }

        return rapiResults;
    }//End processApiResults

    /**
     * Values passed to onError callbacks. Several of them have text constants of the same name at
     * the top of the class.
     */
    public enum RoamPayApiErrors{
        ERROR_MSG_OFFLINE,
        ERROR_MSG_INVALID_CREDITENTIALS,
        ERROR_MSG_INVALID_ACTIVATION,
        ERROR_MSG_NO_SETTINGS,
        ERROR_MSG_GENERAL_INITIATE_SESSION,
        ERROR_MSG_NO_INITIATE_SESSION,
        ERROR_MSG_UNEXPECTED_ERROR_VALIDATING_SETTINGS,
        ERROR_MSG_GENERAL_ACTIVATION_ERROR,
        ERROR_MSG_IO_EXCEPTION,
        ERROR_MSG_CREDIT_SALE_AMT_NULL,
        ERROR_MSG_CREDIT_SALE_AMT_ZERO_NEGATIVE,
        ERROR_MSG_CREDIT_SALE_AMT_REACH_MAX,
        ERROR_MSG_CREDIT_SALE_AMT_TOO_MANY_DECIMAL,
        ERROR_MSG_CREDIT_SALE_AMT_ONE_DECIMAL,
        ERROR_MSG_UNEXPECTED_ERROR_CONNECTING_GATEWAY,
        ERROR_MSG_INVALID_URL,
        ERROR_MSG_HTTP_RESPONSE_NOT_OK,
        ERROR_MSG_UNEXPECTED_ERROR_INITIATING_ROAMPAYSESSION,
        ERROR_MSG_HTTP_RESPONSE_NULL,
        ERROR_MSG_UNEXPECTED_ERROR_READING_SELF_PROVISIONING_FILE
    };

}
