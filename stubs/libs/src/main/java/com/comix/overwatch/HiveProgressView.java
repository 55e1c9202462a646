// Stand-in for com.comix.overwatch.HiveProgressView (Overwatch hive progress library): an
// indeterminate progress view of seven hexagons that light up one after another while shown.
package com.comix.overwatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class HiveProgressView extends View {

    private static final long STEP_MS = 120;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hexagon = new Path();

    public HiveProgressView(Context context) {
        super(context);
    }

    /**
     * The attributes go only to View. The library's own XML attributes for the hive's color and
     * animation are not read here, so every hive draws in one fixed color.
     */
    public HiveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Seven hexagons fit in a box three hexagon widths across.
        float r = Math.min(getWidth(), getHeight()) / 6.2f;
        float dist = r * (float) Math.sqrt(3);
        long step = SystemClock.uptimeMillis() / STEP_MS;
        for (int i = 0; i < 7; i++) {
            float x = cx;
            float y = cy;
            if (i > 0) {
                double angle = Math.toRadians(60 * (i - 1) - 90);
                x += dist * (float) Math.cos(angle);
                y += dist * (float) Math.sin(angle);
            }
            // Each hexagon lights in turn over a 14-step cycle, then fades.
            int phase = (int) ((step - i + 14) % 14);
            int alpha = phase < 7 ? 255 - phase * 30 : 40;
            paint.setColor(0xFFF99E1A);
            paint.setAlpha(Math.max(40, alpha));
            drawHexagon(canvas, x, y, r * 0.9f);
        }
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }

    private void drawHexagon(Canvas canvas, float x, float y, float r) {
        hexagon.reset();
        for (int k = 0; k < 6; k++) {
            double angle = Math.toRadians(60 * k);
            float px = x + r * (float) Math.cos(angle);
            float py = y + r * (float) Math.sin(angle);
            if (k == 0) hexagon.moveTo(px, py);
            else hexagon.lineTo(px, py);
        }
        hexagon.close();
        canvas.drawPath(hexagon, paint);
    }
}
