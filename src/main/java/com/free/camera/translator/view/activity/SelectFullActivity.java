/*
 * Shows the full recognized text passed in the "full" extra in an EditText and lets the user edit,
 * copy, share, translate or save it. Each toolbar action reads the EditText's current contents, so
 * edits made in edit mode carry through, and hands the work to the ControllerCamera singleton. A
 * keyboard listener hides the bottom toolbar while the soft keyboard is up. Saving writes under
 * the Const.PATH folder and needs storage permission first.
 */
package com.free.camera.translator.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.controller.utils.ControllerCamera;
import com.free.camera.translator.controller.utils.KeyboardUtils;

import java.io.File;

public class SelectFullActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code sent with the storage permission request so that a result callback can tell
     * this request apart.
     */
    private static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_TO_DOWNLOAD = 101;
    private TextView txtResult;
    private ImageView imgBack, imgCopy, imgEdit, imgSave, imgShare, imgTranslate;
    /**
     * Toggled by edit(); true while the EditText is enabled for typing and the done icon is shown.
     */
    private boolean isEdit = false;
    private LinearLayout viewBottom;
    private EditText editText;
    private String fullText;
    private ControllerCamera controller;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_full);
        getSupportActionBar().hide();
        init();
        imgBack.setOnClickListener(this);
        imgCopy.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgEdit.setOnClickListener(this);
        imgTranslate.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void init() {
        txtResult = findViewById(R.id.txtResult);
        imgBack = findViewById(R.id.imgBack);
        editText = findViewById(R.id.edt);
        imgCopy = findViewById(R.id.imgCopy);
        imgEdit = findViewById(R.id.imgEdit);
        imgSave = findViewById(R.id.imgSave);
        imgShare = findViewById(R.id.imgShare);
        imgTranslate = findViewById(R.id.imgTranslate);
        viewBottom = findViewById(R.id.viewBottom);
        controller = ControllerCamera.getInstance(this);
        fullText = getIntent().getStringExtra("full");
        // Starts from the extra; if the extra is absent the field is empty.
        editText.setText(fullText);
        // A visible keyboard hides viewBottom, and a hidden keyboard shows it again.
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                setVisibleBottom(isVisible);
            }
        });

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgTranslate:
                ControllerCamera.getInstance(this).translateFull(editText.getText().toString());
                break;
            case R.id.imgEdit:
                edit();
                break;
            case R.id.imgCopy:
                ControllerCamera.getInstance(this).copyText(editText.getText().toString());
                break;
            case R.id.imgSave:
                saveFile();
                break;
            case R.id.imgShare:
                ControllerCamera.getInstance(this).shareText(editText.getText().toString());
                break;
        }
    }

    private void edit() {
        // Leaving edit mode: restore the edit icon, close the keyboard and lock the field.
        if (isEdit) {
            isEdit = false;
            imgEdit.setImageResource(R.drawable.ic_edit2);
            hideSoftInput();
            editText.setEnabled(false);
        } else {
            // Entering edit mode: put the cursor after the last character before opening the
            // keyboard, then swap to the done icon and unlock the field.
            editText.setSelection(editText.getText().toString().length());
            showSoftInput();
            imgEdit.setImageResource(R.drawable.ic_done);
            editText.setEnabled(true);
            isEdit = true;
        }
    }

    private void setVisibleBottom(boolean check) {
        if (check) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow flips the keyboard's state, so it opens only if it is
        // currently hidden.
        imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void saveFile() {
        // Without permission this only asks for it and returns, so nothing is written on this tap.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_TO_DOWNLOAD);
        } else {
            File file = new File(Const.PATH);
            // Creates the folder and any missing parent folders before writing.
            if (!file.exists()) {
                file.mkdirs();
            }
            // Saves the current text, including any edits, not the original extra.
            controller.writeToFile(editText.getText().toString(), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
