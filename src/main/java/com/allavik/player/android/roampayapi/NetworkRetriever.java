/*
 * Sends one HTTP request for a subclass on a background thread and reports the outcome to a
 * NetworkResponseHandler. The subclass supplies the body through getMessage, and onResponse lets
 * it post-process the bytes it reads back. run makes up to retry passes. Each pass opens an
 * HttpURLConnection, either POSTs the body or sends a plain GET, checks for HTTP 200, reads the
 * body through retrieveData and hands the result to the handler. IO failures leave later passes
 * allowed, while success, a non-200 status and other failures end them through cancelRetries. The
 * setters are read while run executes, so set them before retrieve.
 */
package com.allavik.player.android.roampayapi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class NetworkRetriever implements Runnable {
	
	
	private static final String LOG_TAG = NetworkRetriever.class.getName();
	protected static final String[][] HTML_DECODE = new String[][] { 
		{ "&amp;", "&" },
		{ "&quot;", "\"" } };
	/**
	 * Chunk size for the streaming read in retrieveData; it applies only when progress is reported
	 * or the length is unknown.
	 */
	protected int bufferSize = 1024;
   	protected final NetworkResponseHandler responseHandler;
    private final URL url;
    /**
     * Counts attempts, not extra tries: 3 gives up to three passes of run's loop, and 0 or 1 gives
     * one. The default makes one attempt, as every caller sets, and reports its IO error.
     */
    private volatile int retry = 1;
    private boolean reportProgress = false;
    private boolean ignoreResponse = false;
	private static final int DEFAULT_TIMEOUT = 20000;// 20seconds
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_TYPE = "Content-type";
    private static final String ACCEPT = "Accept";
    private static final String APPLICATION_OCTETSTREAM = "application/octet-stream";
	private static final int BUFFER_SIZE = 1024;
	/**
	 * The URL is parsed here, so a malformed address fails at construction rather than inside run.
	 */
	public NetworkRetriever(String urlString, NetworkResponseHandler handler) throws MalformedURLException {
    	if (handler == null) {
    		throw new IllegalArgumentException("NetworkResponseHandler cannot be null");
    	}
    	url = new URL(urlString);
    	responseHandler = handler;
    	
    }
    //Runs this retriever on a separate thread
    public void retrieve() {
    	// Every call starts a new thread on this same object, and all such threads share the retry
    	// counter.
    	new Thread(this).start();
    }
    /**
     * Separate from run: it POSTs getMessageList as a URL-encoded form through Apache HttpClient.
     * It returns the body stream, or null when any step throws.
     */
    public InputStream getInputStreamFromUrl(String urlLink) {
        InputStream content = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(urlLink);
            List<NameValuePair> nameValuePair=getMessageList();
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            content = entity.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    static final int QUERY_APPLICATIONS_ID=1;
    static final int DOWNLOAD_APPLICATION_ID=2;
    static final int INITIATE_SESSION_ID=0;
    /**
     * Returns the POST body for run; null makes run send a GET with no body instead.
     */
    protected abstract byte[] getMessage() throws IOException,IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException;
    /**
     * Supplies the form pairs used only by getInputStreamFromUrl.
     */
    protected abstract List getMessageList() throws IOException,IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException;
    /**
     * Receives the body bytes and returns them unchanged by default; subclasses may return
     * transformed bytes to the handler.
     */
    protected byte[] onResponse(byte[] response) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException{
        return response;
    }
    @Override
	public void run() {
        // Captures the attempt count before the loop decrements retry, so the final IO-error check
        // can compare against it.
        int numRetries = retry;
        int numErrors = 0;
        do {
        	OutputStream outStream = null;
        	DataInputStream in = null;
        	HttpURLConnection conn = null;
        	try {
        		Log.d(LOG_TAG, String.format("Opening connection to %s", url));
        		// This is a process-wide system property, so it also disables keep-alive for other
        		// HttpURLConnection users in the app.
        		System.setProperty("http.keepAlive", "false");
        		Log.d(LOG_TAG, "NetworkRetriever is using keepalive false");

    			conn = (HttpURLConnection)url.openConnection();

        		if (conn != null) {
        			Log.d(LOG_TAG, "NetworkRetriever: conn is not null");
                    Log.d(LOG_TAG, "default timeout=" + DEFAULT_TIMEOUT+";from the api it is set by user="+responseHandler.getTimeout());
                    // A positive handler timeout wins; otherwise the default applies. For example,
                    // getTimeout() of 0 gives 20000 ms for both the read and the connect timeout.
                    conn.setReadTimeout(responseHandler.getTimeout()>0 ? responseHandler.getTimeout() : DEFAULT_TIMEOUT);
                    conn.setConnectTimeout(responseHandler.getTimeout()>0 ? responseHandler.getTimeout() : DEFAULT_TIMEOUT);
                    byte[] message = getMessage();
                    if (message == null) {
						// for data with no post parameter, just do the get
        				outStream = null;
        			} else {
        				Log.d(LOG_TAG, "NetworkRetriever: about to use post");
                        conn.setRequestMethod("POST");
						conn.setUseCaches(false);
						conn.setDoOutput(true);
						conn.setDoInput(true);
						
						conn.setRequestProperty(CONTENT_TYPE, APPLICATION_OCTETSTREAM);
						conn.setRequestProperty(ACCEPT, APPLICATION_OCTETSTREAM);
						// The declared length is the exact body size, so the whole message is
						// written in one call below.
						conn.setRequestProperty(CONTENT_LENGTH, Long.toString(message.length));
						conn.setRequestProperty("User-Agent", "Android 2.2");
						Log.d("NetworkRetriever", "trying to getoutputstream in next line");
                        // getOutputStream opens the connection itself, so the connect call after
                        // the write has no further effect.
                        outStream = conn.getOutputStream();
						Log.d(LOG_TAG, "after getOutputStream");

                        if (outStream != null) {
                           outStream.write(message);
                           outStream.flush();
                           outStream.close();
                        }

    					conn.connect();
        			}
                    // On the GET path this call is what actually sends the request.
                    int responseCode = conn.getResponseCode();

    				if (responseCode != HttpURLConnection.HTTP_OK) {
    					Log.d(LOG_TAG , new StringBuffer()
    						.append("\nError returned from server:\nHTTP response ")
    						.append(responseCode)
    						.toString());
						responseHandler.notifyNetworkError(this, null, RoamPayApi.RoamPayApiErrors.ERROR_MSG_HTTP_RESPONSE_NOT_OK);
                        // In a do-while, continue jumps to the retry test; a non-OK status ends
                        // the retries and is not counted in numErrors.
                        cancelRetries();
                        continue;
                    }
    				//skip any data we don't need
    				if (!ignoreResponse) {
						// This is -1 when the server sends no length, which makes retrieveData
						// take its streaming path.
						int contentLength = conn.getContentLength();
						in = new DataInputStream(conn.getInputStream());
						responseHandler.notifyNetworkResponse(this, retrieveData(contentLength, in));
        			}
        			// A success ends the loop, even with ignoreResponse set and no handler
        			// callback.
        			cancelRetries();
        		} else {
        			Log.e(LOG_TAG, "HttpURLConnection not supported.  No network requests will be sent.");
					// Same effect as cancelRetries: only this pass runs.
					retry = 0;
        			responseHandler.notifyNetworkError(this, null, RoamPayApi.RoamPayApiErrors.ERROR_MSG_UNEXPECTED_ERROR_CONNECTING_GATEWAY);
        		}
            } catch(ClassCastException cce){
            	Log.e(LOG_TAG, "Not valid HTTP URL");
            	cce.printStackTrace();
				cancelRetries();
            	responseHandler.notifyNetworkError(this, cce, RoamPayApi.RoamPayApiErrors.ERROR_MSG_INVALID_URL);
            } catch (IOException ioe) {
    			Log.e(LOG_TAG, "IO exception is caught, it might happen on retry.");
    			ioe.printStackTrace();
    			numErrors++;
            } catch (Exception e) {
    			Log.e(LOG_TAG, "General exception is caught");
    			e.printStackTrace();
    			cancelRetries();
    			responseHandler.notifyNetworkError(this, e, RoamPayApi.RoamPayApiErrors.ERROR_MSG_UNEXPECTED_ERROR_CONNECTING_GATEWAY);
            } finally {
    			try {
					Log.e(LOG_TAG, "finally case");
					if (outStream != null) {
						outStream.close();
					}
					if (in != null) {
						in.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
					Log.e(LOG_TAG, "finally case after all the connections close");
				} catch (IOException ioe) {
					Log.e(LOG_TAG, "Error closing connections.", ioe);
				}

			}
        } while (--retry > 0);
        //report an IO error when every attempt failed with one
		if ((numRetries > 0 && numErrors == numRetries) || (numRetries == 0 && numErrors>0)) {
			Log.e(LOG_TAG, "retry="+retry+";...numRetries="+numRetries+"'numErrors="+numErrors);
			responseHandler.notifyNetworkError(this, null, RoamPayApi.RoamPayApiErrors.ERROR_MSG_IO_EXCEPTION);
		}
    }
    /**
     * Two paths. The streaming path handles progress reporting or an unknown length and may stop
     * early. The fixed-size path reads exactly contentLength bytes, and readFully throws
     * EOFException on a short body, which run counts as an IO error.
     */
    protected byte[] retrieveData(int contentLength, DataInputStream in) throws IOException, IllegalBlockSizeException, InvalidKeyException, BadPaddingException  {        	
    	byte[] data;			
    	if (reportProgress || contentLength <= 0) {
            ByteArrayOutputStream message = new ByteArrayOutputStream();

			byte[] buffer = new byte[bufferSize];
			int len = 0;
			int soFar = 0;
        			
			while ((len = in.read(buffer, 0, bufferSize)) != -1) {
				// A read may return fewer bytes than bufferSize, so progress uses the running
				// total. For example, with contentLength 2500 the handler may see 1024, 2048, then
				// 2500.
				soFar += len;
				message.write(buffer, 0, len);
				if (reportProgress) {
					// a progress result of 1 stops reading
					if (responseHandler.notifyNetworkProgress(this, soFar, contentLength) == 1) {
						break;
					}
				}
			}				
			// After an early stop, only the bytes read so far go to onResponse.
			data = message.toByteArray();
    	} else  {
    		data = new byte[contentLength];
    		in.readFully(data);
    	}
    	return onResponse(data);
    }
    
    
    
    /**
     * Finds the starting index of <code>str</code> in the 
     * given buffer.
     * @param str
     * @return -1 if no occurence is found.
     */
    protected static int indexOf(String str, StringBuffer buffer) {
        // This is a naive scan that backs up on a mismatch. For example, str "ab" in "aab": at
        // i=1, 'a' fails against 'b', so i drops back to 0, and the loop then matches at 1..2 and
        // returns 1.
        int index = 0;
        for (int i = 0; i < buffer.length(); i++) {
            if (buffer.charAt(i) == str.charAt(index)) {
                ++index;
                if (index == str.length()) {
                    return i - (str.length() - 1);
                }
            } else {
                // Rewinds by the matched count; with the loop's i++ the next try starts one past
                // the previous start.
                i -= index;
                index = 0;
            }
        }
        return -1;
    }

    /**
     * Public and backed by a volatile field, so another thread can stop further passes of a
     * running retrieval; the current pass still finishes.
     */
    public void cancelRetries() {
    	retry = 0;
    }
    
    public void setRetries(int numRetries) {
		retry = numRetries;
	}
	public void setReportProgress(boolean reportProgress) {
		this.reportProgress = reportProgress;
	}
	
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	/**
	 * When true, run reads no body and never calls notifyNetworkResponse.
	 */
	void setIgnoreResponse(boolean ignoreResponse) {
		this.ignoreResponse = ignoreResponse;
	}

	/**
	 * Same cleanup as the finally block in run, but for streams the caller holds; a close failure
	 * is logged, not thrown.
	 */
	void closeConnections(OutputStream outstream, DataInputStream in, HttpURLConnection conn) {
		try {
			if (outstream != null) {
				outstream.close();
			}
			if (in != null) {
				in.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		} catch (IOException ioe) {
			Log.e(LOG_TAG, "Error closing connections.", ioe);
		}
	}
}
