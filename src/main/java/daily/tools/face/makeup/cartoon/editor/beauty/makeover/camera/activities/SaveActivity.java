/*
 * Shows the edited picture held in the FaceDataStore singleton, saves it to storage on arrival,
 * and offers sharing, a fullscreen view and a way to pick the next photo. onCreate reads the
 * DEMO_PIC_RES extra first, because initViews, updateButtonVisibility and showPreviewImage all
 * branch on demoPic. Picking the next photo runs a fixed chain: read permission, then write
 * permission, then the Matisse picker, whose result starts MainActivity with the chosen path.
 * Every click comes through onClick, which gives the fullscreen overlay priority over the normal
 * buttons, and every launched activity reports back through onActivityResult by request code.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;

import com.zhihu.matisse.Matisse;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.dialog.DialogListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.picker.MatisseLauncher;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AnimationUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.InterstitialAdHelper;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BitmapUtils;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class SaveActivity extends TransitionActivity implements View.OnClickListener,
   DialogListener
{
  /**
   * Request code for GoPremiumActivity; onActivityResult matches it to decide whether to save and
   * show the badge after a purchase.
   */
  private static final int REQUEST_PREMIUM = 5;
  static
  {
    // Runs once when the class is loaded, so vector drawables referenced from resources can be
    // inflated by every instance of this activity.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * True when the activity was opened with the DEMO_PIC_RES extra; it hides the back button, skips
   * the automatic save and swaps the share bar for the premium edit-next controls.
   */
  private boolean demoPic;
  private ImageView backButton;
  private TextView titleText;
  private ImageView previewImage;
  private LinearLayout savedBadge;
  private LinearLayout actionContainer;
  private LinearLayout editNextPremiumContainer;
  private RelativeLayout fullscreenContainer;
  private ImageView fullscreenImage;
  private LinearLayout hdQualityButton;
  private TextView reeditButton;
  private LinearLayout shareBar;
  private LinearLayout demoDescription;
  /**
   * Read only by the REQUEST_REEDIT result, which does nothing while this is null.
   */
  private Uri savedUri;


  private void startPremiumActivity()
  {
    final Intent intent = new Intent(this, GoPremiumActivity.class);
    startActivityForResult(intent, REQUEST_PREMIUM);
  }

  /**
   * First step of the edit-next chain: asks for read access only if it is missing, otherwise goes
   * straight on to the write check; a granted request resumes the chain in
   * onRequestPermissionsResult.
   */
  public void requestReadStoragePermission()
  {
    if (ContextCompat.checkSelfPermission(this,
       Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_PERM_READ);
    }
    else
    {
      checkWritePermission();
    }
  }

  /**
   * Second step: when write access is already held it calls saveAfterWritePermission at once,
   * which opens the picker; otherwise the answer arrives in onRequestPermissionsResult under
   * REQ_PERM_WRITE.
   */
  public void requestWriteStoragePermission()
  {
    if (ContextCompat.checkSelfPermission(this,
       Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERM_WRITE);
    }
    else
    {
      saveAfterWritePermission();
    }
  }

  /**
   * Must run after setContentView and after demoPic is set, since it looks up the views from
   * activity_save and hides the back button for demo pictures; every button shares this activity
   * as click listener, so onClick tells them apart by view id.
   */
  public void initViews()
  {
    backButton = findViewById(R.id.iv_back);
    if (demoPic) backButton.setVisibility(View.INVISIBLE);
    titleText = findViewById(R.id.tv_title_setting);
    previewImage = findViewById(R.id.iv_preview);
    savedBadge = findViewById(R.id.ll_saved_badge);
    actionContainer = findViewById(R.id.ll_action_container);
    editNextPremiumContainer = findViewById(R.id.ll_edit_next_premium_container);
    fullscreenContainer = findViewById(R.id.rl_fullscreen);
    fullscreenImage = findViewById(R.id.iv_fullscreen);
    reeditButton = findViewById(R.id.tv_reedit);
    shareBar = findViewById(R.id.ll_share_bar);
    hdQualityButton = findViewById(R.id.ll_hd_quality);
    demoDescription = findViewById(R.id.ll_demo_description);

    backButton.setOnClickListener(this);
    previewImage.setOnClickListener(this);
    fullscreenImage.setOnClickListener(this);
    reeditButton.setOnClickListener(this);

    findViewById(R.id.iv_share_gmail).setOnClickListener(this);
    findViewById(R.id.iv_share_whatsapp).setOnClickListener(this);
    findViewById(R.id.iv_share_facebook).setOnClickListener(this);
    findViewById(R.id.iv_share_messenger).setOnClickListener(this);
    findViewById(R.id.iv_share_more).setOnClickListener(this);

    findViewById(R.id.ll_edit_next).setOnClickListener(this);
    findViewById(R.id.ll_edit_next_premium).setOnClickListener(this);
    findViewById(R.id.iv_preview).setOnClickListener(this);
    hdQualityButton.setOnClickListener(this);
    View cancelButton = findViewById(R.id.fab_cancel);
    cancelButton.setOnClickListener(this);
    // Long presses on the cancel and back buttons show their label near the view and return true,
    // which consumes the press so no normal click follows.
    cancelButton.setOnLongClickListener((View v) ->
    {
      ViewHelper.showToastNearView(v, getString(R.string.cancel), SaveActivity.this);
      return true;
    });
    backButton.setOnLongClickListener(v ->
    {
      ViewHelper.showToastNearView(v, getString(R.string.back), SaveActivity.this);
      return true;
    });
  }

  /**
   * Opens the photo picker through MatisseLauncher; the chosen photo comes back in
   * onActivityResult. Any exception is only logged, leaving the user on this screen.
   */
  public void saveImage()
  {
    try
    {
      MatisseLauncher.openPicker(SaveActivity.this);
    }
    catch (Exception e)
    {
      Timber.e(e);
    }
  }

  public void closeActivity()
  {
    finish();
  }

  /**
   * Bridge from a granted read permission to the write check.
   */
  void checkWritePermission()
  {
    requestWriteStoragePermission();
  }

  /**
   * Writes the current bitmap through BitmapUtils.saveAndScan and, only if that returns a path,
   * animates the saved badge in and schedules an interstitial ad; a null path means the save
   * failed, so neither the badge nor the ad appears.
   */
  public void showSavedBadge()
  {
    final String savedPicPath = BitmapUtils.saveAndScan(this,
       FaceDataStore.getInstance().getCurrentBitmap());
    if (savedPicPath == null)
    {
      return;
    }

    AnimationUtils badgeAnimation = new AnimationUtils(savedBadge, AnimationUtils.SHOW);
    badgeAnimation.setDuration(500);
    badgeAnimation.setInterpolator(new AnticipateInterpolator());
    badgeAnimation.setFillAfter(true);
    badgeAnimation.start();

    // The ad waits 7 * 1000 = 7000 ms; the isFinishing check skips it if the user has left by
    // then, and an IllegalStateException from showing it is logged rather than crashing the
    // screen.
    Handler adHandler = new Handler();
    adHandler.postDelayed(() ->
    {
      if (!isFinishing())
      {
        try
        {
          InterstitialAdHelper.show(SaveActivity.this, false, null);
        }
        catch (IllegalStateException ex)
        {
          Timber.e(ex);
        }
      }
    }, 7 * 1000);
  }

  /**
   * Splits the screen into two modes: a saved picture gets the share bar and normal actions with
   * the HD button removed, a demo picture gets the premium edit-next controls, a description and
   * the preview title. In demo mode the HD button keeps whatever visibility the layout gives it.
   */
  public void updateButtonVisibility()
  {
    // set demo screen visibilities
    AppPrefs.isUserPremium(this);
    if (!demoPic)
    {
      actionContainer.setVisibility(View.VISIBLE);
      editNextPremiumContainer.setVisibility(View.INVISIBLE);
      shareBar.setVisibility(View.VISIBLE);
      demoDescription.setVisibility(View.INVISIBLE);
      hdQualityButton.setVisibility(View.GONE);
    }
    else
    {
      shareBar.setVisibility(View.INVISIBLE);
      actionContainer.setVisibility(View.INVISIBLE);
      editNextPremiumContainer.setVisibility(View.VISIBLE);
      demoDescription.setVisibility(View.VISIBLE);
      titleText.setText(R.string.save_preview);
    }
  }

  /**
   * Puts the shared bitmap on both image views, then resizes the preview to fit its box without
   * distortion.
   */
  void showPreviewImage()
  {
    previewImage.setImageBitmap(FaceDataStore.getInstance().currentBitmap);
    fullscreenImage.setImageBitmap(FaceDataStore.getInstance().currentBitmap);

    // Posted so it runs after layout, when getWidth and getHeight are no longer zero. The smaller
    // scale factor keeps the whole image inside the view: a 1000 by 800 view and a 2000 by 1000
    // bitmap give factors 0.5 and 0.8, so the preview becomes 1000 by 500.
    previewImage.post(() ->
    {
      ViewGroup.LayoutParams params = previewImage.getLayoutParams();
      int viewWidth = previewImage.getWidth();
      int viewHeight = previewImage.getHeight();
      // With no shared bitmap there is nothing to size or show, so the activity closes instead.
      if (null == FaceDataStore.getInstance().currentBitmap)
      {
        runOnUiThread(this::finish);
        return;
      }
      int imageWidth = FaceDataStore.getInstance().currentBitmap.getWidth();
      int imageHeight = FaceDataStore.getInstance().currentBitmap.getHeight();
      float ratio = Math.min(viewWidth / (float) imageWidth, viewHeight / (float) imageHeight);
      params.width = (int) (imageWidth * ratio);
      params.height = (int) (imageHeight * ratio);
      previewImage.setLayoutParams(params);
    });
    // The badge is made visible here only for saved pictures; a demo never shows it.
    if (!demoPic) savedBadge.setVisibility(View.VISIBLE);
  }

  void saveAfterWritePermission()
  {
    saveImage();
  }


  /**
   * Saves the current bitmap again, then sends it as an image/png ACTION_SEND intent with a file
   * Uri. Each share button maps to a fixed package name and matching install message;
   * iv_share_more shows a system chooser instead, and any other id leaves the name empty so
   * nothing is launched.
   */
  public void shareToApp(int viewId)
  {
    String currentPhotoPath = BitmapUtils.saveAndScan(this,
       FaceDataStore.getInstance().getCurrentBitmap());
    if (currentPhotoPath == null)
    {
      return;
    }

    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    shareIntent.putExtra(Intent.EXTRA_STREAM,
       Uri.fromFile(new File(currentPhotoPath)));
    shareIntent.setType("image/png");
    final String packageName;
    int installMsgId = R.string.share_app_install;
    switch (viewId)
    {
      case R.id.iv_share_gmail:
        installMsgId = R.string.share_gmail_install;
        packageName = "com.google.android.gm";
        break;
      case R.id.iv_share_whatsapp:
        installMsgId = R.string.share_whatsapp_install;
        packageName = "com.whatsapp";
        shareIntent.putExtra(Intent.EXTRA_TEXT, " " + " ");
        break;
      case R.id.iv_share_facebook:
        installMsgId = R.string.share_facebook_install;
        packageName = "com.facebook.katana";
        break;
      case R.id.iv_share_messenger:
        installMsgId = R.string.share_messenger_install;
        packageName = "com.facebook.orca";
        break;
      default:
        packageName = "";
        break;
    }

    if (viewId == R.id.iv_share_more)
    {
      startActivityForResult(Intent.createChooser(shareIntent, "Share Image"), REQUEST_SHARE);
    }
    else
    {
      try
      {
        // A targeted launch throws ActivityNotFoundException when that package is not installed,
        // and the catch shows its install message; logShare runs only after a launch succeeded.
        if (!packageName.isEmpty())
        {
          shareIntent.setPackage(packageName);
          startActivityForResult(shareIntent, REQUEST_SHARE);
          ActivityHelper.logShare(SaveActivity.this, packageName);
        }
      }
      catch (ActivityNotFoundException ex)
      {
        showAppNotInstalledToast(SaveActivity.this, installMsgId);
      }
    }
  }

  /**
   * Static so it needs only a Context; shows the given install message as a short SuperToast.
   */
  private static void showAppNotInstalledToast(Context context, int installMsgId)
  {
    SuperToast toast = SuperActivityToast.create(context, new Style(), 1);
    toast.setText(context.getString(installMsgId));
    toast.setDuration(2000);
    toast.setFrame(2);
    toast.setColor(PaletteUtils.getSolidColor("F44336"));
    toast.setAnimations(4);
    toast.show();
  }

  /**
   * Shown when a permission is denied and the system will not ask again. Removing the
   * android.permission. prefix leaves a bare name such as READ_EXTERNAL_STORAGE in the message.
   * The dialog cannot be cancelled, and its only button opens this app's system details settings.
   */
  void showPermissionDeniedDialog(String permName)
  {
    permName = permName.replace("android.permission.", "");
    AlertDialog.Builder builder = new AlertDialog.Builder(SaveActivity.this);
    builder.setTitle("Permissions Required");
    builder.setMessage(
       "You have forcefully denied " + permName + " permission for this action. Please open settings, " +
          "go to permissions and allow them.");
    builder.setPositiveButton("Settings", (dialog, which) ->
    {
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
         Uri.parse("package:" + getPackageName()));
      startActivityForResult(intent, SETTINGS);
    });
    builder.setCancelable(false);
    Dialog exitDialog = builder.create();
    exitDialog.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    // Picker result: starts MainActivity with the first chosen path as URI_PIC_PATH, or with no
    // path when the list is empty, and then closes this screen.
    if (requestCode == REQUEST_MATISSE_PICK_IMAGE && resultCode == Activity.RESULT_OK)
    {
      List<Uri> uriResult = Matisse.obtainResult(intent);
      List<String> pathResult = Matisse.obtainPathResult(intent);
      Timber.d("Matisse uriResult: %s", uriResult);
      Timber.d("Matisse pathResult: %s", pathResult);
      Intent openIntent = new Intent(SaveActivity.this, MainActivity.class);
      openIntent.putExtra("USED_DEMO_PIC", false);
      if (pathResult.size() > 0)
      {
        String picPath = pathResult.get(0);
        openIntent.putExtra("URI_PIC_PATH", picPath);
        Timber.e("Matisse Constants.URI_PIC_PATH, image.getPath()=%s", picPath);
      }
      startActivity(openIntent);
      SaveActivity.this.finish();
    }
    else if (requestCode == REQUEST_PREMIUM)
    {
      if (resultCode == Activity.RESULT_OK)
      {
        // The save and badge run only when purchased is true and save_once is false; any other
        // premium result leaves the screen as it is.
        boolean saveOnce = intent.getBooleanExtra("save_once", false);
        boolean purchased = intent.getBooleanExtra("purchased", false);
        if (!saveOnce && purchased)
        {
          showSavedBadge();
          updateButtonVisibility();
        }
      }
    }
    else if (requestCode == REQUEST_REEDIT)
    {
      if (null == savedUri) return;

      final Intent editIntent = new Intent(SaveActivity.this, MainActivity.class);
      // Clearing the task leaves MainActivity as the only activity once this one finishes.
      editIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      editIntent.putExtra("USED_DEMO_PIC", false); // do NOT load a bitmap
      editIntent.putExtra("URI_PIC_PATH", savedUri.getPath());
      editIntent.putExtra("URI_BITMAP_PATH", savedUri.toString());
      startActivity(editIntent);

      SaveActivity.this.finish();
    }
  }

  /**
   * tv_reedit closes the screen in any state. While the fullscreen overlay is visible every other
   * click is swallowed, and only cancel or the fullscreen image hide it.
   */
  @Override
  public void onClick(View v)
  {
    // two of the buttons _might_ appear on the fullscreen view
    if (v.getId() == R.id.tv_reedit)
    {
      finish();
      return;
    }
    if (fullscreenContainer.getVisibility() == View.VISIBLE)
    {
      int id = v.getId();
      if (id == R.id.fab_cancel || id == R.id.iv_fullscreen)
      {
        AnimationUtils hideAnimation = new AnimationUtils(fullscreenContainer, AnimationUtils.HIDE);
        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new AnticipateInterpolator());
        hideAnimation.setFillAfter(true);
        hideAnimation.start();
        // Visibility changes at once while the hide animation plays, so the very next click
        // already takes the normal path.
        fullscreenContainer.setVisibility(View.INVISIBLE);
      }
      return;
    }
    final int id = v.getId();
    switch (id)
    {
      case R.id.iv_back:
        closeActivity();
        break;
      case R.id.iv_preview:
      {
        AnimationUtils animation = new AnimationUtils(fullscreenContainer, AnimationUtils.SHOW);
        animation.setDuration(500);
        animation.setInterpolator(new AnticipateInterpolator());
        animation.setFillAfter(true);
        animation.start();
        fullscreenContainer.setVisibility(View.VISIBLE);
        break;
      }
      case R.id.iv_share_whatsapp:
        shareToApp(v.getId());
        break;
      case R.id.iv_share_gmail:
        shareToApp(v.getId());
        break;
      case R.id.iv_share_facebook:
        shareToApp(v.getId());
        break;
      case R.id.iv_share_messenger:
        shareToApp(v.getId());
        break;
      case R.id.iv_share_more:
        shareToApp(v.getId());
        break;
      // Both edit-next buttons start the same permission chain that ends in the picker.
      case R.id.ll_edit_next:
        requestReadStoragePermission();
        break;
      case R.id.ll_edit_next_premium:
        Timber.d("ll_edit_next_premium");
        requestReadStoragePermission();
        break;
      // The HD button opens the premium screen under REQUEST_PREMIUM.
      case R.id.ll_hd_quality:
        startPremiumActivity();
        break;
    }
  }

  /**
   * Order matters: demoPic is read before initViews, which hides the back button for demos, and
   * the views exist before showSavedBadge animates the badge. Only non-demo pictures are saved on
   * arrival.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_save);
    demoPic = getIntent().getBooleanExtra("DEMO_PIC_RES", false);
    getResources().obtainTypedArray(R.array.demoImages).recycle();
    initViews();
    if (!demoPic)
    {
      showSavedBadge();
    }
    else
    {
      Timber.d("DEMO_IMAGE - EVENT_SAVED_IMAGE_TUTORIAL");
    }
    updateButtonVisibility();
    showPreviewImage();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // A request counts as granted only when exactly one result came back and it is granted; an
    // empty array from a cancelled prompt is a denial. After a denial, a true
    // shouldShowRequestPermissionRationale means the system may still ask, so the request repeats;
    // false means asking is blocked, so the settings dialog is shown.
    boolean permissionGranted = grantResults.length == 1 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED;
    if (requestCode == REQ_PERM_READ)
    {
      if (permissionGranted)
      {
        checkWritePermission();
      }
      else
      {
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
          // if permission was not granted then ask for it again
          requestReadStoragePermission();
        }
        else
        {
          // user ticked "dont ask permission again" or denied permission
          showPermissionDeniedDialog(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
      }
    }
    else if (requestCode == REQ_PERM_WRITE)
    {
      if (permissionGranted)
      {
        saveAfterWritePermission();
      }
      else
      {
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
          // if permission was not granted then ask for it again
          requestWriteStoragePermission();
        }
        else
        {
          // user ticked "dont ask permission again" or denied permission
          showPermissionDeniedDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
      }
    }
    else
    {
      // Codes this activity does not own go to the superclass.
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  // permissions for versions >= M

  protected static final int REQ_PERM_READ = 4401;
  /**
   * REQ_PERM_WRITE pairs with REQ_PERM_READ in onRequestPermissionsResult; SETTINGS only tags the
   * app-settings launch from the denial dialog.
   */
  protected static final int REQ_PERM_WRITE = 4402;
  protected static final int SETTINGS = 4404;

  /**
   * Activity request codes; onActivityResult compares requestCode alone, so each must stay
   * distinct from the others.
   */
  private static final int REQUEST_SHARE = 350;
  private static final int REQUEST_REEDIT = 600;
  private static final int REQUEST_MATISSE_PICK_IMAGE = 9999;


}
