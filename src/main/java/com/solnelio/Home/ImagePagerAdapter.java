/*
 * Supplies ViewPager pages in one of two modes, chosen by the layout resource. The sliding-image
 * layout gives one page per entry in the image list, each loaded through GlideManagers. The intro
 * layout gives three fixed pages of drawable, title and description. Any other layout gives zero
 * pages. instantiateItem inflates a page, adds it to the container and returns the view itself as
 * the page key. destroyItem removes that view, and isViewFromObject matches it back. saveState
 * returns null, so the adapter keeps nothing across state restoration.
 */
package com.solnelio.Home;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.solnelio.R;
import com.solnelio.models.auth.ImageUploadModel;
import com.solnelio.utils.GlideManagers;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Read by both getCount and instantiateItem, so the page count and the page content always
     * follow the same mode.
     */
    private int layoutRes;
    private List<ImageUploadModel.Image_Array> images;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Fixes intro mode with three pages; images stays null because intro mode never reads it.
     */
    public ImagePagerAdapter(Context context) {

        this.context = context;
        this.layoutRes = R.layout.layout_introscreen;
        inflater = LayoutInflater.from(context);


    }


    /**
     * The images list is indexed by page position in sliding mode, so its size sets the page
     * count.
     */
    public ImagePagerAdapter(Context context, int layoutRes, List<ImageUploadModel.Image_Array> images) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public Parcelable saveState() {
        return null;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(layoutRes, container, false);


        // The image name string itself is the Glide model; the placeholder shows while loading and
        // on failure.
        if (layoutRes == R.layout.layout_slidingimage) {

            assert view != null;
            ImageView imageView = (ImageView) view.findViewById(R.id.image);


            GlideManagers.getRequestManager(imageView.getContext())
                    .load(images.get(position).getImage_name())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.place_holder_icon)
                            .error(R.drawable.place_holder_icon))
                    .into(imageView);
        } else if (layoutRes == R.layout.layout_introscreen) {
            assert view != null;
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);


            // Positions map to drawables out of numeric order: 0 uses intro_1, 1 uses intro_3 and
            // 2 uses intro_2, each with the matching title and description strings.
            switch (position) {
                case 0:
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.intro_1));
                    tvTitle.setText(context.getString(R.string.date_easy));
                    tvDesc.setText(context.getString(R.string.intro_1_desc));

                    break;
                case 1:
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.intro_3));
                    tvTitle.setText(context.getString(R.string.meet_her));
                    tvDesc.setText(context.getString(R.string.intro_3_desc));
                    break;
                case 2:
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.intro_2));
                    tvTitle.setText(context.getString(R.string.talk_easier));
                    tvDesc.setText(context.getString(R.string.intro_2_desc));
                    break;
            }


        } else {
            // Unknown layouts are returned without being added to the container
            return view;
        }

        // The view is added before it is returned so the pager can measure and show it.
        container.addView(view, 0);
        return view;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception from removal is printed and not rethrown, so page teardown continues.
        try {
            container.removeView((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so equality with the view identifies the page.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        // Example: the intro layout gives 3, sliding mode gives the list size, and any other
        // layout gives 0 pages.
        if (layoutRes == R.layout.layout_slidingimage)
            return images.size();
        else if (layoutRes == R.layout.layout_introscreen)
            return 3;
        else
            return 0;
    }


}
