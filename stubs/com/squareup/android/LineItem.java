// Stand-in for the old Square Register API com.squareup.android (no artifact): billing is unavailable, a charge always ends in the install request.
package com.squareup.android;

public final class LineItem {
    public final int price;
    public final Currency currency;
    public final String description;

    private LineItem(Builder builder) {
        price = builder.price;
        currency = builder.currency;
        description = builder.description;
    }

    public static final class Builder {
        private int price;
        private Currency currency;
        private String description;

        public Builder price(int price, Currency currency) {
            this.price = price;
            this.currency = currency;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public LineItem build() {
            return new LineItem(this);
        }
    }
}
