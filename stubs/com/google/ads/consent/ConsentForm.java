// Stand-in for Google's consent SDK ConsentForm: a plain two-button dialog instead of the hosted form; not the real SDK.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks for personalized or non-personalized ads and passes the choice to the listener. The
 * dialog cannot be cancelled, so one of the two is always chosen.
 */
public class ConsentForm {

    Context _context;
    private ConsentFormListener listener;

    public ConsentForm(Context context, ConsentFormListener listener) {
        _context = context;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(_context)
                .setTitle("Ads and your data")
                .setMessage("Would you like ads chosen for you, or ads that do not use your data?")
                .setCancelable(false)
                .setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        close(ConsentStatus.PERSONALIZED);
                    }
                })
                .setNegativeButton("Non-personalized ads", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        close(ConsentStatus.NON_PERSONALIZED);
                    }
                })
                .show();
    }

    private void close(ConsentStatus status) {
        if (listener != null) listener.onConsentFormClosed(status, false);
    }
}
