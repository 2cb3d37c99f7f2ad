/*
 * Exercises the exit path and the secondary screens: back presses and the exit menu item, which
 * exit ad shows under each remote ad mode, the EEA consent item and form, the rate and thank-you
 * screens, the policy and help screens, and the update prompt. Remote values come from a
 * properties file named by the remoteconfig.file system property, and the region from consent.eea,
 * both set before start builds the activity. Several outcomes live in static fields and the
 * remote-config singleton, so tearDown resets them after every test.
 */
package com.cyrotro.punjabinotepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared so the next test starts with default remote values and outside the EEA.
        System.clearProperty("remoteconfig.file");
        System.clearProperty("consent.eea");
        // Static state that outlives an activity: the region flag, the rate screen's opt-out and
        // the ad provider held by MainActivity.
        AdmobAdProvider.isEuRegion = false;
        RateActivity.bDontShowRateDialog = false;
        MainActivity.admobAds = null;
        // Drops the remote-config singleton so the next test builds one that reads its own
        // properties file.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
    }

    private void remote(String props) throws IOException {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(props);
        w.close();
        // The mode test calls this again between starts, and the next start sees the new values.
        System.setProperty("remoteconfig.file", f.getPath());
    }

    private MainActivity start() {
        // setup runs create through resume; idle then runs what start-up posted on the main
        // looper.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // drop the permission request made at start
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Both queues are drained to empty, so the next getNext call returns only an activity the
        // test step itself started.
        return a;
    }

    private int savedProvider(Activity a) {
        return a.getSharedPreferences(MainActivity.SHARED_PREF_NAME, 0)
                .getInt(MainActivity.SHARED_PREF_KEY_AD_PROVIDER, -1);
    }

    // the Facebook ad is reloaded only a minute after it shows, so an unloaded ad means it was shown
    private boolean facebookAdShown() {
        Object ad = ReflectionHelpers.getStaticField(FacebookAdProvider.class, "interstitial");
        return !((com.facebook.ads.InterstitialAd) ad).isAdLoaded();
    }

    private ShadowActivity.IntentForResult exitWithItem(MainActivity a) {
        shadowOf(a).clickMenuItem(R.id.exit_menu);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private boolean consentItemVisible(MainActivity a) {
        Menu menu = new RoboMenu(a);
        // onPrepareOptionsMenu runs after creation, so any visibility it sets is what gets read.
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.update_consent_menu).isVisible();
    }

    @Test
    public void backHidesKeyboardThenExitAdThenRateScreenThenAppCloses() {
        MainActivity a = start();
        assertFalse(consentItemVisible(a));

        a.onBackPressed();
        // The first back press only hides the keyboard and starts nothing.
        assertEquals(View.GONE, a.findViewById(R.id.keyboardview).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        a.onBackPressed();
        // The second back press opens the rate screen for result; the Facebook ad has not shown
        // yet and AdMob is the stored provider.
        ShadowActivity.IntentForResult rate = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RateActivity.class.getName(), rate.intent.getComponent().getClassName());
        assertFalse(facebookAdShown());
        assertEquals(MainActivity.AD_SELECT_MODE_AD_PROVIDER_ADMOB, savedProvider(a));
        assertFalse(a.isFinishing());

        // Cancelling the rate screen finishes the editor, and only then does the Facebook ad show.
        shadowOf(a).receiveResult(rate.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(a.isFinishing());
        assertTrue(facebookAdShown());
        // The banner AdView's private loaded field reads false once the activity finishes.
        assertFalse((Boolean) ReflectionHelpers.getField(a.findViewById(R.id.ad_view), "loaded"));
    }

    @Test
    public void remoteAdModeOrdersExitProvidersAndCombinedModeAlternatesAcrossStarts() throws IOException {
        // Mode 1: two back presses reach the rate screen, the Facebook ad shows and Facebook is
        // stored.
        remote("punjabi_notepad_ad_provider_mode=1\n");
        MainActivity a = start();
        a.onBackPressed();
        a.onBackPressed();
        assertEquals(RateActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(facebookAdShown());
        assertEquals(MainActivity.AD_SELECT_MODE_AD_PROVIDER_FACEBOOK, savedProvider(a));

        // Mode 3 alternates: the first start shows the Facebook ad and stores AdMob, the next
        // shows none and stores Facebook.
        remote("punjabi_notepad_ad_provider_mode=3\n");
        MainActivity b = start();
        assertEquals(RateActivity.class.getName(), exitWithItem(b).intent.getComponent().getClassName());
        assertTrue(facebookAdShown());
        assertEquals(MainActivity.AD_SELECT_MODE_AD_PROVIDER_ADMOB, savedProvider(b));

        MainActivity c = start();
        assertEquals(RateActivity.class.getName(), exitWithItem(c).intent.getComponent().getClassName());
        assertFalse(facebookAdShown());
        assertEquals(MainActivity.AD_SELECT_MODE_AD_PROVIDER_FACEBOOK, savedProvider(c));
    }

    @Test
    public void inEeaNoExitAdAndConsentItemOpensFormThatStoresChoice() {
        // Asks for an EEA location before start, so the consent item is shown and isEuRegion is
        // set.
        System.setProperty("consent.eea", "true");
        MainActivity a = start();
        assertTrue(consentItemVisible(a));

        assertEquals(RateActivity.class.getName(), exitWithItem(a).intent.getComponent().getClassName());
        // With isEuRegion set, exit goes straight to the rate screen without the Facebook ad.
        assertFalse(facebookAdShown());

        shadowOf(a).clickMenuItem(R.id.update_consent_menu);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NON_PERSONALIZED", a.getSharedPreferences("consent_information", 0)
                .getString("consent_status", null));
    }

    private RateActivity rateScreen(MainActivity a) {
        // The rate screen is built from the exit intent, so it gets whatever extras the editor put
        // there.
        Intent intent = exitWithItem(a).intent;
        return Robolectric.buildActivity(RateActivity.class, intent).setup().get();
    }

    @Test
    public void rateScreenRateShareNoThanksAndDontShowAgainLeadsToThankYou() {
        MainActivity a = start();
        RateActivity rate = rateScreen(a);
        rate.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens the store page for this package and returns RESULT_OK.
        assertEquals("market://details?id=com.cyrotro.punjabinotepad", store.getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        assertTrue(rate.isFinishing());
        // with no store app on the device, Rate still closes the screen
        shadowOf(rate.getApplication()).checkActivities(true);
        rate = rateScreen(a);
        rate.findViewById(R.id.btn_rate).performClick();
        assertTrue(rate.isFinishing());
        shadowOf(rate.getApplication()).checkActivities(false);

        rate = rateScreen(a);
        // Share starts a chooser wrapping an ACTION_SEND intent and also returns RESULT_OK.
        rate.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        // ticked then unticked: the rate screen still comes back
        ActivityController<RateActivity> rc =
                Robolectric.buildActivity(RateActivity.class, exitWithItem(a).intent).setup();
        rc.get().findViewById(R.id.checkbox).performClick();
        rc.get().findViewById(R.id.checkbox).performClick();
        rc.get().findViewById(R.id.btn_no_thanks).performClick();
        rc.pause().stop().destroy();
        // A box left unticked at No thanks keeps the rate screen on the next exit.
        assertEquals(RateActivity.class.getName(), exitWithItem(start()).intent.getComponent().getClassName());

        rc = Robolectric.buildActivity(RateActivity.class, exitWithItem(a).intent).setup();
        ((CheckBox) rc.get().findViewById(R.id.checkbox)).performClick();
        rc.get().findViewById(R.id.btn_no_thanks).performClick();
        // No thanks with the box ticked returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rc.get()).getResultCode());
        rc.pause().stop().destroy();
        // The static flag is reset, yet the next exit still skips the rate screen, so the choice
        // outlives that field.
        RateActivity.bDontShowRateDialog = false;

        MainActivity next = start();
        ShadowActivity.IntentForResult thanks = exitWithItem(next);
        // With rating declined for good, exit opens the thank-you screen, and its RESULT_OK
        // finishes the editor.
        assertEquals(ThankYouActivity.class.getName(), thanks.intent.getComponent().getClassName());
        shadowOf(next).receiveResult(thanks.intent, Activity.RESULT_OK, new Intent());
        assertTrue(next.isFinishing());
    }

    @Test
    public void thankYouScreenShowsGurmukhiMessageAndClosesAfterASecond() {
        ThankYouActivity t = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        String text = ((TextView) t.findViewById(R.id.thank_you)).getText().toString();
        // The message resource is transliterated to Unicode Gurmukhi and shown as HTML, so the
        // view's text equals Html.fromHtml of the converted string.
        String expected = PunjabiTransliterator.convertToUnicodePunjabi(t.getString(R.string.thankyou_message));
        assertEquals(Html.fromHtml(expected).toString(), text);
        // At least one character must fall in the Gurmukhi Unicode block, U+0A00 to U+0A7F.
        assertTrue(text.chars().anyMatch(ch -> ch >= 0x0A00 && ch <= 0x0A7F));

        // Still open at 900 ms and finished by 1000 ms: the screen closes about one second after
        // it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(t.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(t.isFinishing());
    }

    private void assertScreenText(MainActivity a, int item, Class<? extends Activity> screen, int text) {
        // Opens the screen from the menu item, builds it with the started intent, and checks that
        // its text view shows exactly the given string resource, non-empty.
        shadowOf(a).clickMenuItem(item);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(screen, intent).setup().get();
        String shown = ((TextView) s.findViewById(R.id.info_text)).getText().toString();
        assertFalse(shown.isEmpty());
        assertEquals(s.getString(text), shown);
    }

    @Test
    public void optionsMenuOpensPrivacyPolicyAndHelpScreens() {
        MainActivity a = start();
        assertScreenText(a, R.id.privacy_policy_menu, PrivacyPolicyActivity.class, R.string.privacy_policy_text);
        assertScreenText(a, R.id.help_menu, HelpActivity.class, R.string.help_text);
    }

    @Test
    public void differingRemoteVersionPromptsUpdateWhoseOkOpensStore() throws IOException {
        start();
        assertNull(ShadowDialog.getLatestDialog());
        remote("punjabi_notepad_latest_version=3.3\n");
        start();
        // A remote version of 3.3 raises no prompt, so the app treats it as no different from its
        // own.
        assertNull(ShadowDialog.getLatestDialog());

        // A differing version shows the update dialog; its OK opens punjabi_notepad_url with
        // ACTION_VIEW.
        remote("punjabi_notepad_latest_version=3.4\npunjabi_notepad_url=https://example.com/punjabi\n");
        MainActivity a = start();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://example.com/punjabi", store.getDataString());
    }
}
