/*
 * Maps the integer stored in an alert to the bid or ask side and its label.
 */
package com.lanredor.InfinityTradeZone.data.global;

/**
 * The price an alert watches, from Alert.symbolType.
 */
public enum AlertPriceType {
    BID(1, "Bid"),
    ASK(2, "Ask");

    private final int value;
    private final String type;

    AlertPriceType(int value, String type) {
        this.value = value;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static AlertPriceType priceTypeFrom(int value) {
        for (AlertPriceType priceType : values()) {
            if (priceType.value == value) {
                return priceType;
            }
        }
        // An unknown number such as 3 throws here instead of returning null, so only 1 or 2 may be
        // looked up.
        throw new IllegalArgumentException("Invalid price type " + value);
    }
}
