/*
 * Hosts the camera screen and the detect screen in one container and swaps them with slide
 * animations. Fragments reach the detect screen through the static onFragment callback, which
 * replaces the container with FragmentDetect for an image path. The check flag records whether the
 * camera screen is current, and Back uses it either to leave the activity or to return to the
 * camera. An incoming "path" extra skips the camera and opens detection directly.
 */
package com.free.camera.translator.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.listener.OnFragment;
import com.free.camera.translator.view.fragment.main.FragmentCamera;
import com.free.camera.translator.view.fragment.main.FragmentDetect;

public class CameraActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;
    private Fragment fragment;
    /**
     * Static so that fragments can request the detect screen. Each onCreate reassigns it to point
     * at the newest activity instance; onDestroy lets go of its own.
     */
    public static OnFragment onFragment;
    private OnFragment ownOnFragment;
    /**
     * True while the camera screen is shown; replaceFragmentNext clears it and returning to the
     * camera sets it again.
     */
    private boolean check = true;
    private Intent intent;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        fragmentManager = getSupportFragmentManager();
        onFragment = ownOnFragment = new OnFragment() {
            @Override
            public void getFragment(String path) {
                replaceFragmentNext(FragmentDetect.newInstance(path));
            }
        };
        fragment = fragmentManager.findFragmentById(R.id.container);
        // After recreation the restored detect screen is still current, so Back goes to the camera.
        check = !(fragment instanceof FragmentDetect);
        // Only on a fresh start; after recreation the FragmentManager has already restored the
        // container's fragment.
        if (savedInstanceState == null) {
            String path = getIntent().getStringExtra("path");
            if (TextUtils.isEmpty(path)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentCamera.newInstance()).commit();
            } else {
                onFragment.getFragment(path);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because a newer instance's onCreate may already have replaced the callback, and
        // that one must not be cleared here.
        if (onFragment == ownOnFragment) {
            onFragment = null;
        }
    }

    @SuppressLint("ResourceType")
    private void replaceFragmentPrev(Fragment fragment) {
        // Skips the change once the activity is closing. commitAllowingStateLoss lets the change
        // run after state is saved, at the cost of it not being restored.
        if (!isFinishing()) {
            fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.container, fragment).commitAllowingStateLoss();
        }
    }

    private void replaceFragmentNext(Fragment fragment) {
        if (!isFinishing()) {
            check = false;
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.container, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        String path = getIntent().getStringExtra("path");
        // When opened with a path, Back starts MainActivity instead of stepping back through
        // fragments, and this activity is not finished.
        if (!TextUtils.isEmpty(path)) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            if (check) {
                super.onBackPressed();
            } else {
                // With the detect screen showing, Back returns to the camera with the reverse
                // slide rather than leaving.
                replaceFragmentPrev(FragmentCamera.newInstance());
                check = true;
            }
        }
    }
}
