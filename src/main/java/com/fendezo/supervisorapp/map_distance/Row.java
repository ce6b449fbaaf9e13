/*
 * One row of the Distance Matrix reply, mapped by Gson from the "elements" array; the list stays
 * null if that key is absent.
 */
package com.fendezo.supervisorapp.map_distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Row {

    @SerializedName("elements")
    @Expose
    private List<Element> elements;

    public List<Element> getElements() {
        return elements;
    }
}
