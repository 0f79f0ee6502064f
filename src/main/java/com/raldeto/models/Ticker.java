/*
 * Gson shape that holds one ticker text, read from the JSON key Ticker.
 */
package com.raldeto.models;

import com.google.gson.annotations.SerializedName;

public class Ticker {
    @SerializedName("Ticker")
    public String ticker;
}
