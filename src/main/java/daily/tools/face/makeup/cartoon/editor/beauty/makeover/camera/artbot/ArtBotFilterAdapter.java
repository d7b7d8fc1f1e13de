/*
 * Binds a horizontal strip of filter thumbnails and, on a tap, asks FilterRepository to transform
 * the uploaded image, saves the result to disk and reports it through StatusCallback. Each row is
 * a pair of caption strings and a FilterItem; a null FilterItem marks the untouched image, which
 * is drawn from FaceDataStore's current bitmap. All holders share one selected index, and a tap
 * also highlights the filter's group in the adapter held by groupRecycler. A shared loading dialog
 * in FaceDataStore is opened for each request. It is closed by the success, error or 15-second
 * timeout path, whichever runs first while it is still showing.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.artbot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.card.MaterialCardView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.FiltersActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api.ArtBotErrorCode;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api.FilterRepository;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.callback.StatusCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.NamedCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.LoadingDialog;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.FileUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.NetworkUtils;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ArtBotFilterAdapter extends RecyclerView.Adapter<ArtBotFilterAdapter.FilterViewHolder> {

  private Context context;
  private StatusCallback listener;
  /**
   * Caption background colors, parsed with Color.parseColor and chosen per group by the group
   * index modulo the array length.
   */
  private String[] filterColors;
  /**
   * Per row, first.second is the caption text. second is null for the original-image entry and
   * otherwise carries the index, group, thumb and transform key.
   */
  private ArrayList<Pair<Pair<String, String>, FilterItem>> filters;
  /**
   * Height in pixels that thumbnails are sized from. It is replaced by the element height when the
   * adapter is attached to a HorizontalRecyclerView, and again by the strip's height at each bind.
   */
  private double thumbnailSize = 300.0;
  /**
   * recyclerView is set on attach and used for sizing and scrolling; groupRecycler's adapter
   * receives the group highlight when a filter is tapped.
   */
  private RecyclerView recyclerView, groupRecycler;
  // first filter is highlighted before any manual selection occurs
  private int selectedPosition = 0;
  private boolean premiumUnlocked;
  /**
   * One handler serves all rows, so clearing its callbacks cancels whichever timeout is pending.
   */
  private final Handler timeoutHandler = new Handler();

  public ArtBotFilterAdapter(Context context, ArrayList<Pair<Pair<String, String>, FilterItem>> filters,
                             StatusCallback listener, HorizontalRecyclerView groupRecycler) {
    this.context = context;
    this.filters = filters;
    this.filterColors = context.getResources().getStringArray(R.array.filters_colors);
    this.listener = listener;
    this.groupRecycler = groupRecycler;
    AppPrefs.isUserPremium(context);
    premiumUnlocked = true;
  }

  /**
   * Closes the dialog only when it exists and is showing, and clears the shared reference. A true
   * result tells the caller that it was the one that closed it, which the timeout path uses to
   * decide whether to report.
   */
  private boolean dismissProgress() {
    if (FaceDataStore.getInstance().loadingDialog != null &&
        FaceDataStore.getInstance().loadingDialog.isShowing()) {
      FaceDataStore.getInstance().loadingDialog.dismiss();
      FaceDataStore.getInstance().loadingDialog = null;
      Timber.d("dismissProgress!");
      return true;
    }
    return false;
  }

  /**
   * Dismissing first keeps at most one dialog in FaceDataStore, so a second tap does not leave an
   * earlier dialog on screen with no reference to it.
   */
  private void showProgress() {
    dismissProgress();
    FaceDataStore.getInstance().loadingDialog = new LoadingDialog(context);
    FaceDataStore.getInstance().loadingDialog.show(false);
  }

  @Override
  public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(
        R.layout.art_bot_thumbnail, parent, false);
    return new FilterViewHolder(view);
  }

  /**
   * With true, shows the premium banner on FiltersActivity and marks purchase as required; with
   * false, hides the banner and clears the flag. Any other context is left alone.
   */
  private void setActivityUiBusy(boolean isPremium) {
    if (context instanceof FiltersActivity) {
      FiltersActivity main = (FiltersActivity) context;
      if (isPremium) {
        main.showPremiumBanner();
        main.setPurchaseRequired(true);
      } else {
        main.hidePremiumBanner();
        main.setPurchaseRequired(false);
      }
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;

    if (recyclerView instanceof HorizontalRecyclerView) {
      HorizontalRecyclerView recycler = (HorizontalRecyclerView) recyclerView;

      int recyclerViewElementWidth = recycler.getElementWidth();
      int recyclerViewElementHeight = recycler.getElementHeight();

      Timber.d("recyclerViewElementWidth %s", recyclerViewElementWidth);
      Timber.d("recyclerViewElementHeight %s", recyclerViewElementHeight);
      thumbnailSize = recyclerViewElementHeight;
    }
  }

  /**
   * Loads the current bitmap from FaceDataStore with disk and memory caching off, so the thumbnail
   * shows the bitmap as it is at bind time rather than a cached copy. Failures are toasted and
   * logged; returning false lets Glide carry on with its normal failure handling.
   */
  private static void loadOriginalImage(ImageView thumbnail, Context context) {
    Bitmap originalBitmap = FaceDataStore.getInstance().getCurrentBitmap();
    RequestBuilder<Drawable> request = Glide.with(context)
        .load(originalBitmap)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .placeholder(R.drawable.icon_camera);

    request.listener(new RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        String message = e != null ? e.getMessage() : "GlideException";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        Timber.e(e, "Error loading image");
        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                       DataSource dataSource, boolean isFirstResource) {
        return false;
      }
    });
    request.into(thumbnail);
  }

  @Override
  public void onBindViewHolder(FilterViewHolder holder, int position) {
    Pair<Pair<String, String>, FilterItem> filter = filters.get(position);

    // wait for layout to become available
    holder.card.post(() -> {
      int captionHeight = holder.caption.getHeight();
      Timber.d("ThumbnailHolder1 caption.getHeight() %s", captionHeight);
      Timber.d("ThumbnailHolder1 container.getHeight() %s", holder.card.getHeight());

      ViewGroup.LayoutParams thumbParams = holder.thumbnail.getLayoutParams();

      Timber.d("ThumbnailHolder1 layoutParams.width %s, height %s",
          thumbParams.width, thumbParams.height);

      // use dynamic thumb size with a little shrinking
      // (the strip is laid out by now, also when the list came before its first layout)
      thumbnailSize = recyclerView.getHeight();
      // The image is a square that leaves room for three caption heights. For example, a 300 px
      // strip with a 20 px caption gives 300 - 60 = 240 px per side.
      int imageSize = (int) (thumbnailSize - captionHeight * 3);
      Timber.d("ThumbnailHolder2 imageSize %s, new size %s", thumbnailSize, imageSize);

      thumbParams.width = imageSize;
      thumbParams.height = imageSize;
      holder.thumbnail.setLayoutParams(thumbParams);
      holder.thumbnail.requestLayout();
    });

    holder.bind(filter);
  }

  @Override
  public int getItemCount() {
    return filters.size();
  }

  /**
   * Runs 15 s after a tap. It acts only while the item is not marked successful and the dialog is
   * still up; if a success or error callback already closed the dialog, nothing is logged or
   * shown.
   */
  private void reportFilterTimeout(FilterItem item) {
    if (item != null && !item.isSuccessful()) {
      Timber.d("failed_to_load_artbot_filter - timeout!");
      // A still-showing progress dialog means no callback has run yet,
      // so the failure is logged and shown.
      if (dismissProgress()) {
        String message = context.getString(R.string.failed_to_load_artbot_filter);
        message += " (timeout)";
        Crashlytics.log(Log.ERROR, "Artbot", message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Holds one thumbnail card. bind must run for each position, since the click listener captures
   * that row's filter.
   */
  class FilterViewHolder extends RecyclerView.ViewHolder {

    MaterialCardView card;
    ImageView thumbnail;
    ImageView premiumIcon;
    TextView caption;

    FilterViewHolder(View itemView) {
      super(itemView);
      card = itemView.findViewById(R.id.thumbnail_art_bot_container);
      thumbnail = itemView.findViewById(R.id.thumbnail_image_art_bot);
      premiumIcon = itemView.findViewById(R.id.premium_icon_art_bot);
      caption = itemView.findViewById(R.id.tv_caption);
    }

    /**
     * Puts the accent color on the caption and the card border and applies the selected stroke
     * width.
     */
    private void applySelectedStyle() {
      int color = ContextCompat.getColor(context, R.color.colorAccent);
      caption.setTextColor(color);
      float width = context.getResources()
          .getDimensionPixelSize(R.dimen.filter_item_border_selected);
      card.setStrokeWidth((int) width);
      card.setStrokeColor(color);
      card.setContentPadding(0, 0, 0, 0);
    }

    /**
     * Nudges the strip by card widths, depending on how far the tapped item is from the first
     * visible one. For example, first visible 2 and tapped 6 is a gap of 4, so the strip scrolls
     * two widths right. A gap of 3 scrolls one width right, 1 scrolls one left, 0 scrolls two
     * left, and 2 leaves the strip still.
     */
    private void scrollToItem(int currentPosition) {
      if (recyclerView != null) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        if (layoutManager != null) {
          int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

          // the card width is used as the scroll step
          int scrollBy = card.getWidth();

          Timber.d("firstVisibleItem: %s", firstVisibleItem);
          Timber.d("currentPosition: %s", currentPosition);
          Timber.d("container.getWidth: %s", scrollBy);

          if (currentPosition - firstVisibleItem > 3) {
            scrollBy *= 2;
            recyclerView.smoothScrollBy(scrollBy, 0);
          } else if (currentPosition - firstVisibleItem == 3) {
            recyclerView.smoothScrollBy(scrollBy, 0);
          } else if (currentPosition - firstVisibleItem == 1) {
            recyclerView.smoothScrollBy(-scrollBy, 0);
          } else if (currentPosition - firstVisibleItem == 0) {
            scrollBy *= 2;
            recyclerView.smoothScrollBy(-scrollBy, 0);
          }
        }
      }
    }

    void bind(final Pair<Pair<String, String>, FilterItem> filter) {
      Timber.d("imageViewPremium.getVisibility() %s", premiumIcon.getVisibility());

      int position = -1, groupPosition = -1;
      FilterItem item;
      // the second value is null for the original image
      if ((item = filter.second) != null) {
        // position stays -1 for the original entry; it is passed to the listener only for real
        // filters.
        position = item.getIndex();
        groupPosition = item.getGroupIndex();
      }

      Pair<String, String> groupAndFilterName = filter.first;
      String text = groupAndFilterName.second;
      caption.setText(text);

      if (item == null) {
        caption.setBackgroundColor(context.getColor(R.color.footerBackground));
        premiumIcon.setVisibility(View.INVISIBLE);
      } else {
        // Rotates through the palette by group; for example, group 9 with 7 colors uses entry 2.
        caption.setBackgroundColor(Color.parseColor(filterColors[groupPosition % filterColors.length]));
        if (item.isPremium() && !premiumUnlocked) {
          premiumIcon.setVisibility(View.VISIBLE);
        } else {
          premiumIcon.setVisibility(View.INVISIBLE);
        }
      }

      // An index of -1, which follows an error, leaves this card's current style as it is.
      // Otherwise the card at the shared index gets the accent style, and every other card gets
      // the normal text color and a white border.
      if (selectedPosition == -1) {
        Timber.d("none selected in artbot filters");
      } else if (selectedPosition == getAdapterPosition()) {
        applySelectedStyle();
      } else {
        int color = ContextCompat.getColor(context, R.color.tool_text_color);
        caption.setTextColor(color);
        card.setStrokeColor(Color.WHITE);
        card.setContentPadding(0, 0, 0, 0);
      }

      if (item == null) { // original
        try {
          loadOriginalImage(thumbnail, context);
        } catch (Exception e) {
          Timber.e(e);
          Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
      } else { // all other filter, except first
        // Filter thumbnails come from item.getThumb() through Glide, center-cropped into the
        // square set by the posted sizing step.
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        Glide.with(context).load(item.getThumb()).apply(requestOptions)
            .into(thumbnail);
      }

      final int fPosition = position;
      final FilterItem fItem = item;

      card.setOnClickListener(view -> {
        try {
          // Tapping the already selected card does nothing, so a filter is not requested again
          // while it stays selected.
          if (selectedPosition != getAdapterPosition()) {
            applySelectedStyle();
            // The old row is rebound later, when it already sees the new index, so it takes the
            // unselected style.
            ArtBotFilterAdapter.this.notifyItemChanged(selectedPosition); // = de-select prev item
            selectedPosition = getAdapterPosition(); // new selected item index
            scrollToItem(selectedPosition);

            boolean isOriginalBitmap = fItem == null;
            if (isOriginalBitmap) {
              if (listener != null) {
                // Position 0 with the label "Original" tells the listener to show the unfiltered
                // image; no server request or dialog is involved.
                listener.onStatus(0, "Original");
              }
              if (context instanceof FiltersActivity) {
                FiltersActivity activity = (FiltersActivity) context;
                activity.hidePremiumBanner(); // always hide
              }
            } else {

              RecyclerView.Adapter adapter = groupRecycler.getAdapter();
              if (adapter instanceof ArtBotGroupAdapter) {
                // highlight the group of this filter
                ArtBotGroupAdapter groupAdapter = (ArtBotGroupAdapter) adapter;
                groupAdapter.setSelectedPosition(fItem.getGroupIndex());
              }

              showProgress();

              // Cleared before the timer starts, so the timeout check treats this request as
              // unfinished until onFilterSuccess marks it.
              fItem.setSuccessful(false);
              timeoutHandler.removeCallbacksAndMessages(null); // an earlier request's timer must not end this one
              timeoutHandler.postDelayed(() -> {
                reportFilterTimeout(fItem);
              }, 15000L);

              final String label = FaceDataStore.getInstance().getLabel();
              // wait until there is a label, we need it for transform..
              if (label == null || label.isEmpty()) {
                Timber.d("The image has not yet been uploaded.");
                String transformKey = fItem.getTransform();
                FaceDataStore.getInstance().setPendingFilter(new NamedCallback(transformKey, labelFromArtBot -> {
                  Timber.e("setPendingArtbotFilter %s", transformKey);
                  applyFilter(fPosition, labelFromArtBot, fItem);
                }));
              } else {
                // Briefly disabling the card keeps a second tap from starting a duplicate request.
                ViewHelper.disableBriefly(card);
                applyFilter(fPosition, label, fItem);
              }
            }
          } else {
            Timber.d("-> artbot filter already applied");
          }
        } catch (Exception e) {
          Timber.e(e);
          Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
      });


    }

    /**
     * Sends the label and the item's transform key to FilterRepository and handles either outcome;
     * both outcomes close the dialog.
     */
    private void applyFilter(final int position, String label, FilterItem item) {
      final String transform = item.getTransform();
      final boolean isPremi = item.isPremium();
      FilterRepository.setFilter(label, transform, new FilterRepository.FilterCallback() {
        @Override
        public void onFilterSuccess(ResponseBody response) {
          try {
            // The response body is written to disk under FileUtils.ARTBOT_RESULT_NAME. If that
            // fails, control passes to onFilterError with the generic filter message, so the user
            // sees the same handling as for a server error.
            boolean saved = FileUtils.saveFileOnDisk(response);
            Timber.e("check saveFileOnDisk %s saved? %s",
                FileUtils.ARTBOT_RESULT_NAME, saved);
            if (!saved) {
              onFilterError(null, context.getString(R.string.failed_to_load_artbot_filter));
              return;
            }

            if (listener != null) {
              // Shows or hides the premium banner to match the applied filter before the listener
              // learns which position and transform are now on screen.
              setActivityUiBusy(isPremi);
              listener.onStatus(position, transform);
              // Marking success makes the still-pending timeout check do nothing.
              item.setSuccessful(true);
            }
            dismissProgress();
          } catch (Exception e) {
            Timber.e(e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onFilterError(Throwable t, String message) {
          Timber.e(t);
          Timber.d("doOnFailure message %s", message);

          dismissProgress();
          // Clearing the handler here stops this request's timer from closing a dialog that a
          // later tap opens.
          timeoutHandler.removeCallbacksAndMessages(null); // its timer must not end a later progress dialog
          item.setSuccessful(false);
          selectedPosition = -1; // a tap on the failed card tries it again

          // Message mapping works in three cases. null or "timeout" becomes the generic server
          // error, and "response.code" followed by a number is looked up in ArtBotErrorCode.
          // Anything else is parsed as JSON with status and msg fields.
          if (message == null || message.equalsIgnoreCase("timeout")) {
            message = context.getString(R.string.server_error);
          } else if (message.startsWith("response.code")) {
            try {
              // Drops the 13-character "response.code" prefix; for example, "response.code 503"
              // gives "503". If the rest cannot be parsed, the message is left unchanged.
              String substring = message.substring(13).trim();
              int code = Integer.parseInt(substring);

              ArtBotErrorCode errorCode = ArtBotErrorCode.fromCode(code);
              message = errorCode.getMessage();
            } catch (NumberFormatException nfe) {
              Timber.e(nfe);
            }
          } else { // "error msg"
            try {
              JSONObject jsonObject = new JSONObject(message);
              Timber.e("artbot error jsonObject %s", jsonObject.toString());
              String status = jsonObject.optString("status");
              String msg = jsonObject.optString("msg");
              // Only an error status changes anything. Known msg values get a localized message,
              // and any other msg keeps the raw JSON text as the message.
              if (status.equalsIgnoreCase("error")) {

                if (msg.equalsIgnoreCase("transform failed")) {
                  message = context.getString(R.string.failed_to_load_artbot_filter);
                } else if (msg.equalsIgnoreCase("illegal id")) {
                  // what we send is not recognized as an ID..
                  message = context.getString(R.string.failed_to_load_artbot_filter_re_enter);
                }

                // Every error-status response is reported through ActivityHelper with its
                // transform key and server msg, whether or not the msg is known.
                ActivityHelper.reportArtbotError(
                    context, transform, msg);
              }
            } catch (JSONException e) {
              Timber.e(e);
            }
          }

          // Without a network, the mapped message is replaced by the no-internet text and shown
          // through FiltersActivity. The final message, whichever it is, is then logged to
          // Crashlytics.
          if (NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
          } else {
            message = context.getString(R.string.no_internet_msg);
            FiltersActivity.showErrorToast(message, context);
          }
          Crashlytics.log(Log.ERROR, "Artbot", message);
        }


      });
    }
  }
}
