/*
 * Callback taking text; FragmentDetect's version shows it trimmed in its text view.
 */
package com.free.camera.translator.controller.listener;

public interface OnGetText {
    void getText(String text);
}
