/*
 * Robolectric tests of the main screen after a launcher-style start, and of the font-size spinner
 * on two screen configurations. Native graphics mode lets layout measure real text, so widths and
 * line counts are meaningful. assertSizeFits checks that the selected size label shows on one line
 * within the room its paddings leave.
 */
package com.cyrotro.punjabinotepad;

import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // The banner must be an AdView that is shown and laid out with nonzero height.
        assertTrue(banner instanceof AdView && banner.isShown() && banner.getHeight() > 0);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    // the chosen size shows whole, on one line, beside the arrow of a spinner a sixth of the
    // screen wide, at start and after a pick (native graphics measure real text widths)
    @Test
    public void fontSizeShowsWholeOnTheDefaultAndA360dpXxhdpiScreen() {
        for (String screen : new String[] {"w320dp-h470dp-mdpi", "w360dp-h640dp-xxhdpi"}) {
            // Set before building the activity, so its resources load for that screen.
            RuntimeEnvironment.setQualifiers(screen);
            Spinner size = (Spinner) Robolectric.buildActivity(MainActivity.class).setup().get()
                    .findViewById(R.id.spinner_font_size);
            assertSizeFits(size, "12");
            // Position 8 is expected to show "36"; the default shows "12".
            size.setSelection(8);
            shadowOf(Looper.getMainLooper()).idle();
            assertSizeFits(size, "36");
        }
    }

    private static void assertSizeFits(Spinner size, String shown) {
        TextView text = (TextView) size.getSelectedView();
        assertEquals(shown, text.getText().toString());
        assertEquals(1, text.getLineCount());
        // Total paddings include any compound drawables, so room is the width left for the text
        // itself.
        int room = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
        assertTrue(text.getPaint().measureText(shown) <= room);
    }
}
