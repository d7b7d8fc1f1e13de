/*
 * Pages through a fixed array of drawable resources, building a rounded image view for each page
 * as it is requested and removing it when the pager drops that page.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

public class ImagePagerAdapter extends PagerAdapter {
    private int[] imageResources;
    private Context context;

    // Constructor
    public ImagePagerAdapter(final Context context, final int[] imageResources) {
        this.imageResources = imageResources;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The page count equals the array length; an empty array gives no pages.
        return imageResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its ImageView, so an identity check matches the page to its view.
        return view == object;
    }
    /*
        'position' is the index of the page
        */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
       // A fresh view is built every time a page is instantiated; nothing is recycled.
       final RoundedImageView imageView = new RoundedImageView(context);
        imageView.setAdjustViewBounds(true);
        container.addView(imageView);
        imageView.setImageResource(imageResources[position]);
        imageView.setCornerRadiusDimen(R.dimen.dimen_round_corner);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view added in instantiateItem, so removing it undoes that add.
        container.removeView((View) object);

    }
}
