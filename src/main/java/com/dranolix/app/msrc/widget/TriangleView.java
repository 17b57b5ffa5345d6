/*
 * Fills itself with a gray right triangle. Whenever layout changes its bounds, it draws a square
 * bitmap whose side is the smaller view dimension and sets it as the image. Example: a 100×60 view
 * gets a 60-pixel bitmap with corners at (0,0), (60,0) and (0,60), covering its top-left half.
 */
package com.dranolix.app.msrc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class TriangleView extends RoundedImageView {

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gets the paint. */
    private static Paint getPaint() {
        // One Paint is created lazily and shared by every instance.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }

    private static Bitmap createTriangleBitmap(int d) {
        if (d <= 0) {
            // A zero or negative size yields null, and onLayout passes that on as the image.
            return null;
        }
        // Create empty image
        Bitmap bitmap = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        // Create Canvas
        Canvas canvas = new Canvas(bitmap);
        // Create Triangle path
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(d, 0);
        path.lineTo(0, d);
        path.close();
        // Draw path
        canvas.drawPath(path, getPaint());
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Unchanged bounds keep the existing bitmap instead of drawing a new one.
        if (!changed) {
            return;
        }
        setImageBitmap(createTriangleBitmap(Math.min(right-left, bottom-top)));
    }

    /** 三角形の塗り用ペイント. */
    private static Paint paint;
}
