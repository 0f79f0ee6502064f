/*
 * Shows grades as an expandable list, with one group per GradeParent and its subjects as children.
 * Each group gets one extra child at index 0, a header row; the later child indexes map one step
 * back into the subject list. Subject rows show the grade in red when it is below half of the
 * subject's total.
 */
package com.raldeto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.raldeto.R;
import com.raldeto.models.GradeChild;
import com.raldeto.models.GradeParent;

import java.util.List;

public class GradeListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<GradeParent> gradeParents;

	public GradeListAdapter(Context context, List<GradeParent> gradeParents) {
		this._context = context;
		this.gradeParents = gradeParents;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Receives the index into the subject list, which getChildView has already shifted down by
		// one.
		return this.gradeParents.get(groupPosition).list.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		// Child 0 is always the column header row and binds no data.
		if (childPosition == 0) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.header_grade, null);
		} else {
			// Child positions are shifted by one to skip the header; for example, child 2 shows
			// list entry 1.
			final GradeChild gradeChild = (GradeChild) getChild(groupPosition, childPosition - 1);

			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = infalInflater.inflate(R.layout.grade_child_item, null);

			TextView txtListChild = view
					.findViewById(R.id.subjectName);

			TextView grade = view.findViewById(R.id.grade);
			TextView total = view.findViewById(R.id.total);

			// The total must be an integer string and the grade any decimal string; other text
			// throws NumberFormatException while the row is drawn.
			int totalGrade = Integer.parseInt(gradeChild.total);

			txtListChild.setText(gradeChild.subject);

			double gradeTotal = Double.parseDouble(gradeChild.grade);

			// Dividing by 2.0 keeps the half exact: a total of 49 gives 24.5, so a grade of 24 is
			// red and 24.5 is black.
			if (gradeTotal < totalGrade / 2.0) {
				grade.setTextColor(Color.RED);
			} else {
				grade.setTextColor(Color.BLACK);
			}
			grade.setText(gradeChild.grade);
			total.setText(gradeChild.total);
		}

		return view;
	}

	public void update(List<GradeParent> gradeParents) {
		this.gradeParents = gradeParents;
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The + 1 makes room for the header row, so 3 subjects give 4 children and an empty list
		// still shows the header.
		return this.gradeParents.get(groupPosition).list.size() + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.gradeParents.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.gradeParents.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GradeParent headerTitle = (GradeParent) getGroup(groupPosition);
		// Group rows use one fixed layout, so convertView is reused when one is given.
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
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
