/*
 * Draws a ring-shaped progress indicator. A 272° stroked arc starting at 150° is drawn inside an
 * inset rectangle, and a filled pie sector over the whole view, starting at 275° and sweeping the
 * current progress, is painted on it. Both go into an offscreen layer, and the sector uses
 * SRC_ATOP, so fill shows only where the arc already has pixels and the ring appears to fill up.
 * setProgress clamps its input to 0–100 and multiplies by 3, so the largest sweep is 300°.
 * onMeasure rebuilds the rectangles from the measured size before any draw.
 */
package com.cyrovel.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyrovel.video.R;

/**
 * 第一种样式
 */

public class CustomButtonProgress1 extends View {

    private Paint paint01;
    private Paint paint02;
    private Paint paint03;
    private Paint paint3;
    /**
     * This is the track rectangle, inset 20 px on each side so the 7 px stroke stays inside the
     * view bounds.
     */
    private RectF rect2;
    private RectF rect01;
    private RectF rect02;
    private float width;
    private float height;
    private Path path;
    private float centerX;
    private float centerY;

    /**
     * This is the sweep angle in degrees, not a percentage. For example, setProgress(50) stores
     * 150.
     */
    private float progress;

    public CustomButtonProgress1(Context context) {
        super(context);
        init();
        // Both init methods must run in every constructor, because onMeasure uses paint3 and rect2
        // from init, and rect01, rect02 and path from inits.
        inits();
    }

    public CustomButtonProgress1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        inits();
    }

    public CustomButtonProgress1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        inits();
    }

    private void init() {
        paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setColor(0xffd7f3fb);
        paint3.setStrokeWidth(7);
        paint3.setStyle(Paint.Style.STROKE);
        rect2 = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is taken from the spec whatever its mode, so these values are the parent's
        // limits, not a computed content size.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        rect2.set(20, 20, (int) width - 20, (int) height - 20);
        rect02.set(30, 30, (int) width - 30, (int) height - 30);
        // The sector rectangle covers the whole view, so its fill reaches every part of the inset
        // ring.
        rect01.set(0, 0, width, height);
        centerX = width / 2;
        centerY = height / 2;
        path.reset();
        path.moveTo(centerX, centerY);
        for (int i = 0; i < 360; i++) {
            float x = (float) (centerX + (centerX * Math.sin(Math.PI / 180 * i)));
            float y = (float) (centerY + (centerY * Math.cos(Math.PI / 180 * i)));
            path.lineTo(x, y);
            path.lineTo(centerX, centerY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(rect2, 150f, 272f, false, paint3);
        drawCircle(canvas);
        super.onDraw(canvas);
    }

    private void drawCircle(Canvas canvas) {

        int centre = getWidth() / 2; // 获取圆心的x坐标
        paint3.setStrokeWidth(7); // 设置圆环的宽度
        /** 画进度百分比 */
        int tmp = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), paint02, Canvas.ALL_SAVE_FLAG);
        canvas.drawArc(rect2, 150f, 272f, false, paint3);
        // The sector starts at 275°, just past the top, and sweeps clockwise. For example,
        // progress 150 fills the ring from 275° round to 65°.
        canvas.drawArc(rect01, 275f, progress, true, paint02);
        canvas.restoreToCount(tmp);
    }

    private void inits() {
        paint01 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint01.setColor(getResources().getColor(R.color.circle));
        paint01.setStrokeWidth(2);
        paint01.setStyle(Paint.Style.STROKE);
        paint02 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint02.setColor(getResources().getColor(R.color.circle));
        paint02.setStrokeWidth(20);
        paint02.setStyle(Paint.Style.FILL);
        // With SRC_ATOP the filled sector takes colour only where the layer already holds the arc,
        // and leaves the rest clear.
        paint02.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        rect02 = new RectF();
        rect01 = new RectF();

        paint03 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint03.setColor(getResources().getColor(R.color.circle));
        paint03.setStyle(Paint.Style.STROKE);
        paint03.setStrokeWidth(2);
        paint03.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        path = new Path();
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped before scaling: 120 becomes 100, and then 300°.
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        this.progress = (float) (progress * 3.0);
        // postInvalidate lets this setter be called from a non-UI thread.
        postInvalidate();
    }

    public float getProgress() {
        return progress;
    }
}
