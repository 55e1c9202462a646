// Stand-in for com.wooplr.spotlight.utils.SpotlightListener (Spotlight library): told the usage id when the user
// clicks the spotlight away.
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
