// Stand-in for the Square Point of Sale SDK (point-of-sale-sdk is not served by Maven): com.squareup.sdk.pos.PosSdk.
package com.squareup.sdk.pos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Billing is unavailable: no Point of Sale app answers the charge intent, so no charge is ever
 * paid. Results are read from the extras of whatever intent comes back.
 */
public final class PosSdk {
    static final String ACTION_CHARGE = "com.squareup.pos.action.CHARGE";
    static final String EXTRA_APPLICATION_ID = "com.squareup.pos.CLIENT_ID";
    static final String EXTRA_TOTAL_AMOUNT = "com.squareup.pos.TOTAL_AMOUNT";
    static final String EXTRA_CURRENCY_CODE = "com.squareup.pos.CURRENCY_CODE";
    static final String EXTRA_CLIENT_TRANSACTION_ID = "com.squareup.pos.CLIENT_TRANSACTION_ID";
    static final String EXTRA_ERROR_DESCRIPTION = "com.squareup.pos.ERROR_DESCRIPTION";
    static final String POS_PACKAGE = "com.squareup";

    private PosSdk() {
    }

    public static PosClient createClient(Context context, String applicationId) {
        return new Client(context, applicationId);
    }

    private static final class Client implements PosClient {
        private final Context context;
        private final String applicationId;

        Client(Context context, String applicationId) {
            this.context = context;
            this.applicationId = applicationId;
        }

        @Override
        public Intent createChargeIntent(ChargeRequest request) {
            Intent intent = new Intent(ACTION_CHARGE);
            intent.setPackage(POS_PACKAGE);
            intent.putExtra(EXTRA_APPLICATION_ID, applicationId);
            intent.putExtra(EXTRA_TOTAL_AMOUNT, request.totalAmount);
            intent.putExtra(EXTRA_CURRENCY_CODE, request.currencyCode.name());
            return intent;
        }

        @Override
        public ChargeRequest.Success parseChargeSuccess(Intent data) {
            String transactionId = data.getStringExtra(EXTRA_CLIENT_TRANSACTION_ID);
            if (transactionId == null) {
                throw new IllegalArgumentException("The result carries no transaction, so nothing was paid");
            }
            return new ChargeRequest.Success(transactionId);
        }

        @Override
        public ChargeRequest.Error parseChargeError(Intent data) {
            String description = data.getStringExtra(EXTRA_ERROR_DESCRIPTION);
            return new ChargeRequest.Error(description != null ? description : "Square Point of Sale is not available");
        }

        @Override
        public void openPointOfSalePlayStoreListing() {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + POS_PACKAGE));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + POS_PACKAGE));
                context.startActivity(intent);
            }
        }
    }
}
