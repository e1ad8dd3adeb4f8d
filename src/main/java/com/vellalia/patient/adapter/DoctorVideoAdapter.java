/*
 * Lays out a doctor's media attachments as tiles showing a thumbnail, a name and a click count.
 * Thumbnails are loaded over the network through the shared Volley ImageLoader taken from
 * VolleyHepler. Every size is computed from the screen width against a 720-pixel design width, so
 * tiles scale with the display. Only attachments of type 1 show content. For any other type the
 * three child views are hidden and the row stays empty.
 */
package com.vellalia.patient.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.vellalia.patient.R;
import com.vellalia.patient.entity.DoctorMedia;
import com.vellalia.patient.volly.VolleyHepler;

import java.util.List;

public class DoctorVideoAdapter extends BaseAdapter {
    private List<DoctorMedia> attachments;
    private Activity activity;
    private ImageLoader imageLoader;
    /**
     * Screen width in pixels, read once in the constructor; getView derives every padding, margin,
     * text size and image size from it.
     */
    private float displayWidth;

    public DoctorVideoAdapter(Activity activity, List<DoctorMedia> attachments) {
        this.activity = activity;
        this.attachments = attachments;
        imageLoader = VolleyHepler.getInstance().getImageLoader();
        displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getCount() == 0)
            return null;
        DoctorVideoAdapterHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_doc_info_video, null);
            holder = new DoctorVideoAdapterHolder();

            // Design sizes are for a 720-px-wide screen. On a 1080-px screen the scale is 1.5, so
            // the image becomes 492 by 339 px with 15-px margins, and the text is 39 px.
            float scale = displayWidth / 720f;
            holder.item_docVideo_imageView_img = (NetworkImageView) convertView.findViewById(R.id.item_docVideo_imageView_img);
            LinearLayout.LayoutParams lp_item_docVideo_imageView_img = new LinearLayout.LayoutParams((int) (328f * scale), (int) (226f * scale));
            lp_item_docVideo_imageView_img.setMargins((int) (10f * scale), (int) (10f * scale), (int) (10f * scale), 0);
            holder.item_docVideo_imageView_img.setLayoutParams(lp_item_docVideo_imageView_img);
            // The same placeholder is shown while the image loads and when loading fails.
            holder.item_docVideo_imageView_img.setDefaultImageResId(R.drawable.ic_bg_doctor_icon);
            holder.item_docVideo_imageView_img.setErrorImageResId(R.drawable.ic_bg_doctor_icon);

            holder.item_docVideo_textView_name = (TextView) convertView.findViewById(R.id.item_docVideo_textView_name);
            holder.item_docVideo_textView_name.setPadding((int) (10f * scale), (int) (10f * scale), (int) (10f * scale), (int) (10f * scale));
            holder.item_docVideo_textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26f * scale));

            holder.item_docVideo_textView_payCount = (TextView) convertView.findViewById(R.id.item_docVideo_textView_payCount);
            holder.item_docVideo_textView_payCount.setPadding((int) (10f * scale), 0, (int) (10f * scale), (int) (20f * scale));
            holder.item_docVideo_textView_payCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26f * scale));

            convertView.setTag(holder);
        } else {
            holder = (DoctorVideoAdapterHolder) convertView.getTag();
        }

        DoctorMedia attachment = attachments.get(position);
        // A null entry returns the row as created or reused, without binding any content to it.
        if (attachment == null) {
            return convertView;
        }
        int itemType = attachment.getType();
        // A fixed query suffix is appended to the first-frame URL before it is handed to the
        // loader.
        String imgUrl = attachment.getFirstFrame() + "?imageView2/1/w/200/h/200";

        if (itemType == 1) {

            // Visibility is set in both branches because a recycled row may have been hidden by an
            // item of another type.
            holder.item_docVideo_imageView_img.setVisibility(View.VISIBLE);
            holder.item_docVideo_textView_name.setVisibility(View.VISIBLE);
            holder.item_docVideo_textView_payCount.setVisibility(View.VISIBLE);

            holder.item_docVideo_imageView_img.setImageUrl(imgUrl, imageLoader);
            holder.item_docVideo_textView_name.setText("" + attachment.getName());
            holder.item_docVideo_textView_payCount.setText(attachment.getClicks() + "次");
        } else {
            holder.item_docVideo_imageView_img.setVisibility(View.GONE);
            holder.item_docVideo_textView_name.setVisibility(View.GONE);
            holder.item_docVideo_textView_payCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    class DoctorVideoAdapterHolder {

        NetworkImageView item_docVideo_imageView_img;
        TextView item_docVideo_textView_name;
        TextView item_docVideo_textView_payCount;

    }
}
