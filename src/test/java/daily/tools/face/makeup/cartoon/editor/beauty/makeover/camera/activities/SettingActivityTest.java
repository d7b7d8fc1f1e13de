/*
 * Drives SettingActivity's list of four rows: restore purchase, analytics consent, rate app and
 * version. tapRow clicks a row through the ListView and then idles 100 ms so dialogs and fragment
 * transactions settle; consent() finds the consent dialog fragment by its tag, and null means it
 * is not showing. The consent test relies on its order: declining records that the user was asked,
 * accepting turns analytics on, and once it is on another tap opens no dialog.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.idle;
import static daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.ToolScreen.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Taps a row of the settings list. */
    private static void tapRow(SettingActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_setting);
        list.performItemClick(list.getChildAt(position), position, position);
        idle(100);
    }

    /**
     * Returns null when the dialog was never shown or has been dismissed, and the tests use that
     * to mean "not on screen".
     */
    private static DialogFragment consent(SettingActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("appsee_consent");
    }

    @Test
    public void settingsListsItsRowsAndEachActs() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(settings.getString(R.string.settings), settings.getSupportActionBar().getTitle());
        ListView list = settings.findViewById(R.id.lv_setting);
        // Expected row titles in order; two come from resources, two are fixed text the screen
        // builds.
        String[] rows = {settings.getString(R.string.restore_purchase), "Session Analytics",
                settings.getString(R.string.rate_app), "Version 1.0.0 (238)"};
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_title_setting)).getText().toString());
        }

        // With no purchase to restore, the screen shows the no-purchase message and the user stays
        // non-premium.
        tapRow(settings, 0);
        assertTrue(shows(settings, R.string.premium_no_purchase));
        assertFalse(AppPrefs.isUserPremium(settings));

        tapRow(settings, 1);
        assertNotNull(consent(settings));
        // Dismissed so the dialog does not stay attached during the later row taps.
        consent(settings).dismiss();

        tapRow(settings, 2);
        // The first rate tap opens the store's market URI for this package.
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + settings.getPackageName()), market.getData());
        // without a store app the Play web page opens instead
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + settings.getPackageName()));
        // Registers a browser that resolves the web URL; checkActivities(true) makes starting an
        // intent that no activity resolves throw, so the market intent now fails and the screen
        // falls back to the store web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(settings.getApplication()).checkActivities(true);
        tapRow(settings, 2);
        assertEquals(web.getData(), shadowOf(settings).getNextStartedActivity().getData());

        tapRow(settings, 3);
        // The version row starts nothing and does not close the screen.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void consentYesAndNoSetTheAnalyticsPreference() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        tapRow(settings, 1);
        // requireView throws if the dialog has no view yet; second_button is the No button.
        TextView no = consent(settings).requireView().findViewById(R.id.second_button);
        assertEquals(settings.getString(R.string.appsee_no_btn), no.getText().toString());
        no.performClick();
        idle(100);
        assertNull(consent(settings));
        assertFalse(AppPrefs.isAppseeEnabled(settings));
        // Declining still records in the default shared preferences that the user has been asked.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("appsee_asked", false));

        tapRow(settings, 1);
        TextView yes = consent(settings).requireView().findViewById(R.id.first_button);
        assertEquals(settings.getString(R.string.appsee_ok_btn), yes.getText().toString());
        yes.performClick();
        idle(100);
        assertTrue(AppPrefs.isAppseeEnabled(settings));

        // once agreed, the session starts without asking again
        tapRow(settings, 1);
        assertNull(consent(settings));
    }
}
