/*
 * Drives a horizontal footer menu. setFooterType loads the icon and label resource arrays for one
 * footer type into FilterModel items and a BadgeAdapter. Item clicks come back through
 * onFooterClick, which forwards them to the outer FooterClickListener, updates the selection tint
 * and, for type 0, maps the clicked icon to a FooterListener menu callback. Two arrow views scroll
 * the list by one item. On first app launch the right arrow pulses in colour until the list is
 * scrolled. Methods that read footerAdapter need a successful setFooterType call first.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.Meri_Add_Wali_Class;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.BadgeAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.FooterItemHolder;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.FooterClickListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ApiLevelHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.AppPrefs;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ScrollArrows;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ViewHelper;

import java.util.ArrayList;

import timber.log.Timber;

public class FooterPanel implements FooterClickListener, View.OnClickListener {

    private Context context;
    private WindowManager windowManager;

    private ArrayList<FilterModel> items;

    private BadgeAdapter footerAdapter;

    private HorizontalRecyclerView recyclerView;

    private FooterClickListener itemClickListener;

    private boolean labelsEnabled;

    private FooterListener footerListener;

    private ArgbEvaluator colorEvaluator;

    private ImageView leftArrow, rightArrow;

    /**
     * Static, so it is shared by every FooterPanel instance. The colour animation loop keeps
     * restarting only while it is true.
     */
    private static boolean highlightEnabled;

    /**
     * Set on any scroll-state change and reported by isScrolled; it is never reset to false after
     * the constructor.
     */
    private boolean scrolled;

    // allow vector drawables to be loaded from resources
    static {
        // Runs once when the class is loaded, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Meri_Add_Wali_Class meraAD;
    /**
     * Receives the main menu entries chosen in the footer
     */
    public interface FooterListener {
        void onArtBot();

        void onImageFilter();

        void onMakeup();

        void onRetouch();
    }

    /**
     * Holds -1 until setFooterType is called; onFooterClick reacts only to types 0 and 5.
     */
    private int footerType = -1;

    public FooterPanel(Context context, WindowManager windowManager, FooterClickListener footerItemClickListener, HorizontalRecyclerView recyclerView, ImageView leftArrow, ImageView rightArrow, boolean labelsEnabled) {
        this.scrolled = false;
        this.context = context;
        this.windowManager = windowManager;

        this.items = new ArrayList<>();
        this.recyclerView = recyclerView;

        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        meraAD=new Meri_Add_Wali_Class(this.context);

        Log.d("I am e0","I am e0");
        highlightEnabled = false;
        // On the first launch the right arrow pulses between two greys. The stored flag is cleared
        // at once, so later launches skip the pulse.
        if (AppPrefs.isFirstEnterApp(context)) {
            highlightEnabled = true;
            animateColor(rightArrow, "colorFilter", Color.parseColor("#aaaaaa"), Color.parseColor("#555555"));
            AppPrefs.setFirstEnterApp(context, false);
        }
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrolled = true;
                // The first scroll-state change during the highlight calls
                // updateRightArrowVisibility, which clears the flag and so ends the pulse loop.
                if (highlightEnabled) {
                    updateRightArrowVisibility();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ScrollArrows.update(recyclerView, leftArrow, rightArrow);
            }
        });

        this.itemClickListener = footerItemClickListener;
        this.labelsEnabled = labelsEnabled;
    }

    /**
     * Scrolls ''one element to the left" from current element
     */
    private void scrollPrevious() {
        int scroll = recyclerView.computeHorizontalScrollOffset();
        // Example: scroll 250 and item width 100 give first = 2 and dist = 100 − 250 = −150, so
        // the list moves left to offset 100.
        int first = scroll / footerAdapter.getItemWidth();
        int dist = (first - 1) * footerAdapter.getItemWidth() - scroll;
        recyclerView.smoothScrollBy(dist, 0);
    }

    /**
     * Scrolls ''one element to the right" from current element
     */
    private void scrollNext() {
        if (highlightEnabled) {
            updateRightArrowVisibility();
        }
        // Guards the divisions below while items have no measured width yet.
        if (footerAdapter.getItemWidth() == 0) return;
        // The target offset plus getElementWidth lands on an item boundary. Example: item 100,
        // element 350, scroll 120 gives dist 50, then 50 + (2×100 − 120) = 130, and 130 % 100 =
        // 30; new offset 150, and 150 + 350 = 500.
        int dist = footerAdapter.getItemWidth() - footerAdapter.getElementWidth() % footerAdapter.getItemWidth();
        int scroll = recyclerView.computeHorizontalScrollOffset();
        int last = scroll / footerAdapter.getItemWidth();
        dist += (last + 1) * footerAdapter.getItemWidth() - scroll;
        dist = dist % footerAdapter.getItemWidth();
        // A remainder of 0 becomes a full item width, so a tap always moves the list right.
        if (dist <= 0) dist = dist + footerAdapter.getItemWidth();

        recyclerView.smoothScrollBy(dist, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_arrow_left:
                // Any exception from scrolling, such as a null adapter before setFooterType, is
                // only logged.
                try {
                    scrollPrevious();
                } catch (Exception e) {
                    Timber.e(e);
                }
                break;
            case R.id.iv_arrow_right:
                try {
                    scrollNext();
                } catch (Exception e) {
                    Timber.e(e);
                }
                break;
        }
    }



    private void updateRightArrowVisibility() {
        // Clearing the shared flag makes the pulse animation stop repeating at its next end.
        highlightEnabled = false;
        rightArrow.clearAnimation();
        if (ApiLevelHelper.isApi14OrNewer()) {
            rightArrow.animate().cancel();
        }

        if (footerAdapter.getItemWidth() == 0) return;
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        int count = recyclerView.getAdapter().getItemCount();
        int offset = recyclerView.computeHorizontalScrollOffset();
        int dist = offset % footerAdapter.getItemWidth();
        int thresholdDist = footerAdapter.getItemWidth() - footerAdapter.getElementWidth() % footerAdapter.getItemWidth();
        // Hides the arrow when the last item is visible and the offset remainder equals the one
        // scrollNext aligns to. Example: item 100 and element 350 give threshold 50, and offset
        // 150 gives remainder 50, which hides the arrow.
        if (last >= count - 1 && dist == thresholdDist) {
            rightArrow.setClickable(false);
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setClickable(true);
            rightArrow.setVisibility(View.VISIBLE);
        }

    }


    public View getItemView(int index) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return layoutManager.findViewByPosition(index);
    }

    public int getFooterType() {
        return footerType;
    }

    public void setFooterType(int type) {
        footerType = type;

        this.items.clear();

        int clickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        int unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        TypedArray icons = null;
        TypedArray labels = null;
        // Only types 0, 1, 2 and 5 load arrays. Any other value leaves items cleared and installs
        // no new adapter.
        switch (type) {
            case 0:
                icons = context.getResources().obtainTypedArray(R.array.flat_ui_icons);
                labels = context.getResources().obtainTypedArray(R.array.flat_ui_labels);
                break;
            case 1:
                icons = context.getResources().obtainTypedArray(R.array.footerRetouchIcons);
                labels = context.getResources().obtainTypedArray(R.array.footerRetouchLabels);
                break;
            case 2:
                icons = context.getResources().obtainTypedArray(R.array.footerMakeupIcons);
                labels = context.getResources().obtainTypedArray(R.array.footerMakeupLabels);
                break;
            case 5:
                icons = context.getResources().obtainTypedArray(R.array.footerPhotometryIcons);
                labels = context.getResources().obtainTypedArray(R.array.footerPhotometryLabels);
                break;
        }

        if (icons != null) {

            for (int i = 0; i < icons.length(); i++) {
                int resource = icons.getResourceId(i, 0);
                // The labels array must have at least as many entries as the icons array; each
                // entry is a string resource id.
                String label = context.getString(labels.getResourceId(i, 0));
                items.add(new FilterModel(label, resource, -1,null));
            }


            footerAdapter = new BadgeAdapter(context, windowManager, this, items, recyclerView, labelsEnabled);


            recyclerView.setAdapter(footerAdapter);
            footerAdapter.notifyDataSetChanged();

            // TypedArrays are returned to the resources pool once the items have been built.
            icons.recycle();
            labels.recycle();
        }

        // Posting with a delay of 0 defers the selection until after the current message, when the
        // new adapter is attached. Type 5 then starts with item 0 tinted.
        new Handler().postDelayed(() -> {
            switch (type) {
                case 5:
                    if (items.size() > 0) {
                        setItemSelected(0, true);
                    }
                    break;
            }
        }, 0);

    }

    public void setFooterListener(FooterListener listener) {
        this.footerListener = listener;
    }

    public void refreshItems() {
        footerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFooterClick(View v, int position, View touchedView) {
        // With no itemClickListener the click is ignored entirely, selection included. The
        // forwarded third argument is the recyclerView, not touchedView.
        if (itemClickListener != null) {
            Timber.d("onItemClickListener - position %s", position);

            itemClickListener.onFooterClick(v, position, recyclerView);
            switch (footerType) {
                case 5:
                    updateSelection(position);
                    break;
                case 0:
                    updateSelection(position);
                    // For the main menu, a DelayedItemSelect for this position is posted to run
                    // 1000 ms later.
                    new Handler().postDelayed(new DelayedItemSelect(this, position), 1000);
                    if (footerListener != null) {
                        FilterModel item = getItem(position);
                        int itemIcon = item.getIconRes();
                        // The menu action is chosen by the clicked item's icon resource; an icon
                        // outside these four triggers nothing.
                        switch (itemIcon) {
                            case R.drawable.icon_retouch:
                                footerListener.onRetouch();
                                break;
                            case R.drawable.icon_makeup:
                                footerListener.onMakeup();
                                break;
                            case R.drawable.icon_image_filter:
                                footerListener.onImageFilter();
                                break;
                            case R.drawable.icon_artbot:
                                footerListener.onArtBot();
                                break;
                        }
                    }
                    break;
            }


        }
    }

    /**
     * Exactly one item, the one at index, ends up tinted as selected; an index out of range tints
     * none.
     */
    private void updateSelection(int index) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            setItemSelected(i, i == index);
        }
    }

    private void setItemSelected(int index, boolean selected) {
        // The holder is null for items whose view has not been bound, and those are skipped
        // without error.
        FooterItemHolder holder = items.get(index).getHolder();
        if (holder != null) {
            TextView textView = holder.title;
            ImageView imageView = holder.icon;
            ViewHelper.tintButton(context, textView, imageView, selected);
        }

    }

    /**
     * Deselect only one icon (without effect from other icons selection)
     *
     * @param index - position of button
     */
    public void deselectItem(int index) {
        setItemSelected(index, false);
    }

    /**
     * An out-of-range index is logged and gives null instead of throwing.
     */
    public FilterModel getItem(int index) {
        try {
            return items.get(index);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    public boolean isScrolled() {
        return scrolled;
    }

    public void show() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void animateColor(View view, String colorKey, int startColor, int endColor) {
        colorEvaluator = new ArgbEvaluator();

        // Runs start to end, then back again, 500 ms each, and restarts while highlightEnabled
        // holds and the view is still attached to its window.
        ValueAnimator toEnd = ObjectAnimator.ofObject(view, colorKey, colorEvaluator, startColor, endColor);
        toEnd.setDuration(500);
        ValueAnimator toStart = ObjectAnimator.ofObject(view, colorKey, colorEvaluator, endColor, startColor);
        toStart.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        // toEnd plays first and toStart follows, so one pass of the set fades the colour out and
        // back.
        set.play(toStart).after(toEnd);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting from onAnimationEnd loops the set. Once the flag is false, the loop
                // stops and the arrow's visibility is worked out with the same test as
                // updateRightArrowVisibility.
                if (highlightEnabled) {
                    if (view.isAttachedToWindow())
                        set.start();
                } else {
                    // calculate the hide/show
                    if (footerAdapter.getItemWidth() == 0) return;
                    int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                    int count = recyclerView.getAdapter().getItemCount();
                    int offset = recyclerView.computeHorizontalScrollOffset();
                    int dist = offset % footerAdapter.getItemWidth();
                    int thresholdDist = footerAdapter.getItemWidth() - footerAdapter.getElementWidth() % footerAdapter.getItemWidth();
                    if (last >= count - 1 && dist == thresholdDist) {
                        rightArrow.setClickable(false);
                        rightArrow.setVisibility(View.INVISIBLE);
                    } else {
                        rightArrow.setClickable(true);
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        set.start();
    }


}
