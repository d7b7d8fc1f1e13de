/*
 * Binds a list of FilterModel entries into fixed-width footer buttons of a horizontal strip. When
 * face detection has run and found no face, it greys out and disables the entries that need one.
 * The constructor reads the face state once from the FaceDataStore singleton, so this adapter does
 * not see later detection results until a new one is built. onCreateViewHolder sizes each row from
 * the strip's element width. onBindViewHolder hands each holder to its model, restyles it and
 * schedules the badge view to be hidden.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.FooterItemHolder;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.FooterClickListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ImageTint;

import java.util.ArrayList;

import timber.log.Timber;

public class BadgeAdapter extends RecyclerView.Adapter<FooterItemHolder> {

    private Context context;
    private FooterClickListener listener;
    private ArrayList<FilterModel> items;
    private int itemWidth;
    private int elementWidth;
    private boolean faceNotDetected;
    private boolean badgeEnabled;

    /**
     * The strip itself, handed to every FooterItemHolder this adapter creates.
     */
    private View view;

    public BadgeAdapter(Context context, WindowManager windowManager, FooterClickListener listener,
                        ArrayList<FilterModel> items, HorizontalRecyclerView recyclerView, boolean badgeEnabled) {
        this.context = context;
        this.view = recyclerView;
        this.listener = listener;
        recyclerView.invalidate();
        // Read once here, so rows created later use this width even if the strip is resized.
        elementWidth = recyclerView.getElementWidth();
        this.items = items;
        this.badgeEnabled = badgeEnabled;
        int facesCount = FaceDataStore.getInstance().getFaceCount();
        boolean faceInfoDetected = FaceDataStore.getInstance().isDetected();
        // True only when detection has run and counted no faces. For example, detected=true with
        // count 0 gives true, while detected=false gives false whatever the count, so nothing is
        // disabled before detection has finished.
        faceNotDetected = faceInfoDetected && facesCount <= 0;
        Timber.d("faces %s, faceInfoDetected %s, faceNotDetected %s", facesCount, faceInfoDetected, faceNotDetected);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * Stays 0 until onCreateViewHolder has run at least once.
     */
    public int getItemWidth() {
        return itemWidth;
    }

    public int getElementWidth() {
        return elementWidth;
    }

    @Override
    public void onBindViewHolder(FooterItemHolder holder, final int position) {

        FilterModel model = items.get(position);
        // Stores the holder on the model, replacing any holder from an earlier bind, so code
        // holding the model can reach the view that shows it now.
        model.setHolder(holder);
        holder.title.setText(model.getLabel());
        holder.icon.setImageResource(model.getIcon());
        // Size and default colour are set on every bind, so a recycled holder does not keep the
        // disabled text colour of another item.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.footerUnclickedButton));

        if (faceNotDetected) {
            if (model.isFaceRequired()) {
                // A disabled row also gets its icon tinted and its title set to the disabled
                // colour.
                holder.itemView.setEnabled(false);
                int textDisabledColor = ContextCompat.getColor(context, R.color.disabled_button_color);
                ImageTint.setTint(holder.icon, textDisabledColor);
                holder.title.setTextColor(textDisabledColor);
            } else {
                holder.itemView.setEnabled(true);
            }
        }

        AppPrefs.isUserPremium(context);
        // badges are switched off
        if (false && !badgeEnabled && (model.getIcon() == R.drawable.icon_magic || model.getIcon() == R.drawable.icon_lip_color || model.getIcon() == R.drawable.icon_eye_color)) {

            holder.icon.post(() -> {


                holder.badge.setVisibility(View.VISIBLE);
                int leftIcon = holder.icon.getWidth();
                int topIcon = holder.icon.getHeight();
                leftIcon = leftIcon - topIcon;
                leftIcon /= 2;
                topIcon /= 3;
                ViewGroup.LayoutParams lpBadge = holder.badge.getLayoutParams();
                lpBadge.width = topIcon;
                lpBadge.height = topIcon;
                holder.badge.setLayoutParams(lpBadge);

                Timber.d("R.id.iv_badge getLabel: %s lpBadge %s, leftMargin %s, badgeWidth %s", model.getLabel(), lpBadge, leftIcon, topIcon);
                ((ViewGroup.MarginLayoutParams) holder.badge.getLayoutParams()).setMargins(leftIcon, 0, 0, 0);
                holder.badge.requestLayout();
            });
        } else {
            // Posting to the icon's queue runs the hide after the view's pending work rather than
            // during the bind.
            holder.icon.post(() -> holder.badge.setVisibility(View.INVISIBLE));
        }


    }

    @Override
    public FooterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_button_row_badge, parent, false);

        // One fifth of the element width, recomputed on each create. With elementWidth 1080, each
        // row is 216 pixels wide, so five rows fill one element width.
        itemWidth = (int) (elementWidth * 0.2F);

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        FooterItemHolder holder = new FooterItemHolder(listener, itemView, view);
        // The holder is kept as the view's tag so it can be recovered from the view alone.
        itemView.setTag(holder);
        return holder;
    }
}
