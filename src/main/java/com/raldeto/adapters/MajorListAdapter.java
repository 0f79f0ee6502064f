/*
 * Shows a flat list that mixes Major headers with ChildMajor rows in a RecyclerView using two view
 * types. getItemViewType picks the type from each item's runtime class, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder strips digits from the names before showing
 * them. The order of the list decides which sub-majors appear under which header.
 */
package com.raldeto.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeto.R;
import com.raldeto.models.ChildMajor;
import com.raldeto.models.Major;
import com.raldeto.models.MajorModel;

import java.util.List;

public class MajorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private List<MajorModel> majorList;

    public MajorListAdapter(List<MajorModel> majors){
        majorList = majors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only the two types returned by getItemViewType can reach here; any other value would
        // return a null holder.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.major_item, parent, false);
            holder = new MajorListAdapter.ViewHeader(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_sub_major, parent, false);
            holder = new MajorListAdapter.MajorListing(v);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a Major is treated as an item, so such entries must be ChildMajor
        // or the cast in onBindViewHolder throws.
        return (majorList.get(position) instanceof Major) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return majorList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHeader) {
            ViewHeader viewHeader = (ViewHeader)holder;
            Major major = (Major)majorList.get(position);
            // Headers only lose their digits and are not trimmed, so "Science 101" becomes
            // "Science " with a trailing space.
            viewHeader.title.setText(major.name.replaceAll("\\d",""));
        } else if (holder instanceof MajorListing) {
            MajorListing view = (MajorListing)holder;
            ChildMajor childMajor = (ChildMajor)majorList.get(position);
            // Child names also drop dashes and are trimmed, so "12 - Physics" becomes "Physics".
            view.name.setText(childMajor.name.replaceAll("\\d","").replace("-","").trim());
        }
    }

    private class MajorListing extends RecyclerView.ViewHolder {
        TextView name;

        MajorListing(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }

    private class ViewHeader extends RecyclerView.ViewHolder {

        TextView title;

        ViewHeader(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Replaces the list by reference and redraws everything; headers and children are re-derived
     * from the new order.
     */
    public void update(List<MajorModel> majorModels) {
        majorList = majorModels;
        notifyDataSetChanged();
    }
}
