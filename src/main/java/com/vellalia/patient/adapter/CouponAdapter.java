/*
 * Renders a coupon list in a ListView with one extra header row ahead of the coupons, so adapter
 * position n shows coupon n - 1. Position 0 inflates a header, which collapses unless
 * updateListData has turned isShowFirst on and the list holds at least one coupon. Every other
 * position inflates a new coupon row that addItemView fills, picking label and background from the
 * coupon type, then greying the row when its amount is 0 or its end time has passed. LooperThread
 * offers a background Handler that takes UPDATE_ITEM messages and posts the row rebuild back to
 * the UI thread through the activity.
 */
package com.vellalia.patient.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.user.CouponActivity;
import com.vellalia.patient.entity.Coupon;
import com.vellalia.patient.util.Arith;
import com.vellalia.patient.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 我的優惠券
 * 
 * */
public class CouponAdapter extends BaseAdapter
{
	/**
	 * Backing coupons; a null list makes the adapter report zero rows, header included.
	 */
	private List<Coupon> list;
	private CouponActivity activity;
	/**
	 * Set only through updateListData; decides whether the header row at position 0 takes any
	 * space.
	 */
	private boolean isShowFirst;
	private int lastPosition;

	/**
	 * Keeps the caller's list reference, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public CouponAdapter(CouponActivity activity, List<Coupon> list)
	{
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		// One more than the coupon count to make room for the header, e.g. 3 coupons give 4 rows;
		// an empty but non-null list still yields 1, the header alone.
		return list != null ? list.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Position 0 is the header and yields null; other positions shift down by one to index the
		// list.
		return list != null && position > 0 ? list.get(position - 1) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only true when the list is null, since a non-null list always counts the header.
		if (0 == getCount())
		{
			return null;
		}
		// convertView is not reused: each call inflates a new layout, so header and coupon rows
		// never inherit each other's state.
		if (position == 0)
		{
			convertView = View.inflate(activity, R.layout.item_coupon_first, null);
			// The height given here is replaced by one of the two branches below.
			AbsListView.LayoutParams lp_item_linear_coupon1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					activity.sizeToWin(66));
			LinearLayout item_linear_coupon1 = (LinearLayout) convertView
					.findViewById(R.id.item_linear_coupon1);
			// getCount() > 1 means at least one coupon besides the header; with none, or with
			// isShowFirst off, the header shrinks to sizeToWin(0) and its first child is GONE.
			if (getCount() > 1 && isShowFirst)
			{
				lp_item_linear_coupon1.height = activity.sizeToWin(66);
				item_linear_coupon1.getChildAt(0).setVisibility(View.VISIBLE);
			}
			else
			{
				lp_item_linear_coupon1.height = activity.sizeToWin(0);
				item_linear_coupon1.getChildAt(0).setVisibility(View.GONE);
			}
			item_linear_coupon1.setLayoutParams(lp_item_linear_coupon1);
		}
		else
		{
			convertView = View.inflate(activity, R.layout.item_coupon, null);
			addItemView(position, convertView);
		}
		return convertView;
	}

	/**
	 * Switches the header on or off and asks the list to redraw, which rebuilds every visible row
	 * through getView.
	 */
	public void updateListData(boolean isShowFirst)
	{
		this.isShowFirst = isShowFirst;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	public void addItemView(int position, View convertView)
	{
		Coupon coupon = list.get(position - 1);

		Date endTime = coupon.getEndTime();
		BigDecimal deductible = coupon.getDeductible();
		BigDecimal credit = coupon.getCredit();
		String docName = coupon.getName();
		int type = coupon.getType();
		int amount = coupon.getAmount();

		LinearLayout coupon_linear_itemRoot = (LinearLayout) convertView
				.findViewById(R.id.coupon_linear_itemRoot);
		AbsListView.LayoutParams lp_coupon_linear_itemRoot = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				activity.sizeToWin(180));
		coupon_linear_itemRoot.setLayoutParams(lp_coupon_linear_itemRoot);

		LinearLayout coupon_linear_couponPrice = (LinearLayout) convertView
				.findViewById(R.id.coupon_linear_couponPrice);
		LinearLayout.LayoutParams lp_coupon_linear_couponPrice = new LinearLayout.LayoutParams(
				activity.sizeToWin(284), LinearLayout.LayoutParams.WRAP_CONTENT);
		coupon_linear_couponPrice.setLayoutParams(lp_coupon_linear_couponPrice);

		TextView coupon_textView_moneySign = (TextView) convertView
				.findViewById(R.id.coupon_textView_moneySign);
		coupon_textView_moneySign.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(40));

		TextView coupon_textView_totalPrice = (TextView) convertView
				.findViewById(R.id.coupon_textView_totalPrice);
		coupon_textView_totalPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(60));

		// Edits the existing layout params of the right-hand block in place instead of replacing
		// them.
		LinearLayout.LayoutParams lp_coupon_linear_couponRight = (LinearLayout.LayoutParams) ((LinearLayout) convertView
				.findViewById(R.id.coupon_linear_couponRight)).getLayoutParams();
		lp_coupon_linear_couponRight.rightMargin = activity.sizeToWin(20);

		LinearLayout coupon_linear_couponCode = (LinearLayout) convertView
				.findViewById(R.id.coupon_linear_couponCode);
		LinearLayout.LayoutParams lp_coupon_linear_couponCode = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				activity.sizeToWin(116));
		coupon_linear_couponCode.setLayoutParams(lp_coupon_linear_couponCode);

		LinearLayout coupon_linear_couponBalance = (LinearLayout) convertView
				.findViewById(R.id.coupon_linear_couponBalance);
		TextView coupon_textView_balancePrompt = (TextView) convertView
				.findViewById(R.id.coupon_textView_balancePrompt);
		coupon_textView_balancePrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(30));
		TextView coupon_textView_balanceSign = (TextView) convertView
				.findViewById(R.id.coupon_textView_balanceSign);
		coupon_textView_balanceSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(22));
		TextView coupon_textView_balance = (TextView) convertView
				.findViewById(R.id.coupon_textView_balance);
		coupon_textView_balance.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(28));
		TextView coupon_textView_endTime = (TextView) convertView
				.findViewById(R.id.coupon_textView_endTime);
		coupon_textView_endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.sizeToWin(26));
		coupon_textView_endTime.setText("有效期至：" + DateUtil.dateToString(endTime, "yyyy-MM-dd"));

		// Type picks the main label: 1 shows a free label or a visit-card label naming the doctor,
		// 2 shows the deductible with a credit balance, 3 shows a discount; any other value leaves
		// only sizes and the end date set.
		switch (type)
		{
		case 1:// 次卡
			coupon_textView_moneySign.setVisibility(View.GONE);
			// Without a doctor name the balance block is hidden; with one, the block shows the
			// doctor in its prompt and hides the balance sign.
			if (docName == null)// 优惠券
			{
				coupon_linear_couponBalance.setVisibility(View.GONE);
				coupon_textView_totalPrice.setText("免单");
				coupon_textView_totalPrice.setTextColor(activity.getResources().getColor(
						R.color.bg_blue));
				coupon_linear_itemRoot.setBackground(activity.getResources().getDrawable(
						R.drawable.ic_coupon_bg_blue));
			}
			else
			// 次卡
			{
				coupon_textView_balanceSign.setVisibility(View.GONE);
				coupon_textView_totalPrice.setText("次卡");
				coupon_textView_totalPrice.setTextColor(activity.getResources().getColor(
						R.color.tv_red_fa715f));
				coupon_linear_couponBalance.setVisibility(View.VISIBLE);
				coupon_textView_balancePrompt.setText("预约" + docName + "医生");
				coupon_linear_itemRoot.setBackground(activity.getResources().getDrawable(
						R.drawable.ic_coupon_bg_red));
			}
			break;
		case 2:
			coupon_textView_moneySign.setVisibility(View.VISIBLE);
			coupon_linear_couponBalance.setVisibility(View.VISIBLE);
			coupon_textView_balanceSign.setVisibility(View.VISIBLE);
			// Amounts print through double concatenation, e.g. a deductible of 50 shows as 50.0.
			coupon_textView_totalPrice.setText(deductible.doubleValue() + "");
			coupon_textView_totalPrice.setTextColor(activity.getResources().getColor(
					R.color.tv_red_fa715f));
			coupon_textView_balancePrompt.setTextColor(activity.getResources().getColor(R.color.black));
			coupon_textView_balanceSign.setTextColor(activity.getResources().getColor(
					R.color.tv_red_fa715f));
			coupon_textView_balance.setTextColor(activity.getResources().getColor(R.color.tv_red_fa715f));
			coupon_textView_balancePrompt.setText("余额： "); //$NON-NLS-1$
			coupon_textView_balance.setText(credit.doubleValue() + "");
			coupon_linear_itemRoot.setBackground(activity.getResources().getDrawable(
					R.drawable.ic_coupon_bg_red));
			break;
		case 3:// 优惠券
			coupon_textView_moneySign.setVisibility(View.GONE);
			coupon_linear_couponBalance.setVisibility(View.GONE);// 不顯示余額
			// Multiplies the deductible by ten and passes it to Arith.round with 1 as the second
			// argument before adding the discount suffix; e.g. 0.85 becomes 8.5 before rounding.
			coupon_textView_totalPrice.setText(Arith.round(deductible.doubleValue() * 10, 1) + "折");
			coupon_textView_totalPrice.setTextColor(activity.getResources().getColor(R.color.bg_blue));
			coupon_linear_itemRoot.setBackground(activity.getResources().getDrawable(
					R.drawable.ic_coupon_bg_blue));
			break;
		default:
			break;
		}
		// A used coupon (amount 0) overrides the colours and background chosen by type with grey
		// styling.
		if (amount == 0)
		// 优惠券使用过
		{
			coupon_textView_moneySign.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_textView_totalPrice.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_textView_balancePrompt.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_textView_balanceSign.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_textView_balance.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_linear_itemRoot.setBackground(activity.getResources().getDrawable(
					R.drawable.ic_coupon_bg_used));
		}
		// Runs after the used check, so a coupon both used and expired ends with the expired
		// background; because of <=, a coupon whose end time equals the current instant already
		// counts as expired.
		if (endTime.getTime() <= System.currentTimeMillis())
		// 优惠券过时
		{
			coupon_textView_moneySign.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_textView_totalPrice.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_textView_balancePrompt.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_textView_balanceSign.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_textView_balance.setTextColor(activity.getResources().getColor(
					R.color.coupon_text_grey_9c9c9c));
			coupon_linear_itemRoot.setBackground(activity.getResources().getDrawable(
					R.drawable.ic_coupon_bg_over));
		}
	}

	/**
	 * Message.what code that LooperThread's handler acts on.
	 */
	public static final int UPDATE_ITEM = 1;
	/**
	 * Public so callers can hold the thread and post to its handler.
	 */
	public LooperThread mLooperThread;

	/**
	 * Background thread with its own message loop; mHandler stays null until run has passed
	 * Looper.prepare and assigned it, so senders must wait for that.
	 */
	public class LooperThread extends Thread
	{
		/**
		 * Created inside run on this thread, so messages sent to it are handled off the UI thread.
		 */
		public Handler mHandler;

		@Override
		public void run()
		{
			Looper.prepare();

			mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case UPDATE_ITEM:
						// arg1 carries the adapter position and obj the row view to refill; both
						// are copied into finals for the Runnable.
						final int position = msg.arg1;
						final View convertView = (View) msg.obj;
						// Views may only be touched on the UI thread
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								addItemView(position, convertView);
							}
						});
						break;

					default:
						break;
					}
				}
			};
			// Blocks this thread, dispatching messages until the looper is quit.
			Looper.loop();
		}

	}
}
