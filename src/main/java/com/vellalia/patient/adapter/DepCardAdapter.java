/*
 * Feeds a RecyclerView with department cards, each showing an icon, a name and a translated name.
 * The constructor reads the window size once, and onCreateViewHolder sizes every card part from
 * that width, so all holders share one scale. onBindViewHolder fills content only and, when a
 * listener was set beforehand, wires a click that reports the bound position to
 * OnItemClickLitener.
 */
package com.vellalia.patient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.entity.Department;

import java.util.List;

/**
 * search department the numberWheel to show current department
 * */
public class DepCardAdapter extends RecyclerView.Adapter<DepCardAdapter.ViewHolder>
{
	private List<Department> departments;
	private LayoutInflater mInflater;
	private Context mContext;
	private OnItemClickLitener mOnItemClickLitener;
	/**
	 * Should be set before items bind; holders bound while it is null get no click listener until
	 * they are bound again.
	 */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener=mOnItemClickLitener;
    }
	
	/**
	 * Casts context to Activity to read the display, so it must be an Activity; width and height
	 * are stored only here.
	 */
	public DepCardAdapter(Context context, List<Department> departments)
	{
		mInflater = LayoutInflater.from(context);
		this.departments = departments;
		this.mContext = context;
		displayWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		displayHeight=((Activity)context).getWindowManager().getDefaultDisplay().getHeight();

	}

	@Override
	public int getItemCount(){
		return departments.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){	
		View view = mInflater.inflate(R.layout.item_dep_card, viewGroup, false);
		
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.item_depCard_relative_root=(RelativeLayout) view.findViewById(R.id.item_depCard_relative_root);
		viewHolder.item_depCard_linear_root=(LinearLayout) view.findViewById(R.id.item_depCard_linear_root);
		viewHolder.item_textView_dep_icon=(ImageView) view.findViewById(R.id.item_textView_dep_icon);
		viewHolder.item_textView_dep_name=(TextView) view.findViewById(R.id.item_textView_dep_name);
		viewHolder.item_textView_dep_name_EN=(TextView) view.findViewById(R.id.item_textView_dep_name_EN);
		
		// displayWidth is a float, so the division stays fractional until the cast: on a
		// 1080-pixel screen the card is 1080/640*260 = 438.75, truncated to 438 px wide, and 705
		// px tall.
		LayoutParams rl_item_depCard_relative_root=new LayoutParams((int)(displayWidth / 640 * 260),
				(int)(displayWidth / 640 * 418));
		viewHolder.item_depCard_relative_root.setLayoutParams(rl_item_depCard_relative_root);
		viewHolder.item_depCard_relative_root.setPadding((int)(displayWidth / 640 * 5), 0, (int)(displayWidth / 640 * 5), 0);
		
		LayoutParams rl_item_depCard_linear_root=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Offsets the name block so it starts near the bottom of the icon, which is sized 285
		// units tall below.
		rl_item_depCard_linear_root.topMargin=(int)(displayWidth / 640 * 284);
		viewHolder.item_depCard_linear_root.setLayoutParams(rl_item_depCard_linear_root);
		
		LinearLayout.LayoutParams ll_item_textView_dep_name=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		ll_item_textView_dep_name.topMargin=(int)(displayWidth / 640 * 15);
		viewHolder.item_textView_dep_name.setLayoutParams(ll_item_textView_dep_name);
		// Text sizes use a 720 base while layout uses 640: on a 720-pixel screen the name is 40 px
		// and the translation 30 px.
		viewHolder.item_textView_dep_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(displayWidth / 720 * 40));
		
		
		LinearLayout.LayoutParams ll_item_textView_dep_name_EN=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		ll_item_textView_dep_name_EN.topMargin=(int)(displayWidth / 640 * 15);
		ll_item_textView_dep_name_EN.bottomMargin=(int)(displayWidth / 640 * 15);
		viewHolder.item_textView_dep_name_EN.setLayoutParams(ll_item_textView_dep_name_EN);
		viewHolder.item_textView_dep_name_EN.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(displayWidth / 720 * 30));
		
		
		LayoutParams rl_item_textView_dep_icon=new LayoutParams(LayoutParams.MATCH_PARENT,(int)(displayWidth / 640 * 285));
		viewHolder.item_textView_dep_icon.setLayoutParams(rl_item_textView_dep_icon);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position){
		
		Department department = departments.get(position);		
		// A null entry skips content binding, so the holder keeps what a previous binding
		// displayed.
		if (department != null)
		{
			Bitmap depBitmap = department.getIcoBitmap();
			if (depBitmap != null)
			{
				viewHolder.item_textView_dep_icon.setImageBitmap(depBitmap);
			}
			else
			{
				// Clearing the image keeps a recycled holder from showing another department's
				// icon.
				viewHolder.item_textView_dep_icon.setImageDrawable(null);
			}
			// Concatenating with an empty string turns a null alias or translation into the text
			// null instead of throwing.
			viewHolder.item_textView_dep_name.setText(department.getAlias() + "");
			viewHolder.item_textView_dep_name_EN.setText(department.getTranslation() + "");
		}
		
		
		if(mOnItemClickLitener != null)
        {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// Reports the position captured when this holder was last bound.
                	mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{
		LinearLayout item_depCard_linear_root;
		RelativeLayout item_depCard_relative_root;
		ImageView item_textView_dep_icon;
		TextView item_textView_dep_name;
		TextView item_textView_dep_name_EN;

		public ViewHolder(View view){
			super(view);
		}
	}
	/**
	 * Window size in pixels as read in the constructor.
	 */
	public float displayWidth;
	public float displayHeight;

	public interface  OnItemClickLitener
	{
		void onItemClick(View view,int position);
	}
}
