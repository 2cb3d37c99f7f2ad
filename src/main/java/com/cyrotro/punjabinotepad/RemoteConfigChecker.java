/*
 * Wraps Firebase Remote Config to read update and ad settings. The constructor initializes
 * Firebase and registers local defaults for six keys. checkForUpdates fetches asynchronously,
 * activates the result and copies the three ad settings into fields. It can then show a dialog
 * offering the store page when the remote version string differs from the installed one. The
 * integer getters parse those fields, and they return the initial values until a fetch has
 * succeeded.
 */
package com.cyrotro.punjabinotepad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigChecker {

    /**
     * Used for resources, the version lookup, building the dialog and starting the store intent.
     */
    Context _context;

    public static final String KEY_UPDATE_REQUIRED = "punjabi_notepad_update_required";
    public static final String KEY_CURRENT_VERSION = "punjabi_notepad_latest_version";
    public static final String KEY_UPDATE_URL = "punjabi_notepad_url";
    public static final String KEY_AD_PROVIDER_MODE = "punjabi_notepad_ad_provider_mode";
    public static final String KEY_NUM_NATIVE_ADS = "num_native_ads";
    public static final String KEY_NATIVE_AD_REFRESH_INTERVAL = "native_ad_refresh_interval";

    private String PLAYSTORE_APP_URL = "https://play.google.com/store/apps/details?id=com.cyrotro.punjabinotepad";
    private String PLAYSTORE_APP_VERSION = "3.3";
    private String AD_PROVIDER_MODE = String.valueOf(0);

    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    /**
     * These initial values are what the getters return before any successful fetch; they match the
     * registered defaults.
     */
    private String adProviderMode = AD_PROVIDER_MODE;
    private String numNativeAds = "3";
    private String nativeAdRefreshInterval = "45";

    public RemoteConfigChecker(Context context) {
        _context = context;

        FirebaseApp.initializeApp(_context);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Create a Map object for putting default values
        Map<String, Object> defValues = new HashMap<String, Object>();
        defValues.put(KEY_UPDATE_REQUIRED, false);
        // The default latest version is the installed version. If Remote Config has no value for
        // this key, checkForUpdates finds the two equal and shows no dialog.
        defValues.put(KEY_CURRENT_VERSION, getAppVersion(_context));
        defValues.put(KEY_UPDATE_URL, PLAYSTORE_APP_URL);
        defValues.put(KEY_AD_PROVIDER_MODE, AD_PROVIDER_MODE);
        defValues.put(KEY_NUM_NATIVE_ADS, "3");
        defValues.put(KEY_NATIVE_AD_REFRESH_INTERVAL, "45");
        mFirebaseRemoteConfig.setDefaults(defValues);

    }

    public void checkForUpdates(boolean bCheckForAppVersion) {

        if (mFirebaseRemoteConfig == null) {
            return;
        }

        // cacheExpiration of 60 seconds
        mFirebaseRemoteConfig.fetch(60)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure nothing changes: the fields keep their previous values and no
                        // dialog appears.
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();

                            String latestVersion = mFirebaseRemoteConfig.getString(KEY_CURRENT_VERSION);
                            String thisAppVersion = getAppVersion(_context);
                            String appUrl = mFirebaseRemoteConfig.getString(KEY_UPDATE_URL);
                            // These three are stored as strings and parsed only in the getters, so
                            // a non-numeric remote value throws NumberFormatException there, not
                            // here.
                            adProviderMode = mFirebaseRemoteConfig.getString(KEY_AD_PROVIDER_MODE);
                            numNativeAds = mFirebaseRemoteConfig.getString(KEY_NUM_NATIVE_ADS);
                            nativeAdRefreshInterval = mFirebaseRemoteConfig.getString(KEY_NATIVE_AD_REFRESH_INTERVAL);

                            if (bCheckForAppVersion) {
                                // This is plain string equality, so any difference shows the
                                // dialog, whether the remote version is newer or older. For
                                // example, remote "3.4" against installed "3.3" shows it, and so
                                // does the reverse.
                                if (!TextUtils.equals(thisAppVersion, latestVersion)) {
                                    showAppUpdateDialog(appUrl);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * OK hands the URL to redirectStore, while Cancel's empty handler just lets the dialog close.
     */
    private void showAppUpdateDialog(final String url) {
        String message = _context.getResources().getString(R.string.rcfg_dialog_message);
        String title = _context.getResources().getString(R.string.rcfg_dialog_title);

        AlertDialog.Builder builder = new AlertDialog.Builder(_context, R.style.RegularDialog);
        builder.setMessage(message)
                .setTitle(title);
        builder.setPositiveButton(_context.getResources().getString(R.string.rcfg_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                redirectStore(url);
            }
        });

        builder.setNegativeButton(_context.getResources().getString(R.string.rcfg_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //in case we're called from non-Activity context
        _context.startActivity(intent);
    }

    /**
     * Strips every ASCII letter and hyphen from versionName, so "3.3-beta" becomes "3.3". If the
     * package lookup fails, it returns an empty string.
     */
    private String getAppVersion(Context context){
        String result = "";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * Integer.valueOf throws NumberFormatException for any value that is not a decimal integer;
     * the same holds for the two getters below.
     */
    public int getAdProviderMode() {
        return Integer.valueOf(adProviderMode);
    }

    public int getNumNativeAds() {
        return Integer.valueOf(numNativeAds);
    }

    public int getNativeAdRefreshInterval() {
        return Integer.valueOf(nativeAdRefreshInterval);
    }
}
