// Stand-in for com.wooplr.spotlight.SpotlightView (Spotlight library): a full-window overlay that dims everything but a
// circle around the target view, draws a line from it to a heading and a sub-heading, is shown only once per usage id
// (SharedPreferences), and reports the user's click.
package com.wooplr.spotlight;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {
    private static final String PREFS = "spotlight_usage";

    private final Activity activity;
    private View target;
    private String usageId;
    private SpotlightListener listener;
    private int maskColor = 0x70000000;
    private int lineColor = 0xffffffff;
    private long introDuration = 400;
    private long fadeInTextDuration = 400;
    private long lineAnimDuration = 300;
    private boolean revealAnimation = true;
    private boolean performClick;
    private boolean dismissOnTouch = true;
    private boolean dismissOnBackPress = true;
    private boolean dismissAfterShown;
    private boolean shownCompletely;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout textBox;
    private final TextView heading;
    private final TextView subHeading;
    private float cx, cy, radius;
    private float lineProgress;

    private SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        textBox = new LinearLayout(activity);
        textBox.setOrientation(LinearLayout.VERTICAL);
        heading = new TextView(activity);
        subHeading = new TextView(activity);
        textBox.addView(heading);
        textBox.addView(subHeading);
        textBox.setAlpha(0f);
        addView(textBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (target == null || (usageId != null && prefs(activity).getBoolean(usageId, false))) return;
        if (usageId != null) prefs(activity).edit().putBoolean(usageId, true).apply();
        decor.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                decor.addView(SpotlightView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                requestFocus();
                animateIn();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int[] own = new int[2];
        int[] at = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(at);
        cx = at[0] - own[0] + target.getWidth() / 2f;
        cy = at[1] - own[1] + target.getHeight() / 2f;
        radius = (float) Math.hypot(target.getWidth(), target.getHeight()) / 2f + dp(8);
        int width = right - left, height = bottom - top;
        int margin = (int) dp(16);
        int boxWidth = textBox.getMeasuredWidth(), boxHeight = textBox.getMeasuredHeight();
        int boxLeft = (int) Math.max(margin, Math.min(cx - boxWidth / 2f, width - margin - boxWidth));
        int boxTop = cy < height / 2f ? (int) (cy + radius + dp(48)) : (int) (cy - radius - dp(48)) - boxHeight;
        textBox.layout(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) - dp(32));
        textBox.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private void animateIn() {
        final long intro = revealAnimation ? introDuration : 0;
        setAlpha(intro > 0 ? 0f : 1f);
        animate().alpha(1f).setDuration(intro).start();
        ValueAnimator line = ValueAnimator.ofFloat(0f, 1f);
        line.setStartDelay(intro);
        line.setDuration(lineAnimDuration);
        line.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        line.start();
        textBox.animate().alpha(1f).setStartDelay(intro + lineAnimDuration).setDuration(fadeInTextDuration).start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                shownCompletely = true;
            }
        }, intro + lineAnimDuration + fadeInTextDuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPaint.setColor(maskColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        canvas.drawCircle(cx, cy, radius, holePaint);
        linePaint.setColor(lineColor);
        canvas.drawCircle(cx, cy, radius, linePaint);
        if (lineProgress > 0) {
            float startY = textBox.getTop() > cy ? cy + radius : cy - radius;
            float endY = textBox.getTop() > cy ? textBox.getTop() - dp(8) : textBox.getBottom() + dp(8);
            // A single straight vertical line runs towards the text here; the library's view draws
            // a bent line that continues along under the heading.
            Path path = new Path();
            path.moveTo(cx, startY);
            path.lineTo(cx, startY + (endY - startY) * lineProgress);
            canvas.drawPath(path, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        if (dismissAfterShown && !shownCompletely) return true;
        boolean onTarget = Math.hypot(event.getX() - cx, event.getY() - cy) <= radius;
        if (onTarget || dismissOnTouch) {
            dismiss();
            if (onTarget && performClick) target.performClick();
            if (listener != null) listener.onUserClicked(usageId);
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
    }

    public static class Builder {
        private final SpotlightView view;

        public Builder(Activity activity) {
            view = new SpotlightView(activity);
        }

        public Builder introAnimationDuration(long duration) {
            view.introDuration = duration;
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            view.revealAnimation = enable;
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder fadeinTextDuration(long duration) {
            view.fadeInTextDuration = duration;
            return this;
        }

        public Builder headingTvColor(int color) {
            view.heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int sizeSp) {
            view.heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            return this;
        }

        public Builder headingTvText(CharSequence text) {
            view.heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            view.subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int sizeSp) {
            view.subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            return this;
        }

        public Builder subHeadingTvText(CharSequence text) {
            view.subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            view.maskColor = color;
            return this;
        }

        public Builder target(View target) {
            view.target = target;
            return this;
        }

        public Builder lineAnimDuration(long duration) {
            view.lineAnimDuration = duration;
            return this;
        }

        public Builder lineAndArcColor(int color) {
            view.lineColor = color;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            view.dismissOnBackPress = dismiss;
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            view.dismissAfterShown = enable;
            return this;
        }

        public Builder usageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            view.heading.setTypeface(typeface);
            view.subHeading.setTypeface(typeface);
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            view.listener = listener;
            return this;
        }

        public SpotlightView show() {
            view.show();
            return view;
        }
    }
}
