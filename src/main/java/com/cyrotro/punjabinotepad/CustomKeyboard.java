package com.cyrotro.punjabinotepad;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Wraps a KeyboardView with three layouts: two from the gurmukhikeyboard XMLs and one from
 * englishkeyboard. It edits one EditText directly and feeds the last partial word to the trie,
 * whose completions go to the candidate view.
 */
public class CustomKeyboard {
    private KeyboardView mKeyboardView;
    private Activity parent;
    private boolean capsOn = false;
    String[] allWordsEntered = null;
    private ArrayList<String> suggestions;
    private StringTrie dictionaryTrie;
    CandidateView mCandidateView;
    private EditText mEdittext;

    private OnKeyboardStateChangedListener mStateListener;

    private String currentLocale;

    private int currentKeyboardRes = -1;

    public static final String regexWordSeparator = "[.,;:!?/\u0B72\\s]";

    /**
     * These match the platform Keyboard constants, so standard shift, delete and cancel keys in
     * the layout XML reach the branches in onKey.
     */
    public static final int CodeDelete = Keyboard.KEYCODE_DELETE;
    public static final int CodeCancel = Keyboard.KEYCODE_CANCEL;
    public static final int CodeShift = Keyboard.KEYCODE_SHIFT;
    /**
     * KeyboardView fills the unused entries of keyCodes with -1; its own constant is private.
     */
    private static final int NOT_A_KEY = -1;

    /**
     * Custom key codes from 55000 up. They must match android:codes in the layout XMLs, and they
     * sit above the character range the layouts insert.
     */
    public static final int CodePrev = 55000;
    public static final int CodeAllLeft = 55001;
    public static final int CodeLeft = 55002;
    public static final int CodeRight = 55003;
    public static final int CodeAllRight = 55004;
    public static final int CodeNext = 55005;
    public static final int CodeClear = 55006;
    public static final int CodeEngKeyBrd = 55007;
    public static final int CodeNextKeyBrd = 55008;
    public static final int CodePrevKeyBrd = 55009;
    public static final int CodeGurmukhiKeyBrd = 55010;
    public static final int CodeHide = 55011;

    private Keyboard mKeyboard1,mKeyboard2,mKeyboard3;

    /**
     * Starts on mKeyboard1. The view's action listener is this class, so every key press goes
     * through onKey below.
     */
    public CustomKeyboard(Activity host, int viewid, EditText edit, StringTrie dic, CandidateView cv, OnKeyboardStateChangedListener listener) {
        parent = host;
        mStateListener = listener ;
        mKeyboard1 = new Keyboard(parent, R.xml.gurmukhikeyboard1);
        mKeyboard2 = new Keyboard(parent, R.xml.gurmukhikeyboard2);
        mKeyboard3 = new Keyboard(parent, R.xml.englishkeyboard);
        mKeyboardView = (KeyboardView)parent.findViewById(R.id.keyboardview);
        mKeyboardView.setKeyboard(mKeyboard1);
        mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the preview balloons
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        suggestions = new ArrayList<String>();
        if(suggestions!=null)
            suggestions.clear();

        dictionaryTrie = dic;
        mCandidateView = cv;
        mEdittext = edit;
    }

    public interface OnKeyboardStateChangedListener {
        public void OnDisplay(View Edittext, KeyboardView keyboardView);
        public void OnHide(KeyboardView keyboardView);
    }

    /**
     * Only the focus and click listeners on this field show or hide the keyboard. Text still
     * always goes to the EditText passed to the constructor.
     */
    public void registerEditText(int resid) {
        EditText edittext= (EditText)parent.findViewById(resid);
        // Make the custom keyboard appear
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // NOTE By setting the on focus listener, we can show the custom keyboard when the edit box gets focus, but also hide it when the edit box loses focus
                if(hasFocus) showCustomKeyboard(v); else hideCustomKeyboard();
            }
        });
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        edittext.bringToFront();
    }

    /**
     * Sets the view to GONE rather than INVISIBLE so it gives up its layout space. The listener is
     * told every time, even if the view was already hidden.
     */
    public void hideCustomKeyboard()
    {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
        mStateListener.OnHide(mKeyboardView);
    }

    /**
     * The listener and system soft-input hiding run only when a view is given. With null, only the
     * custom keyboard becomes visible, and the system keyboard may stay up.
     */
    public void showCustomKeyboard(View v )
    {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        if (v != null) {
            mStateListener.OnDisplay(v,mKeyboardView);
            ((InputMethodManager)parent.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override public void onKey(int primaryCode, int[] keyCodes) {
            // NOTE We can say '<Key android:codes="49,50" ... >' in the xml file; all codes come in keyCodes, the first in this list in primaryCode
            // Get the EditText and its Editable
            mEdittext.requestFocus();

            Editable editable = mEdittext.getText();
            int iStart = mEdittext.getSelectionStart();

            if (primaryCode == CodeCancel) {
                hideCustomKeyboard();
            } else if (primaryCode == CodeDelete) {
                // Removes one char before the cursor; at position 0 nothing happens. The selection
                // end is not read, so a ranged selection loses only one char.
                if( editable!=null && iStart>0) editable.delete(iStart - 1, iStart);
            } else if(primaryCode == CodeClear) {
                if( editable!=null ) editable.clear();
            } else if (primaryCode == CodeHide) {
                hideCustomKeyboard();
            } else if (primaryCode == CodeShift) {
                // Shift toggles on each press and only redraws keys. Upper-casing happens at
                // insert time below.
                capsOn = !capsOn;
                mKeyboardView.setShifted(capsOn);
                mKeyboardView.invalidateAllKeys();
            } else if (primaryCode == CodeNextKeyBrd){
                mKeyboardView.setKeyboard(mKeyboard2);
                mKeyboardView.setPreviewEnabled(false);
                // The listener is set again after every layout switch, along with the preview
                // setting.
                mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            } else if (primaryCode == CodePrevKeyBrd){
                mKeyboardView.setKeyboard(mKeyboard1);
                mKeyboardView.setPreviewEnabled(false);
                mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            } else if (primaryCode == CodeGurmukhiKeyBrd){
                mKeyboardView.setKeyboard(mKeyboard1);
                mKeyboardView.setPreviewEnabled(false);
                mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            } else if (primaryCode == CodeEngKeyBrd){
                mKeyboardView.setKeyboard(mKeyboard3);
                mKeyboardView.setPreviewEnabled(false);
                // Switching to English clears shift, so the new layout never starts in caps.
                capsOn = false;
                mKeyboardView.setShifted(capsOn);
                mKeyboardView.invalidateAllKeys();
                mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
            } else{
                // getSelectionStart returns -1 when there is no selection, so it is clamped to
                // insert at the start.
                if(iStart<0) iStart = 0;

                // Regular character, insert at the selection point
                if(capsOn) { // uppercase with shift on
                    editable.insert(iStart, Character.toString((char) primaryCode).toUpperCase());
                } else {
                    editable.insert(iStart, Character.toString((char) primaryCode));
                }
                // The loop starts at 1 because keyCodes[0] is the primaryCode already inserted. It
                // stops at the first NOT_A_KEY entry. For android:codes="49,50", '1' goes to
                // iStart and '2' to iStart+1.
                int i = 1;
                for(; keyCodes[i]!=NOT_A_KEY; i++)
                {
                    // Get the key associated with individual unicodes, 2 characters
                    if(capsOn) { // uppercase with shift on
                        editable.insert(iStart+i, Character.toString((char) keyCodes[i]).toUpperCase());
                    } else {
                        editable.insert(iStart+i, Character.toString((char) keyCodes[i]));
                    }
                }

                // After the loop, i equals the number of chars inserted, so the cursor ends just
                // after them. Example: 2 codes at 5 gives a cursor at 7.
                mEdittext.setSelection(iStart + i);
            }
        }
        @Override public void onPress(int arg0) {
        }
        // Suggestions are rebuilt on key release, after onKey has changed the text. The cast
        // assumes the focused view is an EditText.
        @Override public void onRelease(int primaryCode) {
            View focusCurrent = parent.getWindow().getCurrentFocus();
            if( focusCurrent==null ) return;
            EditText edittext = (EditText) focusCurrent;
            buildSuggestionList(edittext);
        }

        @Override public void onText(CharSequence arg0) {
        }
        @Override public void swipeDown() {
        }
        @Override public void swipeLeft() {
        }
        @Override public void swipeRight() {
        }
        @Override public void swipeUp() {
        }
    };

    /**
     * A non-empty last word replaces the list with the trie's completions and shows them. An empty
     * or null last word clears the list and the candidate view.
     */
    public void buildSuggestionList( EditText edittext) {
        if( edittext==null ) return;

        String lastWord = getLastWordBeforeCursor(edittext);
        if( lastWord == null ) {
            suggestions.clear();
            mCandidateView.clear();
            return;
        }
        if( lastWord!=null && lastWord.length() > 0) {
            suggestions = dictionaryTrie.getAutoCompleteStrings(lastWord);
            mCandidateView.setSuggestions(suggestions, true, true);
        } else {
            suggestions.clear();
            mCandidateView.clear();
        }
    }

    /**
     * Replaces the text from the start of the partial word up to the cursor with suggestion
     * iIndex, then puts the cursor after it. iIndex must be inside the current list.
     */
    public void setSuggestedWord( int iIndex, EditText edittext ) {
        if(edittext == null) return;
        if(suggestions == null) return;
        if( suggestions.size()==0 ) return;
        int startWord = Math.max(edittext.getSelectionStart(), 0);
        Editable fulltext = edittext.getText();

        // replace the partial word before the cursor with the chosen suggestion
        int iStart = getIndexOfLastWordBeforeCursor(edittext);
        // Delete runs before insert, both at iStart. Example: "hel|" with "hello" deletes 0..3 and
        // inserts at 0, leaving the cursor at 5.
        fulltext.delete(iStart, startWord);
        fulltext.insert(iStart, suggestions.get(iIndex));
        edittext.setSelection(iStart+suggestions.get(iIndex).length());
    }

    public void deleteCharacterAtCursor( EditText editText ) {
        int iStart  =   editText.getSelectionStart();
        CharSequence strUpto = editText.getText().subSequence(0, iStart);
        if( strUpto.length() == 0 ) return;
        StringBuilder strFull = new StringBuilder(editText.getText());
        // The char removed is the one before the cursor. The whole text is then reset, which also
        // resets the selection.
        strFull.deleteCharAt(iStart - 1);
        editText.setText(strFull.toString());
    }

    public String getLastWordBeforeCursor( EditText editText ) {
        int iStart  =   Math.max(editText.getSelectionStart(), 0);
        String strFull = editText.getText().toString();
        // The -1 limit keeps trailing empty strings, so text ending in a separator yields "", as
        // does empty text before the cursor. No caret (-1) counts as position 0.
        String[] words = strFull.substring(0,iStart).split(regexWordSeparator, -1);

        if( words.length > 0 ) {
            return words[words.length-1];
        }
        return null;
    }

    public int getIndexOfLastWordBeforeCursor( EditText editText ) {
        int iStart  =   Math.max(editText.getSelectionStart(), 0);
        String strFull = editText.getText().toString();
        String sub = strFull.substring(0,iStart);
        String[] words = sub.split(regexWordSeparator, -1);

        if( words.length > 0 ) {
            // The word start is the length of the text before the cursor minus the last word's
            // length. Example: "ab cd" with the cursor at 5 splits to [ab, cd], giving 5-2=3.
            int wordStartIndex = sub.length()-words[words.length-1].length();
            return wordStartIndex;
        }
        return 0;
    }

    public String getWordAtCursor( EditText editText ) {
        int iStart  = editText.getSelectionStart();
        String fullText = editText.getText().toString();
        String before = fullText.substring(0,iStart);
        String[] wordsBefore = before.split(regexWordSeparator);
        String after = fullText.substring(iStart,fullText.length());
        String[] wordsAfter = after.split(regexWordSeparator);

        String w = null;
        // Only a plain space counts as a boundary here, not the other separators in the regex. The
        // parts before and after the cursor are joined when neither side touches a space. A side
        // of separators alone splits into no words and adds nothing.
        if( before.length()>0 && before.charAt(before.length()-1) != ' ' && wordsBefore.length>0 )
            w = wordsBefore[wordsBefore.length-1];

        if( after.length()>0 && after.charAt(0) != ' ' && wordsAfter.length>0 )
            w = (w == null) ? wordsAfter[0] : w + wordsAfter[0];

        return( w );
    }

    public String[] getAllWordsFromInputConnection( EditText editText ) {
        String fullText = editText.getText().toString();
        return fullText.split(regexWordSeparator);
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Compares raw code points: three ASCII symbols, then four values each in three script blocks.
     */
    boolean isSymbolNumberOrMatras(int c) {
        return c == 35 || c == 40 || c == 61 || // ASCII symbols
                c == 0x93E || c == 0x94D || c == 0x964 || c == 0x966 || // Devanagari section
                c == 0x9BE || c == 0x9CD || c == 0x9E4 || c == 0x9E7 || // Bengali section
                c == 0xB3E || c == 0xB4D || c == 0xB67 || c == 0xB72; // Oriya section
    }
}
