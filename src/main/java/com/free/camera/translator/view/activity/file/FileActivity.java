package com.free.camera.translator.view.activity.file;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.adapter.FilePagerAdapter;

/**
 * Lists the PDF files on storage. Its fragment finishes it with the rendered page's image path
 * ("key_pdf_out_image") once the user picks one.
 */
public class FileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        ViewPager vpFile = findViewById(R.id.vpFile);
        vpFile.setAdapter(new FilePagerAdapter(getSupportFragmentManager(), 1));
    }
}
