// Stand-in for the Square Point of Sale SDK (point-of-sale-sdk is not served by Maven): com.squareup.sdk.pos.ChargeRequest.
package com.squareup.sdk.pos;

public final class ChargeRequest {
    public final int totalAmount;
    public final CurrencyCode currencyCode;

    private ChargeRequest(Builder builder) {
        totalAmount = builder.totalAmount;
        currencyCode = builder.currencyCode;
    }

    public static final class Builder {
        private final int totalAmount;
        private final CurrencyCode currencyCode;

        /** totalAmount is in the currency's smallest unit (cents). */
        public Builder(int totalAmount, CurrencyCode currencyCode) {
            this.totalAmount = totalAmount;
            this.currencyCode = currencyCode;
        }

        public ChargeRequest build() {
            return new ChargeRequest(this);
        }
    }

    /** A charge that Point of Sale reported as paid. */
    public static final class Success {
        public final String clientTransactionId;

        Success(String clientTransactionId) {
            this.clientTransactionId = clientTransactionId;
        }
    }

    /** A charge that was not paid. */
    public static final class Error {
        public final String debugDescription;

        Error(String debugDescription) {
            this.debugDescription = debugDescription;
        }
    }
}
