/*
 * Builds a two-level department picker for an ExpandTabView tab. The left list shows each
 * department's alias, and the right list shows the aliases of the selected department's children.
 * init flattens the Department tree into name lists keyed by index, restores the given default
 * rows, and wires both lists. Picking a child, or a parent with no children, sends the label and
 * positions to OnSelectListener. showString holds the tab label, shared by the click handlers and
 * getShowText.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vellalia.patient.R;
import com.vellalia.patient.adapter.TextAdapter;
import com.vellalia.patient.entity.Department;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 二级列表封装类
 * 
 * 
 */
public class DepListFilterView extends LinearLayout implements ExpandTabView.ViewBaseAction {
	
	private OnSelectListener mOnSelectListener;

	private ListView view_listView_dep_super;
	private ListView view_listView_dep_child;

	private TextAdapter superListViewAdapter;
	private TextAdapter childListViewAdapter;
	
	private ArrayList<String> superItemDatas=new ArrayList<String>();
	private LinkedList<String> childItemDatas=new LinkedList<String>();
	/**
	 * Holds child aliases per super index. Every index from 0 to n-1 gets an entry, empty when a
	 * department has no children, so size() equals the number of departments.
	 */
	private SparseArray<LinkedList<String>> children=new SparseArray<LinkedList<String>>();
	private List<Department> mDeps=new ArrayList<Department>();
	
	private int tSuperPosition = 0;
	private int tChildPosition = 0;

	private String showString = "科室";
	
	public DepListFilterView(Context context, List<Department> deps, int defPos,int defPosChild) {
		super(context);
		this.mDeps = deps;
		this.tSuperPosition=defPos;
		this.tChildPosition=defPosChild;
		init(context);
	}

	
	/**
	 * Leaves mDeps as the empty list, so both lists start empty.
	 */
	public DepListFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_screen_list_dep, this, true);
		view_listView_dep_super = (ListView) findViewById(R.id.view_listView_dep_main);
		view_listView_dep_child = (ListView) findViewById(R.id.view_listView_dep_child);
		for (int i = 0; i < mDeps.size(); i++) {
			superItemDatas.add(mDeps.get(i).getAlias());
			LinkedList<String> items=new LinkedList<String>();
			List<Department> itemDeps = mDeps.get(i).getChild();
			// A missing or empty child list still gets an empty entry, so the index keys stay
			// contiguous.
			if(itemDeps==null||itemDeps.size()==0){
				children.put(i, items);
				continue;
			}
			for (int j = 0; j < itemDeps.size(); j++) {
				items.add(itemDeps.get(j).getAlias());
			}
			children.put(i,items);
		}
		
		superListViewAdapter = new TextAdapter(context, superItemDatas, true);
		superListViewAdapter.setSelectedPosition(tSuperPosition);
		view_listView_dep_super.setAdapter(superListViewAdapter);
		superListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {

						// This is set before the range check, so an out-of-range click still
						// changes the super position that child clicks later report.
						tSuperPosition=position;

						if (position < children.size()) {
							showString = superItemDatas.get(position);
							superListViewAdapter.setSelectedPosition(position);
							// Refills the child list in place, then tells the child adapter to
							// redraw. childListViewAdapter exists by then, because clicks arrive
							// only after init has returned.
							childItemDatas.clear();
							if (children.get(position) != null) {
								childItemDatas.addAll(children.get(position));
							}
							childListViewAdapter.notifyDataSetChanged();
							
							// 没有子科室时直接以一级科室作为选中结果
							if(childItemDatas.size()==0){
								// Here the second and third arguments are both the super index,
								// e.g. getValue(alias, 2, 2) for the third department.
								mOnSelectListener.getValue(showString, tSuperPosition, position);
							}
							
						}

					}
				});
		
		// Preloads the children of the default super row so the right list opens on them.
		if (tSuperPosition < children.size()&&children.get(tSuperPosition) != null) {
			childItemDatas.addAll(children.get(tSuperPosition));
		}
		
		
		childListViewAdapter = new TextAdapter(context, childItemDatas, false);
		childListViewAdapter.setSelectedPosition(tChildPosition);
		view_listView_dep_child.setAdapter(childListViewAdapter);
		childListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						tChildPosition=position;
						showString = childItemDatas.get(position);
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString, tSuperPosition, position);
						}
					}
				});

		
		// With a valid default child row, the label becomes that child's alias; otherwise it keeps
		// the default label.
		if(tChildPosition<childItemDatas.size()){
			showString = childItemDatas.get(tChildPosition);
		}
		
		setDefaultSelect();

	}

	/**
	 * Scrolls each list to its stored position without changing the highlighted rows.
	 */
	public void setDefaultSelect() {
		view_listView_dep_super.setSelection(tSuperPosition);
		view_listView_dep_child.setSelection(tChildPosition);
		
	}

	public void showMenu() {

	}

	
	public void hideMenu() {

	}

	public void hide() {

	}

	public void show() {

	}

	public String getShowText() {
		return showString;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String showText, int superPosition,int position);
	}
	
}
