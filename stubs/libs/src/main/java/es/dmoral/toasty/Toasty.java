// Stand-in for es.dmoral.toasty.Toasty (Toasty library): error/warning/info toasts styled by kind.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int ERROR = 0xFFD50000;
    private static final int WARNING = 0xFFFFA900;
    private static final int INFO = 0xFF3F51B5;

    public static Toast error(Context context, CharSequence message, int duration) {
        return error(context, message, duration, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, ERROR, android.R.drawable.ic_delete, withIcon);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return warning(context, message, duration, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, WARNING, android.R.drawable.ic_dialog_alert, withIcon);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return info(context, message, duration, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, INFO, android.R.drawable.ic_dialog_info, withIcon);
    }

    private static Toast custom(Context context, CharSequence message, int duration, int color, int icon,
                                boolean withIcon) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float dp = app.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(app);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * dp);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * dp);
        layout.setBackground(background);
        if (withIcon) {
            ImageView image = new ImageView(app);
            image.setImageResource(icon);
            image.setColorFilter(Color.WHITE);
            int size = (int) (24 * dp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = pad / 2;
            layout.addView(image, params);
        }
        TextView text = new TextView(app);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(text);
        Toast toast = Toast.makeText(app, message, duration);
        toast.setView(layout);
        return toast;
    }
}
