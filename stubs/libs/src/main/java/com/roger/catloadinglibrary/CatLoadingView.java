// Stand-in for com.roger.catloadinglibrary.CatLoadingView (CatLoadingView library): a loading dialog
// fragment with a spinner and a text. setText and setCanceledOnTouchOutside may be called right after
// show(), before the dialog exists, so both are kept and applied when it is created.
package com.roger.catloadinglibrary;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CatLoadingView extends DialogFragment {

    private CharSequence text = "";
    private boolean canceledOnTouchOutside = true;
    private TextView textView;

    public CatLoadingView() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * dp);
        layout.setPadding(pad, pad, pad, pad);
        // A plain ProgressBar spins here in place of the animated cat that the library's loading
        // dialog shows.
        layout.addView(new ProgressBar(getActivity()));
        textView = new TextView(getActivity());
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        layout.addView(textView);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    public void setText(String text) {
        this.text = text;
        if (textView != null) textView.setText(text);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void onDestroyView() {
        textView = null;
        super.onDestroyView();
    }
}
