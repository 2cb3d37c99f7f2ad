/*
 * Shows a rating prompt with three buttons and a "do not show again" checkbox. Rate opens the
 * store listing and Share opens a chooser with a text invitation; both finish with RESULT_OK. No
 * thanks finishes with RESULT_CANCELED, so the caller can tell a positive reply from a dismissal.
 * The checkbox choice lives in the static bDontShowRateDialog, which is loaded from shared
 * preferences in onCreate and written back in onDestroy.
 */
package com.cyrotro.punjabinotepad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class RateActivity extends Activity {

    /**
     * Static, so one value is shared by all instances and outlives this activity. It takes the
     * stored preference at creation and is then changed by the checkbox.
     */
    public static Boolean bDontShowRateDialog = false;
    public static String SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG = "DontShowRateDialog";


    Button btnRate;
    Button btnShare;
    Button btnNoThanks;
    int width;

    private SharedPreferences pref = null;
    private SharedPreferences.Editor editor = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate);

        TextView tvCaption = (TextView) findViewById(R.id.tv_rate_caption);

        btnRate = (Button) findViewById(R.id.btn_rate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateTheApp();

                Intent intent = new Intent();
                // RESULT_OK is reported even when no store app could open the link, because
                // rateTheApp catches that error.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Let's start an intent to share the app with your friends!
                startActivity(Intent.createChooser(prepareShareIntent(), "Share the app"));

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnNoThanks = (Button) findViewById(R.id.btn_no_thanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });


        // set button widths
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Screen width in pixels. Each button gets half of it, e.g. 540 px on a 1080-px-wide
        // display.
        width = display.getWidth();
        btnRate.setWidth(width/2);
        btnShare.setWidth(width/2);
        btnNoThanks.setWidth(width/2);

        CheckBox thisCheckbox = (CheckBox) findViewById(R.id.checkbox);

        thisCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag follows the box.
                bDontShowRateDialog = isChecked;
            }
        });

        thisCheckbox.setText(R.string.dont_show_dialog_message);

        // get shared preferences
        pref = getApplicationContext().getSharedPreferences(MainActivity.SHARED_PREF_NAME, MODE_PRIVATE);
        // The editor is opened here and used only in onDestroy to save the flag.
        editor = pref.edit();

        // get initial value of "do not show dialog again"
        bDontShowRateDialog = pref.getBoolean(SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG, false);

    }


    void rateTheApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.cyrotro.punjabinotepad")));
        } catch (ActivityNotFoundException e) {
            // no store app on the device: the screen closes as after a rating
        }
    }

    /**
     Creates a sharing {@link Intent}.

     @return The sharing intent.
     */
    private Intent prepareShareIntent() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please try this app - https://play.google.com/store/apps/details?id=com.cyrotro.punjabinotepad");

        return shareIntent;
    }

    /**
     * Divides the width in pixels by 32, then converts it to scaled units via scaledDensity.
     * Example: 1080 px at scaledDensity 3.0 gives 33.75, then 11.25, truncated to 11. The width
     * comes from the resources' metrics; the display metrics supply only scaledDensity.
     */
    public int getFontSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int fontSize = (int) (width/32.0f/metrics.scaledDensity);
        return fontSize;
    }

    @Override
    public void onDestroy() {
        // store updated value of "do not show dialog again"
        editor.putBoolean(SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG, bDontShowRateDialog);
        // commit writes synchronously, so the flag is stored before the activity is torn down.
        editor.commit();
        super.onDestroy();
    }
}
