/*
 * Shows one image from the parent page and lets the user pick a filter from a strip of thumbnails,
 * crop it, and adjust brightness, saturation, contrast and vignette before saving it to the
 * gallery or applying it. outputImage is the shared base. A filter choice rebuilds it from the
 * file at compressedString, every slider preview filters a copy of it, and apply bakes the current
 * levels into it before handing a compressed JPEG and the image's position to the parent fragment.
 * The level fields hold the last slider values and are read by onEditedCompleted; a filter choice
 * resets them and the sliders. A crop switches compressedString to the cropped file and reruns the
 * current filter.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ablanco.zoomy.Zoomy;
import com.comix.overwatch.HiveProgressView;
import com.roger.catloadinglibrary.CatLoadingView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class applyAllFragment extends Fragment {

    private RecyclerView recyclerView;
    private int position_img;
    private ImageView bright;
    private SeekBar bright_level;
    private RelativeLayout vignett_container;
    private ImageView vignette;
    private ImageView download;
    private SeekBar satur_level;
    private SeekBar contra_level;
    private SeekBar vignett_seek;
    private LinearLayout filters_level;
    private FragmentActivity fragmentActivity;
    /**
     * Path of the image being filtered: the argument path at first, then the cropped file after a
     * successful crop.
     */
    private String compressedString;
    private ImageView crop;
    private uploadFragmentPage uploadFragmentPage;
    private ArrayList<String> nameArrayList;
    /**
     * Thumbnails and, in nameArrayList, their names, in filter order; both lists are the adapter's
     * own data and grow only on the UI thread.
     */
    private ArrayList<bitmap> bitmapsArrayList;
    private Bitmap bitmap;
    /**
     * Assigned by the thumbnail thread before any item reaches the adapter, so any filter the user
     * can select is already in this list.
     */
    private ArrayList<Filter> filters;
    /**
     * Index of the last chosen filter; stays 0 until a choice is made and is reused to refilter
     * after a crop.
     */
    private int filterPosition;
    private HiveProgressView hiveProgressView;
    private HiveProgressView hiveProgressView2;
    private asynTask asynTask;
    /**
     * Base bitmap for previews, apply and download; replaced by the filter task and by apply.
     */
    private Bitmap outputImage;
    private Bitmap copy;
    private ImageView imageView;
    private TextView apply;
    private LinearLayout levels;
    private ImageView cancel_level;
    /**
     * Last values of the four sliders; 0 means no adjustment, and onEditedCompleted reads them.
     */
    private int brightnessLevel;
    private int saturationLevel;
    private int contrastLevel;
    private int vignette_levels;
    /**
     * The first argument path; it is never reassigned, so every crop starts from the uncropped
     * image.
     */
    private String originalImage;
    private CatLoadingView catLoadingView;
    private ImageView cancel_level_vignette;
    private TextView back;
    private filterAdapter filterAdapter;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity or this cast throws; the reference is then used as
        // the context for threads, dialogs, filters and compression.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    static {
        // Runs once when the class is loaded, so the native library is in place before any filter
        // here is processed.
        System.loadLibrary("NativeImageProcessor");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments carry the image path under "file" and its index in the parent's list under
        // "position".
        if (getArguments() != null) {
            compressedString = getArguments().getString("file");
            position_img = getArguments().getInt("position");
            originalImage =compressedString;
            outputImage = decodeFile(compressedString);
        }

        RelativeLayout main = (RelativeLayout) inflater.inflate(R.layout.fragment_apply_all, container, false);

        nameArrayList = new ArrayList<>();
        bitmapsArrayList = new ArrayList<>();
        hiveProgressView = main.findViewById(R.id.progress_bar);
        hiveProgressView2 = main.findViewById(R.id.progress_bar2);
        recyclerView = main.findViewById(R.id.recycler);
        crop = main.findViewById(R.id.crop);
        back = main.findViewById(R.id.back);
        bright = main.findViewById(R.id.bright);
        bright_level = main.findViewById(R.id.bright_level);
        satur_level = main.findViewById(R.id.satur_level);
        download = main.findViewById(R.id.download);
        cancel_level = main.findViewById(R.id.cancel_level);
        cancel_level_vignette = main.findViewById(R.id.cancel_level_vignett);
        vignette = main.findViewById(R.id.vignett);
        vignett_container = main.findViewById(R.id.vignett_container);
        contra_level = main.findViewById(R.id.contra_level);
        vignett_seek = main.findViewById(R.id.vignett_seek);
        apply = main.findViewById(R.id.apply);
        filters_level = main.findViewById(R.id.filters);
        levels = main.findViewById(R.id.levels);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(fragmentActivity,1,GridLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is given the same two lists that applyFilters fills, so adding to them and
        // notifying the adapter is enough to show a new thumbnail.
        filterAdapter = new filterAdapter(bitmapsArrayList, nameArrayList);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(filterAdapter);
        // The parent must be an uploadFragmentPage; back and apply report to it.
        uploadFragmentPage = (uploadFragmentPage) getParentFragment();

        imageView = main.findViewById(R.id.filter_image);
        // This is a second decode, so the displayed bitmap is a separate object from outputImage.
        imageView.setImageBitmap(decodeFile(compressedString));
        new Zoomy.Builder(fragmentActivity).target(imageView).register();


        // applyFilters starts a worker and returns at once, and the remaining calls only register
        // listeners and set slider ranges, so the screen is usable while thumbnails arrive.
        applyFilters();
        cropImageView();
        setFilterListener();
        open_levels();
        goBack();
        click_apply();
        seekbar_listener();

        download_images();
        cancel_All_Levels();
        vignette_images();
        cancel_vignette_level();
        vignett_seek_listener();

        return main;
    }

    /**
     * vignette_levels is left as it is, so after the panel closes a later apply or download still
     * adds the vignette.
     */
    private void cancel_vignette_level() {
        cancel_level_vignette.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.VISIBLE);
                vignett_container.setVisibility(View.GONE);
            }
        });
    }

    private void vignett_seek_listener() {

        vignett_seek.setProgress(0);
        // Slider values from 0 to 250 go straight to VignetteSubfilter.
        vignett_seek.setMax(250);

        vignett_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags set b; the setProgress resets done after a filter choice do not
                // preview or change the level.
                if (b) {
                    vignette_levels = i;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new VignetteSubfilter(fragmentActivity, i));
                    // Filtering a mutable copy leaves outputImage as the base, so each drag step
                    // starts from the same pixels instead of stacking effects. This preview shows
                    // the vignette alone, even when another level is still pending.
                    Bitmap output = myFilter.processFilter(outputImage.copy(Bitmap.Config.ARGB_8888,true));
                    imageView.setImageBitmap(output);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void vignette_images() {

        vignette.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.GONE);
                vignett_container.setVisibility(View.VISIBLE);
            }
        });
    }

    private void download_images() {

        download.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edited bitmap is built on the UI thread before the worker starts, so the
                // saved image matches the levels at the moment of the click.
                final Bitmap bitmap_down = onEditedCompleted();

                // The loading dialog is shown here and dismissed on the UI thread below, not from
                // the worker.
                final CatLoadingView catLoadingView = new CatLoadingView();
                catLoadingView.show(getChildFragmentManager(),"catLoadingView");
                catLoadingView.setCanceledOnTouchOutside(false);
                catLoadingView.setText("");

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The name is the current time in milliseconds plus a suffix; the returned
                        // string is parsed as a Uri below to open the saved image in a viewer.
                        final String path = ( BitmapUtils.insertImage(fragmentActivity.getApplicationContext().getContentResolver(),
                                bitmap_down,System.currentTimeMillis()+"_optieagle",null));

                        // The dialog dismissal and the viewer launch run back on the UI thread.
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(path), "image/*");
                                startActivity(intent);
                                catLoadingView.dismiss();
                            }
                        });
                    }
                });
                thread.start();

            }
        });
    }

    private void click_apply() {
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Kept in a field so the worker's UI callback can dismiss it.
                catLoadingView = new CatLoadingView();
                catLoadingView.show(fragmentActivity.getSupportFragmentManager(), "");
                catLoadingView.setCanceledOnTouchOutside(false);
                catLoadingView.setText(".");

                // The adjusted bitmap becomes the new base, so later slider previews start from
                // it, and the levels are cleared so it is not adjusted again.
                outputImage = onEditedCompleted();
                brightnessLevel = 0;
                saturationLevel = 0;
                contrastLevel = 0;
                vignette_levels = 0;


                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file name includes position_img, so each image in the parent's list
                        // gets its own intermediate file.
                        File FinalFile = BitmapUtils.saveBitmap(outputImage, fragmentActivity.getCacheDir().getAbsolutePath() + "xyz"+position_img+".jpg");

                        try {
                            // This scales the image to fit within 640 by 480 and writes it as a
                            // JPEG at quality 75. If it throws, FinalFile stays the uncompressed
                            // saved file and that file is what gets passed on.
                            FinalFile = new Compressor(fragmentActivity)
                                    .setMaxWidth(640)
                                    .setMaxHeight(480)
                                    .setQuality(75)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(fragmentActivity.getCacheDir().getAbsolutePath())
                                    .compressToFile(FinalFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Log.i("file_length_123", String.valueOf(FinalFile.length()));

                        // FinalFile is reassigned, so it cannot be captured by the Runnable; this
                        // final copy can.
                        final File resultFile = FinalFile;
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadFragmentPage.setOnApply(resultFile, position_img);
                                catLoadingView.dismiss();
                            }
                        });

                    }
                });

                thread.start();


            }
        });
    }

    /**
     * Builds a new bitmap from a copy of outputImage with at most one of brightness, saturation or
     * contrast, plus the vignette. Brightness wins if above 0. Saturation and contrast count only
     * above 10, which is a factor above 1.0. For example, saturationLevel 15 adds
     * SaturationSubfilter(1.5f), while 10 or less adds nothing. The sliders reset each other on
     * touch, so normally only one of the three is nonzero anyway.
     */
    private Bitmap onEditedCompleted() {

        Bitmap edited = outputImage.copy(Bitmap.Config.ARGB_8888,true);
        Filter filter = new Filter();
        if (brightnessLevel > 0) {
            filter.addSubFilter(new BrightnessSubfilter(brightnessLevel));
        } else if (saturationLevel > 10) {
            filter.addSubFilter(new SaturationSubfilter((float) saturationLevel / 10));
        } else if (contrastLevel > 10){
            filter.addSubFilter(new ContrastSubfilter((float) contrastLevel / 10));
        }
        // The vignette sits outside the chain above, so it combines with whichever level was
        // chosen.
        if (vignette_levels > 0){
            filter.addSubFilter(new VignetteSubfilter(fragmentActivity, vignette_levels));
        }

        return filter.processFilter(edited);
    }

    private void cancel_All_Levels() {

        // Hides the levels panel without clearing any level, so values set there still apply on
        // the next apply or download.
        cancel_level.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filters_level.setVisibility(View.VISIBLE);
                levels.setVisibility(View.GONE);
            }
        });
    }


    private void open_levels() {

        bright.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filters_level.setVisibility(View.GONE);
                levels.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Brightness runs from 0 to 100 and is passed as is. Saturation and contrast run from 0 to 30
     * and are divided by 10, giving a factor from 0.0 to 3.0 that starts at 10, or 1.0. For
     * example, progress 25 gives 2.5f.
     */
    private void seekbar_listener() {

        bright_level.setMax(100);
        bright_level.setProgress(0);

        satur_level.setMax(30);
        satur_level.setProgress(10);

        contra_level.setMax(30);
        contra_level.setProgress(10);

        bright_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    brightnessLevel = i;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new BrightnessSubfilter(i));
                    Bitmap output = myFilter.processFilter(outputImage.copy(Bitmap.Config.ARGB_8888,true));
                    imageView.setImageBitmap(output);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching one slider moves the other two back to neutral, and clears their levels,
                // because a preview shows one adjustment at a time.
                contra_level.setProgress(10);
                satur_level.setProgress(10);
                contrastLevel = 0;
                saturationLevel = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        satur_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    saturationLevel = i;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new SaturationSubfilter((float) i / 10));
                    Bitmap output = myFilter.processFilter(outputImage.copy(Bitmap.Config.ARGB_8888,true));
                    imageView.setImageBitmap(output);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // These programmatic resets do not trigger a preview, because onProgressChanged
                // gets b as false.
                bright_level.setProgress(0);
                contra_level.setProgress(10);
                brightnessLevel = 0;
                contrastLevel = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        contra_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    contrastLevel = i;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new ContrastSubfilter((float) i / 10));
                    Bitmap output = myFilter.processFilter(outputImage.copy(Bitmap.Config.ARGB_8888,true));
                    imageView.setImageBitmap(output);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                bright_level.setProgress(0);
                satur_level.setProgress(10);
                brightnessLevel = 0;
                saturationLevel = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    private void goBack() {

        back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is handled entirely by the parent fragment.
                uploadFragmentPage.pressedBack();
            }
        });
    }

    private void cropImageView() {

        crop.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop output always goes to the same xyz.jpg in the cache dir, so each crop
                // overwrites the last. It is square, at most 1080 by 1080, and saved at quality
                // 90.
                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(false);
                options.setShowCropGrid(true);
                options.setDimmedLayerColor(Color.parseColor("#000000"));
                options.setCompressionQuality(90);
                options.setAllowedGestures(0, 0,3);

                File image = new File(originalImage);
                Uri destinationUri = Uri.fromFile(new File(fragmentActivity.getCacheDir(),"xyz.jpg"));

                // Starting uCrop with this fragment as target sends the result to this fragment's
                // onActivityResult.
                UCrop.of(Uri.fromFile(image),destinationUri)
                        .withOptions(options)
                        .withAspectRatio(1,1)
                        .withMaxResultSize(1080,1080)
                        .start(fragmentActivity,applyAllFragment.this);
            }
        });

    }

    private void setFilterListener() {
        filterAdapter.setListener(new filterAdapter.addFilterBitmap() {
            @Override
            public void onFilterSelected(int position) {
                filterPosition = position;
                setFilter(filterPosition);
            }
        });
    }

    /**
     * The apply button stays hidden and the spinners stay visible until the task's UI callback
     * reverses this, so apply cannot run while outputImage is being replaced.
     */
    private void setFilter(int position) {
        if (asynTask != null)
        {
            asynTask.cancel(true);
        }
        asynTask = new asynTask();
        asynTask.execute(position);
        apply.setVisibility(View.GONE);
        hiveProgressView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        hiveProgressView2.setVisibility(View.VISIBLE);
    }

    /**
     * Tries inSampleSize from 1 up to 32, raising it by one after each OutOfMemoryError, and
     * returns the first decode that does not throw, even a null one. If all 32 attempts fail, it
     * returns null.
     */
    public static Bitmap decodeFile(String uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (opts.inSampleSize <= 32) {
            try {
                bitmap = BitmapFactory.decodeFile(uri, opts);
                return bitmap;
            } catch (OutOfMemoryError oom) {
                Log.e("exception", "outOfMemoryError while reading file for sampleSize " + opts.inSampleSize + " retrying with higher value");
                opts.inSampleSize++;
            }

        }
        return bitmap;
    }

    /**
     * Rebuilds outputImage from the file at compressedString with the chosen filter, then shows it
     * and resets all sliders and levels on the UI thread.
     */
    class asynTask extends AsyncTask<Integer,Void,Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            // Index 0 skips the filter list and uses the plain decoded image.
            if (integers[0] == 0)
            {
                outputImage = decodeFile(compressedString);
            }
            else
            {
                copy = null;
                Bitmap bitmap1 = decodeFile(compressedString);
                Filter myFilter = filters.get(integers[0]);
                try {
                    copy = bitmap1.copy(Bitmap.Config.ARGB_8888, true);
                    outputImage = myFilter.processFilter(copy);
                } catch (OutOfMemoryError e) {

                    // The retry reuses the same copy after asking for garbage collection. If it
                    // fails again, outputImage keeps its previous bitmap and the callback below
                    // shows that one.
                    System.gc();
                    try {
                        outputImage = myFilter.processFilter(copy);
                    } catch (OutOfMemoryError e2) {

                    }

                }
            }

            // The views are updated through runOnUiThread because this code runs on the task's
            // worker thread. The levels are zeroed so that values from the old base are not
            // applied to the new one.
            fragmentActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {

                    if (outputImage != null)
                    {
                        imageView.setImageBitmap(outputImage);
                    }
                    apply.setVisibility(View.VISIBLE);
                    hiveProgressView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    hiveProgressView2.setVisibility(View.GONE);

                    bright_level.setMax(100);
                    bright_level.setProgress(0);

                    satur_level.setMax(30);
                    satur_level.setProgress(10);

                    contra_level.setMax(30);
                    contra_level.setProgress(10);

                    vignett_seek.setProgress(0);

                    brightnessLevel = 0;
                    saturationLevel = 0;
                    contrastLevel = 0;
                    vignette_levels = 0;
                }
            });


            return null;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop is handled; a cancelled crop leaves the path and image unchanged.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri resultUri = UCrop.getOutput(data);
            imageView.setImageURI(resultUri);

            if (resultUri != null)
            {
                // The filter task now decodes the cropped file; the thumbnails are not rebuilt.
                compressedString = FileUtils.getPath(fragmentActivity,resultUri);
            }
            // This reapplies the current filter, or index 0 if none was chosen, to the cropped
            // image and then replaces the preview set just above.
            setFilter(filterPosition);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyFilters() {

        Thread thread_ = new Thread(new Runnable() {
            @Override
            public void run() {

                File file = new File(compressedString);

                try {
                    // A small copy of the source, at most 120 by 120 and JPEG quality 20, feeds
                    // every thumbnail.
                    bitmap = new Compressor(fragmentActivity)
                            .setMaxWidth(120)
                            .setMaxHeight(120)
                            .setQuality(20)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(fragmentActivity.getCacheDir().getAbsolutePath())
                            .compressToBitmap(file);

                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Filters, names and thumbnails line up by index with the adapter; a null filter
                // shows the unfiltered thumbnail. The adapter's lists grow on the UI thread only,
                // each name and thumbnail with its notice.
                filters = filterThumbnail.getArrayListOfFilter(fragmentActivity);
                final ArrayList<String> filterName = filterThumbnail.getFilterName();
                int count = 0;
                for (Filter filter : filters) {
                    count += 1;
                    final bitmap bitmap1 = new bitmap();
                    if (filter == null) {
                        bitmap1.setBitmap(bitmap);
                    }
                    else {
                        // Each filter gets its own copy, so the shared small bitmap stays
                        // unfiltered for later filters and for null entries.
                        bitmap1.setBitmap(filter.processFilter(bitmap.copy(Bitmap.Config.ARGB_8888, true)));
                    }
                    // This gives a zero-based position matching the order of filters and names;
                    // for example, the third filter has count 3 and index 2.
                    final int index = count - 1;
                    fragmentActivity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            nameArrayList.add(filterName.get(index));
                            bitmapsArrayList.add(bitmap1);
                            filterAdapter.notifyItemInserted(index);
                        }
                    });

                    // refresh the thumbnail list every four filters
                    if ((count % 4) == 0)
                    {
                        fragmentActivity.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                filterAdapter.notifyDataSetChanged();

                            }
                        });



                    }
                }

                // One last full refresh covers the items after the last multiple of four; with 10
                // filters, the refreshes inside the loop come after 4 and 8, and this one covers 9
                // and 10.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        thread_.start();
    }
}
