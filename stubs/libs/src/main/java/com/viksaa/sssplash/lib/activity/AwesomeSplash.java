// Stand-in for com.viksaa.sssplash.lib.activity.AwesomeSplash (AwesomeSplash library): a splash Activity that asks the
// subclass for its ConfigSplash, reveals the background colour in a growing circle, then animates the logo and the
// title (daimajia android-animations) for the configured durations, and finally calls animationsFinished().
package com.viksaa.sssplash.lib.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.YoYo;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public abstract class AwesomeSplash extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConfigSplash config;
    private RevealLayout reveal;
    private ImageView logo;
    private TextView title;

    public abstract void initSplash(ConfigSplash configSplash);

    public abstract void animationsFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        config = new ConfigSplash();
        initSplash(config);

        FrameLayout root = new FrameLayout(this);
        reveal = new RevealLayout(this);
        reveal.setBackgroundColor(ContextCompat.getColor(this, config.getBackgroundColor()));
        root.addView(reveal, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // Only a drawable logo is built here, while the library can also draw its logo by tracing
        // an SVG path given in the config; this stub never draws such a path.
        logo = new ImageView(this);
        if (config.getLogoSplash() != 0) logo.setImageResource(config.getLogoSplash());
        logo.setVisibility(View.INVISIBLE);
        column.addView(logo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title = new TextView(this);
        title.setText(config.getTitleSplash());
        title.setTextColor(ContextCompat.getColor(this, config.getTitleTextColor()));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getTitleTextSize());
        title.setGravity(Gravity.CENTER);
        title.setVisibility(View.INVISIBLE);
        column.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        reveal.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        final long revealTime = Math.max(0, config.getAnimCircularRevealDuration());
        final long logoTime = Math.max(0, config.getAnimLogoSplashDuration());
        final long titleTime = TextUtils.isEmpty(config.getTitleSplash()) ? 0 : Math.max(0, config.getAnimTitleDuration());

        reveal.post(new Runnable() {
            @Override
            public void run() {
                reveal.start(revealTime, config.getRevealFlagX(), config.getRevealFlagY());
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logo.setVisibility(View.VISIBLE);
                if (config.getAnimLogoSplashTechnique() != null) {
                    YoYo.with(config.getAnimLogoSplashTechnique()).duration(logoTime).playOn(logo);
                }
            }
        }, revealTime);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                title.setVisibility(View.VISIBLE);
                if (titleTime > 0 && config.getAnimTitleTechnique() != null) {
                    YoYo.with(config.getAnimTitleTechnique()).duration(titleTime).playOn(title);
                }
            }
        }, revealTime + logoTime);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationsFinished();
            }
        }, revealTime + logoTime + titleTime);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** A FrameLayout drawn only inside a circle that grows from the reveal point until it covers the view. */
    private static class RevealLayout extends FrameLayout {
        private final Path clip = new Path();
        private float fraction = 0f;
        private float centerX, centerY;

        RevealLayout(Context context) {
            super(context);
        }

        void start(long duration, int flagX, int flagY) {
            centerX = getWidth() * Math.max(0, Math.min(2, flagX)) / 2f;
            centerY = getHeight() * Math.max(0, Math.min(2, flagY)) / 2f;
            if (duration <= 0) {
                fraction = 1f;
                invalidate();
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }

        @Override
        public void draw(Canvas canvas) {
            if (fraction >= 1f) {
                super.draw(canvas);
                return;
            }
            float dx = Math.max(centerX, getWidth() - centerX);
            float dy = Math.max(centerY, getHeight() - centerY);
            float radius = (float) Math.hypot(dx, dy) * fraction;
            clip.reset();
            clip.addCircle(centerX, centerY, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            super.draw(canvas);
            canvas.restore();
        }
    }
}
