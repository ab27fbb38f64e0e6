package com.free.camera.translator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one vertex of a bounding polygon. A coordinate missing from the JSON stays 0.
 */
public class ToaDoDiem {
    @SerializedName("x")
    @Expose
    private int x;
    @SerializedName("y")
    @Expose
    private int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
