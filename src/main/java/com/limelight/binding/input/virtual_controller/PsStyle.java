package com.limelight.binding.input.virtual_controller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public abstract class PsStyle {
    public static final Path path = new Path();
    public static final RectF rect = new RectF();
    public static final Paint paint = new Paint(1);

    /**
     * Draws a triangle with its tip at the centre plus (dx, dy); for example, dx 0 and dy 10 give
     * tip (cx, cy+10) and base (cx-10, cy-10), (cx+10, cy-10). The static path and paint are
     * overwritten on each call.
     */
    public static void arrow(Canvas canvas, float cx, float cy, float dx, float dy, boolean white, int alpha) {
        Path arrowPath = path;
        arrowPath.reset();
        arrowPath.moveTo(cx + dx, cy + dy);
        arrowPath.lineTo((cx - dx) - dy, (cy - dy) - dx);
        arrowPath.lineTo((cx - dx) + dy, (cy - dy) + dx);
        arrowPath.close();
        Paint.Style style = Paint.Style.FILL;
        Paint fillPaint = paint;
        fillPaint.setStyle(style);
        // The non-white arrow uses 60% of alpha; for example, 200 becomes 120.
        fillPaint.setColor(white ? withAlpha(16777215, alpha) : withAlpha(15000812, (int) (0.6f * alpha)));
        canvas.drawPath(arrowPath, fillPaint);
    }

    public static boolean isConfigColor(int color) {
        // Alpha is masked off, so only these two RGB values match, at any alpha.
        int rgb = color & 16777215;
        return rgb == 16711680 || rgb == 16711935;
    }

    public static int withAlpha(int color, int alpha) {
        // Alpha is clamped to 0..255; for example, 300 gives 255.
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }
}
