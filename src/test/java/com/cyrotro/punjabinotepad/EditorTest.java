/*
 * Drives the editor as a user would, with real touch events on the text, spinner picks, taps on
 * the colour dialog's field and items of the common popup menu, then checks the spans left on the
 * text. Each test starts from a fresh activity holding "hello\nworld", and dragOverHello selects
 * 0..5, so most checks want exactly one span over "hello". The third test also checks that styles,
 * colours, font and picture survive recreation and are written back on save.
 */
package com.cyrotro.punjabinotepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    // the .info record splits on '_', which Robolectric's own temp paths contain
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EditText editor;

    @Before
    public void setUp() {
        // one selection callback per pick, as on a device, not the shadow's extra direct call
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // setup takes the activity through create, start, resume and visible, so the editor has a
        // layout that touch events can be mapped onto.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        editor = activity.findViewById(R.id.edittext);
        // Offsets: "hello" is 0..5, the newline 5..6 and "world" 6..11, so the whole text is 11
        // long.
        editor.setText("hello\nworld");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void sizeBoldItalicAndColoursApplyToTheTouchedRange() {
        dragOverHello();
        // Position 4 of the size spinner is expected to give a size of 20.
        pickSize(4);
        activity.findViewById(R.id.btn_bold).performClick();
        activity.findViewById(R.id.btn_italic).performClick();
        pickColour(R.id.btn_color_picker, false);

        Spanned text = editor.getText();
        assertEquals(20, one(text, AbsoluteSizeSpan.class).getSize());
        assertEquals(Color.RED, one(text, ForegroundColorSpan.class).getForegroundColor());
        // Bold and italic arrive as two separate StyleSpans over the same range; their order is
        // not fixed, so the two styles are ORed before comparing.
        List<StyleSpan> styles = onHello(text, StyleSpan.class);
        assertEquals(2, styles.size());
        assertEquals(Typeface.BOLD | Typeface.ITALIC, styles.get(0).getStyle() | styles.get(1).getStyle());

        // A second bold click on the same range removes bold and leaves only the italic span.
        activity.findViewById(R.id.btn_bold).performClick();
        assertEquals(Typeface.ITALIC, one(editor.getText(), StyleSpan.class).getStyle());

        // The background colour is not a span; it is read from the frame layout's ColorDrawable.
        pickColour(R.id.btn_bkgnd_color, true);
        assertEquals(Color.BLACK, background());
    }

    @Test
    public void dragHighlightsAndCommonMenuCopiesAndPastes() {
        dragOverHello();
        one(editor.getText(), BackgroundColorSpan.class);
        common(R.id.copy_selected_menu);
        assertEquals("hello", clip());

        touch(MotionEvent.ACTION_DOWN, 1, true);
        touch(MotionEvent.ACTION_UP, 1, true);
        common(R.id.paste_menu);
        // Paste inserts the copied "hello" at offset 11, giving 16 characters.
        assertEquals("hello\nworldhello", editor.getText().toString());
        assertEquals(0, editor.getText().getSpans(0, 16, BackgroundColorSpan.class).length);
        common(R.id.copy_all_menu);
        assertEquals("hello\nworldhello", clip());
        // a tap leaves an empty range at the caret: a size styles only what is typed there
        pickSize(4);
        AbsoluteSizeSpan[] sizes = editor.getText().getSpans(0, 16, AbsoluteSizeSpan.class);
        assertEquals(1, sizes.length);
        // The empty range stays at 11, where the tap was, not at 16 after the pasted text.
        assertEquals(11, editor.getText().getSpanStart(sizes[0]));
        assertEquals(11, editor.getText().getSpanEnd(sizes[0]));
    }

    @Test
    public void recreationKeepsStyledTextColoursFontAndPicture() throws Exception {
        // A 7 by 5 PNG is written so that, after reopening, a bitmap width of 7 proves the
        // record's picture path was loaded.
        File picture = tmp.newFile("pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // external storage reads as removed here, so documents live in the files dir
        File dir = activity.getFilesDir();
        // The .bnp holds the text with <br> as the line break; the .info fields, joined by '_',
        // run in the order checked on save: font, size, text colour, background colour, two style
        // words, picture path, then three numbers.
        Files.write(new File(dir, "pic.bnp").toPath(), "hello<br>world".getBytes());
        Files.write(new File(dir, "pic.info").toPath(),
                ("AnmolUni_16_-16777216_-1_normal_normal_" + picture.getPath() + "_1.0_0.0_0.0").getBytes());
        common(R.id.open_file_menu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        dragOverHello();
        pickSize(4);
        activity.findViewById(R.id.btn_bold).performClick();
        pickColour(R.id.btn_color_picker, false);
        pickColour(R.id.btn_bkgnd_color, true);

        // recreate destroys the activity and builds a new one, so the old activity and editor
        // references are stale and are fetched again.
        controller.recreate();
        activity = controller.get();
        editor = activity.findViewById(R.id.edittext);
        Spanned text = editor.getText();
        assertTrue(text.toString().startsWith("hello\nworld"));
        assertEquals(Typeface.BOLD, one(text, StyleSpan.class).getStyle());
        assertEquals(Color.RED, one(text, ForegroundColorSpan.class).getForegroundColor());
        assertEquals(20, one(text, AbsoluteSizeSpan.class).getSize());
        assertEquals(Color.BLACK, background());
        ImageView image = activity.findViewById(R.id.image_view);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Saving as doc must write the values set after loading: size 20, red text, black
        // background, bold, and the same picture path.
        common(R.id.save_file_menu);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) save.findViewById(R.id.fileName)).setText("doc");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String info = new String(Files.readAllBytes(new File(dir, "doc.info").toPath()));
        String kept = "AnmolUni_20_" + Color.RED + "_" + Color.BLACK + "_normal_bold_" + picture.getPath() + "_";
        assertTrue(info, info.startsWith(kept));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // x 0 gives the offset before the line's start (0 on the first line), past the last line's end its length
    private void touch(int action, int line, boolean atEnd) {
        Layout layout = editor.getLayout();
        // With atEnd, x is 10 pixels past the line's widest point; y is the middle of the line, so
        // the event always lands on that line.
        float x = atEnd ? layout.getLineMax(line) + 10 : 0;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        editor.dispatchTouchEvent(event);
        event.recycle();
    }

    private void dragOverHello() {
        touch(MotionEvent.ACTION_DOWN, 0, false);
        touch(MotionEvent.ACTION_MOVE, 1, false);
        touch(MotionEvent.ACTION_UP, 1, false);
    }

    private void pickSize(int position) {
        ((Spinner) activity.findViewById(R.id.spinner_font_size)).setSelection(position);
        idle();
    }

    // the field's left edge is red on the middle row and black on the bottom row
    private void pickColour(int button, boolean bottomRow) {
        activity.findViewById(button).performClick();
        idle();
        // The dialog's content holds one LinearLayout whose child 0 is the initial-colour strip
        // and child 1 the colour field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        View field = ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        // Traced through colorAt: with height H and mid = H / 2, y = mid gives saturation 1 and
        // value 1, so hue 0 at x 0 is Color.RED; y = H - 1 gives value 0, black.
        float y = bottomRow ? field.getHeight() - 1 : field.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, y, 0));
        idle();
        assertFalse(dialog.isShowing());
    }

    private int background() {
        return ((ColorDrawable) activity.findViewById(R.id.frame_layout).getBackground()).getColor();
    }

    private void common(int item) {
        // The button shows a popup menu; its click listener is then called directly with the item
        // found by id, as a tap on that entry would.
        activity.findViewById(R.id.btnCommon).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static <T> List<T> onHello(Spanned text, Class<T> kind) {
        List<T> found = new ArrayList<>();
        // Keeps only spans that start at 0 and end at 5; spans of the same kind elsewhere, such as
        // an empty size span at 11, are ignored.
        for (T span : text.getSpans(0, text.length(), kind)) {
            if (text.getSpanStart(span) == 0 && text.getSpanEnd(span) == 5) {
                found.add(span);
            }
        }
        return found;
    }

    private static <T> T one(Spanned text, Class<T> kind) {
        List<T> found = onHello(text, kind);
        assertEquals(kind.getSimpleName() + " over 0..5", 1, found.size());
        return found.get(0);
    }
}
