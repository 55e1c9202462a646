// Stand-in for q.rorbin.badgeview.QBadgeView (BadgeView library): draws a number badge at the top end
// corner of the bound target. The badge view is added over the target's content, so the target must
// be a ViewGroup (the app binds BottomNavigationItemViews, which are FrameLayouts). A badge with a
// drag listener can be dragged: pulled far enough it disappears (STATE_SUCCEED), otherwise it goes
// back (STATE_CANCELED). A number of 0 or less shows nothing.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private int number;
    private float offsetX;
    private float offsetY;
    private View target;
    private OnDragStateChangedListener dragListener;
    private boolean dragging;
    private boolean outOfRange;
    private float dragX;
    private float dragY;

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
        offsetX = offsetY = dp(1);
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View view) {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        target = view;
        ((ViewGroup) view).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        dragListener = listener;
        return this;
    }

    @Override
    public void hide(boolean animate) {
        if (animate) {
            animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    remove();
                }
            });
        } else {
            remove();
        }
    }

    private void remove() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    private String text() {
        return number > 99 ? "99+" : String.valueOf(number);
    }

    private float radius() {
        return dp(9);
    }

    private float halfWidth() {
        return Math.max(radius(), textPaint.measureText(text()) / 2 + dp(5));
    }

    /** Badge centre when not dragged: the top end corner, moved in by the gravity offset. */
    private float centerX() {
        return getWidth() - offsetX - halfWidth();
    }

    private float centerY() {
        return offsetY + radius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number <= 0) return;
        float cx = dragging ? dragX : centerX();
        float cy = dragging ? dragY : centerY();
        float half = halfWidth();
        float r = radius();
        rect.set(cx - half, cy - r, cx + half, cy + r);
        canvas.drawRoundRect(rect, r, r, backgroundPaint);
        canvas.drawText(text(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragListener == null || number <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float hit = radius() + dp(8);
                if (Math.abs(event.getX() - centerX()) > halfWidth() + dp(8)
                        || Math.abs(event.getY() - centerY()) > hit) {
                    return false;
                }
                dragging = true;
                outOfRange = false;
                dragX = event.getX();
                dragY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                dragListener.onDragStateChanged(OnDragStateChangedListener.STATE_START, this, target);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX();
                dragY = event.getY();
                outOfRange = Math.hypot(dragX - centerX(), dragY - centerY()) > dp(40);
                dragListener.onDragStateChanged(outOfRange ? OnDragStateChangedListener.STATE_DRAGGING_OUT_OF_RANGE
                        : OnDragStateChangedListener.STATE_DRAGGING, this, target);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (outOfRange && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragListener.onDragStateChanged(OnDragStateChangedListener.STATE_SUCCEED, this, target);
                    hide(false);
                } else {
                    dragListener.onDragStateChanged(OnDragStateChangedListener.STATE_CANCELED, this, target);
                    invalidate();
                }
                return true;
            default:
                return false;
        }
    }

    private float dp(float value) {
        return value * density;
    }
}
