package com.raldeto.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldeto.R;
import com.raldeto.models.Ranker;

import java.util.List;

/**
 * Shows each ranker's name, major and average in alternating row colours.
 */
public class TopRankerListAdapter extends RecyclerView.Adapter<TopRankerListAdapter.ViewHolder> {

    private List<Ranker> rankerList;

    // Provide a suitable constructor (depends on the kind of dataset)
    public TopRankerListAdapter(List<Ranker> myDataset) {
        rankerList = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ranker_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(rankerList.get(position).studentName);
        holder.major.setText(rankerList.get(position).majorName);
        holder.average.setText(rankerList.get(position).average);
        // Even positions (0, 2, 4, …) are light blue and odd ones white. Both branches set a
        // colour because views are recycled. The stripe follows list position, not the ranker.
        if (position % 2 == 0)
            holder.background.setBackgroundColor(Color.parseColor("#DEF0F4"));
        else
            holder.background.setBackgroundColor(Color.WHITE);
    }

    /**
     * Swaps in a new list and redraws every row.
     */
    public void update(List<Ranker> rankers) {
        rankerList = rankers;
        notifyDataSetChanged();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return rankerList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView major;
        TextView average;
        public LinearLayout background;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            major = v.findViewById(R.id.major);
            average = v.findViewById(R.id.average);
            background = v.findViewById(R.id.background);
        }
    }
}
