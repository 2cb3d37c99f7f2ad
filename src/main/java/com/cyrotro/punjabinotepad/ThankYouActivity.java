/*
 * Shows a thank-you message transliterated into Gurmukhi, drawn bold in a bundled Gurmukhi font on
 * a blue background, then closes itself after one second.
 */
package com.cyrotro.punjabinotepad;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ThankYouActivity extends AppCompatActivity {

    private Typeface fontGurmukhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thankyou);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.thank_you_layout);
        TextView thankYouText = (TextView) findViewById(R.id.thank_you);

        // Lets set the text and font
        thankYouText.setText(Html.fromHtml(PunjabiTransliterator.convertToUnicodePunjabi(getResources().getString(R.string.thankyou_message))));
        fontGurmukhi = Typeface.createFromAsset(getAssets(), "fonts/AnmolUni.ttf");
        thankYouText.setTypeface(fontGurmukhi, Typeface.BOLD);

        relativeLayout.setBackgroundResource(R.color.colorThemeBackgroundBlue);
        thankYouText.setTextColor(ContextCompat.getColor(this, R.color.colorThemeFontBlue));

        // The no-argument Handler binds to the main thread's looper, since onCreate runs there,
        // and the posted finish runs 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
