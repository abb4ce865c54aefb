/*
 * Static drawing helpers that share one Path and Paint, so every call resets or overwrites them
 * before drawing.
 */
package com.limelight.binding.input.virtual_controller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public abstract class PsStyle {
    public static final Path path = new Path();
    public static final RectF rect = new RectF();
    public static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static void arrow(Canvas canvas, float cx, float cy, float dx, float dy, boolean white, int alpha) {
        path.reset();
        path.moveTo(cx + dx, cy + dy);
        // The tip sits at (cx+dx, cy+dy); e.g. dx 0, dy 10 gives tip (cx, cy+10) and base corners
        // (cx-10, cy-10) and (cx+10, cy-10), a downward arrow.
        path.lineTo((cx - dx) - dy, (cy - dy) - dx);
        path.lineTo((cx - dx) + dy, (cy - dy) + dx);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        // Non-white arrows get 60% of the alpha, e.g. 200 becomes 120.
        paint.setColor(white ? withAlpha(0xFFFFFF, alpha) : withAlpha(0xE4E4EC, (int) (0.6f * alpha)));
        canvas.drawPath(path, paint);
    }

    public static boolean isConfigColor(int color) {
        int rgb = color & 0xFFFFFF;
        // Alpha is masked off, so pure red or magenta match at any opacity.
        return rgb == 0xFF0000 || rgb == 0xFF00FF;
    }

    public static int withAlpha(int color, int alpha) {
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }
}
