// Stand-in for ru.alexbykov.nopaginate.callback.OnRepeatListener (NoPaginate library).
package ru.alexbykov.nopaginate.callback;

public interface OnRepeatListener {
    void onClickRepeat();
}
