package com.cyrotro.punjabinotepad;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Test
    public void launcherStartShowsEditorKeyboardSuggestionBarAndBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        EditText editor = (EditText) activity.findViewById(R.id.edittext);
        KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.keyboardview);
        assertTrue(editor.isShown());
        assertTrue(keyboard.isShown());
        // the first layout is the Gurmukhi one: its first key is KA
        assertEquals(0x0A15, keyboard.getKeyboard().getKeys().get(0).codes[0]);
        assertTrue(activity.findViewById(R.id.candidate_view) instanceof CandidateView);
        View banner = activity.findViewById(R.id.ad_view);
        assertTrue(banner instanceof AdView && banner.isShown() && banner.getHeight() > 0);
        assertTrue(activity.getSupportActionBar().isShowing());
        // the font size shows on one line (native graphics measure real text widths)
        Spinner size = (Spinner) activity.findViewById(R.id.spinner_font_size);
        assertEquals(1, ((TextView) size.getSelectedView()).getLineCount());
    }
}
