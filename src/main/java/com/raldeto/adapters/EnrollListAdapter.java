/*
 * Shows enrollment data as an expandable list, with one group per EnrollModel and one child per
 * entry in its requirements list. The first three groups show each child as a label plus an
 * amount, taking the label from a fixed five-item array by child index. Every other group renders
 * the requirement text as HTML. update swaps the backing list and asks the list view to redraw.
 */
package com.raldeto.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.raldeto.R;
import com.raldeto.models.EnrollChild;
import com.raldeto.models.EnrollModel;

import java.util.List;

public class EnrollListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<EnrollModel> enrollModels;
	/**
	 * Labels for the first three groups, indexed by child position; only child positions 0 to 4
	 * get a label.
	 */
	private final String[] enrollList = new String[5];

	public EnrollListAdapter(Context context, List<EnrollModel> enrollModels) {
		this._context = context;
		this.enrollModels = enrollModels;
		enrollList[0] = context.getString(R.string.trust_fund);
		enrollList[1] = context.getString(R.string.yearly_number);
		enrollList[2] = context.getString(R.string.daman);
		enrollList[3] = context.getString(R.string.total);
		enrollList[4] = context.getString(R.string.enroll_fee);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Throws if the group's requirements list is null; getChildrenCount reports 0 in that
		// case, so the list view does not ask for children there.
		return this.enrollModels.get(groupPosition).requirements.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// Child views are inflated fresh on every call rather than reusing convertView, because
		// the two kinds of child use different layouts.
		final EnrollChild enrollChild = (EnrollChild) getChild(groupPosition, childPosition);
		View view;

		// set a special view for the first 3 groups in the list
		if (groupPosition == 0 || groupPosition == 1 || groupPosition == 2) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.enroll_child_first_item, null);

			TextView title = view.findViewById(R.id.title);
			TextView money = view.findViewById(R.id.money);
			// Children at position 5 or later in these groups keep the layout's default text,
			// since there is no label for them.
			if (enrollList.length > childPosition) {
				title.setText(enrollList[childPosition]);
				money.setText(enrollChild.requirements);
			}

		} else {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.child_requirement, null);

			TextView required = view.findViewById(R.id.required);

			// In the other groups the requirement string is rendered as HTML, so markup in the
			// data shows as formatted text.
			required.setText(Html.fromHtml(enrollChild.requirements));
		}

		return view;
	}

	/**
	 * Replaces the list by reference; the caller's list becomes the adapter's data.
	 */
	public void update(List<EnrollModel> enrollModels) {
		this.enrollModels = enrollModels;
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null requirements list gives zero children instead of throwing.
		return this.enrollModels.get(groupPosition).requirements == null ? 0 : this.enrollModels.get(groupPosition).requirements.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.enrollModels.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.enrollModels.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		EnrollModel headerTitle = (EnrollModel) getGroup(groupPosition);
		// Group rows always use the same layout, so a recycled convertView can be reused safely.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.parent_grade_item, null);
		}

		TextView lblListHeader = convertView.findViewById(R.id.name);

		lblListHeader.setText(headerTitle.name);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are just positions, so they are not stable across updates.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
