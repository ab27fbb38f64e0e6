/*
 * Drives the legacy Camera API. It opens the camera on resume once permission is granted and
 * releases it on pause. The preview starts only when both the camera and the preview surface
 * exist, because either one can become ready first. The lifecycle methods and the surface
 * callbacks share the camera and holder fields for this. A capture writes the JPEG bytes to the
 * cache folder and passes the file's path on.
 */
package com.free.camera.translator.view.fragment.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.view.activity.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The camera preview with a capture button. The photo is written to a file whose path goes to
 * CameraActivity.onFragment, which opens the detect screen.
 */
public class FragmentCamera extends Fragment implements SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own answer.
     */
    private static final int REQUEST_CAMERA = 11;
    private Camera camera;
    private SurfaceHolder holder;
    // Asked once: the permission prompt itself pauses and resumes this fragment.
    private boolean askedPermission = false;

    public static FragmentCamera newInstance() {
        return new FragmentCamera();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SurfaceView svCamera = view.findViewById(R.id.svCamera);
        svCamera.getHolder().addCallback(this);
        view.findViewById(R.id.ivCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (camera != null) {
                    // The null check ignores taps while the camera is closed or failed to open.
                    camera.takePicture(null, null, FragmentCamera.this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!askedPermission) {
            askedPermission = true;
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied or dismissed request leaves the camera closed. askedPermission stays true, so
        // later resumes do not ask again.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        // Guards against opening the camera twice, since both onResume and the permission callback
        // call this method.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Turns the preview 90 degrees for a portrait screen; setRotation gives the saved
            // picture the same turn.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(90);
            camera.setParameters(parameters);
            startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
        }
    }

    private void startPreview() {
        // Whichever of the camera and the surface is ready second starts the preview; the first
        // call just returns here.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // Releasing on pause lets other apps use the camera; onResume opens it again.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is gone, so startPreview must not use it until surfaceCreated provides a new
        // one.
        this.holder = null;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Skips empty data and a detached fragment, since getActivity is needed for the cache
        // folder.
        if (data == null || data.length == 0 || getActivity() == null) {
            return;
        }
        File photo = new File(getActivity().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // If the write fails, the method returns without notifying anyone, so no detect screen
            // opens.
            return;
        }
        // CameraActivity.onFragment must be set before a picture arrives; it receives the photo's
        // absolute path.
        CameraActivity.onFragment.getFragment(photo.getAbsolutePath());
    }
}
