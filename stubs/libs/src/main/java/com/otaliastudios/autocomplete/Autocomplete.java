// Stand-in for com.otaliastudios.autocomplete.Autocomplete (Autocomplete library): watches an EditText
// and, while the policy says so, shows the presenter's view in a popup under it with the typed query;
// a clicked item goes to the callback, which edits the text.
package com.otaliastudios.autocomplete;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class Autocomplete<T> {

    private final EditText source;
    private final AutocompletePolicy policy;
    private final AutocompletePresenter presenter;
    private final AutocompleteCallback callback;
    private final PopupWindow popup;
    private final FrameLayout container;
    private int maxHeight;
    private boolean blockWatcher;

    public static <T> Builder<T> on(EditText source) {
        return new Builder<>(source);
    }

    private Autocomplete(Builder<T> builder) {
        source = builder.source;
        policy = builder.policy;
        presenter = builder.presenter;
        callback = builder.callback;
        popup = new PopupWindow(source.getContext());
        // Grows with the list, up to the space left under the EditText.
        container = new FrameLayout(source.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int size = MeasureSpec.getSize(heightMeasureSpec);
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) size = maxHeight;
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), MeasureSpec.AT_MOST));
            }
        };
        popup.setContentView(container);
        popup.setBackgroundDrawable(builder.background);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                policy.onDismiss(source.getText());
                presenter.onViewHidden();
                if (callback != null) callback.onPopupVisibilityChanged(false);
            }
        });
        presenter.setClickListener(new AutocompletePresenter.ClickListener() {
            @Override
            public void onClick(Object item) {
                // Text changes made by the callback must not reopen or re-query the popup.
                blockWatcher = true;
                boolean dismiss = callback != null && callback.onPopupItemClicked(source.getText(), item);
                blockWatcher = false;
                if (dismiss) popup.dismiss();
            }
        });
        source.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!blockWatcher) update(s);
            }
        });
    }

    private void update(Editable text) {
        int cursor = Selection.getSelectionEnd(text);
        if (popup.isShowing()) {
            if (policy.shouldDismissPopup(text, cursor)) popup.dismiss();
            else presenter.onQuery(policy.getQuery(text));
        } else if (policy.shouldShowPopup(text, cursor) && source.getWindowToken() != null) {
            View view = presenter.getView();
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            container.removeAllViews();
            container.addView(view);
            Rect frame = new Rect();
            int[] location = new int[2];
            source.getWindowVisibleDisplayFrame(frame);
            source.getLocationOnScreen(location);
            maxHeight = frame.bottom - location[1] - source.getHeight();
            if (maxHeight <= 0) maxHeight = (int) (200 * source.getResources().getDisplayMetrics().density);
            popup.setWidth(source.getWidth());
            popup.showAsDropDown(source);
            presenter.onViewShown();
            if (callback != null) callback.onPopupVisibilityChanged(true);
            presenter.onQuery(policy.getQuery(text));
        }
    }

    public static final class Builder<T> {
        private final EditText source;
        private AutocompletePolicy policy;
        private AutocompletePresenter presenter;
        private AutocompleteCallback callback;
        private Drawable background;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder<T> with(AutocompletePolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder<T> with(AutocompletePresenter<?> presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder<T> with(AutocompleteCallback<?> callback) {
            this.callback = callback;
            return this;
        }

        public Builder<T> with(Drawable background) {
            this.background = background;
            return this;
        }

        public Autocomplete<T> build() {
            return new Autocomplete<>(this);
        }
    }
}
