/*
 * Feeds a RecyclerView with share targets, one row per ShareTarget showing its icon resource and
 * label in item_app_share. Tapping a row's container hands the target to ShareDialog.shareToApp.
 * Any exception from that call is logged and shown as a short toast prefixed with the target's
 * label, so a failed share does not crash the list. Rows appear in the order of the list passed
 * in, and the same context inflates rows, loads icons and starts the share.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

import timber.log.Timber;

import java.util.ArrayList;

public class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.ShareAppViewHolder> {

    private Context context;
    private ArrayList<ShareTarget> apps;

    /**
     * Stores the given list itself rather than a copy, and rows are drawn from it by index.
     */
    ShareAppAdapter(Context context, ArrayList<ShareTarget> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public void onBindViewHolder(ShareAppViewHolder holder, int position) {
        holder.bind(apps.get(position));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public ShareAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_app_share, parent, false);
        return new ShareAppViewHolder(itemView);
    }

    class ShareAppViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView label;

        ShareAppViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.app_container);
            icon = itemView.findViewById(R.id.app_icon);
            label = itemView.findViewById(R.id.app_label);
        }

        void bind(ShareTarget info) {
            Drawable icon = ContextCompat.getDrawable(context, info.getIconResId());
            this.icon.setImageDrawable(icon);
            this.label.setText(info.getLabel());
            container.setOnClickListener(v -> {
                try {
                    // shareToApp casts this context to Activity, so the adapter must be built with
                    // an Activity context.
                    ShareDialog.shareToApp(context, info);
                } catch (Exception e) {
                    Timber.e(e);
                    Toast.makeText(context, info.getLabel() + ": " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
