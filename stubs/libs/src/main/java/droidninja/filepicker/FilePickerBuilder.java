// Stand-in for droidninja.filepicker.FilePickerBuilder (FilePicker library): collects the picker options and starts
// FilePickerActivity for a result.
package droidninja.filepicker;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class FilePickerBuilder {
    private int maxCount = 9;
    private int theme;
    private String title;
    private boolean showGifs;
    private boolean images = true;
    private boolean videos;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePickerBuilder showGifs(boolean showGifs) {
        this.showGifs = showGifs;
        return this;
    }

    /** Kept for the callers; this picker always shows one flat list, newest first. */
    public FilePickerBuilder showFolderView(boolean showFolderView) {
        return this;
    }

    /** Kept for the callers; this picker offers no camera tile. */
    public FilePickerBuilder setCameraPlaceholder(int drawable) {
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        this.images = enable;
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        this.videos = enable;
        return this;
    }

    public void pickPhoto(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class);
        intent.putExtra(FilePickerConst.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(FilePickerConst.EXTRA_THEME, theme);
        intent.putExtra(FilePickerConst.EXTRA_TITLE, title);
        intent.putExtra(FilePickerConst.EXTRA_SHOW_GIFS, showGifs);
        intent.putExtra(FilePickerConst.EXTRA_IMAGES, images);
        intent.putExtra(FilePickerConst.EXTRA_VIDEOS, videos);
        fragment.startActivityForResult(intent, requestCode);
    }
}
