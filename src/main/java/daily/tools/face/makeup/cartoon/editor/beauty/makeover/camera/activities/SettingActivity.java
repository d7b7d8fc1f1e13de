/*
 * Builds the settings screen: a list of rows, each pairing a label and icon with an action, plus a
 * toolbar with an up button. setupSettingsList must run before setupToolbar, because the latter
 * attaches the row click handler to settingsList, which the former assigns. The screen creates a
 * PurchaseHandler and stores it in the shared FaceDataStore singleton, where restoring purchases
 * resumes it and onDestroy releases it. Its callbacks land in onPremiumChanged, onNotPurchased and
 * onError, which update the shared flipped flag and show toasts.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;

import com.zhihu.matisse.Matisse;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.billing.PurchaseHandler;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.SettingListAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding.WelcomeDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppseeHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BillingErrors;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BillingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SettingActivity extends TransitionActivity implements PurchaseHandler.PurchaseCallback
{
  private static final int REQUEST_MATISSE_PICK_IMAGE = 9999;
  /**
   * Request code on whose result the dialog's system UI flags are resynced with the activity's.
   */
  private static final int REQUEST_PURCHASE = 32459;

  private ListView settingsList;
  /**
   * Read only on the purchase result; while null that result leaves every window untouched.
   */
  WelcomeDialog dialog;
  /**
   * Paused and released in onPause and resumed in onResume, each only when non-null.
   */
  BillingManager billingManager;

  /**
   * Formats the localized version label with fixed values, giving the label followed by 1.0.0
   * (238).
   */
  private String getVersionString()
  {
    String versionText = getString(R.string.version) + " %1$s (%2$s)";
    final String version = String.format(Locale.getDefault(), versionText,
       "1.0.0", Integer.toString(238));
    Timber.d("version: %s", version);
    return version;
  }

  /**
   * Reuses the handler stored by setupSettingsList rather than creating one, so it relies on that
   * method having run.
   */
  private void restorePurchases()
  {
    PurchaseHandler billingHandler = FaceDataStore.getInstance().panel;
    billingHandler.resume();
  }

  void setupToolbar()
  {
    // Rows are dispatched through the view tag: only a tag that is a SettingClickListener is run,
    // so a row whose tag is anything else does nothing when tapped.
    settingsList.setOnItemClickListener((parent, view, position, rowId) ->
    {
      final Object tag = view.getTag();
      Timber.d("view.getTag() %s", tag);
      if (tag instanceof SettingListAdapter.SettingClickListener)
      {
        Timber.d("instanceof SettingItemAdapter.OnItemClickListener");
        final SettingListAdapter.SettingClickListener listener = (SettingListAdapter.SettingClickListener) tag;
        listener.onSelected();
      }
    });
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Action bar setup failures are only logged, leaving the screen usable without the title or up
    // arrow.
    try
    {
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.settings);
      }
    }
    catch (Exception e)
    {
      Timber.e(e);
    }
  }

  /**
   * items, icons and funcs are parallel lists: each row adds to all three in the same order, so
   * index i of each describes the same row. The analytics row is added only when the beta_flavor
   * string equals prod, ignoring case.
   */
  void setupSettingsList()
  {
    ArrayList<String> items = new ArrayList<>();
    ArrayList<Drawable> icons = new ArrayList<>();
    ArrayList<SettingListAdapter.SettingClickListener> funcs = new ArrayList<>();

    items.add(getString(R.string.restore_purchase));
    icons.add(getDrawable(R.drawable.icon_repeat));
    funcs.add(this::restorePurchases);

    if ("prod".equalsIgnoreCase(getString(R.string.beta_flavor)))
    {
      items.add("Session Analytics");
      icons.add(getDrawable(R.drawable.icon_analytics));
      funcs.add(this::openSessionAnalytics);
    }

    items.add(getString(R.string.rate_app));
    icons.add(getDrawable(R.drawable.icon_star));
    funcs.add(this::openRateApp);

    items.add(getVersionString());
    icons.add(getDrawable(R.drawable.icon_info));
    // The version row carries a null action and only displays text.
    funcs.add(null);

    final SettingListAdapter adapter = new SettingListAdapter(this, items, icons, funcs);
    settingsList = findViewById(R.id.lv_setting);
    settingsList.setAdapter(adapter);
    // The handler goes into the shared singleton so restorePurchases and onDestroy reach the same
    // instance.
    FaceDataStore.getInstance().panel = new PurchaseHandler(this, SettingActivity.this);
    FaceDataStore.getInstance().panel.init();
  }

  /**
   * Tries the market scheme first and falls back to the store's web page when no app handles that
   * Uri.
   */
  public void openRateApp()
  {
    Uri uri = Uri.parse("market://details?id=" + getPackageName());
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    try
    {
      startActivity(goToMarket);
    }
    catch (ActivityNotFoundException e)
    {
      Timber.e(e);
      startActivity(new Intent(Intent.ACTION_VIEW,
         Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }
  }

  public void openSessionAnalytics()
  {
    AppseeHelper.startSession(this, true, true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    // Starts MainActivity with the first picked path; unlike SaveActivity this screen stays open
    // afterwards.
    if (requestCode == REQUEST_MATISSE_PICK_IMAGE && resultCode == Activity.RESULT_OK)
    {
      List<Uri> uriResult = Matisse.obtainResult(intent);
      List<String> pathResult = Matisse.obtainPathResult(intent);
      Timber.d("Matisse uriResult: %s", uriResult);
      Timber.d("Matisse pathResult: %s", pathResult);
      Intent openIntent = new Intent(SettingActivity.this, MainActivity.class);
      openIntent.putExtra("USED_DEMO_PIC", false);
      openIntent.putExtra("URI_PIC_PATH", pathResult.get(0));
      Timber.e("Matisse Constants.URI_PIC_PATH, image.getPath()=%s", pathResult.get(0));
      startActivity(openIntent);
    }
    else if (requestCode == REQUEST_PURCHASE)
    {
      Timber.d("requestCode PURCHASE_FLOW_REQUEST_CODE: %s", requestCode);
      // Copies the activity's system UI visibility flags onto the dialog window so both match
      // after the purchase flow returns.
      if (null != dialog)
      {
        // match the dialog's system UI visibility to the activity's
        dialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);

    setupSettingsList();
    setupToolbar();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    Timber.d("onWindowFocusChanged hasFocus %s", hasFocus);
  }

  @Override
  protected void onDestroy()
  {
    // Releases the shared handler after the superclass teardown; the null check covers a handler
    // that was never created.
    super.onDestroy();
    if (null != FaceDataStore.getInstance().panel)
    {
      FaceDataStore.getInstance().panel.release();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    switch (id)
    {
      // The up arrow closes the screen.
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    // Pauses and then releases the billing manager before the superclass pause.
    if (null != billingManager)
    {
      billingManager.pause();
      billingManager.release();
    }
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (null != billingManager)
    {
      billingManager.resume();
    }
  }

  @Override
  public void onPremiumChanged(boolean purchased)
  {
    // The purchase state goes into the shared flipped flag before any UI work, so it is stored
    // even if building the toast throws.
    FaceDataStore.getInstance().flipped = purchased;
    try
    {
      SuperToast toast = SuperActivityToast.create(SettingActivity.this, new Style(), 1);
      int text = purchased ? R.string.premium_message : R.string.premium_no_purchase;
      toast.setText(getString(text));
      toast.setDuration(2000);
      toast.setFrame(2);
      String color = purchased ? "4CAF50" : "F44336";
      toast.setColor(PaletteUtils.getSolidColor(color));
      // Only a purchase closes the screen, once the toast is dismissed, returning RESULT_OK with
      // purchased set to true; otherwise the user stays here.
      toast.setOnDismissListener((view1, token) ->
      {
        if (purchased)
        {
          final Intent intent = new Intent();
          intent.putExtra("purchased", true);
          setResult(Activity.RESULT_OK, intent);
          finish();
        }
      });
      toast.setAnimations(4);
      toast.show();
    }
    catch (Exception e)
    {
      Timber.e(e);
    }
  }

  /**
   * Shows the localized billing error text followed by the code as described by BillingErrors;
   * toast failures are only logged.
   */
  @Override
  public void onError(int errorCode)
  {
    try
    {
      SuperToast toast = SuperActivityToast.create(SettingActivity.this, new Style(), 1);
      String text = getString(R.string.in_app_billing_error) +
         " error code: " + BillingErrors.describe(errorCode);
      toast.setText(text);
      toast.setDuration(2000);
      toast.setFrame(2);
      toast.setColor(PaletteUtils.getSolidColor("F44336"));
      toast.setAnimations(4);
      toast.show();
    }
    catch (Exception e)
    {
      Timber.e(e);
    }
  }

  @Override
  public void onNotPurchased()
  {
    FaceDataStore.getInstance().flipped = true;
    try
    {
      SuperToast toast = SuperActivityToast.create(SettingActivity.this, new Style(), 1);
      toast.setText(getString(R.string.premium_message));
      toast.setDuration(2000);
      toast.setFrame(2);
      toast.setColor(PaletteUtils.getSolidColor("4CAF50"));
      toast.setOnDismissListener((view1, token) ->
      {
        final Intent intent = new Intent();
        intent.putExtra("purchased", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
      });
      toast.setAnimations(4);
      toast.show();
    }
    catch (Exception e)
    {
      Timber.e(e);
    }
  }

  @Override
  public void onBillingReady()
  {
  }
}
