/*
 * Backs a ViewPager with one page per entry of a JSON array, where each entry is an object whose
 * "url" Picasso loads into that page's image. instantiateItem inflates a page for a position, adds
 * it to the pager and returns the inflated root as the page key, which isViewFromObject and
 * destroyItem then compare against or remove. Tapping a page loads the same url into a shared
 * PhotoView and makes it and its enclosing layout visible.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.R;

import org.json.JSONArray;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    private JSONArray _imagePaths;
    private LayoutInflater inflater;
    PhotoView imagezoomer;
    RelativeLayout imagelayoutgallery;

    // constructor
    public FullScreenImageAdapter(Activity activity,
                                  JSONArray imagePaths, PhotoView imagezoomer, RelativeLayout imagelayoutgallery) {
        this._activity = activity;
        this._imagePaths = imagePaths;
        this.imagezoomer = imagezoomer;
        this.imagelayoutgallery = imagelayoutgallery;
    }

    @Override
    public int getCount() {
        return this._imagePaths.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated root itself, so an identity comparison is enough; the cast
        // assumes the layout's root is a RelativeLayout, the same assumption destroyItem makes.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) _activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
                container, false);

        final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);

        // The position is stored on the view because the click handler runs after this call
        // returns and reads the tapped page's index back through view.getTag().
        imgDisplay.setTag(position);

        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imagelayoutgallery.setVisibility(View.VISIBLE);
                imagezoomer.setVisibility(View.VISIBLE);
                // Every tap loads into the one shared zoom view, so it replaces whatever image an
                // earlier tap put there.
                Picasso.with(_activity).load(_imagePaths.optJSONObject(Integer.parseInt(view.getTag().toString())).optString("url")).centerInside().fit()
                        .into(imagezoomer, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        });

        try {
            Picasso.with(_activity).load(_imagePaths.optJSONObject(position).optString("url")).centerInside().fit()
                    .into(imgDisplay, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The header-colour background is applied only after a successful
                            // load, so a page whose image fails keeps the layout's default
                            // background.
                            imgDisplay.setBackgroundColor(_activity.getResources().getColor(R.color.headerColor));
                        }

                        @Override
                        public void onError() {

                        }
                    });
        } catch (Exception e) {
        }
        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
