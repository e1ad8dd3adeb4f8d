/*
 * Feeds a RecyclerView with department names, each item sized to 130/640 of the screen width with
 * text scaled on a 720 base, and binding sets the alias in black. Optional click and touch
 * listeners, when set before binding, are attached to each item; the touch listener sees every
 * event but the item view never consumes it.
 */
package com.vellalia.patient.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.entity.Department;

import java.util.List;

/**
 * search department the numberWheel to show current department
 * */
public class DepNameAdapter extends RecyclerView.Adapter<DepNameAdapter.ViewHolder>
{
	private List<Department> departments;
	private LayoutInflater mInflater;
	private Context mContext;
	private int mSelected;
	private float displayWidth;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener=mOnItemClickLitener;
    }
	private OnItemClickLitener mOnItemClickLitener;
	private OnTouchLitener mOnTouchLitener;
	public void setOnTouchLitener(OnTouchLitener mOnTouchLitener)
	{
		this.mOnTouchLitener = mOnTouchLitener;
	}
	public DepNameAdapter(Context context, List<Department> departments)
	{
		mInflater = LayoutInflater.from(context);
		this.departments = departments;
		this.mContext = context;
		// Requires an Activity context; the width is read once here.
		displayWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		
	}

	@Override
	public int getItemCount()
	{
		return departments.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		View view = mInflater.inflate(R.layout.item_dep_name, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		
		LinearLayout.LayoutParams ll_item_depName_linear_root = new LinearLayout.LayoutParams(
				(int) (displayWidth / 640 * 130), LayoutParams.MATCH_PARENT);
		view.setLayoutParams(ll_item_depName_linear_root);
		
		viewHolder.item_textView_name = (TextView) view.findViewById(R.id.item_text_depName);
		viewHolder.item_textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(displayWidth / 720 * 34));
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position)
	{
		viewHolder.item_textView_name.setText(departments.get(position).getAlias());
		// Resets the colour on every bind, so each recycled holder starts black.
		viewHolder.item_textView_name.setTextColor(mContext.getResources().getColor(R.color.black));
		if (mOnItemClickLitener != null)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
				}
			});
		}
		if (mOnTouchLitener != null)
		{
			viewHolder.itemView.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					mOnTouchLitener.onTouch(viewHolder.itemView, event);
					// Returning false leaves the event unconsumed, so the click listener above
					// still fires; the listener's own return value is ignored.
					return false;
				}
			});

		}

	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView item_textView_name;

		public ViewHolder(View view)
		{
			super(view);
		}
	}

	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}

	public interface OnTouchLitener
	{
		boolean onTouch(View view, MotionEvent event);
	}

	/**
	 * Stores the selected position in mSelected.
	 */
	public void setPositionSign(int position)
	{
		mSelected = position;
	}
}
