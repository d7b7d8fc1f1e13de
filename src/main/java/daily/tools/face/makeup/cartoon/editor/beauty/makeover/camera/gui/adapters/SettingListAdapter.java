/*
 * Fills a list of setting rows, each a title with an icon, from parallel lists indexed by
 * position. Each row's click callback is carried as the row view's tag, to be read by whatever
 * handles the click.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

import java.util.ArrayList;

public class SettingListAdapter extends BaseAdapter {

    private ArrayList<String> items;

    private Context context;

    private ArrayList<Drawable> icons;

    private ArrayList<SettingClickListener> callbacks;

    /**
     * Action for one setting row, reached through the tag of that row's view.
     */
    public interface SettingClickListener {
        void onSelected();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they change whenever rows are inserted or removed.
        return position;
    }

    public SettingListAdapter(Context context, ArrayList<String> titles, ArrayList<Drawable> icons, ArrayList<SettingClickListener> onClickListeners) {
        this.items = titles;
        this.icons = icons;
        this.callbacks = onClickListeners;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count follows titles only; the icons list must be at least as long, or getView
        // throws.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled rows are reused as they come, which is why the tag, title and icon are all set
        // again below.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.row_setting_item, viewGroup, false);
        }

        // The row's callback is stored as the view's tag; a row without one clears it.
        view.setTag(position < callbacks.size() ? callbacks.get(position) : null);

        String title = getItem(position);
        final TextView textView = view.findViewById(R.id.tv_title_setting);
        textView.setText(title);
        final ImageView imageView = view.findViewById(R.id.iv_icon_setting);
        imageView.setImageDrawable(this.icons.get(position));
        return view;
    }
}
