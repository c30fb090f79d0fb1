// Stand-in for the Square Point of Sale SDK (point-of-sale-sdk is not served by Maven): com.squareup.sdk.pos.PosClient.
package com.squareup.sdk.pos;

import android.content.Intent;

public interface PosClient {
    Intent createChargeIntent(ChargeRequest request);

    ChargeRequest.Success parseChargeSuccess(Intent data);

    ChargeRequest.Error parseChargeError(Intent data);

    void openPointOfSalePlayStoreListing();
}
