// Stand-in for com.luseen.autolinklibrary.AutoLinkOnClickListener (AutoLinkTextView library).
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
