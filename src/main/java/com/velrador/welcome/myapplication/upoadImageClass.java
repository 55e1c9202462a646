/*
 * Shows one card per image path and prepares each file on its own background thread when the card
 * is bound. Each thread either compresses the image into the cache directory or keeps the
 * original, then posts back to the handler. The handler shows the bitmap, stores the path at its
 * position in readyPaths, and wires the card's click and cancel actions to the uploadProgerss
 * listener. When every position holds a path the listener's allImagesCompressed runs, and
 * getArrayList hands out those paths. The listener must be set through setAdapter, and compression
 * and bug-report mode chosen, before binding.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.comix.overwatch.HiveProgressView;
import com.wooplr.spotlight.SpotlightView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows one card per path in images. Each bind prepares its file off the main thread and collects
 * the result in readyPaths, so the listener can be told when every item is ready.
 */
public class upoadImageClass extends RecyclerView.Adapter {
    private ArrayList<String> images,readyPaths;
    private boolean isConnect;
    private final int VIEW_TYPE_IMAGE = 0;
    private final int VIEW_TYPE_CONNECT = 1;
    /**
     * Called from the handler without a null check, so setAdapter must run before any bind
     * finishes.
     */
    private uploadProgerss listener;
    /**
     * When true, cards show their cancel icon, card clicks are not wired, and the spotlight hint
     * is skipped.
     */
    private boolean isBugReport;
    /**
     * When true, every image is compressed into the cache directory. When false, the original file
     * is reused at its position. setCompress sets it.
     */
    private boolean compress = true;
    /**
     * Created in the constructor with no looper given, so it posts to the thread that built the
     * adapter. The adapter must be built on the main thread for the view updates to be allowed.
     */
    private final Handler handler;

    public upoadImageClass(ArrayList<String> images){
        handler = new Handler();
        // The caller's list is held as it is, so getItemCount follows any later change to it.
        this.images = images;
        readyPaths = new ArrayList<>();
    }
    @Override
    public int getItemViewType(int position) {
        if(isConnect){
            return  VIEW_TYPE_CONNECT;
        }
        else{
            return  VIEW_TYPE_IMAGE;
        }
    }

    public void setAdapter(uploadProgerss listener){
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        public ViewHolder(CardView v){
            super(v);
            cardView = v;
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if(viewType == VIEW_TYPE_CONNECT){
            return null;
        }
        else{
            CardView cardView1 = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.upload_material_download,viewGroup,false);
            return  new ViewHolder(cardView1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
         if(viewHolder instanceof ViewHolder){
             final CardView cardView = ((ViewHolder)viewHolder).cardView;
             final ImageView imageView = cardView.findViewById(R.id.gallery_image);
             final HiveProgressView hiveProgressView = cardView.findViewById(R.id.progress_bar2);
             ImageView cancel = cardView.findViewById(R.id.cancel);
             cancel.setVisibility(View.GONE);
             // A one-element array lets the background runnable store the file that the posted
             // runnable reads later.
             final File[] compressedImage = {null};
             if(isBugReport){
                 cancel.setVisibility(View.VISIBLE);
             }
             // Every bind starts a fresh thread, so a card bound again repeats the work for its
             // position.
             Thread thread = new Thread(new Runnable() {
                 @Override
                 public void run() {
                     if(compress){
                         try {
                             // The image is scaled to fit 640x480 and written as JPEG at quality
                             // 75. On IOException the original file is kept at its position.
                             compressedImage[0] = new Compressor(cardView.getContext())
                                     .setMaxWidth(640)
                                     .setMaxHeight(480)
                                     .setQuality(75)
                                     .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                     .setDestinationDirectoryPath(cardView.getContext().getCacheDir().getAbsolutePath())
                                     .compressToFile(new File(images.get(position)));
                             Log.i("file_length", String.valueOf(compressedImage[0].length()));
                         }
                         catch (IOException e){
                             e.printStackTrace();
                             compressedImage[0] = new File(images.get(position));
                         }
                     }
                     else {
                         // The original path is used as it is; the handler below puts it at its
                         // position.
                         compressedImage[0] = new File(images.get(position));
                         Log.i("arraylist_time",String.valueOf(position));
                     }

                     // View updates and the list's changes all run on the handler's thread.
                     // Completion fires when every position holds its path, for example 3 paths
                     // for 3 images.
                     handler.post(new Runnable() {
                         @Override
                         public void run() {
                             // The bitmap is decoded here on the handler's thread, from whichever
                             // file the background work chose.
                             imageView.setImageBitmap(BitmapFactory.decodeFile(compressedImage[0].getPath()));
                             imageView.setVisibility(View.VISIBLE);
                             hiveProgressView.setVisibility(View.GONE);
                             // Each path is kept at its image's position, whatever order the
                             // work finishes in.
                             while (readyPaths.size() <= position) readyPaths.add(null);
                             readyPaths.set(position, compressedImage[0].getPath());
                             Log.i("arraylist_size",String.valueOf(readyPaths.size())+ String.valueOf(images.size()));
                             // Example with 3 images: if positions 2 and 0 finish first, the list
                             // is [p0, null, p2] and nothing fires until position 1 fills it. Any
                             // bind that finishes after that calls allImagesCompressed again.
                             if(images.size() == readyPaths.size() && !readyPaths.contains(null)){
                                 listener.allImagesCompressed();
                             }
                             if(!isBugReport){
                                 cardView.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // The click hands the prepared file, compressed or not,
                                         // and its position to the listener.
                                         listener.uploadListner(compressedImage[0],position);
                                     }
                                 });
                             }
                             // This listener is wired in every mode, but the icon is visible only
                             // in bug-report mode.
                             cancel.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     listener.cancelImage(position);
                                 }
                             });
                             // The spotlight hint targets the card only when the list holds
                             // exactly one item and bug-report mode is off.
                             if(getItemCount() == 1 && !isBugReport){
                                 new SpotlightView.Builder((Activity) cardView.getContext())
                                         .introAnimationDuration(400)
                                         .enableRevealAnimation(true)
                                         .performClick(true)
                                         .fadeinTextDuration(400)
                                         .headingTvColor(Color.parseColor("#eb273f"))
                                         .headingTvSize(32)
                                         .headingTvText("Attach filter")
                                         .subHeadingTvColor(Color.parseColor("#ffffff"))
                                         .subHeadingTvSize(16)
                                         .subHeadingTvText("click to open filter")
                                         .maskColor(Color.parseColor("#dc000000"))
                                         .target(cardView)
                                         .lineAnimDuration(400)
                                         .lineAndArcColor(Color.parseColor("#eb273f"))
                                         .dismissOnTouch(true)
                                         .dismissOnBackPress(true)
                                         .enableDismissAfterShown(true)
                                         .usageId("366") //UNIQUE ID
                                         .show();
                             }
                         }
                     });
                 }
             });
             thread.start();
         }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Each background thread reads this when it starts, so a change affects only binds that begin
     * afterwards.
     */
    public void setCompress(boolean compress){
        this.compress = compress;
    }

    /**
     * Removes the entry and shifts later ones down. For example, [a, b, c] with position 1 gives
     * [a, c], and c is now at index 1.
     */
    public void clearArraylist(int position){
        readyPaths.remove(position);
    }
    /**
     * Empties readyPaths, and binds that complete later fill it again from their positions.
     */
    public void clearArraylistAll(){
       if(readyPaths != null){
           readyPaths.clear();
       }
    }

    public void bugReport(boolean isBugReport){
        this.isBugReport = isBugReport;
    }
    /**
     * Callbacks for a card click, for every position being ready, and for a cancel click.
     */
    public interface uploadProgerss{
        void uploadListner(File file,int position);
        void allImagesCompressed();
        void cancelImage(int position);
    }

    /**
     * Returns the live readyPaths list, not a copy, so the caller's changes show up in the
     * adapter.
     */
    public ArrayList<String> getArrayList(){
        return readyPaths;
    }
}
