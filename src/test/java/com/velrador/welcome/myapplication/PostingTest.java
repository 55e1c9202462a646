/*
 * Drives the picture-posting flow end to end under Robolectric. Tests seed a fake media store with
 * generated pictures, open the upload tab and pick pictures in the file picker, then adjust one
 * picture on the apply-all page. They finish by posting and running the upload service. The static
 * provider and the application it was built for are shared by the helpers, so picture() rebuilds
 * the store once per test and later assertions can read its rows. picture() must run before
 * uploadPictures(), and uploadPictures() relies on openUpload() having queued the picker's
 * start-for-result. Outcomes are checked through notifications, the poster's profile grid, a
 * follower's feed and the server's image endpoint.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import droidninja.filepicker.FilePickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: posting pictures (upload tab, picker, filter page, apply-all page, caption, downloadService). */
/* applyAllFragment loads the filters' native library in a static block; Robolectric makes System.loadLibrary a no-op only
   in the classes it instruments, so that class is instrumented here. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velrador.welcome.myapplication.applyAllFragment", shadows = AppTestBase.FileImageDecoder.class)
public class PostingTest extends AppTestBase {

    /** The device's media store, as the system keeps it: rows of images with their file (_data). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows are kept in insertion order. A row's content Uri ends with its one-based position
         * in this list, and openFile depends on that to find the row again.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * One directory is shared by generated pictures and by rows that are inserted without a
         * file path.
         */
        final File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues v = new ContentValues(values);
            // When the caller gives no file path, one is made from the row count and display name.
            // For example, with two rows already stored and display name "x", the new row gets
            // Pictures/2_x.jpg.
            if (!v.containsKey(MediaStore.Images.Media.DATA)) {
                dir.mkdirs();
                v.put(MediaStore.Images.Media.DATA, new File(dir, rows.size() + "_" + v.getAsString(MediaStore.Images.Media.DISPLAY_NAME) + ".jpg").getPath());
            }
            rows.add(v);
            // The size is read after the add, so the first row's Uri ends in 1, the second in 2,
            // and so on.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Rows are returned newest first. The selection, its arguments and the sort order are
            // all ignored, and a projected column missing from a row comes back as null.
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) row[k] = rows.get(i).get(projection[k]);
                c.addRow(row);
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The Uri's last segment is turned back into a list index: segment "1" reads
            // rows.get(0). A non-numeric segment throws NumberFormatException, and an out-of-range
            // one throws IndexOutOfBoundsException.
            File f = new File(rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1).getAsString(MediaStore.Images.Media.DATA));
            // MODE_CREATE is added to the requested mode so that a write to a row whose file does
            // not exist yet creates the file.
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }
    }

    static MediaProvider media;
    /**
     * Holds the application that media was built for. Each test gets a fresh application, so an
     * identity mismatch means a new test needs a new provider.
     */
    private static Application mediaOf;

    /**
     * Uses a default size of 64 by 48, so pixel (32, 24) is the centre.
     */
    static String picture(int color) throws Exception { return picture(color, 64, 48); }

    /** A picture of one's own making, written as a PNG into the device's storage and listed in its media store. */
    static String picture(int color, int w, int h) throws Exception {
        if (mediaOf != RuntimeEnvironment.getApplication()) { // each test has its own device
            // Registering the provider under the "media" authority routes the MediaStore Uris, and
            // so every content resolver call in the test, to this instance.
            media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
            mediaOf = RuntimeEnvironment.getApplication();
        }
        media.dir.mkdirs();
        // nanoTime keeps names distinct when several pictures are made in one test.
        File f = new File(media.dir, "pic" + System.nanoTime() + ".png");
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATE_ADDED is stored in seconds, not milliseconds.
        v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The insert goes through the resolver into MediaProvider.insert. Because DATA is already
        // set, the real PNG path is kept rather than a made-up one.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    /** Opens the upload tab from the main screen and taps its add button (the file picker's turn). */
    static uploadFragmentPage openUpload(MainActivity main) throws Exception {
        // Storage is granted before anything is tapped. The home fragment must have a view before
        // the upload button is tapped, and each nested child is null-checked because it appears
        // asynchronously.
        grantStorage();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        waitUntil("the home tab", () -> home.getView() != null);
        tapRipple(main.findViewById(R.id.upload));
        waitUntil("the upload page", () -> child(home, "upload") != null && child(child(home, "upload"), "uploadPage") != null
                && child(child(home, "upload"), "uploadPage").getView() != null);
        uploadFragmentPage upload = child(home, "upload");
        // Tapping add starts the picker for a result. Callers take that request with
        // getNextStartedActivityForResult.
        child(upload, "uploadPage").getView().findViewById(R.id.add_image).performClick();
        return upload;
    }

    /** Opens the upload tab from the main screen, picks the given number of pictures in the file picker, and returns the filter page. */
    static filter uploadPictures(MainActivity main, int count) throws Exception {
        uploadFragmentPage upload = openUpload(main);
        // Takes the request queued by the add tap in openUpload. Without that tap this would be
        // null.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // The picker is built from the same intent, so it sees the app's extras.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, forResult.intent).setup().get();
        GridView grid = findView(picker.getWindow().getDecorView(), GridView.class);
        // Selects the first count grid items. The provider lists newest first, so index 0 is the
        // last picture made.
        for (int i = 0; i < count; i++) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // The first Button found in the picker's window is taken as its confirm button.
        findView(picker.getWindow().getDecorView(), android.widget.Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result back to the main activity as the system would, paired with the
        // original request intent.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil("the filter page", () -> child(upload, "filter") != null && child(upload, "filter").getView() != null);
        return child(upload, "filter");
    }

    @Test
    public void postPicturesWithCaptionShowsOnProfileAndInFollowersFeed() throws Exception {
        Account ann = newAccount("Ann Poster", "female");
        Account bob = newAccount("Bob Follower", "male");
        follow(bob, ann);
        // the picker lists the newest first: a big picture, then a small one (compressed sooner)
        String second = picture(Color.RED, 48, 80);
        // The large 3200 by 2400 picture is listed first.
        picture(Color.BLUE, 3200, 2400);

        MainActivity main = logIn(ann);
        filter filterPage = uploadPictures(main, 2);
        View post = filterPage.getView().findViewById(R.id.post);
        waitUntil("the pictures compressed", post::isEnabled);
        // 4.5 is the WCAG AA contrast minimum for normal text.
        assertTrue("Post reads", contrast((TextView) post) >= 4.5);

        // the first picture through the apply-all page: a filter, brightness, crop, download, apply
        uploadFragmentPage upload = (uploadFragmentPage) filterPage.getParentFragment();
        RecyclerView cards = filterPage.getView().findViewById(R.id.recycler);
        // The list is copied before the edit, because the apply step changes its first entry.
        String before = new ArrayList<>(service_list(filterPage)).get(0);
        cards.getChildAt(0).performClick();
        waitUntil("the apply-all page", () -> child(upload, "applyAllFragment") != null && child(upload, "applyAllFragment").getView() != null);
        View all = child(upload, "applyAllFragment").getView();
        RecyclerView thumbs = all.findViewById(R.id.recycler);
        // Waits for the adapter to hold every filter and for at least three thumbnails to be laid
        // out, since the third child is tapped next.
        waitUntil("the filter thumbnails", () -> thumbs.getAdapter().getItemCount() == filterThumbnail.getFilterName().size() && thumbs.getChildCount() > 2);
        thumbs.getChildAt(2).performClick();
        waitUntil("the filter applied", () -> all.findViewById(R.id.apply).getVisibility() == View.VISIBLE);
        all.findViewById(R.id.bright).performClick();
        android.widget.SeekBar bright = all.findViewById(R.id.bright_level);
        // The listener is called directly with progress 30 and fromUser true, as a drag would
        // report it.
        shadowOf(bright).getOnSeekBarChangeListener().onProgressChanged(bright, 30, true);

        all.findViewById(R.id.crop).performClick();
        // The test plays the crop screen itself: it checks the request, writes a 48 by 48 PNG to
        // the requested output Uri and returns RESULT_OK with that Uri.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        Uri out = crop.intent.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
        Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) { square.compress(Bitmap.CompressFormat.PNG, 90, o); }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, out));
        waitUntil("the crop filtered", () -> all.findViewById(R.id.apply).getVisibility() == View.VISIBLE);

        // The row count before the download marks the index at which the downloaded picture's row
        // must appear.
        int stored = media.rows.size();
        // Cleared so the next started activity can only be the one opened by the download.
        shadowOf(main).clearNextStartedActivities();
        all.findViewById(R.id.download).performClick();
        // A one-slot array lets the lambda store the intent it finds.
        Intent[] view = new Intent[1];
        waitUntil("the downloaded picture shown", () -> (view[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals(stored + 1, media.rows.size());
        assertTrue(new File(media.rows.get(stored).getAsString(MediaStore.Images.Media.DATA)).length() > 0);

        all.findViewById(R.id.apply).performClick();
        waitUntil("back on the filter page", () -> filterPage.isVisible() && post.isEnabled());
        // After apply, the first picture path in the list is no longer the one read before.
        assertTrue(!before.equals(service_list(filterPage).get(0)));

        // the caption, then the post
        EditText caption = filterPage.getView().findViewById(R.id.commentsBox);
        caption.setText("sunny day #sun @" + bob.username);
        post.performClick();

        // The service intent must carry both picked pictures under the "song" extra before it is
        // run.
        Intent service = startedService(downloadService.class, null);
        assertEquals(2, service.getStringArrayListExtra("song").size());
        runService(downloadService.class, service);

        // on one's own profile (its grid), in the follower's home feed, and the pictures served back
        waitUntil("the upload done", () -> !shadowOf(notifications()).getAllNotifications().isEmpty()
                && String.valueOf(shadowOf(notifications()).getAllNotifications().get(0).extras.get(android.app.Notification.EXTRA_TITLE)).equals("2 FILES UPLOADED successfully"));
        tapRipple(main.findViewById(R.id.doubleRipple));
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        // Walks the nested profile fragments one by one, since any of them may not exist yet.
        waitUntil("the post in the profile grid", () -> {
            Fragment profile = child(home, "parent_of_profile");
            Fragment mine = profile == null ? null : child(profile, "myProfile");
            Fragment grid = mine == null ? null : child(mine, "myProfile_photo");
            return grid != null && grid.getView() != null && withRows(grid.getView()) != null;
        });
        MainActivity bobs = logIn(bob);
        Fragment feed = child(bobs.getSupportFragmentManager().findFragmentByTag("home"), "home_feed");
        waitUntil("the post in the follower's feed", () -> feed.getView() != null && visibleTexts(feed.getView()).contains(ann.name));
        // Asks the server for the poster's images at offset "0"; both parts are sent without a
        // media type.
        List<success> posted = api().fetchImages(okhttp3.RequestBody.create(null, String.valueOf(ann.id)), okhttp3.RequestBody.create(null, "0")).execute().body();
        String[] names = posted.get(0).getData_name().split(",");
        assertEquals(2, names.length);
        // The filtered first picture's name ends in "xyz0.jpg", and the second picture keeps its
        // generated file name.
        assertTrue("the filtered first, then the second: " + posted.get(0).getData_name(),
                names[0].endsWith("xyz0.jpg") && names[1].endsWith(new File(second).getName()));
        for (String name : names) {
            // Each uploaded name must be served back with status 200 and a non-empty body.
            HttpURLConnection c = (HttpURLConnection) new URL(linksAddress.getImageAddress(ann.id, name)).openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getContentLength() > 0);
        }
    }

    /** The filter page: a picked picture that can't be read (gone from storage), a mention put in earlier in the caption; the upload the server refuses. */
    @Test
    public void anUnreadablePictureAnEarlierMentionAndARefusedUpload() throws Exception {
        Account ann = newAccount("Ann Poster", "female"), dora = newAccount("Dora Named", "female");
        File shown = new File(picture(Color.RED));
        MainActivity main = logIn(ann);
        uploadFragmentPage upload = openUpload(main);
        // gone.png is never written, so the second pick cannot be read.
        pickPictures(main, shown, new File(media.dir, "gone.png"));
        waitUntil("the filter page", () -> child(upload, "filter") != null && child(upload, "filter").getView() != null);
        filter filterPage = child(upload, "filter");
        View post = filterPage.getView().findViewById(R.id.post);
        // Post must still become enabled even though one picture cannot be read.
        waitUntil("both pictures ready", post::isEnabled);

        EditText caption = filterPage.getView().findViewById(R.id.commentsBox);
        caption.setText("hi at sea");
        // Places the cursor after "hi". The typed mention and the chosen suggestion then land at
        // that cursor rather than at the end, giving "hi @name at sea".
        caption.setSelection(2);
        TagsAndMentionsTest.suggest(caption, " @" + dora.username.substring(0, 6), dora.username);
        assertEquals("hi @" + dora.username + " at sea", caption.getText().toString());

        // Adding a call name to failing makes that server call fail, so the upload is refused.
        failing.add("uploaded_files");
        post.performClick();
        ServiceController<downloadService> service = runService(downloadService.class, startedService(downloadService.class, null));
        waitUntil("the service to give up", () -> shadowOf(service.get()).isStoppedBySelf());
        android.app.Notification shownNotice = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("something went wrong try again!", String.valueOf(shownNotice.extras.get(android.app.Notification.EXTRA_TITLE)));
        // A channel whose importance is above NONE lets the failure notice actually be shown.
        assertTrue("its channel lets it show", notifications().getNotificationChannel(shownNotice.getChannelId()).getImportance() > android.app.NotificationManager.IMPORTANCE_NONE);

        // the system's restart of the service, which brings no intent, ends it
        downloadService restarted = Robolectric.buildService(downloadService.class).create().get();
        // A null intent is what the system passes when it restarts a sticky service; flags 0 and
        // startId 2 stand for such a restart.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    /** On the apply-all page, brightness moved and then saturation dragged: the picture applied is the one last previewed. */
    @Test
    public void theAppliedPictureIsTheOneLastPreviewed() throws Exception {
        Account ann = newAccount("Ann Poster", "female");
        // A mid-range colour leaves room for brightness and saturation changes to show in every
        // channel.
        picture(Color.rgb(150, 90, 60));
        MainActivity main = logIn(ann);
        filter filterPage = uploadPictures(main, 1);
        View post = filterPage.getView().findViewById(R.id.post);
        waitUntil("the picture compressed", post::isEnabled);
        uploadFragmentPage upload = (uploadFragmentPage) filterPage.getParentFragment();
        ((RecyclerView) filterPage.getView().findViewById(R.id.recycler)).getChildAt(0).performClick();
        waitUntil("the apply-all page", () -> child(upload, "applyAllFragment") != null && child(upload, "applyAllFragment").getView() != null);
        View all = child(upload, "applyAllFragment").getView();
        all.findViewById(R.id.bright).performClick();
        // Each bar is driven as a real drag: tracking starts, then progress changes. Brightness is
        // set to 60 first and saturation to 20 after it.
        for (int[] drag : new int[][]{{R.id.bright_level, 60}, {R.id.satur_level, 20}}) {
            SeekBar bar = all.findViewById(drag[0]);
            shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, drag[1], true);
        }
        // Reads the centre pixel of the 64 by 48 preview as shown just before apply.
        int previewed = ((BitmapDrawable) ((ImageView) all.findViewById(R.id.filter_image)).getDrawable()).getBitmap().getPixel(32, 24);
        all.findViewById(R.id.apply).performClick();
        waitUntil("back on the filter page", () -> filterPage.isVisible() && post.isEnabled());
        int applied = BitmapFactory.decodeFile(service_list(filterPage).get(0)).getPixel(32, 24);
        // Each channel may differ by up to 8, allowing for re-encoding of the applied picture.
        assertEquals("red", Color.red(previewed), Color.red(applied), 8);
        assertEquals("green", Color.green(previewed), Color.green(applied), 8);
        assertEquals("blue", Color.blue(previewed), Color.blue(applied), 8);
    }

    static android.app.NotificationManager notifications() {
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads the filter page's upoadImageClass field by reflection and returns its list of picture
     * paths in posting order.
     */
    static List<String> service_list(filter page) throws Exception {
        return ((upoadImageClass) field(page, "upoadImageClass")).getArrayList();
    }
}
