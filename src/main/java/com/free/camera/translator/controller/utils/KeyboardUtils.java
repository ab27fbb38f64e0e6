package com.free.camera.translator.controller.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, judged from how much of the activity's window the
 * visible frame leaves uncovered.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {
    // A covered strip taller than this (in dp) can only be a keyboard.
    private static final int KEYBOARD_MIN_DP = 150;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private final View root;
    private final SoftKeyboardToggleListener listener;
    private boolean visible = false;

    private KeyboardUtils(View root, SoftKeyboardToggleListener listener) {
        this.root = root;
        this.listener = listener;
    }

    /**
     * The listener hears only changes: the keyboard is taken as hidden at first.
     */
    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardUtils(root, listener));
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int covered = root.getRootView().getHeight() - frame.bottom;
        boolean isVisible = covered > KEYBOARD_MIN_DP * root.getResources().getDisplayMetrics().density;
        if (isVisible != visible) {
            visible = isVisible;
            listener.onToggleSoftKeyboard(isVisible);
        }
    }
}
