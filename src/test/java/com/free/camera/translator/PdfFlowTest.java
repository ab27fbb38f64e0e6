/*
 * Robolectric tests for the path from a PDF on storage to word detection. FileActivity scans
 * external storage for PDFs behind a progress dialog; PDFViewActivity renders a chosen page to an
 * image file; CropActivity returns a dragged region. MainActivity chains these through activity
 * results and finally opens CameraActivity on the cropped image. Test PDFs are built with
 * PdfBox-Android in Robolectric's external storage folder.
 */
package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import auto.capture.translate.travel.tool.pack.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.camera.translator.view.activity.CameraActivity;
import com.free.camera.translator.view.activity.CropActivity;
import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.activity.file.FileActivity;
import com.free.camera.translator.view.activity.file.PDFViewActivity;
import com.free.camera.translator.view.fragment.file.FileFragment;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PdfFlowTest {

    /**
     * Writes one default-size PDPage per string, with the text in 36 pt Helvetica at (72, 600).
     * PDFBoxResourceLoader.init must run before any font is used.
     */
    private static File twoPagePdf(File file) throws Exception {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (PDDocument document = new PDDocument()) {
            for (String text : new String[]{"First page", "Second page"}) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 36);
                    content.newLineAtOffset(72, 600);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    /**
     * The scan runs behind a dialog, so the list is ready only once a dialog has appeared and then
     * closed.
     */
    private static RecyclerView listFiles() throws Exception {
        FileActivity activity = Robolectric.buildActivity(FileActivity.class).setup().get();
        View page = TestSupport.fragment(activity, FileFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.rv_file);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    @Test
    public void fileListShowsOnlyThePdfs() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "docs").mkdirs();
        // The PDF sits in a subfolder, so it is listed only if the scan descends into folders.
        twoPagePdf(new File(root, "docs/book.pdf"));
        try (FileOutputStream out = new FileOutputStream(new File(root, "scan.pdf"))) {
            // 3 KB of zero bytes is not a readable PDF, yet it is still listed by its name;
            // notes.txt must not be.
            out.write(new byte[3 * 1024]);
        }
        new File(root, "notes.txt").createNewFile();

        RecyclerView list = listFiles();
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            shown.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_size)).getText()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("scan.pdf 3 KB;"));
        // The real PDF's size depends on PdfBox output, so only its name is checked.
        assertTrue(shown.toString(), shown.toString().contains("book.pdf "));
    }

    @Test
    public void emptyStorageShowsTheEmptyView() throws Exception {
        RecyclerView list = listFiles();
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void leavingDuringTheScanClosesItsDialog() {
        List<Runnable> scans = new ArrayList<>();
        // The executor only collects the scan task and never runs it, so the scan is still pending
        // when the activity is destroyed, and its dialog must close anyway.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<FileActivity> controller = Robolectric.buildActivity(FileActivity.class).setup();
        Dialog waiting = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        assertFalse(waiting.isShowing());
    }

    @Test
    public void chosenPageIsRenderedToAnImage() throws Exception {
        File pdf = twoPagePdf(File.createTempFile("book", ".pdf"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewActivity.class)
                .putExtra("key_pdf_file_path", pdf.getAbsolutePath());
        PDFViewActivity activity = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        // Moving to the second page of two shows "2 / 2".
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.tvPage)).getText().toString());
        activity.findViewById(R.id.btnSelect).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap page = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("key_pdf_out_image"));
        // Letter size at 150 dpi.
        assertEquals(1275, page.getWidth());
        // 612 by 792 pt at 150 dpi is 612 / 72 * 150 = 1275 by 792 / 72 * 150 = 1650; the height
        // may be off by one from rounding.
        assertEquals(1650, page.getHeight(), 1);
    }

    @Test
    public void cropReturnsTheDraggedPart() throws Exception {
        File image = File.createTempFile("page", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("key_crop", image.getAbsolutePath());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        TestSupport.idle();
        View crop = activity.findViewById(R.id.ivCrop);
        float[] m = new float[9];
        ((android.widget.ImageView) crop).getImageMatrix().getValues(m);
        // The image matrix maps bitmap pixels to view coordinates, so this is where bitmap pixel
        // (100, 100) appears on screen, whatever the fitting scale.
        float x = m[Matrix.MTRANS_X] + 100 * m[Matrix.MSCALE_X], y = m[Matrix.MTRANS_Y] + 100 * m[Matrix.MSCALE_Y];
        crop.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        // Releasing at bitmap pixel (500, 300) drags out a 400 by 200 region, which the result
        // must match.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + 400 * m[Matrix.MSCALE_X], y + 200 * m[Matrix.MSCALE_Y], 0));
        activity.findViewById(R.id.btnDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap part = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("key_crop"));
        assertEquals(400, part.getWidth());
        assertEquals(200, part.getHeight());
    }

    /**
     * Taps the file icon on the translate page and the first entry in the dialog, which must start
     * FileActivity for a result. The dialog's list is laid out by hand so that entry has a view
     * holder.
     */
    private static ShadowActivity.IntentForResult pickPdf(MainActivity activity) {
        TestSupport.fragment(activity, SimpleTransFragment.class).getView().findViewById(R.id.ivFile).performClick();
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 600, 600);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult files = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileActivity.class.getName(), files.intent.getComponent().getClassName());
        return files;
    }

    @Test
    public void pickedPageGoesThroughCropToDetection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = TestSupport.launch();
        // A path that does not exist must stop the flow with the file_not_found toast.
        shadowOf(activity).receiveResult(pickPdf(activity).intent, Activity.RESULT_OK,
                new Intent().putExtra("key_pdf_out_image", "/missing/page.png"));
        assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());

        File rendered = File.createTempFile("page", ".png");
        // An existing file is passed on to the crop screen under "key_crop".
        shadowOf(activity).receiveResult(pickPdf(activity).intent, Activity.RESULT_OK,
                new Intent().putExtra("key_pdf_out_image", rendered.getAbsolutePath()));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(rendered.getAbsolutePath(), crop.intent.getStringExtra("key_crop"));

        // The crop result's path is forwarded unchanged to CameraActivity as "path".
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("key_crop", "/cropped.png"));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("/cropped.png", camera.getStringExtra("path"));
    }
}
