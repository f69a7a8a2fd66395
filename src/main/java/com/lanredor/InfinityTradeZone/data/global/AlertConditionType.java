/*
 * Maps the integer stored in an alert to its comparison and the symbol shown for it.
 */
package com.lanredor.InfinityTradeZone.data.global;

/**
 * How the price is compared with the alert's price, from Alert.alertConditionType.
 */
public enum AlertConditionType {
    GREATER_OR_EQUAL(1, ">="),
    LESS_OR_EQUAL(2, "<=");

    private final int value;
    private final String type;

    AlertConditionType(int value, String type) {
        this.value = value;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static AlertConditionType conditionTypeFrom(int value) {
        for (AlertConditionType conditionType : values()) {
            if (conditionType.value == value) {
                return conditionType;
            }
        }
        // Any number other than 1 or 2, such as 0, ends here with an exception rather than a null
        // result.
        throw new IllegalArgumentException("Invalid condition type " + value);
    }
}
