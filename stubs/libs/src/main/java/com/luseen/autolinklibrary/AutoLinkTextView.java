// Stand-in for com.luseen.autolinklibrary.AutoLinkTextView (AutoLinkTextView library): a TextView that
// finds hashtags, mentions, URLs, phone numbers and e-mails in the text set with setAutoLinkText,
// colours them per mode and reports a tap with the mode and the matched text. MODE_CUSTOM matches
// only with a custom regex, which the app never sets, so it finds nothing.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends TextView {

    private static final Pattern HASHTAG = Pattern.compile("(?<![\\w#])#\\w+");
    private static final Pattern MENTION = Pattern.compile("(?<![\\w@])@[\\w.]+");

    private final List<AutoLinkMode> modes = new ArrayList<>();
    private AutoLinkOnClickListener listener;
    private int hashtagColor = Color.RED;
    private int mentionColor = Color.RED;
    private int urlColor = Color.BLUE;
    private int phoneColor = Color.BLUE;
    private int emailColor = Color.BLUE;
    private int selectedColor = Color.LTGRAY;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        for (AutoLinkMode mode : autoLinkModes) {
            if (!modes.contains(mode)) modes.add(mode);
        }
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    public void setHashtagModeColor(int color) {
        hashtagColor = color;
    }

    public void setMentionModeColor(int color) {
        mentionColor = color;
    }

    public void setUrlModeColor(int color) {
        urlColor = color;
    }

    public void setPhoneModeColor(int color) {
        phoneColor = color;
    }

    public void setEmailModeColor(int color) {
        emailColor = color;
    }

    public void setSelectedStateColor(int color) {
        selectedColor = color;
    }

    public void setAutoLinkText(String text) {
        if (text == null) text = "";
        SpannableString spannable = new SpannableString(text);
        boolean[] taken = new boolean[text.length()];
        for (AutoLinkMode mode : modes) {
            Pattern pattern = patternOf(mode);
            if (pattern == null) continue;
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                if (overlaps(taken, matcher.start(), matcher.end())) continue;
                if (mode == AutoLinkMode.MODE_PHONE && matcher.group().replaceAll("\\D", "").length() < 7) continue;
                for (int i = matcher.start(); i < matcher.end(); i++) taken[i] = true;
                spannable.setSpan(new LinkSpan(mode, matcher.group(), colorOf(mode)),
                        matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setHighlightColor(selectedColor);
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spannable);
    }

    private static boolean overlaps(boolean[] taken, int start, int end) {
        for (int i = start; i < end; i++) if (taken[i]) return true;
        return false;
    }

    private static Pattern patternOf(AutoLinkMode mode) {
        switch (mode) {
            case MODE_HASHTAG: return HASHTAG;
            case MODE_MENTION: return MENTION;
            case MODE_URL: return Patterns.WEB_URL;
            case MODE_PHONE: return Patterns.PHONE;
            case MODE_EMAIL: return Patterns.EMAIL_ADDRESS;
            default: return null;
        }
    }

    private int colorOf(AutoLinkMode mode) {
        switch (mode) {
            case MODE_HASHTAG: return hashtagColor;
            case MODE_MENTION: return mentionColor;
            case MODE_URL: return urlColor;
            case MODE_PHONE: return phoneColor;
            default: return emailColor;
        }
    }

    private class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matched;
        private final int color;

        LinkSpan(AutoLinkMode mode, String matched, int color) {
            this.mode = mode;
            this.matched = matched;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) listener.onAutoLinkTextClick(mode, matched);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
