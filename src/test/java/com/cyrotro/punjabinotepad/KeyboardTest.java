/*
 * Robolectric tests that type by tapping the on-screen KeyboardView at key centres and read the
 * CandidateView's suggestion list by reflection. start() builds the activity and caches the
 * keyboard, editor and bar. press() finds each code on the layout shown at that moment, so each
 * code must exist on the current layout. The tests cover layout switching, completions and how
 * they replace the partial word, typing with no caret, and words learned into the dictionary
 * database across a restart.
 */
package com.cyrotro.punjabinotepad;

import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private static final int KA = 0x0A15, MA = 0x0A2E, JHA = 0x0A1D, TTA = 0x0A1F, GHA = 0x0A18;
    /**
     * DEL and SHIFT match Keyboard's delete and shift key codes; the 55006 to 55011 codes are the
     * app's own keys.
     */
    private static final int ONE = 0x0A67, SPACE = 32, DEL = -5, SHIFT = -1, CLEAR = 55006,
            ENGLISH = 55007, NEXT = 55008, PREV = 55009, GURMUKHI = 55010, HIDE = 55011;

    private MainActivity activity;
    private KeyboardView kv;
    private EditText editor;
    private CandidateView bar;

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        kv = (KeyboardView) activity.findViewById(R.id.keyboardview);
        editor = (EditText) activity.findViewById(R.id.edittext);
        bar = (CandidateView) activity.findViewById(R.id.candidate_view);
        return controller;
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private void press(int... codes) {
        for (int code : codes) {
            Keyboard.Key key = null;
            for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
                // A key matches on its first code; if several match, the last one wins.
                if (k.codes[0] == code) key = k;
            }
            assertNotNull("no key " + code, key);
            // Key coordinates are relative to the keyboard's content, so padding is added before
            // tapping the middle.
            tap(kv, kv.getPaddingLeft() + key.x + key.width / 2f, kv.getPaddingTop() + key.y + key.height / 2f);
        }
    }

    private List<String> shown() {
        List<String> all = ReflectionHelpers.getField(bar, "mSuggestions");
        // Only the first five suggestions are treated as shown.
        return all.subList(0, Math.min(all.size(), 5));
    }

    private void tapSuggestion(String word) {
        List<String> shown = shown();
        int i = shown.indexOf(word);
        assertTrue(word + " not in " + shown, i >= 0);
        // Assumes equal slots: with 3 shown on a 300 px bar, index 1 is tapped at (1 + 0.5) * 300
        // / 3 = 150.
        tap(bar, (i + 0.5f) * bar.getWidth() / shown.size(), bar.getHeight() / 2f);
    }

    private int firstCode() {
        // The first key's code identifies which layout is showing.
        return kv.getKeyboard().getKeys().get(0).codes[0];
    }

    @Test
    public void keysTypeWhatTheyShowAndSwitchLayouts() {
        start();
        press(KA);
        assertEquals("ਕ", editor.getText().toString());
        // The second DEL meets empty text and leaves it empty.
        press(DEL, DEL);
        assertEquals("", editor.getText().toString());

        press(NEXT);
        assertEquals(0x0A66, firstCode());
        press(PREV);
        assertEquals(KA, firstCode());
        press(ENGLISH, SHIFT, 'a');
        assertEquals('1', firstCode());
        // Shift is on before 'a' is pressed, so the English key types a capital.
        assertEquals("A", editor.getText().toString());
        // shift is still on; going back to English turns it off
        press(GURMUKHI);
        assertEquals(KA, firstCode());
        press(ENGLISH, 'b');
        assertEquals("Ab", editor.getText().toString());
        // The caret sits after the two typed characters.
        assertEquals(2, editor.getSelectionStart());

        press(CLEAR);
        assertEquals("", editor.getText().toString());
        press(HIDE);
        assertEquals(View.GONE, kv.getVisibility());
    }

    @Test
    public void partialWordShowsCompletionsAndTapReplacesIt() {
        start();
        // element 0 of each dictionary array is a version, not a word
        press(NEXT, ONE);
        assertTrue(shown().isEmpty());
        press(ENGLISH, CLEAR, '1');
        assertTrue(shown().isEmpty());

        press(GURMUKHI, CLEAR, KA, SPACE, MA);
        // Only the partial ਮ after the space is completed; the order is not checked, hence the
        // sets.
        assertEquals(new HashSet<>(Arrays.asList("ਮੈਂ", "ਮੇਰਾ", "ਮਾੜਾ")), new HashSet<>(shown()));
        tapSuggestion("ਮੇਰਾ");
        assertEquals("ਕ ਮੇਰਾ", editor.getText().toString());
        // Only the partial word is replaced: "ਕ ਮੇਰਾ" is 6 chars (ਕ, space, ਮ, ੇ, ਰ, ਾ), so the
        // caret ends at 6.
        assertEquals(6, editor.getSelectionStart());
        assertTrue(shown().isEmpty());

        // after a separator there is no partial word: the bar empties
        press(CLEAR, ENGLISH, 'w', 'a');
        assertTrue(shown().contains("water"));
        press(SPACE);
        assertTrue(shown().isEmpty());
        assertEquals("wa ", editor.getText().toString());
    }

    @Test
    public void keysWorkWhenStylingLeftTheEditorWithoutCaret() {
        start();
        press(ENGLISH, 'w', 'a');
        activity.findViewById(R.id.btn_bold).performClick();
        // The bold button leaves the editor with no selection, -1.
        assertEquals(-1, editor.getSelectionStart());
        // with no caret the suggestion goes in at the start, as typed keys do
        tapSuggestion("water");
        assertEquals("waterwa", editor.getText().toString());
        activity.findViewById(R.id.btn_bold).performClick();
        press(DEL, SHIFT, GURMUKHI, HIDE);
        assertEquals(View.GONE, kv.getVisibility());
    }

    @Test
    public void typedWordsAreLearnedOnExitAndSuggestedAfterRestart() {
        ActivityController<MainActivity> first = start();
        press(JHA);
        // A single letter not yet learned gets no suggestion.
        assertTrue(shown().isEmpty());
        // ਝ stands inside ਝਟ, and Book differs from book only in case: each is stored as its own word
        press(TTA, SPACE, JHA, ENGLISH, SPACE, SHIFT, 'b', SHIFT, 'o', 'o', 'k', SPACE, 'b', 'o', 'o', 'k');
        assertEquals("ਝਟ ਝ Book book", editor.getText().toString());
        // Destroying the activity is when the typed words are learned.
        first.pause().stop().destroy();

        // A newer English nouns array reloads on the next start; the unchanged Punjabi one does not.
        DictionaryDBHelper helper = new DictionaryDBHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes one English and one Punjabi word, so the next start shows which dictionary
        // arrays were reloaded.
        db.delete("dictionary", "Word IN (?, ?)", new String[]{"book", "ਘਰ"});
        helper.close();
        activity.getSharedPreferences(MainActivity.SHARED_PREF_NAME, 0).edit()
                .putInt(MainActivity.PERSIST_KEY_XML_VERSIONS + "dictionary_en_nouns", 0).commit();

        start();
        press(JHA);
        // The learned ਝ and ਝਟ both complete ਝ, in this order.
        assertEquals(Arrays.asList("ਝ", "ਝਟ"), shown());
        press(CLEAR, GHA);
        // ਘਰ stays deleted, since its array was not reloaded.
        assertTrue(shown().isEmpty());
        press(CLEAR, ENGLISH, 'b', 'o');
        assertEquals(Arrays.asList("book"), shown());
        press(CLEAR, SHIFT, 'b');
        assertEquals(Arrays.asList("Book"), shown());
    }
}
