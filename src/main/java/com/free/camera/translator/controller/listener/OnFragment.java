/*
 * Callback taking a path; FragmentCamera passes each saved photo's file path through it.
 */
package com.free.camera.translator.controller.listener;

public interface OnFragment {
    void getFragment(String path);
}
