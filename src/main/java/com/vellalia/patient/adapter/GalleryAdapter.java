/*
 * Supplies full-size image views for a Gallery from a list of ImageItem bitmaps. Only the most
 * recently built view is kept. A repeat request for the same position returns that view, while any
 * other position builds a fresh BaseImageView that replaces the cached one. convertView is never
 * reused.
 */
package com.vellalia.patient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.android.volley.toolbox.ImageLoader;
import com.vellalia.patient.entity.ImageItem;
import com.vellalia.patient.view.BaseImageView;
import com.vellalia.patient.volly.VolleyHepler;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private List<ImageItem> mItems;
    private BaseImageView imageView;
    private Context context;
    /**
     * Position of the cached imageView. The value -1 matches no position, so the first call always
     * builds a view.
     */
    private int shownPosition = -1;

    public ImageLoader mImageLoader;


    public GalleryAdapter(Context context, List<ImageItem> data) {

        mItems = data;
        this.context = context;
        this.mImageLoader = VolleyHepler.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {

        return mItems != null ? mItems.size() : 0;
    }


    @Override
    public Object getItem(int position) {

        return mItems.get(position);
    }


    @Override
    public long getItemId(int position) {

        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (shownPosition == position) {
            return imageView;
        } else {
            shownPosition = position;
            imageView = new BaseImageView(context);

            imageView.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            Bitmap bitmap = mItems.get(position).getBitmap();
            // An item without a bitmap yields an empty image view of full size.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            return imageView;
        }
    }

}
