/*
 * An alert record that can travel serialized in an Intent extra together with its Currency.
 */
package com.lanredor.InfinityTradeZone.data.model;

import com.lanredor.InfinityTradeZone.data.global.AlertType;

import java.io.Serializable;

public class Alert implements Serializable {
    public Currency currency;
    /** "yyyy-MM-dd HH:mm:ss.SSS", or null or empty before the first hit. */
    public String hitDate;
    public boolean enable;
    /** AlertPriceType's value for a price alert; 0 for a frequency alert. */
    public int symbolType;
    public int alertConditionType;
    public double price;
    /** Minutes between two frequency alerts. */
    public int frequency;
    /**
     * Selection state lives on the alert itself, so it outlasts the recycling of the row that
     * shows it.
     */
    public boolean isChecked;
    /**
     * Fixed at construction, so an alert never changes row kind.
     */
    private final AlertType itemType;

    public Alert(AlertType itemType, Currency currency) {
        this.itemType = itemType;
        this.currency = currency;
    }

    public AlertType getItemType() {
        return itemType;
    }
}
