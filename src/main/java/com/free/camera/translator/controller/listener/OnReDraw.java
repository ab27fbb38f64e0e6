/*
 * Callback taking word polygons and a vertical offset; FragmentDetect calls CustomCanvas.onReDraw
 * with its detection results.
 */
package com.free.camera.translator.controller.listener;

import com.free.camera.translator.model.Point;

import java.util.List;

public interface OnReDraw {
    void reDraw(List<Point> arrToaDoHinh, int addHeight);
}
