/*
 * Callback taking text; FragmentDetect's version translates it when it is not blank.
 */
package com.free.camera.translator.controller.listener;

public interface OnGetTran {
    void getTrans(String text);
}
