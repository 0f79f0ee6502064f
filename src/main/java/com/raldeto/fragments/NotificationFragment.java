/*
 * Lists the stored NotificationModel rows in the reverse of the order the query returns them, and
 * reloads that list on pull-to-refresh and on every onResume. A floating button, after a yes/no
 * dialog, deletes every row, tells the host activity through Deleted and swaps in an empty
 * adapter. The adapter is built only the first time a read finds rows; later reads pass the rows
 * to its update method. Every read comes straight from the table, so nothing but the adapter holds
 * the list between reads.
 */
package com.raldeto.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.raldeto.R;
import com.raldeto.adapters.NotificationListingAdapter;
import com.raldeto.models.NotificationModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is listing stored notifications and lets the user
 * refresh and delete them.
 */


public class NotificationFragment extends Fragment {
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView list;
    /**
     * Null until a read finds rows; the refresh and resume paths check it to choose between
     * calling update and creating an adapter.
     */
    private NotificationListingAdapter notificationListingAdapter;

  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notification_list, container, false);
        FloatingActionButton clearAll = v.findViewById(R.id.clear_all);
        clearAll.setVisibility(View.VISIBLE);
        list = v.findViewById(R.id.ranker_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        swipeContainer = v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh re-reads the table, newest first. An empty result leaves the
                // current rows untouched.
                List<NotificationModel> notificationModelList = new Select().from(NotificationModel.class).execute();
                if (notificationModelList != null && notificationModelList.size() > 0) {
                    Collections.reverse(notificationModelList);
                    if (notificationListingAdapter != null) {
                        notificationListingAdapter.update(notificationModelList);
                    } else {
                        notificationListingAdapter = new NotificationListingAdapter(notificationModelList, getActivity());
                        list.setAdapter(notificationListingAdapter);
                    }
                }
                // The spinner is stopped on both outcomes, including an empty table, or it would
                // keep turning.
                swipeContainer.setRefreshing(false);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted unless the user picks yes; the no button only closes the
                // dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.notifications))
                        .setMessage(getString(R.string.delete_notification))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Delete().from(NotificationModel.class).execute();
                                // The host activity may implement Deleted. If it does not, the
                                // cast failure is logged and the delete has still gone ahead.
                                try {
                                    ((Deleted) getActivity()).cleared();
                                } catch (ClassCastException e) {
                                    e.printStackTrace();
                                }
                                // A new empty adapter replaces the old one, so later reads find an
                                // adapter and go through update.
                                notificationListingAdapter = new NotificationListingAdapter(new ArrayList<NotificationModel>(), getActivity());
                                list.setAdapter(notificationListingAdapter);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // With no rows no adapter is set, and the list stays empty until a refresh or resume finds
        // some.
        List<NotificationModel> notificationModelList = new Select().from(NotificationModel.class).execute();
        if (notificationModelList != null && notificationModelList.size() > 0) {
            // Swaps mirror pairs up to the middle, reversing the list in place: with five rows it
            // swaps 0 with 4 and 1 with 3, and row 2 stays put.
            for (int j = 0; j < notificationModelList.size() / 2; j++) {
                Collections.swap(notificationModelList, j, (notificationModelList.size() - 1) - j);
            }
            notificationListingAdapter = new NotificationListingAdapter(notificationModelList, getActivity());
            list.setAdapter(notificationListingAdapter);
        }

        return v;
    }


    /**
     * onResume runs right after the view is first made, so on first display the table is read
     * twice and this pass updates the adapter just set up.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The table is re-read on every return to the fragment, newest first, so notifications
        // stored while it was hidden appear.
        List<NotificationModel> notificationModelList = new Select().from(NotificationModel.class).execute();
        if (notificationModelList != null && notificationModelList.size() > 0) {
            Collections.reverse(notificationModelList);
            if (notificationListingAdapter != null) {
                notificationListingAdapter.update(notificationModelList);
            } else {
                notificationListingAdapter = new NotificationListingAdapter(notificationModelList, getActivity());
                list.setAdapter(notificationListingAdapter);
            }
        }
    }

    /**
     * This interface provides the deleted callback if user deleted
     * items
     **/
    public interface Deleted {
        /**
         * Called after the user confirms, once the rows are deleted.
         */
        void cleared();
    }
}
