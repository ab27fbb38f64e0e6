/*
 * Draws the bounding boxes of recognized text regions over an image and lets the user drag a
 * finger across them to pick regions. Boxes arrive through the static onReDraw callback, which
 * replaces arr and the vertical offset addH and then redraws. Every touch event hit-tests the
 * finger against each box, keeps the hit indexes in arrSelected, and publishes the joined
 * descriptions through FragmentDetect.onGetText and textTran. Finger-up hands textTran to
 * FragmentDetect.onGetTran. A touch-down clears the selection and starts a fresh red translucent
 * stroke in mPath.
 */
package com.free.camera.translator.controller.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import auto.capture.translate.travel.tool.pack.R;

import com.free.camera.translator.controller.listener.OnReDraw;
import com.free.camera.translator.model.Point;
import com.free.camera.translator.view.fragment.main.FragmentDetect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomCanvas extends View {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;

    private Paint paintLine;
    private Paint paint;
    private Paint paintSelected;
    private float mX, mY;
    /**
     * Moves smaller than 4 px on both axes are ignored by touch_move, so the path does not collect
     * jitter points.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private List<Point> arr= new ArrayList<Point>();
    /**
     * Holds indexes into arr, kept sorted and free of duplicates by contains.
     */
    private List<Integer> arrSelected = new ArrayList<Integer>();
    private Canvas canvas;

    private ArrayList<Path> paths = new ArrayList<>();
    private ArrayList<Path> undonePaths = new ArrayList<>();
    private Context context;
    /**
     * Vertical offset added to every vertex y before drawing or hit-testing, so boxes line up with
     * the displayed image.
     */
    public int addH;
    public static OnReDraw onReDraw;
    private OnReDraw ownReDraw;
    /**
     * Text of the current selection, read by onTouchEvent on finger-up.
     */
    public static String textTran;

    public CustomCanvas(Context context) {
        super(context);
        this.context = context;
        initPaint();
        mPath = new Path();
    }

    public CustomCanvas(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
        mPath = new Path();
        // onReDraw is static and set only by this constructor, so the last view inflated this way
        // receives the updates, until it leaves the window.
        onReDraw = ownReDraw = new OnReDraw() {
            @Override
            public void reDraw(List<Point> arrToaDoHinh, int addHeight) {
                arr.clear();
                arr.addAll(arrToaDoHinh);
                addH = addHeight;
                invalidate();
            }
        };
    }

    public CustomCanvas(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
        mPath = new Path();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the static callback only if it is still this view's own, so a view inflated later
        // keeps its registration.
        if (onReDraw == ownReDraw) {
            onReDraw = null;
        }
    }

    private void initPaint(){
        setFocusable(true);
        setFocusableInTouchMode(true);
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setAntiAlias(true);
        paintLine.setDither(true);
        paintLine.setColor(Color.RED);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStrokeWidth(50);
        paintLine.setAlpha(100);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.colornotdetect));
        paint.setStrokeWidth(4);

        paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelected.setColor(getResources().getColor(R.color.colordetect));
        paintSelected.setStrokeWidth(8);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // touch_up draws into mCanvas, so this must have run before the first finger-up.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        for (Path path : paths) {
            canvas.drawPath(path, this.paintLine);
        }
        // The in-progress stroke is drawn every frame with paintLine (red, 50 px wide, alpha 100),
        // so it shows as a translucent highlighter band.
        this.canvas.drawPath(this.mPath, this.paintLine);

        if (arr.size() != 0 && arr != null) {
            for (int i = 0; i < arr.size(); i ++) {
                drawRec(canvas, i, paint);
            }
        }

        // Entries in arrSelected are indexes into arr; selected boxes are drawn again over the
        // plain ones with the thicker paintSelected.
        if (arrSelected.size() != 0 && arrSelected != null && arr.size() != 0 && arr != null) {
            for (int j = 0; j < arrSelected.size(); j ++) {
                drawRec(canvas, arrSelected.get(j), paintSelected);
            }
        }
    }

    /**
     * Expects at least four vertices in the order top-left, top-right, bottom-right, bottom-left:
     * each corner moves 4 px outward and down by addH. For example, vertex 0 at (100, 50) with
     * addH 20 becomes (96, 66).
     */
    private void drawRec(Canvas canvas, int i, Paint paint) {
        int x1 = arr.get(i).getBoundingPoly().getVertices().get(0).getX()-4;
        int y1 = arr.get(i).getBoundingPoly().getVertices().get(0).getY()+addH-4;
        int x2 = arr.get(i).getBoundingPoly().getVertices().get(1).getX()+4;
        int y2 = arr.get(i).getBoundingPoly().getVertices().get(1).getY()+addH-4;
        int x3 = arr.get(i).getBoundingPoly().getVertices().get(2).getX()+4;
        int y3 = arr.get(i).getBoundingPoly().getVertices().get(2).getY()+addH+4;
        int x4 = arr.get(i).getBoundingPoly().getVertices().get(3).getX()-4;
        int y4 = arr.get(i).getBoundingPoly().getVertices().get(3).getY()+addH+4;

        canvas.drawLine(x1,y1 ,x2, y2, paint);
        canvas.drawLine(x2,y2 ,x3, y3, paint);
        canvas.drawLine(x3,y3 ,x4, y4, paint);
        canvas.drawLine(x4,y4 ,x1, y1, paint);
    }

    private void touch_start(float x, float y) {
        // A new gesture discards the previous stroke: reset empties mPath before the new start
        // point.
        undonePaths.clear();
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Uses the previous point as the control point and the midpoint as the end point,
            // which gives a smooth curve. From (10, 10) to (20, 14) the curve ends at (15, 12),
            // and (20, 14) becomes the next control point.
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        // Closes the curve to the last accepted point, which the midpoint curves stop short of.
        mPath.lineTo(mX, mY);
        mCanvas.drawPath(mPath, paintLine);
    }

    public void onClickUndo()
    {
      if (paths.size()>0)
      {
          // Moves the newest entry of paths into undonePaths, then redraws. The selection is
          // cleared even when paths is empty.
          undonePaths.add(paths.remove(paths.size()-1));
          invalidate();
      }
      arrSelected.clear();
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        android.graphics.Point point = new android.graphics.Point((int)event.getX(), (int)event.getY());
        // Runs before the switch, so on ACTION_DOWN any box hit here is added and then cleared
        // again by onClickUndo, and textTran is reset to empty. The first ACTION_MOVE over that
        // box selects it again.
        contains(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                textTran = "";
                onClickUndo();
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                if (FragmentDetect.onGetTran != null) {
                    FragmentDetect.onGetTran.getTrans(textTran);
                }
                break;
        }
        // Returning true claims the gesture, so this view keeps receiving the MOVE and UP events.
        return true;
    }

    public void contains(android.graphics.Point test) {
        boolean result;
        for (int k = 0; k < arr.size(); k++) {

            // Rebuilds the same padded, addH-shifted corners that drawRec draws, so a hit matches
            // what the user sees.
            android.graphics.Point[] polygon = {
                    new android.graphics.Point(arr.get(k).getBoundingPoly().getVertices().get(0).getX()-4,arr.get(k).getBoundingPoly().getVertices().get(0).getY()+addH-4),
                    new android.graphics.Point(arr.get(k).getBoundingPoly().getVertices().get(1).getX()+4,arr.get(k).getBoundingPoly().getVertices().get(1).getY()+addH-4),
                    new android.graphics.Point(arr.get(k).getBoundingPoly().getVertices().get(2).getX()+4,arr.get(k).getBoundingPoly().getVertices().get(2).getY()+addH+4),
                    new android.graphics.Point(arr.get(k).getBoundingPoly().getVertices().get(3).getX()-4,arr.get(k).getBoundingPoly().getVertices().get(3).getY()+addH+4)
            };
            result = false;
            int j = polygon.length - 1;
            for (int i = 0; i < polygon.length; i++) {
                // Even-odd ray test. For each edge i-j that crosses the horizontal line at test.y,
                // it computes the edge's x at that y in integer arithmetic and toggles result if
                // the point lies to its left. An odd number of crossings means the point is
                // inside.
                if (polygon[i].y > test.y != polygon[j].y > test.y && test.x < (polygon[j].x - polygon[i].x) * (test.y - polygon[i].y) / (polygon[j].y - polygon[i].y) + polygon[i].x) {
                    result = !result;
                }
                j = i;
            }

            // The selection only grows during a gesture. Leaving a box does not remove its index.
            if (result) {
                boolean check = false;
                for (int m = 0; m < arrSelected.size(); m++) {
                    if (arrSelected.get(m).equals(k)) {
                        check = true;
                    }
                }
                if (!check) {
                    arrSelected.add(k);
                }
            }
        }
        // Sorting makes the joined text follow the order of arr rather than the order the finger
        // touched the boxes.
        Collections.sort(arrSelected);
        if (FragmentDetect.onGetText != null) {
            String text = "";
            for (int n = 0; n < arrSelected.size(); n++) {
                // Each description is prefixed with a space, so the text has a leading space. With
                // nothing selected it stays empty.
                text += " " + arr.get(arrSelected.get(n)).getDescription();
            }
            // textTran is only updated while FragmentDetect.onGetText is set.
            textTran = text;
            FragmentDetect.onGetText.getText(text);
        }
    }

}
