// Stand-in for cn.nekocode.badge.BadgeDrawable (Badge library): a drawable showing a short text (here a number) in a
// rounded badge, usable inside text through toSpannable().
package cn.nekocode.badge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

public class BadgeDrawable extends Drawable {
    public static final int TYPE_NUMBER = 1;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final float paddingLeft, paddingTop, paddingRight, paddingBottom, cornerRadius;
    private final int strokeWidth;
    private final int width;
    private final int height;

    private BadgeDrawable(Builder builder) {
        // In this stub, any type other than TYPE_NUMBER gives an empty text. The library's other
        // types draw a dot or one or two texts set on the builder.
        text = builder.type == TYPE_NUMBER ? String.valueOf(builder.number) : "";
        paddingLeft = builder.paddingLeft;
        paddingTop = builder.paddingTop;
        paddingRight = builder.paddingRight;
        paddingBottom = builder.paddingBottom;
        cornerRadius = builder.cornerRadius;
        strokeWidth = builder.strokeWidth;
        badgePaint.setColor(builder.badgeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(builder.badgeColor | 0xff000000);
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.typeface);
        textPaint.setTextSize(builder.textSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        height = (int) Math.ceil(textHeight + paddingTop + paddingBottom + strokeWidth);
        width = (int) Math.max(height, Math.ceil(textPaint.measureText(text) + paddingLeft + paddingRight + strokeWidth));
        setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float half = strokeWidth / 2f;
        RectF rect = new RectF(b.left + half, b.top + half, b.right - half, b.bottom - half);
        float radius = Math.min(cornerRadius, Math.min(rect.width(), rect.height()) / 2f);
        canvas.drawRoundRect(rect, radius, radius, badgePaint);
        if (strokeWidth > 0) canvas.drawRoundRect(rect, radius, radius, strokePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(text);
        float x = b.left + paddingLeft + half + (b.width() - paddingLeft - paddingRight - strokeWidth - textWidth) / 2f;
        float y = b.top + paddingTop + half - metrics.ascent
                + (b.height() - paddingTop - paddingBottom - strokeWidth - (metrics.descent - metrics.ascent)) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** The badge as one character of text carrying an image span. */
    public SpannableString toSpannable() {
        SpannableString spannable = new SpannableString(" ");
        spannable.setSpan(new ImageSpan(this, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static class Builder {
        private int type = TYPE_NUMBER;
        private int number;
        private int strokeWidth;
        private Typeface typeface = Typeface.DEFAULT_BOLD;
        private int textColor = 0xffffffff;
        private int badgeColor = 0xffcc3333;
        private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                Resources.getSystem().getDisplayMetrics());
        private float paddingLeft, paddingTop, paddingRight, paddingBottom;
        private float cornerRadius = Float.MAX_VALUE;

        public Builder() {
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder number(int number) {
            this.number = number;
            return this;
        }

        public Builder strokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder typeFace(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder badgeColor(int badgeColor) {
            this.badgeColor = badgeColor;
            return this;
        }

        /** Padding around the text (px) and the corner radius (px) of the badge. */
        public Builder padding(float left, float top, float right, float bottom, float cornerRadius) {
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            this.cornerRadius = cornerRadius;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }
}
