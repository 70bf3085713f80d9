/*
 * Draws a full-circle progress ring and a connection indicator below it. onDraw paints into an
 * offscreen layer: a stroked circle, a set of radial spokes clipped to that circle with SRC_IN,
 * and then a filled sector from −230° sweeping the progress angle with SRC_ATOP. This makes the
 * fill colour appear only on the ring and spokes. It then calls drawConnectLine, which draws,
 * while the progress is partway and disConnect is false, a lower arc, a horizontal line and an
 * icon that slides right as progress grows. setProgress maps 0–100 to 0–360°, and setDisConnect
 * hides or shows the indicator.
 */
package com.cyrovel.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.cyrovel.video.R;

public class CustomButtonProgress4 extends View {

    private Paint paint, paint1, paint2;
    private RectF rect2;
    private RectF rect;
    private float width;
    private float height;
    private Path path;
    private float centerX;
    private float centerY;
    private Paint paint3;
    private Paint paint5;
    /**
     * This is the sweep in degrees (0–360), as produced by setProgress and returned by
     * getProgress.
     */
    private float progress;
    /**
     * This is the icon's horizontal origin. It is updated only on draws where progress is 0 or
     * full, and stays at 0 until such a draw happens.
     */
    private float lineStartX;
    private float lineStopY;
    private boolean disConnect=false;
    float index = 0;


    public CustomButtonProgress4(Context context) {
        super(context);
        init();
    }

    public CustomButtonProgress4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomButtonProgress4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setColor(getResources().getColor(R.color.circle_1));
        paint3.setStrokeWidth(20);
        paint3.setStyle(Paint.Style.STROKE);
        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(getResources().getColor(R.color.circle_1));
        paint1.setStrokeWidth(5);
        paint1.setStyle(Paint.Style.STROKE);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.circle));
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        rect2 = new RectF();
        rect = new RectF();

        paint5 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint5.setColor(getResources().getColor(R.color.circle_1));
        paint5.setStyle(Paint.Style.STROKE);
        paint5.setStrokeWidth(2);
        paint5.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        path = new Path();
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setStrokeWidth(20);
        paint2.setColor(0xfffdeded);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        centerX = width / 2;
        centerY = height / 2;
        int w = (int)width;
        int h = (int)height;
        rect2.set(20, 20, w - 20, h - 20);
        rect.set(0, 0, width, height);
        // Rebuilt on every measure, so the spokes follow the current size. Steps of 4° give 90
        // spokes, each running from the centre to the edge of the ellipse inscribed in the view
        // and back.
        path.reset();
        path.moveTo(centerX, centerY);
        for (int i = 0; i < 360; i+=4) {
            float x = (float) (centerX + (centerX * Math.sin(Math.PI / 180 * i)));
            float y = (float) (centerY + (centerY * Math.cos(Math.PI / 180 * i)));
            path.lineTo(x, y);
            path.lineTo(centerX, centerY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /** 画进度百分比 */
        int tmp = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawArc(rect2, 0f, 360f, false, paint3);

        // SRC_IN draws the spokes only where the ring already has pixels, so they show as marks
        // across the ring band.
        canvas.drawPath(path, paint5);
        // The sector starts at −230° and sweeps clockwise. At 100% the sweep is 360°, which fills
        // the whole ring.
        canvas.drawArc(rect, -230, progress, true, paint);
        canvas.restoreToCount(tmp);

        // This is drawn after the layer is restored, so the indicator is not clipped by the ring
        // blending.
        drawConnectLine(canvas);
        super.onDraw(canvas);

    }

    /**
     * 连接后所画的连接线
     */
    private void drawConnectLine(Canvas canvas){
        float velocity=2f;  //爬升速度
        // The values are cast to int, so fractions are dropped. For a 400×500 view, startX = 50,
        // startY = 100, stopX = 350 and stopY = 500, which gives an arc rectangle of (50, 100,
        // 350, 450).
        float startX = (int)(getWidth()/8);
        float startY = (int)(getHeight()/5);
        float stopX = (int)(getWidth()-startX);
        float stopY = getHeight();
        RectF rectF = new RectF(startX, startY, stopX,stopY-startY/2f);  //扇形所在的矩阵
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_connect_line)).getBitmap();
        // For the 400×500 example, the icon's top edge is at 500 − 100 − 33.3 − 12.5 ≈ 354.2.
        this.lineStopY = stopY-startY-startY/3f-startY/8f;

        // The exact 360 check matches the full value set by setProgress(100); at that value and at
        // 0 only the origin is reset and nothing is drawn.
        if(this.progress<=0||(this.progress==360f)){
            // 未开始或已满时重置图标的起始位置
            this.lineStartX = startX+startX/2f-startX/12f;
        }else {
            if(!disConnect){
                //进度圈 画出连接标志
                canvas.drawArc(rectF, 30, 120, false, paint2);
                float lineStartX0 = startX+startX/2f-startX/12f;
                float lineStartY0 = getHeight()-startY-startY/3f-startY/12f;
                // For the 400×500 example, the line runs at y ≈ 358.3 from x ≈ 70.8 to x ≈ 329.2.
                float lineStopX0 = getWidth()-startX-startX/2f+startX/12f;
                float lineStopY0 = getHeight()-startY-startY/3f-startY/12f;
                canvas.drawLine(lineStartX0,lineStartY0,lineStopX0,lineStopY0, paint1);

                // 图标随进度向右移动
                float lineStartX=this.lineStartX;
                // The icon moves one pixel for every two degrees of progress. At 300° it sits 150
                // px right of its origin.
                float lineStopX=lineStartX + this.progress/velocity;
                float lineStopY=this.lineStopY;
                // The icon is drawn only while its left edge has not gone past the right end of
                // the line; beyond that it is skipped.
                if(lineStopX<=lineStopX0){
                    canvas.drawBitmap(bitmap,lineStopX,lineStopY, paint);

                }
            }

        }
    }


    public void setProgress(float progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        // A clamped percentage times 3.6 gives degrees, so 25 becomes 90°.
        this.progress = (float) (progress * 3.6);
        postInvalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setDisConnect(boolean disConnect) {
        this.disConnect = disConnect;
        // invalidate must be called on the UI thread, unlike setProgress, which posts its redraw.
        invalidate();
    }
}
