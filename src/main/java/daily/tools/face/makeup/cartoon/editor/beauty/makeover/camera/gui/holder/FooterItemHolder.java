package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.FooterClickListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;

import timber.log.Timber;

/**
 * Footer row holder. Every click passes the listener the anchor view given at construction, along
 * with the clicked view and getAdapterPosition().
 */
public class FooterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView title;
    public View itemView;
    public ImageView icon, badge;
    private FooterClickListener listener;
    private View anchorView;

    public FooterItemHolder(FooterClickListener listener, View itemView, View anchor) {
        super(itemView);
        this.listener = listener;
        this.itemView = itemView;
        title = (TextView) itemView.findViewById(R.id.title);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        badge = itemView.findViewById(R.id.iv_badge);
        this.anchorView = anchor;
        boolean purchase = AppPrefs.isUserPremium(itemView.getContext());
        // the badge is hidden regardless of the stored state
        purchase = true;
        // INVISIBLE keeps the badge's layout space, so the title and icon do not shift when the
        // badge is hidden.
        if (purchase) badge.setVisibility(View.INVISIBLE);
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Timber.d("onFooterItemClicked title %s: view %s", title, v);

        // With no listener, a click is only logged with Timber.d and goes nowhere else.
        if (listener != null) {
            listener.onFooterClick(v, getAdapterPosition(), anchorView);
        }
    }
}
