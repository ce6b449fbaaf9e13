/*
 * Gson fills text from the "text" key of an element's distance object; it is the only key this
 * class maps.
 */
package com.fendezo.supervisorapp.map_distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Distance {

    @SerializedName("text")
    @Expose
    private String text;

    public String getText() {
        return text;
    }
}
