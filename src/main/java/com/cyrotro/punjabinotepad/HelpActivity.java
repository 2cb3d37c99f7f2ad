package com.cyrotro.punjabinotepad;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows how to use the keyboard, suggestions, styling, files, pictures and sharing; Back returns
 * to the editor.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        TextView helpText = (TextView) findViewById(R.id.info_text);
        helpText.setText(R.string.help_text);
    }
}
