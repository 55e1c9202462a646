// Stand-in for com.ablanco.zoomy.Zoomy (Zoomy library): registers a view for pinch-to-zoom. While two
// fingers pinch, a snapshot of the view is shown over the activity, scaled and moved with the fingers,
// and it returns to place when they lift. A single tap goes to the TapListener.
package com.ablanco.zoomy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Zoomy {

    public static class Builder {
        private final Activity activity;
        private View target;
        private TapListener tapListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public Builder tapListener(TapListener tapListener) {
            this.tapListener = tapListener;
            return this;
        }

        public void register() {
            // A null target fails here with a NullPointerException from setOnTouchListener. The
            // library's register checks the target first and throws an IllegalArgumentException.
            target.setOnTouchListener(new ZoomTouchListener(activity, target, tapListener));
        }
    }

    private static class ZoomTouchListener implements View.OnTouchListener {
        private final Activity activity;
        private final View target;
        private final GestureDetector gestures;
        private final ScaleGestureDetector scaleGestures;
        private ImageView zoomed;
        private float scale = 1f;
        private float startFocusX;
        private float startFocusY;

        ZoomTouchListener(Activity activity, final View target, final TapListener tapListener) {
            this.activity = activity;
            this.target = target;
            gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (tapListener != null) tapListener.onTap(target);
                    return true;
                }
            });
            scaleGestures = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    startFocusX = detector.getFocusX();
                    startFocusY = detector.getFocusY();
                    return startZoom();
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (zoomed == null) return false;
                    scale = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor()));
                    zoomed.setScaleX(scale);
                    zoomed.setScaleY(scale);
                    zoomed.setTranslationX(detector.getFocusX() - startFocusX);
                    zoomed.setTranslationY(detector.getFocusY() - startFocusY);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleGestures.onTouchEvent(event);
            if (zoomed == null) gestures.onTouchEvent(event);
            int action = event.getActionMasked();
            if (zoomed != null) {
                // Keeps a scrolling parent from taking the gesture while zooming.
                if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) endZoom();
            }
            return true;
        }

        private boolean startZoom() {
            if (zoomed != null || target.getWidth() == 0 || target.getHeight() == 0) return false;
            Bitmap snapshot = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
            target.draw(new Canvas(snapshot));
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            int[] targetPos = new int[2];
            int[] decorPos = new int[2];
            target.getLocationOnScreen(targetPos);
            decor.getLocationOnScreen(decorPos);
            zoomed = new ImageView(activity);
            zoomed.setImageBitmap(snapshot);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            params.leftMargin = targetPos[0] - decorPos[0];
            params.topMargin = targetPos[1] - decorPos[1];
            decor.addView(zoomed, params);
            target.setVisibility(View.INVISIBLE);
            scale = 1f;
            return true;
        }

        private void endZoom() {
            final ImageView view = zoomed;
            zoomed = null;
            view.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            target.setVisibility(View.VISIBLE);
                            ViewGroup parent = (ViewGroup) view.getParent();
                            if (parent != null) parent.removeView(view);
                        }
                    });
        }
    }
}
