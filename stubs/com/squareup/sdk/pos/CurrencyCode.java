// Stand-in for the Square Point of Sale SDK (point-of-sale-sdk is not served by Maven): com.squareup.sdk.pos.CurrencyCode.
package com.squareup.sdk.pos;

public enum CurrencyCode {
    USD
}
