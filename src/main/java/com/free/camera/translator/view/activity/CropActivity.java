/*
 * Lets the user pick a rectangle of an image and saves just that part as a PNG in the app's cache
 * folder. CropView records the finger's drag in view pixels. done() maps that rectangle through
 * the inverse of the image view's matrix into bitmap pixels, clips it to the bitmap and cuts that
 * region out. The outcome goes back to the caller through setResult, and it is cancelled when
 * writing the file fails.
 */
package com.free.camera.translator.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import auto.capture.translate.travel.tool.pack.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the image in "key_crop"; the user drags a rectangle over it. Done writes the chosen part
 * (the whole image when none was drawn) to a new file and returns its path as "key_crop".
 */
public class CropActivity extends AppCompatActivity {
    private CropView ivCrop;
    /**
     * The full decoded image; done() cuts from it using its own pixel coordinates.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ivCrop = findViewById(R.id.ivCrop);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("key_crop"));
        ivCrop.setImageBitmap(bitmap);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    private void done() {
        // Starts as the whole bitmap, which is what is saved when nothing was dragged.
        Rect part = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (ivCrop.selection != null) {
            // The rectangle is in view pixels: map it back through the shown image's matrix.
            Matrix toImage = new Matrix();
            // The image matrix maps bitmap pixels to view pixels, and its inverse goes the other
            // way. With an image shown at half size and no offset, a view rectangle from (10,20)
            // to (110,220) becomes (20,40) to (220,440) in the bitmap.
            ivCrop.getImageMatrix().invert(toImage);
            RectF chosen = new RectF(ivCrop.selection);
            toImage.mapRect(chosen);
            // round moves each edge to the nearest whole pixel.
            chosen.round(part);
            // intersect clips the rectangle to the bitmap and returns false when they do not
            // overlap, such as a drag made entirely in the margin beside the image. An empty
            // result also falls back to the whole image, because createBitmap needs a positive
            // width and height.
            if (!part.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || part.isEmpty()) {
                part.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, part.left, part.top, part.width(), part.height());
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        try (OutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
            // When the write fails the caller gets RESULT_CANCELED and no path.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("key_crop", out.getAbsolutePath()));
        finish();
    }

    /**
     * The image with the rectangle the finger drags, from where it went down to where it is.
     */
    public static class CropView extends AppCompatImageView {
        private final Paint paint = new Paint();
        private float startX, startY;
        /**
         * Package-private so done() can read it. It is null until the first drag and is cleared
         * again on every new touch down.
         */
        RectF selection;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getAction is not masked, so only single-finger down, move and up match; other events
            // still fall through to invalidate.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    // A new touch clears the old rectangle, so a tap with no movement leaves no
                    // selection.
                    selection = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // min and max keep left at or below right and top at or below bottom,
                    // whichever way the finger moved.
                    selection = new RectF(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                            Math.max(startX, event.getX()), Math.max(startY, event.getY()));
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so the MOVE and UP events keep coming to this
            // view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (selection != null) {
                // Drawn in view coordinates on top of the image, with the red 4px stroke set in
                // the constructor.
                canvas.drawRect(selection, paint);
            }
        }
    }
}
