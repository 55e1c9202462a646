// Stand-in for com.luseen.autolinklibrary.AutoLinkMode (AutoLinkTextView library): the kinds of link found.
package com.luseen.autolinklibrary;

public enum AutoLinkMode {
    MODE_HASHTAG,
    MODE_MENTION,
    MODE_URL,
    MODE_PHONE,
    MODE_EMAIL,
    MODE_CUSTOM
}
