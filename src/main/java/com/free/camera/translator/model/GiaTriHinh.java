/*
 * Gson model for a shape given as a list of ToaDoDiem vertices, read from and written to the JSON
 * key "vertices".
 */
package com.free.camera.translator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiaTriHinh {
    @SerializedName("vertices")
    @Expose
    private List<ToaDoDiem> vertices = null;

    public GiaTriHinh(List<ToaDoDiem> vertices) {
        this.vertices = vertices;
    }


    public List<ToaDoDiem> getVertices() {
        return vertices;
    }

    public void setVertices(List<ToaDoDiem> vertices) {
        this.vertices = vertices;
    }
}
