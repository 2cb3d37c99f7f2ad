/*
 * Displays the privacy policy: it loads the info layout, which the help screen also uses, and sets
 * the policy string resource into that layout's text view.
 */
package com.cyrotro.punjabinotepad;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the privacy policy text; Back returns to the editor.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        TextView policyText = (TextView) findViewById(R.id.info_text);
        policyText.setText(R.string.privacy_policy_text);
    }
}
