/*
 * A currency pair's name; serializable because every Alert holds one.
 */
package com.lanredor.InfinityTradeZone.data.model;

import java.io.Serializable;

public class Currency implements Serializable {
    public String name;

    public Currency(String name) {
        this.name = name;
    }
}
