// Stand-in for com.victor.loading.rotate.RotateLoading (RotateLoading library): two opposite arcs that spin while
// started; start() shows and spins it, stop() stops and hides it.
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RotateLoading extends View {
    private static final long FRAME_MS = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private float angle;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            angle = (angle + 10) % 360;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public RotateLoading(Context context) {
        this(context, null);
    }

    /**
     * XML attributes reach only the base View here, so colour and stroke width are fixed; the
     * library's RotateLoading reads its own colour and width attributes from them.
     */
    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
    }

    public void start() {
        if (started) return;
        started = true;
        setVisibility(VISIBLE);
        removeCallbacks(spin);
        post(spin);
    }

    public void stop() {
        started = false;
        removeCallbacks(spin);
        setVisibility(INVISIBLE);
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(spin);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(spin);
        if (started) post(spin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) return;
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 100, false, paint);
        canvas.drawArc(oval, angle + 180, 100, false, paint);
    }
}
