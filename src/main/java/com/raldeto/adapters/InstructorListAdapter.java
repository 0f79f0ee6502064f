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

    private List<Instructor> rankerList;

    public InstructorListAdapter(List<Instructor> rankerList) {
        this.rankerList = rankerList;
    }

    public void update(List<Instructor> instructors) {
        rankerList = instructors;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.instructor_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(rankerList.get(position).name);
        holder.major.setText(rankerList.get(position).speciality);
        holder.timing.setText(rankerList.get(position).availableTime);
        holder.id.setText(rankerList.get(position).number);
    }

    @Override
    public int getItemCount() {
        return rankerList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, major, id, timing;

        ViewHolder(View v) {
            super(v);
            name = (TextView)v.findViewById(R.id.name);
            major = (TextView)v.findViewById(R.id.major);
            id = (TextView)v.findViewById(R.id.id);
            timing = (TextView)v.findViewById(R.id.timing);
        }
    }
}
