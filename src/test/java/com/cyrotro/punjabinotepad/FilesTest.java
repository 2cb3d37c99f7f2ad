/*
 * Robolectric tests that drive MainActivity's file, picture and share features through its popup
 * menus and dialogs, then check the files on disk and the intents the activity starts. Each test
 * calls start() for a fresh activity. The helpers menu, save and choose click a popup item, fill
 * in the name dialog, and pick a chooser row by its label. Before every test, a provider is
 * registered under the GALLERY authority to answer the picture pick with a PNG from the cache
 * directory. Share tests read the chooser intent back, return a result, and check the ad-provider
 * preference that this result rewrites.
 */
package com.cyrotro.punjabinotepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Authority that pickPicture prefixes to a file's absolute path, so Gallery can read the file
     * path straight back from uri.getPath().
     */
    private static final String GALLERY = "com.cyrotro.punjabinotepad.test.gallery";
    /**
     * Set only by start(); every helper that looks up views reads it, so start() must run first in
     * each test.
     */
    private MainActivity activity;

    @Before
    public void registerGallery() {
        // Runs before every test, so the picture uri from pickPicture resolves to Gallery in each
        // fresh environment.
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
    }

    @Test
    public void saveNewOpenAndDeleteKeepTextStylesColoursAndPicture() throws Exception {
        File root = root();
        // A plain .txt file in the notes folder before the activity exists; the next asserts show
        // that start-up leaves it as notes.bnp.
        assertTrue(new File(root, "notes.txt").createNewFile());
        start();
        assertTrue(new File(root, "notes.bnp").exists());
        assertFalse(new File(root, "notes.txt").exists());

        EditText editor = (EditText) activity.findViewById(R.id.edittext);
        ImageView picture = (ImageView) activity.findViewById(R.id.image_view);
        SpannableString text = new SpannableString("Sat Sri Akal");
        // Bold covers indices 0 to 3 exclusive, "Sat"; the reopen check reads spans over the same
        // range.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editor.setText(text);
        activity.findViewById(R.id.btn_bkgnd_color).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // In the picker's content layout, the second child of the first child is the field
        // touched; a touch up at (5, 5) picks a colour that is not white.
        View field = ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        field.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        // Kept so the reopened note's background can be compared with the exact colour picked.
        int background = background();
        assertNotEquals(Color.WHITE, background);
        pickPicture();

        // Cancel writes nothing
        menu(R.id.btnCommon, R.id.save_file_menu);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs any posted work, so a deferred write would already show in the listing
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("notes.bnp"), Arrays.asList(root.list()));

        save("mine");
        assertTrue(new File(root, "mine.bnp").exists());
        // A save writes two files, the .bnp and a .info beside it; delete is checked to remove
        // both.
        assertTrue(new File(root, "mine.info").exists());

        menu(R.id.btnCommon, R.id.new_file_menu);
        // New clears the text, resets the background to white and drops the picture.
        assertEquals("", editor.getText().toString());
        assertEquals(Color.WHITE, background());
        assertNull(shown(picture));

        menu(R.id.btnCommon, R.id.open_file_menu);
        choose("mine.bnp");
        // trim() allows for whitespace the reopened text may carry around the saved words.
        assertEquals("Sat Sri Akal", editor.getText().toString().trim());
        boolean bold = false;
        // Any bold span over the first three characters passes, since the reopened text may hold
        // more than one span there.
        for (StyleSpan span : editor.getText().getSpans(0, 3, StyleSpan.class)) {
            bold |= span.getStyle() == Typeface.BOLD;
        }
        assertTrue(bold);
        assertEquals(background, background());
        // 20 is the width of the bitmap pickPicture writes, so the picture came back with the
        // note.
        assertEquals(20, shown(picture).getWidth());

        menu(R.id.btnCommon, R.id.delete_file_menu);
        choose("mine.bnp");
        assertFalse(new File(root, "mine.bnp").exists());
        assertFalse(new File(root, "mine.info").exists());
    }

    @Test
    public void fileInFolderOpensAndDeletesThroughChooser() {
        start();
        EditText editor = (EditText) activity.findViewById(R.id.edittext);
        editor.setText("deep");
        save("inner");
        File folder = new File(root(), "sub");
        assertTrue(folder.mkdir());
        // Moving both files into "sub" means the chooser must first open the folder row and then
        // the file row inside it.
        assertTrue(new File(root(), "inner.bnp").renameTo(new File(folder, "inner.bnp")));
        assertTrue(new File(root(), "inner.info").renameTo(new File(folder, "inner.info")));
        menu(R.id.btnCommon, R.id.new_file_menu);

        menu(R.id.btnCommon, R.id.open_file_menu);
        choose("sub");
        choose("inner.bnp");
        assertEquals("deep", editor.getText().toString().trim());

        menu(R.id.btnCommon, R.id.delete_file_menu);
        choose("sub");
        choose("inner.bnp");
        assertFalse(new File(folder, "inner.bnp").exists());
        assertFalse(new File(folder, "inner.info").exists());
    }

    @Test
    public void galleryPictureShowsDragsInPictureModeAndIsRemoved() throws Exception {
        start();
        ImageView picture = (ImageView) activity.findViewById(R.id.image_view);
        pickPicture();
        assertEquals(20, shown(picture).getWidth());

        View mode = activity.findViewById(R.id.btnMode);
        // The mode button toggles picture mode, shown by its selected state.
        mode.performClick();
        assertTrue(mode.isSelected());
        float x = picture.getX();
        float y = picture.getY();
        View frame = activity.findViewById(R.id.frame_layout);
        // Drag steps (10,10) to (40,30) to (70,50) add up to (60,40), so the picture must move by
        // the summed deltas.
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 70, 50));
        frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 70, 50));
        assertEquals(x + 60, picture.getX(), 0.01);
        assertEquals(y + 40, picture.getY(), 0.01);

        // a note saved after Remove records no picture path
        menu(R.id.btnCommon, R.id.delete_image_menu);
        assertNull(shown(picture));
        save("plain");
        String info = new String(Files.readAllBytes(new File(root(), "plain.info").toPath()));
        // The whole info text is the failure message, so a mismatch shows what was written.
        assertTrue(info, info.contains("_normal_null_1.0_"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareAsTextAndImageOpenChoosersAndReturnShowsInterstitial() {
        start();
        ((EditText) activity.findViewById(R.id.edittext)).setText("Sat Sri Akal");

        menu(R.id.btnShare, R.id.as_text_menu);
        Intent sent = shareAndReturn();
        assertEquals("text/plain", sent.getType());
        assertEquals("Sat Sri Akal", sent.getStringExtra(Intent.EXTRA_TEXT));

        menu(R.id.btnShare, R.id.as_image_menu);
        sent = shareAndReturn();
        assertEquals("image/jpeg", sent.getType());
        // The folder name follows internal(): "images" when external storage is not mounted, else
        // "external_images".
        assertStream(sent, internal() ? "images" : "external_images", "shared_image.jpg");
    }

    @Test
    @Config(shadows = EmptyPdfDocument.class)
    public void shareAsPdfOpensChooserOnceTheDelayedExportHasRun() {
        start();
        ((EditText) activity.findViewById(R.id.edittext)).setText("Sat Sri Akal");

        menu(R.id.btnShare, R.id.as_pdf_menu);
        // Null right after the click shows the export is delayed; advancing the main looper 500 ms
        // lets it run.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent sent = shareAndReturn();
        assertEquals("application/pdf", sent.getType());
        assertStream(sent, internal() ? "pdf" : "external_pdf", "shared_doc.pdf");

        // a long text scrolled down still gives one page for each slice of lines
        StringBuilder lines = new StringBuilder();
        // 60 lines, one per newline, enough to scroll.
        for (int i = 0; i < 60; i++) lines.append("line ").append(i).append('\n');
        ((EditText) activity.findViewById(R.id.edittext)).setText(lines);
        // Idling lets layout run, so the scroll view has content to scroll through.
        shadowOf(Looper.getMainLooper()).idle();
        // 10000 is past the end; the scroll clamps to its maximum, which must still be above 0.
        activity.findViewById(R.id.scroll_view_edittext).scrollTo(0, 10000);
        assertTrue(activity.findViewById(R.id.scroll_view_edittext).getScrollY() > 0);
        menu(R.id.btnShare, R.id.as_pdf_menu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("application/pdf", shareAndReturn().getType());
    }

    // Opens the chooser's inner intent, then returns from it with the Facebook provider saved: the interstitial saves AdMob.
    private Intent shareAndReturn() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent sent = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Written before the result comes back, so the value checked after it can only come from
        // the result handling.
        prefs().edit().putInt(MainActivity.SHARED_PREF_KEY_AD_PROVIDER, MainActivity.AD_SELECT_MODE_AD_PROVIDER_FACEBOOK).commit();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.AD_SELECT_MODE_AD_PROVIDER_ADMOB, prefs().getInt(MainActivity.SHARED_PREF_KEY_AD_PROVIDER, -1));
        return sent;
    }

    // The stream is the FileProvider's uri of a file in its folder under getFilesDir().
    private void assertStream(Intent sent, String folder, String name) {
        // Checks both the uri the intent carries and that the file exists under the activity's
        // files directory.
        assertEquals(Uri.parse("content://com.cyrotro.punjabinotepad.provider/" + folder + "/" + name), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(activity.getFilesDir(), folder + "/" + name).exists());
    }

    private void pickPicture() throws Exception {
        // Writes a 20x20 red PNG into the cache directory for Gallery to serve.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        menu(R.id.btnCommon, R.id.image_file_menu);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        // The path part of this uri equals the file's absolute path, which Gallery.query and
        // openFile use as is.
        Uri uri = Uri.parse("content://" + GALLERY + png.getAbsolutePath());
        // Delivered as an OK result with the uri as data, as a gallery pick would return.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible before the views
        // are looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start-up permission request
        shadowOf(activity).getNextStartedActivityForResult();
    }

    private void menu(int button, int item) {
        activity.findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = popup.getMenu().findItem(item);
        // Fails on a disabled item instead of clicking it anyway.
        assertTrue(menuItem.isEnabled());
        // Calls the popup's click listener directly with the found item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
    }

    private void save(String name) {
        menu(R.id.btnCommon, R.id.save_file_menu);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.fileName)).setText(name);
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted work, so the files are written before the caller checks the disk.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(String name) {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Matches the row label exactly; the assert message names the label that was missing.
        int index = Arrays.asList(shadowOf(chooser).getItems()).indexOf(name);
        assertTrue(name, index >= 0);
        shadowOf(chooser).clickOnItem(index);
    }

    private static Bitmap shown(ImageView picture) {
        // Null when no drawable is set; otherwise the drawable is taken to be a BitmapDrawable.
        return picture.getDrawable() == null ? null : ((BitmapDrawable) picture.getDrawable()).getBitmap();
    }

    private int background() {
        return ((ColorDrawable) activity.findViewById(R.id.frame_layout).getBackground()).getColor();
    }

    private static boolean internal() {
        // True when external storage is not mounted; root() and the share folder names branch on
        // it.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File root() {
        Context context = RuntimeEnvironment.getApplication();
        // Picks the files directory or the external Pictures directory, then creates it, so a test
        // can put files there before any activity exists.
        File root = internal() ? context.getFilesDir() : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        root.mkdirs();
        return root;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREF_NAME, 0);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Single-pointer event with down time and event time both set to now and no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    // PdfDocument has no Robolectric shadow and its natives return 0 (a closed document): this one opens, its pages and file stay empty.
    @Implements(PdfDocument.class)
    public static class EmptyPdfDocument {
        @Implementation
        protected long nativeCreateDocument() {
            // A nonzero handle, so the document counts as open.
            return 1;
        }

        // each page draws on a canvas of its own, which finishPage releases
        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // Returns a new native canvas handle from Canvas's static nInitRaster, called by
            // reflection with a zero bitmap argument.
            return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ReflectionHelpers.ClassParameter.from(long.class, 0L));
        }
    }

    /**
     * Provider behind the GALLERY authority that answers pickPicture's uri from the local file
     * system.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row whose DATA column holds the uri's path, which is the absolute file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Robolectric's own close needs --add-opens java.base/java.io on JDK 17, so close through java.io.
            return new ParcelFileDescriptor(ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY)) {
                @Override
                public void close() throws IOException {
                    new FileInputStream(getFileDescriptor()).close();
                }
            };
        }

        /**
         * The remaining operations are not used by these tests and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
