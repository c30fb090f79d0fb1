/*
 * Checks a license for the host app and sends usage reports over HTTP. init reads a cached server
 * reply from private SharedPreferences and checks the secret, deadline and error code in it
 * against the MD5 of the app's first signing certificate. If that cached check fails, init asks
 * the server again on the calling thread. If it passes, init refreshes the reply on a background
 * thread until one synchronous refresh has succeeded. reportCheck can only report once init has
 * set mStorage, because the weekly path reads that field.
 */
package com.pelrofen.scanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 一卡通身份证识别--认证工具
 */
class ICCardAuthUtil {
	/**
	 * Returned by localCheck when no server reply has been cached yet, so init knows it must go to
	 * the network.
	 */
	final static int ERROR_NO_AUTHONFO = 4;
	private final static int TYPE_REPORT_EVERY_WEEK = 3;
	private final static int TYPE_REPORT_AFTER_YEAR = 2;
	private final static int TYPE_REPORT_EVERY_TIME = 1;
	private final static int TYPE_NO_REPORT = 0;
	
	/**
	 * 604,800,000 ms, which still fits in an int before it is widened to long.
	 */
	private final static long TIME_ONE_WEEK = 24*60*60*1000*7;
	
	private static int type_of_report;
	private static final String KEY_AUTHINFO = "AUTHINFO";
    private static final String KEY_TIME_REPORT = "CCRSDK_LAST_REPORT_TIME";
    private static final String KEY_DEVICEID = "DEVICEID";
	
    /**
     * Set by init; reportLogAfterYear reads it directly, so reportCheck with type 2 needs init to
     * have run first.
     */
    SharedPreferences mStorage;
    
    /**
     * Last secret parsed by authCheck from a server or cached reply; getSecret exposes it.
     */
    private String mSecret;
    
    private static boolean ENABLE_SIGNATURE = true;
	private static final String TAG = "ICCardAuthUtil";
    private static final String sSdkName = "ImageScannerSDK";
    static  String sVendorId = "common_" + sSdkName;
	private final static String VERSION = "1.0.20151221";
	private static final String PREFERENCE_NAME = "ICCardAuthInfo";
    /**
     * Becomes true only after a synchronous server check in init returns 0; while it is false, a
     * successful local check still starts a background refresh.
     */
    static boolean sHasUpdate;
    private static String sClientId;

	    
	/**
	 * Returns -8 when the host is unknown or any other exception occurs, -9 for a non-200 status,
	 * and otherwise the result of authCheck on the body.
	 */
	final int authAndPostData(Context context, final String appId, final String appKey, final String signatures, final SharedPreferences storage) {
		int error = -8;
		HttpURLConnection urlConnection = null;
		try {
			// The body is three newline-separated key:value lines: app id, stored device id and
			// app key.
			String request = "app_id:" + appId + "\ndevice_id:" + getDeviceId(context, storage) + "\n" + "app_key:" + appKey;
			String reqUrl = "https://bcrs.scanner-sdk.example/bcr/BCRSDK_Update_Usage_2?" + "app_key=" + appKey + "&app_id=" + appId;
            urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(reqUrl).openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.getOutputStream().write(request.getBytes());
            
            int httpCode = urlConnection.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
            	InputStream in = urlConnection.getInputStream();
            	String content = readContent(in);
            	
            	// The body is cached before it is checked, so even a failing reply becomes the
            	// input for the next localCheck.
            	saveAuthInfo(content, storage);
            	
            	return authCheck(content, signatures);
            } else {
            	error = -9;
            }
		} catch (UnknownHostException e) {
			// no network: keep the default error
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return error;
	}
	
	/**
	 * 验证认证信息
	 * @return
	 */
	private int authCheck(String response, String signatures) {
		try {
			JSONObject jObj = new JSONObject(response);
			// A missing key becomes 0 or an empty string, so a reply without "error" or "secret"
			// skips those checks.
			int error = jObj.optInt("error");
			mSecret = jObj.optString("secret");
			long deadline = jObj.optLong("deadLine");
			// Seconds, so that it can be compared with deadLine.
			long current = System.currentTimeMillis()/1000;//原来系统为毫秒
			
			if (error != 0)
				return error;
			if (ENABLE_SIGNATURE) {
				if (!TextUtils.isEmpty(mSecret)) {
					// The secret has its colons removed and is uppercased before it is compared
					// with the MD5 hex. For example, "ab:cd" must equal "ABCD".
					if (!signatures.equals(mSecret.replace(":", "").toUpperCase()))
						return 102;
				}
			}
			if (current > deadline)
				return 103;
		} catch (Exception e) {
			e.printStackTrace();
			return -7;
		}
		return 0;
	}

	/**
	 * 字节数组填充为16进制字符
	 * @param bytes
	 * @return
	 */
	private String byteArrayToHex(byte[] bytes) {
		char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F'};
		StringBuilder stringBuilder = new StringBuilder();
		int len = bytes.length;
		for (int i = 0; i < len; i++) {
			// The & 15 masks the sign extension from the shift. For byte -93 (0xA3), the shift
			// gives -6, masked to 10, which is 'A'; the low nibble is 3, giving "A3".
			stringBuilder.append(hexChar[((int) bytes[i] >> 4) & 15]);
			stringBuilder.append(hexChar[bytes[i] & 15]);
		}
		return stringBuilder.toString();
	}

	/**
	 * convert 转换 (ROT13)
	 * @param c
	 * @return
	 */
	private char convert(char c) {
		
	    int i = c;
	    if (i >= 97 && i <= 122) {
	      // Each letter moves 13 places within its case, wrapping past the end. For example, 'a'
	      // (97) becomes 'n' (110), and 'n' becomes 'a'. Other characters pass through unchanged.
	      i = (i + 13 > 122) ? i - 13 : i + 13;
	    } else if (i >= 65 && i <= 90) {
	      i = (i + 13 > 90) ? i - 13 : i + 13;
	    }
	    return (char) i;
	}
	
	/**
	 * 获取设备ID
	 * @return
	 */
	private String getDeviceId(Context context, SharedPreferences storage) {
		// A cached id is returned as is, so the id stays fixed once stored.
		String strDevieId = storage.getString(KEY_DEVICEID, null);
		if (strDevieId != null)
			return strDevieId;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		strDevieId = tm.getDeviceId();
		// An id with more than ten '0' characters is treated as a placeholder, and the serial
		// property is tried instead.
		if (TextUtils.isEmpty(strDevieId) || isZeros(strDevieId)) {
			try {
				Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				Method getMethod = systemProperties.getMethod("get", String.class);
				String device_id = (String) getMethod.invoke(systemProperties, 
						"ro.serialno");

				// The serial replaces the id even if it is empty; the ANDROID_ID step below covers
				// that case.
				strDevieId = device_id;
			} catch (Exception e) {
			}
		}
		if (TextUtils.isEmpty(strDevieId)) {
			strDevieId = Secure.getString(context.getContentResolver(), 
					Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(strDevieId)) {
			// The last fallback is the current millisecond count, which is stored so that later
			// calls return the same value.
			strDevieId = System.currentTimeMillis() + "";
		}
		storage.edit().putString(KEY_DEVICEID, strDevieId).commit();
		return strDevieId;
		
	}
	
	/**
	 * 获取签名
	 * @param appId
	 * @return
	 */
	private String getSignature(Context context, final String appId) {
		String signatureStr = null;
		try {
			Signature[] signatures = context.getPackageManager(). 
					getPackageInfo(appId, PackageManager.GET_SIGNATURES).
					signatures;

			// Only the first signature is hashed; if lookup fails the result stays null.
			if (signatures.length != 0) {
				signatureStr = stringMD5(signatures[0].toByteArray());	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return signatureStr;
	}
	
	/**
	 * 检测字符串中的0是否超过10个
	 * @param str
	 * @return
	 */
	private boolean isZeros(String str) {
		if (str == null)
			return true;
		char[] charArray = str.toCharArray();
		int count = 0;
		for (char c : charArray) {
			if (c == '0')
				++count;
		}
		
		// For example, "000000000000000" has 15 zeros and returns true, while "0000000000" has 10
		// and returns false.
		return (count > 10)?true:false;
	}
	
	/**
	 * 本地验证
	 * @param context
	 * @return
	 */
	private int localCheck(Context context, String signatures, SharedPreferences storage) {
		String strAuthInfo = storage.getString(KEY_AUTHINFO, null);
		
		if (strAuthInfo != null)
			return authCheck(strAuthInfo, signatures);
		else
			return ERROR_NO_AUTHONFO;
		
	}
	
	/**
	 * 字节流转换成字符串
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private String readContent(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			// Each line gets a newline back, so a one-line body always ends with "\n".
			sb.append(line + "\n");
		}
		return sb.toString();
	}
	
	final String report(Context context) {
		try {
			String appId = sVendorId;
			String plat = "Android" + Build.VERSION.RELEASE;
			String version = VERSION;
			String source = sSdkName;
			String vendor = appId;
			String model = Build.MODEL;
			Locale locale = Locale.getDefault();
			String loc = locale.getCountry();
			// The locale is lowercased and cut to five characters. For example, "en_US" becomes
			// "en_us".
			String language = locale.toString().toLowerCase();
			int len = language.length();
			len = 5 < len?5:len;
			language = language.subSequence(0, len).toString();
			// The public overload is used here, so the id is prefixed and uppercased and is not
			// read from storage.
			sClientId = getDeviceId(context);
			String id = sClientId;
			
			String reportUrl = "https://download.scanner-sdk.example/app/query_updates2?" +
					"ID=" + urlencode(id) +
					"&PL=" + urlencode(plat) +
					"&PV=" + version +
					"&P=" + source +
					"&VE=" + vendor +
					"&M=" + urlencode(model) +
					"&L=" + loc +
					"&LANG=" + language;

			HttpURLConnection urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument((new URL(reportUrl)).openConnection());
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			// Only the status is requested, to send the request; the body is never read. Any
			// failure is swallowed, and the method returns null in every case.
			urlConnection.getResponseCode();
			
			urlConnection.disconnect();
		} catch (Exception e) {
			
		}
		
		return null;
	}
	
	/**
	 * report check
	 *
	 * @param type
	 * void
	 */
	public void reportCheck(Context context, int type) {
		switch (type) {
		// Only types 1 and 2 do anything; every other value, including 0 and 3, falls to default.
		case TYPE_REPORT_EVERY_TIME:
			sendReport(context);
			break;
		case TYPE_REPORT_AFTER_YEAR:
			reportLogAfterYear(context);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Records the install time and reports at most once a week
	 *
	 * @param context
	 *            void
	 */
	private void reportLogAfterYear(Context context) {
		long installTime = mStorage.getLong("PELROFEN-SDK-INSTALL-TIME", -1);
		if (installTime == -1) {
			installTime = System.currentTimeMillis();
			mStorage.edit().putLong("PELROFEN-SDK-INSTALL-TIME", installTime).commit();
		}
		long currentTime = System.currentTimeMillis();
		
		// The report is sent when no time is stored (-1) or more than a week has passed. For
		// example, with lastTime -1, currentTime minus -1 exceeds a week on the first call. The
		// time is saved before the thread starts.
		if (currentTime > installTime) {
			long lastTime = mStorage.getLong(KEY_TIME_REPORT, -1);
			if (currentTime - lastTime > TIME_ONE_WEEK) { // Report after one week. 
				mStorage.edit().putLong(KEY_TIME_REPORT, currentTime).commit();
				sendReport(context);
			}
		}
	}
	
	/**
	 * 保存来自服务器的认证信息
	 * @param authInfo
	 * @param storage
	 */
	private void saveAuthInfo(String authInfo, SharedPreferences storage) {
		storage.edit().putString(KEY_AUTHINFO, authInfo).commit();
	}
    
	/**
	 * sendReport 发送统计信息
	 *
	 * @param context
	 *            void
	 */
	private void sendReport(final Context context) {
		// The network call runs on a new thread, so reportCheck returns at once.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				report(context);
			}
		}).start();
	}
	
	/**
	 * 计算散列
	 * @param bytes
	 * @return
	 */
	private String stringMD5(byte[] bytes) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bytes);
			String md5Str = byteArrayToHex(md5.digest());
			return md5Str;
		} catch (Exception e) {
		}
		return null;
	}
	
	private String urlencode(String strKey) {
		String strRet = null;
		try {
			strRet = URLEncoder.encode(strKey,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			strRet = strKey;
		}
		return strRet;
	}
	
	public String getDeviceId(Context context) {
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceType = "";

		try {
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
		}

		// Both an empty id and the literal text "null" count as missing.
		if (TextUtils.isEmpty(deviceId) || "null".equalsIgnoreCase(deviceId)) {
			try {
				Class<?> systemProperties = Class
						.forName("android.os.SystemProperties");
				Method getMethod = systemProperties.getMethod("get",
						String.class);
				String device_id = (String) getMethod.invoke(systemProperties,
						"ro.serialno");
				// The prefix is set as soon as reflection succeeds, even when the serial is empty;
				// the ANDROID_ID branch then replaces it with "AID-".
				deviceType = "SN-";
				if (!TextUtils.isEmpty(device_id)) {
					deviceId = device_id;
				}
			} catch (Exception e) {
			}
		}
		if (TextUtils.isEmpty(deviceId) || "null".equalsIgnoreCase(deviceId)) {
			deviceId = Secure.getString(context.getContentResolver(),
					Secure.ANDROID_ID);
			deviceType = "AID-";

		}

		// An id from the telephony service gets no prefix. For example, ANDROID_ID "ab12" becomes
		// "AID-AB12", and no id at all gives "".
		if (!TextUtils.isEmpty(deviceId) && !"null".equalsIgnoreCase(deviceId)) {
			deviceId = deviceType + deviceId;
			deviceId = deviceId.toUpperCase();
		} else {
			deviceId = "";
		}
		return deviceId;
	}
	
	public String getSecret() {
		return mSecret;
	}
	
	/**
	 * 初始化方法
	 * @param context
	 * @param appId
	 * @return
	 */
	public int init(Context context, final String appId) {
		if (mStorage == null) {
			mStorage = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		String pkgname = context.getPackageName();
		// The app's own package name is passed as the app id, and the appId argument is passed on
		// as the app key.
		String signatures = getSignature(context, pkgname);

		int error = localCheck(context, signatures, mStorage);
		if (error == 0) {
			if (!sHasUpdate) {
				// The refresh result is ignored here; it only updates the cached reply and mSecret
				// for later calls.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						authAndPostData(context, pkgname, appId, signatures, mStorage); 
					}
				}).start();
			}
		} else {
			// This network call runs on the calling thread, and its error code becomes init's
			// result.
			error = authAndPostData(context, pkgname, appId, signatures, mStorage); 
			if (error == 0)
				sHasUpdate = true;
		}
		
		return error;
	}
	
	/**
	 * 解析id 用以http请求
	 * @param encodeVendorId
	 * @return
	 */
	public String parseVendorId(String encodeVendorId) {
		int size = encodeVendorId.length();
		char[] charArray = new char[size];
		for (int i = 0; i < size; i++) {
			// convert maps each letter to its partner, so calling this twice returns the input.
			charArray[i] = convert(encodeVendorId.charAt(i));
		}
		return new String(charArray);
	}
}
