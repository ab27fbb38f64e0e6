/*
 * Gson model pairing a piece of text with its bounding shape, mapped from the JSON keys
 * "description" and "boundingPoly". The fields are package-private, so code in this package can
 * read them without the getters.
 */
package com.free.camera.translator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Point {
    @SerializedName("description")
    @Expose
    String description;
    @SerializedName("boundingPoly")
    @Expose
    GiaTriHinh boundingPoly;

    public Point(String description, GiaTriHinh boundingPoly) {
        this.description = description;
        this.boundingPoly = boundingPoly;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GiaTriHinh getBoundingPoly() {
        return boundingPoly;
    }

    public void setBoundingPoly(GiaTriHinh boundingPoly) {
        this.boundingPoly = boundingPoly;
    }

}
