/*
 * Draws the view's drawable clipped to a circle, a rounded rectangle or an oval by filling that
 * shape with a BitmapShader, instead of letting ImageView draw the image itself. onMeasure squares
 * the view for the circle type and stores diameter and radius, onSizeChanged stores the full-view
 * rectangle used by the other two shapes, and onDraw rebuilds the shader from the current drawable
 * on every pass. shapeType 0 (the field default) is a circle, 1 a rounded rectangle and 2 an oval;
 * any other value draws nothing.
 */
package com.nx.main.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView,支持圆形，圆角矩形，椭圆
 */

public class ZQRoundOvalImageView extends ImageView {
    /**
     * 圆形的半径
     */
    private int radius;
    /**
     * 圆形的直径
     */
    private int diameter;
    /**
     * 参考为圆角矩形还是圆形，或者椭圆  (默认为圆形)
     */
    private int shapeType;

    /**
     * 绘制图形的画笔
     */
    private Paint paint;
    /**
     * 渲染图像使用图像为绘制图形着色
     */
    private BitmapShader shader;
    /**
     * 矩阵，用于缩放图片的宽和高
     */
    private Matrix matrix;
    /**
     * 圆角
     */
    private int roundRadius;
    /**
     * 要绘制的圆角矩形的大小（大小就是当前自定义控件的大小）
     */
    private RectF bounds;

    public ZQRoundOvalImageView(Context context) {
        this(context, null);
    }

    public ZQRoundOvalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZQRoundOvalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
        roundRadius = 10;
    }

    /**
     * Uses one uniform scale with no translation, so the image is anchored at the top-left corner;
     * CLAMP repeats the edge pixels wherever the shape extends past the scaled bitmap.
     */
    private void updateShader() {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }
        //将drawable转换为bitmap
        Bitmap bmp = drawableToBitmap(drawable);
        //设置渲染器
        shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //缩放比例
        float scale = 1.0f;
        if (shapeType == 0) {//圆形
            int bSize = Math.min(bmp.getWidth(), bmp.getHeight());
            // The shorter bitmap side is scaled to the diameter, e.g. a 200x100 bitmap in a 50 px
            // circle gives 50/100 = 0.5.
            scale = diameter * 1.0f / bSize;
        } else if (shapeType == 1 || shapeType == 2) {
            // Takes the larger axis ratio so the bitmap covers both dimensions, e.g. a 300x100
            // view with a 100x100 bitmap gives max(3, 1) = 3.
            scale = Math.max(getWidth() * 1.0f / bmp.getWidth(), getHeight() * 1.0f / bmp.getHeight());
        }
        matrix.setScale(scale, scale);
        //将matrix添加到shader中
        shader.setLocalMatrix(matrix);
        //将shader添加到paint中
        paint.setShader(shader);
    }

    /**
     * 对外提供设置圆角大小的方法
     */
    public void setRoundRadius(int roundRadius) {
        // Redraws only when the value actually changes.
        if (this.roundRadius != roundRadius) {
            this.roundRadius = roundRadius;
            invalidate();
        }
    }

    /**
     * 对外提供设置矩形或者圆形
     */
    public void setType(int type) {
        if (shapeType != type) {
            shapeType = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn, and the shader is left as it was.
        if (null == getDrawable()) {
            return;
        }
        updateShader();

        if (shapeType == 0) {//圆形
            // The centre at (radius, radius) relies on onMeasure having made the view a
            // diameter-sized square.
            canvas.drawCircle(radius, radius, radius, paint);
        } else if (shapeType == 1) {//圆角矩形
            paint.setColor(Color.RED);
            // bounds comes from onSizeChanged, and the corner radius defaults to 10 px from
            // initPaint.
            canvas.drawRoundRect(bounds, roundRadius, roundRadius, paint);
        } else if (shapeType == 2) {//椭圆
            canvas.drawOval(bounds, paint);
        }
    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the circle type forces a square size, taking the smaller measured side, e.g.
        // 300x200 becomes 200x200 with radius 100.
        if (shapeType == 0) {
            diameter = Math.min(getMeasuredHeight(), getMeasuredWidth());
            radius = diameter / 2;
            setMeasuredDimension(diameter, diameter);
        }
    }

    /**
     * 大小发生了改变
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * 将一个drawable转换为bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap; any other drawable is rendered at its
        // intrinsic size into a new ARGB_8888 bitmap, so that size must be positive for
        // createBitmap to succeed.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
