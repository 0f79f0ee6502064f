/*
 * Binds a list of Instructor objects to RecyclerView rows, showing the name, speciality, available
 * time and number of each. The ViewHolder looks up the four TextViews once, and onBindViewHolder
 * fills them for each position. update swaps the whole list and redraws every row.
 */
package com.raldeto.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeto.R;
import com.raldeto.models.Instructor;

import java.util.List;

public class InstructorListAdapter extends RecyclerView.Adapter<InstructorListAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list reference and does not copy it.
     */
    private List<Instructor> instructorList;

    public InstructorListAdapter(List<Instructor> instructorList) {
        this.instructorList = instructorList;
    }

    public void update(List<Instructor> instructors) {
        instructorList = instructors;
        // Redraws every row, since the adapter has no way to know which items changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.instructor_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The speciality field is shown in the major view and the number field in the id view.
        holder.name.setText(instructorList.get(position).name);
        holder.major.setText(instructorList.get(position).speciality);
        holder.timing.setText(instructorList.get(position).availableTime);
        holder.id.setText(instructorList.get(position).number);
    }

    @Override
    public int getItemCount() {
        // Throws if a null list was passed in, as the list is used without a check.
        return instructorList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder so binding does not search the view tree again.
         */
        TextView name, major, id, timing;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            major = v.findViewById(R.id.major);
            id = v.findViewById(R.id.id);
            timing = v.findViewById(R.id.timing);
        }
    }
}
