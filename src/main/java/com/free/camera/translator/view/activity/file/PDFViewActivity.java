/*
 * Opens a PDF with PdfBox, draws one page at a time on screen, and lets the user step through the
 * pages or pick the one shown. The page index, document and renderer are shared by onCreate, the
 * click handler and onDestroy, and the document stays open until the activity is destroyed.
 * Picking renders the page again at a higher resolution, writes it as a PNG to the cache folder
 * and finishes with that file's path.
 */
package com.free.camera.translator.view.activity.file;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import auto.capture.translate.travel.tool.pack.R;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the PDF in "key_pdf_file_path" a page at a time. Select renders the shown page to an
 * image file and returns its path as "key_pdf_out_image".
 */
public class PDFViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 72 DPI is one pixel per PDF point, so an A4 page of 595 by 842 points shows at about 595 by
     * 842 pixels. At 150 DPI the saved image is about 1240 by 1754.
     */
    private static final float SHOW_DPI = 72;
    private static final float OUT_DPI = 150;
    private PDDocument document;
    private PDFRenderer renderer;
    /**
     * Zero-based page index; the label shows it plus one.
     */
    private int page = 0;
    private ImageView ivPage;
    private TextView tvPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        ivPage = findViewById(R.id.ivPage);
        tvPage = findViewById(R.id.tvPage);
        for (int id : new int[]{R.id.btnPrev, R.id.btnNext, R.id.btnSelect}) {
            findViewById(id).setOnClickListener(this);
        }
        // PdfBox on Android must load its resources before any document is opened.
        PDFBoxResourceLoader.init(getApplicationContext());
        try {
            document = PDDocument.load(new File(getIntent().getStringExtra("key_pdf_file_path")));
            renderer = new PDFRenderer(document);
            showPage();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
            // When loading fails the screen closes without setting a result, so the caller sees
            // RESULT_CANCELED.
            finish();
        }
    }

    private void showPage() throws IOException {
        ivPage.setImageBitmap(renderer.renderImageWithDPI(page, SHOW_DPI));
        tvPage.setText((page + 1) + " / " + document.getNumberOfPages());
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnPrev:
                    // Prev and Next stop at the first and last page, so clicks beyond them do
                    // nothing.
                    if (page > 0) {
                        page--;
                        showPage();
                    }
                    break;
                case R.id.btnNext:
                    if (page < document.getNumberOfPages() - 1) {
                        page++;
                        showPage();
                    }
                    break;
                case R.id.btnSelect:
                    select();
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void select() throws IOException {
        Bitmap bitmap = renderer.renderImageWithDPI(page, OUT_DPI);
        File out = new File(getCacheDir(), "pdf_page_" + System.currentTimeMillis() + ".png");
        // If writing fails, the IOException goes up to onClick, so no result is set and the
        // activity stays open.
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        Intent data = new Intent();
        data.putExtra("key_pdf_out_image", out.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // document stays null when loading failed, and this check stops onDestroy from
            // throwing in that case.
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
