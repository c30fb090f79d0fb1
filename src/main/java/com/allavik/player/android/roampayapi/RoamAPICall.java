/*
 * Makes a gateway call of type roamApiCall through BinConRetriever and keeps its params so it can
 * report the API method name.
 */
package com.allavik.player.android.roampayapi;

import com.allavik.util.Crypto;
import com.allavik.util.GatewayMethods;
import com.allavik.util.Nvp;

import java.net.MalformedURLException;
import java.util.List;

public class RoamAPICall extends BinConRetriever {
	private List<Nvp> params;
	private String method = "";

    public RoamAPICall( 
						int endpointType,
						String transactionId,
						String currentPayToken,
						List<Nvp> params,
						NetworkResponseHandler responseHandler, 
						Crypto crypto )
			throws MalformedURLException {
			// The same params list goes to the superclass and is kept here, so getApiMethodName
			// sees any later changes to that list.
			super(endpointType, GatewayMethods.roamApiCall, transactionId, currentPayToken, params, responseHandler, crypto);
			this.params=params;
	}

        protected boolean shouldHash( String key ) {
			// Only keys without an underscore return true: for example, "amount" gives true and
			// "card_no" gives false.
			return ( key.indexOf("_")>-1 ) ? false : true;
        }
		
		/**
		 * Name given to setApiMethodName when non-empty; otherwise value of the first "roamApiName" entry,
		 * empty when params is null or has no such entry.
		 */
		public String getApiMethodName() {
			if (this.method!=null && this.method.length()>0) return this.method;
			if (this.params==null) return "";
			for(int i=0; i<params.size(); i++) {
				Nvp iNvp = params.get(i);
				if (iNvp.getName().equals("roamApiName")){
					return iNvp.getValue().toString();
				}
			}
			return "";
		}

		public void setApiMethodName(String method) {
			this.method = method;
		}

}
