/*
 * Shows crop-tool buttons in a list. Items with a ratio string pick a crop aspect ratio, and items
 * without one rotate or mirror the image through the hosting CropActivity. The adapter keeps one
 * selected index, starting at the first row, and a holder tints its label and icon with the accent
 * colour when its row is that index. Clicking a different ratio item recolours its own row at
 * once, has the old row rebound, records the new index and turns the ratio string into a CropShape
 * for the activity. Clicks reach the activity by casting the context, so the context must be the
 * CropActivity.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.CropActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview.CropImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.CropItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ImageTint;

import java.util.ArrayList;

import timber.log.Timber;

public class CropRatioAdapter extends RecyclerView.Adapter<CropRatioAdapter.CropViewHolder> {

    private Context context;
    private ArrayList<CropItem> items;

    /**
     * Index of the highlighted ratio row; 0 highlights the first row before any click, and -1
     * leaves rows with whatever colours they already have.
     */
    private int selectedPosition = 0;

    public CropRatioAdapter(Context context, ArrayList<CropItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(CropViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public CropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's context rather than the parent's.
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_crop_container, parent, false);
        return new CropViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class CropViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout container;
        ImageView icon;
        TextView label;

        CropViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.crop_container);
            icon = itemView.findViewById(R.id.crop_icon);
            label = itemView.findViewById(R.id.crop_label);
        }

        /**
         * Sets the label, colours and click handler; the name, ratio and position captured here
         * are the values the click listener later uses.
         */
        void bind(CropItem model) {
            String name = model.getName();
            label.setText(name);

            String ratioCode = model.getRatio();

            // Captured at bind time and reused by the click listener below, both for the selection
            // check and as the new selected index.
            int adapterPosition = getAdapterPosition();

            int accentColor = ContextCompat.getColor(context, R.color.colorAccent);
            Timber.d("currentPosition %s, adapterPosition %s", selectedPosition, adapterPosition);

            // With -1, a recycled holder keeps the colours from its previous bind.
            if (selectedPosition == -1) {
                Timber.d("none selected in crop sizes");
            } else if (selectedPosition == adapterPosition && ratioCode != null) {
                label.setTextColor(accentColor);
                Drawable drawable = ImageTint.getTintedDrawable(context, model.getIcon(), accentColor);
                icon.setBackground(drawable);
            } else {
                // Unselected rows get the tool text colour and the unselected tint on the icon.
                int textColor = ContextCompat.getColor(context, R.color.tool_text_color);
                label.setTextColor(textColor);
                int unselectedColor = ContextCompat.getColor(context, R.color.unselected_crop);
                Drawable drawable = ImageTint.getTintedDrawable(context, model.getIcon(), unselectedColor);
                icon.setBackground(drawable);
            }

            container.setOnClickListener(v -> {

                // items without a ratio are rotate and mirror actions
                if (ratioCode == null) {
                    // Action items are told apart by comparing their name with localized strings;
                    // a name that matches none of the four does nothing.
                    if (name.equals(context.getString(R.string.left))) {
                        Timber.d("RotateLeft");
                        // Rotation errors, including a context that is not a CropActivity, are
                        // logged and the click is dropped.
                        try {
                            ((CropActivity) context).rotateBy(CropActivity.RotateDirection.LEFT.degrees);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    } else if (name.equals(context.getString(R.string.right))) {
                        Timber.d("RotateRight");
                        try {
                            ((CropActivity) context).rotateBy(CropActivity.RotateDirection.RIGHT.degrees);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    } else if (name.equals(context.getString(R.string.mirror_vertically))) {
                        ((CropActivity) context).animateFlip(CropActivity.FlipDirection.VERTICALLY);
                    } else if (name.equals(context.getString(R.string.mirror_horizontally))) {
                        ((CropActivity) context).animateFlip(CropActivity.FlipDirection.HORIZONTALLY);
                    }

                    // Action clicks end here and never change the selected index.
                    return;
                }

                // Clicking the ratio that is already selected does nothing. The old index is
                // passed to notifyItemChanged before it is overwritten, so this order must stay.
                if (selectedPosition != adapterPosition) {
                    try {
                        label.setTextColor(accentColor);
                        Drawable drawable = ImageTint.getTintedDrawable(context, model.getIcon(), accentColor);
                        icon.setBackground(drawable);
                        CropRatioAdapter.this.notifyItemChanged(selectedPosition);
                        selectedPosition = adapterPosition;

                        CropImageView.CropShape cropShape = null;
                        // Stays -1 for a ratio string not listed below, which leaves cropShape
                        // null.
                        int cropCode = -1;
                        // Two steps: the ratio string becomes an index, then the index becomes a
                        // CropShape. For example, "16:9" gives 4 and then RATIO_16_9.
                        switch (ratioCode) {
                            case "1:1":
                                cropCode = 0;
                                break;
                            case "2:3":
                                cropCode = 1;
                                break;
                            case "3:2":
                                cropCode = 2;
                                break;
                            case "4:3":
                                cropCode = 3;
                                break;
                            case "16:9":
                                cropCode = 4;
                                break;
                            case "9:16":
                                cropCode = 5;
                                break;
                            case "3:4":
                                cropCode = 6;
                                break;
                            case "4:5":
                                cropCode = 7;
                                break;
                            case "5:4":
                                cropCode = 8;
                                break;
                            case "1200:630":
                                cropCode = 9;
                                break;
                            case "853:1280":
                                cropCode = 10;
                                break;
                            case "1024:512":
                                cropCode = 11;
                                break;
                        }
                        switch (cropCode) {
                            case 0:
                                cropShape = CropImageView.CropShape.RATIO_1_1;
                                break;
                            case 1:
                                cropShape = CropImageView.CropShape.RATIO_2_3;
                                break;
                            case 2:
                                cropShape = CropImageView.CropShape.RATIO_3_2;
                                break;
                            case 3:
                                cropShape = CropImageView.CropShape.RATIO_4_3;
                                break;
                            case 4:
                                cropShape = CropImageView.CropShape.RATIO_16_9;
                                break;
                            case 5:
                                cropShape = CropImageView.CropShape.RATIO_9_16;
                                break;
                            case 6:
                                cropShape = CropImageView.CropShape.RATIO_3_4;
                                break;
                            case 7:
                                cropShape = CropImageView.CropShape.RATIO_4_5;
                                break;
                            case 8:
                                cropShape = CropImageView.CropShape.RATIO_5_4;
                                break;
                            case 9:
                                cropShape = CropImageView.CropShape.RATIO_1200_630;
                                break;
                            case 10:
                                cropShape = CropImageView.CropShape.RATIO_853_1280;
                                break;
                            case 11:
                                cropShape = CropImageView.CropShape.RATIO_1024_512;
                                break;
                            default:
                                break;
                        }

                        // For an unknown ratio the row is still recoloured and selectedPosition
                        // has already moved, but the activity's crop mode stays as it was.
                        if (cropShape != null) {
                            ((CropActivity) context).setCropMode(cropShape, ratioCode);
                        }
                    } catch (Exception e) {
                        // A failure in recolouring, rebinding or setCropMode is logged and the
                        // click has no further effect.
                        Timber.e(e);
                    }
                }
            });
        }
    }
}
