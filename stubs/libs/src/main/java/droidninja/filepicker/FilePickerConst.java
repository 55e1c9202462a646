// Stand-in for droidninja.filepicker.FilePickerConst (FilePicker library): the intent keys between the builder, the
// picker Activity and the caller.
package droidninja.filepicker;

public final class FilePickerConst {
    /** The chosen paths come back under this key (an ArrayList of String). */
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "filepicker.MAX_COUNT";
    static final String EXTRA_THEME = "filepicker.THEME";
    static final String EXTRA_TITLE = "filepicker.TITLE";
    static final String EXTRA_SHOW_GIFS = "filepicker.SHOW_GIFS";
    static final String EXTRA_IMAGES = "filepicker.IMAGES";
    static final String EXTRA_VIDEOS = "filepicker.VIDEOS";

    private FilePickerConst() {
    }
}
