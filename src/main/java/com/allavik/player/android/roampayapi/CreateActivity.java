/*
 * Builds a test screen in code: text boxes for amount and session credentials, a result label, and
 * buttons that each call one RoamPayApi operation with mostly fixed values. Session setup runs on
 * a new thread. Answers from the API come back through the inner handler classes, which post label
 * changes through the shared Handler. A swipe stores the decoded card fields in the swiped*
 * fields, and the swiped credit sale then sends them. Swipe must therefore complete before
 * CreditSaleWithSwiper for card data to go out; otherwise empty strings are sent.
 */
package com.allavik.player.android.roampayapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bbpos.swiper.SwiperController;

public class CreateActivity extends Activity {

	/**
	 * Amount sent by both credit sales when the amount box is empty; the cash sale does not use
	 * it.
	 */
	private static final String DEFAULT_AMT = "1.11";
	public static final String LOG_TAG = CreateActivity.class.getName();
	public static final String PROVISION_FILE_NAME = "provision";
	/**
	 * Holds the user name from the last session answer; only MyActivateSessionHandler writes it,
	 * from a posted Runnable, and it may stay null.
	 */
	String sessionResults = null;
	/**
	 * Single label that every result, error and status message overwrites, so only the latest
	 * message is visible.
	 */
	TextView tx = null;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper;
	 * posting to it is how background callbacks reach the views.
	 */
	Handler handler = new Handler();
	EditText amtEditBox = null;
	EditText activationCodeBox = null;
	EditText usernameBox = null;
	EditText pwdBox = null;
	EditText qaBox = null;
	
	/**
	 * Last decoded swipe data; starts empty, is replaced by each completed decode and is never
	 * cleared, so later swiped credit sales reuse the last card read.
	 */
	String swipedEncTrack = "";
	String swipedKsn = "";
	String swipedCardHolderName = "";
	String swipedRedactedNum = "";

	/**
	 * Runs on the worker thread started by the InitiateSession button; its outcome reaches the
	 * screen only through the session handler or postUIUpdates.
	 */
	private void initiateSession(RoamPayApi roamPayApi) 
	{		
		try
		{
			Log.v("initiateSession", "before initiateSession");
			
			String activationCode = "";
			String username = "";
			String password = "";
			String qa = "";
			// Text is read only when all four boxes and their texts are non-null; otherwise every
			// value stays empty and the fallbacks below apply.
			if (activationCodeBox != null && activationCodeBox.getText() != null 
					&& usernameBox != null && usernameBox.getText() != null
					&& pwdBox != null && pwdBox.getText() != null
					&& qaBox != null && qaBox.getText() != null)
			{
				activationCode = activationCodeBox.getText().toString();
				username = usernameBox.getText().toString();
				password = pwdBox.getText().toString();
				qa = qaBox.getText().toString();
			}
			
			MyActivateSessionHandler sessHandle = new MyActivateSessionHandler();
			
			/* Fall back to built-in test credentials when fields are left blank */
			if (activationCode == null || activationCode.equals(""))
				activationCode = "ACTIVATION_CODE_PLACEHOLDER";
			if (username == null || username.equals(""))
				username = "USERNAME_PLACEHOLDER";
			if (password == null || password.equals(""))
				password = "PASSWORD_PLACEHOLDER";
			
			if (activationCode != null && !activationCode.equals("") 
					&& username != null && !username.equals("")
					&& password != null && !password.equals(""))
			{
				// The second argument matches PROVISION_FILE_NAME. The QA flag is true only for
				// the exact, case-sensitive text "true", so "True" or an empty box gives false.
				// The answer arrives later on sessHandle.
				roamPayApi.initiateSession(activationCode, "provision", 
						username, password, 
						qa.equals("true"), sessHandle);
			}
			else
			{
				postUIUpdates("Invalid Input: activation code/username/password should not be blank.");
			}
			Log.v("initiateSession", "after initiateSession");
		}
		catch (Exception e)
		{
			// Any failure is only logged, without the exception itself, and nothing is shown on
			// screen, so the label keeps its previous text.
			Log.v("initiateSession", "initiateSession threw exception");
		}
	}
	

	
	/**
	 * Callable from background threads: the update is posted to the main-thread Handler and runs
	 * later; a null message is only logged and leaves the label unchanged.
	 */
	public void postUIUpdates(final String results) {

		final Runnable uiUpdate = new Runnable() {
			public void run() {
				if (results != null) {
					Log.d("CreateActivity", "postUIUpdates: results=" + results);
					tx.setText("results=" + results);
				} else {
					Log.d("CreateActivity", "postUIUpdates: results is null");
				}
			}

		};
		handler.post(uiUpdate);
	}

	/**
	 * Builds every view in code rather than from a layout resource, creates one RoamPayApi shared
	 * by all listeners, and wires each button to its listener.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tx = new TextView(this);
		tx.setSingleLine(false);
		tx.setText("Test app for RoamPayApi");

		amtEditBox = new EditText(this);
		amtEditBox.setHint("Enter amount, default 1.11");

		activationCodeBox = new EditText(this);
		activationCodeBox.setHint("Enter activation code:");
		usernameBox = new EditText(this);
		usernameBox.setHint("Enter username:");
		pwdBox = new EditText(this);
		pwdBox.setHint("Enter pwd:");
		qaBox = new EditText(this);
		qaBox.setHint("Enter true for qa:");
		
		Button voidButton = new Button(this);
		voidButton.setText("Void");
		
		Button refundButton = new Button(this);
		refundButton.setText("Refund");
		
		Button creditSaleWithSwiperButton = new Button(this);
		creditSaleWithSwiperButton.setText("CreditSaleWithSwiper");
		
		Button creditSaleKeyedInButton = new Button(this);
		creditSaleKeyedInButton.setText("CreditSaleKeyedIn");
		
		Button cashSaleButton = new Button(this);
		cashSaleButton.setText("CashSale");
		
		Button offlineCashSaleButton = new Button(this);
		offlineCashSaleButton.setText("OfflineCashSale");
		
		Button offlineCreditSaleButton = new Button(this);
		offlineCreditSaleButton.setText("OfflineCreditSale");
		
		Button uploadTransactionsButton = new Button(this);
		uploadTransactionsButton.setText("UploadTransactions");
		
		Button initiateSessionButton = new Button(this);
		initiateSessionButton.setText("InitiateSession");
		
		Button swipeButton = new Button(this);
		swipeButton.setText("Swipe");
		
		Button invalidRefundButton = new Button(this);
		invalidRefundButton.setText("InvalidRefund");
		
		
		// One RoamPayApi instance for the life of this screen; its timeout is set here, before any
		// listener can use it.
		final RoamPayApi roamPayApi = new RoamPayApi(this);
		roamPayApi.setTimeout(15000);
		
		
		View.OnClickListener initiateSessionListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				// A new thread per click keeps initiateSession off the UI thread; repeated clicks
				// start separate, overlapping session requests.
				new	Thread(new Runnable() {
					
					@Override	
					public void run()
					{
						initiateSession(roamPayApi);
					}
				}).start();
			}
		};
		
		View.OnClickListener creditSaleSwipeListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{

				// The box text wins when non-empty, e.g. "5.00" is sent as is, while an empty box
				// sends "1.11"; no format check is done.
				String amt = DEFAULT_AMT;
				if (swipedEncTrack != null && !swipedEncTrack.equals("") &&
						swipedKsn != null && !swipedKsn.equals("") &&
						swipedCardHolderName != null && !swipedCardHolderName.equals("") && 
						swipedRedactedNum != null && !swipedRedactedNum.equals("")) {
					
					String cardHolderName = swipedCardHolderName;
					String ksn = swipedKsn;
					String additionalTrackInfoEnc = swipedEncTrack;
					String redactedNum = swipedRedactedNum;
				}
				
				if (amtEditBox != null && amtEditBox.getText() != null && !amtEditBox.getText().toString().equals(""))
					amt = amtEditBox.getText().toString();
				// Apart from the amount, the order and billing values are fixed; the trailing card
				// arguments carry the swiped encrypted track, masked number, KSN and holder name,
				// all empty strings until a swipe has decoded.
				roamPayApi.creditSale("",/* transaction id */
						"order111", 
						"notes111", 
						"buyer@shop.example", 
						"true", 
						 "00000"/*zip*/, 
						 "Jane Doe", 
						 "1 Example Street", 
						 "", 
						 "Springfield", 
						 "MA", 
						 "US", 
						 "false", 
						 "111", 
						 amt, 
						 "5555111111111111"/*fakeCcNum,*/, 
						 "1112"//fakeExp, 
						 , "5550100001"//fakePhone
						 , "0"//signImgBase64
						 , swipedEncTrack//encTrack1
						 ,"" //encTrack2
						 ,swipedRedactedNum //maskedPan
						 ,swipedKsn//ksn
						 ,swipedCardHolderName //cardHolderName
						 , false
						, new MyRoamPayApiResultsHandler());
			}
		};
		View.OnClickListener creditSaleKeyedListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String amt = DEFAULT_AMT;
				if (amtEditBox != null && amtEditBox.getText() != null && !amtEditBox.getText().toString().equals(""))
					amt = amtEditBox.getText().toString();
				// Same fixed order and billing values as the swiped sale, but the signature and
				// every swipe-related argument are empty, leaving the card number and expiry
				// literals to identify the card.
				roamPayApi.creditSale("",/* transaction id */
						"order111", 
						"notes111", 
						"buyer@shop.example", 
						"true", 
						 "00000"/*zip*/, 
						 "Jane Doe", 
						 "1 Example Street", 
						 "", 
						 "Springfield", 
						 "MA", 
						 "US", 
						 "false", 
						 "111", 
						 amt, 
						 "5555111111111111"/*fakeCcNum,*/, 
						 "1112"//fakeExp, 
						 , "5550100001"//fakePhone
						 , ""//signImgBase64
						 , ""//encTrack1
						 ,"" //encTrack2
						 ,"" //maskedPan
						 ,""//ksn
						 ,"" //cardHolderName
						 , false
						, new MyRoamPayApiResultsHandler());
			}
		};
		View.OnClickListener offlineCashSaleListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
			}
		};
		View.OnClickListener offlineCreditSaleListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				
			}
		};
		
		// Sends a fixed amount of 12.23 whatever the amount box holds, with a new results handler
		// per click.
		View.OnClickListener cashSaleListener = new View.OnClickListener() {
			public void onClick(View v) {
				
				String randomTransId = "";
				
				if (true)//regular cash sale
				{
					roamPayApi.cashSale(randomTransId,/*transaction id*/ 
										"order111",//order id
										"offline cashsale -5", //notes
										"buyer@shop.example", //email
										"true",  //Is Document Personal
									 	"00000",//zip
									 	"Jane Doe", //billing name
									 	"1 Example Street", //billing address
									 	"", //customer id
									 	"Springfield",//billing city
									 	"MA", //bill state
									 	"US",//bill country
									 	"false",//recurring
									 	"12.23",//amount
									 	"5550100002",//fakerandomPhone
										false, new MyRoamPayApiResultsHandler());
				}
			};
		};
		
		// Refunds 1 against a fixed transaction id; the label shows "calling refund" until the
		// results handler replaces it.
		View.OnClickListener refundListener = new View.OnClickListener() {
			private String refundAmt = "1";
			public void onClick(View v) {
				tx.setText("calling refund");
				roamPayApi.refund("16364",/*transaction id*/ "refund for qa3 16366",refundAmt,false, new MyRoamPayApiResultsHandler());
			};
		};
		
		// Same call shape as the refund listener, with a different fixed id and amount; the answer
		// is shown by the same kind of results handler.
		View.OnClickListener invalidRefundListener = new View.OnClickListener() {
			private String refundAmt = "100000";
			public void onClick(View v) {
				roamPayApi.refund("999999",/*transaction id*/ "refund for qa3 16366",refundAmt,false, new MyRoamPayApiResultsHandler());
			};
		};
		
		View.OnClickListener voidListener = new View.OnClickListener() 
		{
			
			public void onClick(View v) {
				// Voids a fixed transaction id; the answer shows up through a new results handler.
				String transactionId = "16444";
				roamPayApi.voidSale(transactionId,false, new MyRoamPayApiResultsHandler());
			};
		};
		
		View.OnClickListener swipeListener = new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				/* Disable Swipe Button */
				v.setEnabled(false);
				// A fresh handler per click; its decode callback fills the swiped* fields read by
				// the swiped credit sale.
				ApiSwipeHandler swipeHandler = new MyApiSwipeHandler();

				tx.setText("initiateSwipe results: waiting");

				final int timeout = 3;
				// The button is re-enabled right after this call returns, so it stays disabled
				// only while initiateSwipe itself runs.
				roamPayApi.initiateSwipe(timeout, swipeHandler);
				
				
				/* Enable Swipe Button */
				v.setEnabled(true);
				
			}
		};

		/* Pair the event handlers to the buttons */
		initiateSessionButton.setOnClickListener(initiateSessionListener);
		offlineCashSaleButton.setOnClickListener(offlineCashSaleListener);
		offlineCreditSaleButton.setOnClickListener(offlineCreditSaleListener);
		swipeButton.setOnClickListener(swipeListener);
		
		creditSaleWithSwiperButton.setOnClickListener(creditSaleSwipeListener);
		creditSaleKeyedInButton.setOnClickListener(creditSaleKeyedListener);
		
		refundButton.setOnClickListener(refundListener);
		voidButton.setOnClickListener(voidListener);
		cashSaleButton.setOnClickListener(cashSaleListener);
		invalidRefundButton.setOnClickListener(invalidRefundListener);

		/* Set the viewPanel with the elements declared above */
		ScrollView sv = new ScrollView(this);
		sv.setHorizontalScrollBarEnabled(false);
		sv.setVerticalScrollBarEnabled(true);
		
		// A ScrollView may hold only one direct child, so all views go into this vertical
		// LinearLayout, whose addView order sets the on-screen order.
		LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
		ll.setVerticalScrollBarEnabled(true);
        ll.setScrollContainer(true);
        
        ll.addView(tx);
        ll.addView(amtEditBox);

        ll.addView(activationCodeBox);
        ll.addView(usernameBox);
        ll.addView(pwdBox);
        ll.addView(qaBox);

        ll.addView(initiateSessionButton);
        
        ll.addView(voidButton);
        ll.addView(refundButton);
        ll.addView(invalidRefundButton);
        ll.addView(cashSaleButton);
        
        ll.addView(creditSaleWithSwiperButton);
        ll.addView(creditSaleKeyedInButton);
        ll.addView(offlineCreditSaleButton);
        ll.addView(offlineCashSaleButton);
        ll.addView(uploadTransactionsButton);

        ll.addView(swipeButton);

        sv.addView(ll);
		setContentView(sv);
	}

	/**
	 * Receives the initiateSession answer; both callbacks hand their work to the main-thread
	 * Handler before touching the label.
	 */
	public class MyActivateSessionHandler extends ActivateSessionHandler
	{
		public void onResponse(final InitiateSessionResults results) 
		{
			Log.d(LOG_TAG, "Activate Results come back...sessionUserName is=");
			Runnable runnable = new Runnable() {
				public void run() {
					// A null result is dropped without any message; a null user name inside it
					// shows "cant find session" instead.
					if (results != null)
					{
						sessionResults = results.getRoamPayUserName();
						tx.setText("sessionUserName=" + (sessionResults == null ? "cant find session" : sessionResults));
					}				
				}
			};
			handler.post(runnable);

		}
	
		public void onError(final String error) 
		{
			Log.e(LOG_TAG, error);
			
			Runnable errorRunnable = new Runnable() {
				
				public void run() 
				{
					if (error != null)
					{
						tx.setText("sessionUserName has error, error=" + error);
					}
				}
			};
			
	        handler.post(errorRunnable);
		}	
		
	}
	
	/**
	 * Receives swipe events from initiateSwipe; only decode completion, the two String error
	 * callbacks, device-ready and interruption change the label or state, and the other callbacks
	 * do nothing.
	 */
	public class MyApiSwipeHandler extends ApiSwipeHandler
	{
		@Override
		public void onDecodeCompleted(String encTrack, String ksn, String track2, String maskedPan, 
				String cardHolderName, String expiration, String result)
		{
			
			tx.setText("Decode Completed: encTrack=" + encTrack + ";cardHolderName=" + cardHolderName);
			// Only the encrypted track, KSN, holder name and masked number are kept; track2,
			// expiration and result are not stored.
			swipedEncTrack = encTrack;
			swipedKsn = ksn;
			swipedCardHolderName = cardHolderName;
			swipedRedactedNum = maskedPan;
		}
		
		
		@Override public void onError(String decodeError) 
		{
			tx.setText("Error: message=" + decodeError);
		}
		
		@Override
		public void onDecodeError(String decodeError) 
		{
			tx.setText("DecodeError=" + decodeError);
		}

		@Override 
		public void onDeviceReady(final String msg) 
		{
			tx.setText(msg);
		}

		@Override
		public void onWaitingForCardSwipe()
		{
			//full implementation not needed for API
		}
		@Override
		public void onWaitingForDevice()
		{
			//full implementation not needed for API
		}
		@Override
		public void onDevicePlugged()
		{
			//full implementation not needed for API
		}
		@Override
		public void onDeviceUnplugged()
		{
			//full implementation not needed for API
		}
		
		@Override
		public void onNoDeviceDetected()
		{
			//full implementation not needed for API
		}
		@Override
		public void onDecodingStart()
		{
			//full implementation not needed for API
		}
		@Override
		public void onDecodeError(SwiperController.DecodeResult arg0)
		{
			//full implementation not needed for API
		}
		@Override
		public void onInterrupted()
		{
			tx.setText("Interrupted");
			
		}
		@Override
		public void onTimeout()
		{
			//full implementation not needed for API
			
		}
		
	}
	
	/**
	 * Result path for every payment call; each click builds its own instance, and both callbacks
	 * post to the main-thread Handler so the label changes on the UI thread.
	 */
	public class MyRoamPayApiResultsHandler extends RoamPayApiResultsHandler
	{
		@Override
		public void onResponse(final RoamApiResults results) 
		{
			Log.d(LOG_TAG, "RoamApiResults come back...results is=");
			Runnable runnable = new Runnable() {
				public void run() {
					if (results != null)
					{
						// Shows whatever getResults returns; a null results object leaves the
						// previous text in place.
						tx.setText("Results from API call:" + results.getResults() );
					}				
				}
			};
			handler.post(runnable);

		}

		public void onError(final String error) 
		{
			Log.e(LOG_TAG, error);
			
			Runnable errorRunnable = new Runnable() {
				
				public void run() 
				{
					if (error != null)
					{
						tx.setText("api call has error, error=" + error);
					}
				}
			};
			
	        handler.post(errorRunnable);
		}	
		
	}
	
	
	
	
	
}
