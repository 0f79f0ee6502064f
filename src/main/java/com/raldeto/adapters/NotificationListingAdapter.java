/*
 * Feeds a RecyclerView with notification rows: each row shows a model's title, date and body, an
 * icon picked from its type code, and a light grey or white background from its read flag. The
 * list given to the constructor or to update is kept by reference and is the one source for
 * binding, counting and deleting, so removals here change the caller's list too. Tapping delete
 * removes the stored row through ActiveAndroid, drops the list entry, redraws, and then tells the
 * host activity through DeleteNotification. Tapping either layout, the body or the date starts
 * NotificationDetails with the model as the "notification" extra.
 */
package com.raldeto.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.raldeto.NotificationDetails;
import com.raldeto.R;
import com.raldeto.models.NotificationModel;

import java.util.List;

public class NotificationListingAdapter
        extends RecyclerView.Adapter<NotificationListingAdapter.ViewHolder> {

    /**
     * Not copied: the delete handler's remove works on this same list object, and update swaps it
     * for another one.
     */
    private List<NotificationModel> notificationList;
    /**
     * Serves both as the context for the details intents and as the DeleteNotification listener it
     * is cast to after a delete.
     */
    private Activity activity;

    /**
     * Looks each child view up once when a row is inflated, so binding only sets values and
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView body;
        ImageView notificationIcon;
        ImageView delete;
        TextView date;
        RelativeLayout layout1;
        RelativeLayout layout2;
        LinearLayout background;

        ViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.date);
            title = v.findViewById(R.id.notification_title);
            body = v.findViewById(R.id.body);
            notificationIcon = v.findViewById(R.id.notification_icon);
            delete = v.findViewById(R.id.delete_notification);
            layout1 = v.findViewById(R.id.layout_1);
            layout2 = v.findViewById(R.id.layout_2);
            background = v.findViewById(R.id.background);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public NotificationListingAdapter(List<NotificationModel> myDataset, Activity activity) {
        notificationList = myDataset;
        this.activity = activity;
    }

    /**
     * Optional callback for the host activity, called after each delete; a host that does not
     * implement it only causes a printed ClassCastException.
     */
    public interface DeleteNotification {
        void deleted();
    }

    /**
     * Replaces the whole list and redraws every row; no per-item change is reported, so rows do
     * not animate.
     */
    public void update(List<NotificationModel> notificationModels) {
        notificationList = notificationModels;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NotificationListingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);
        NotificationListingAdapter.ViewHolder vh = new NotificationListingAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(NotificationListingAdapter.ViewHolder holder, final int position) {
        holder.title.setText(notificationList.get(position).title);
        holder.date.setText(notificationList.get(position).date);
        holder.body.setText(notificationList.get(position).body);
        // Type codes "1" to "6" choose the icon. Any other code clears it, so a recycled holder
        // never keeps the icon from the row it showed before.
        switch (notificationList.get(position).type) {
            case "1":
                holder.notificationIcon.setImageResource(R.drawable.news);
                break;
            case "2":
                holder.notificationIcon.setImageResource(R.drawable.sport);
                break;
            case "3":
                holder.notificationIcon.setImageResource(R.drawable.science);
                break;
            case "4":
                holder.notificationIcon.setImageResource(R.drawable.event);
                break;
            case "5":
                holder.notificationIcon.setImageResource(R.drawable.job);
                break;
            case "6":
                holder.notificationIcon.setImageResource(R.drawable.adver);
                break;
            default:
                holder.notificationIcon.setImageDrawable(null);
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes this item's stored row. It reads the id before the list removal below,
                // while the position still points at this item.
                new Delete().from(NotificationModel.class).where("Id = ?",
                        notificationList.get(position).getId()).execute();
                // Removing from the list and then redrawing all rows rebinds every holder, which
                // gives each delete and open listener its item's new position; for example, after
                // deleting position 2, the item that was at 3 is rebound with position 2.
                notificationList.remove(position);
                notifyDataSetChanged();
                try {
                    // Runs after the list has shrunk, so any count the host reads from this
                    // adapter is already one lower.
                    DeleteNotification deleteNotification = (DeleteNotification) activity;
                    deleteNotification.deleted();
                } catch (ClassCastException exception) {
                    exception.printStackTrace();
                }
            }
        });
        // layout1, layout2, body and date all open the same details screen, with the model as its
        // Parcelable extra.
        holder.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startActivity =
                        new Intent(activity.getApplicationContext(), NotificationDetails.class);
                startActivity.putExtra("notification", notificationList.get(position));
                activity.startActivity(startActivity);
            }
        });
        holder.layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startActivity =
                        new Intent(activity.getApplicationContext(), NotificationDetails.class);
                startActivity.putExtra("notification", notificationList.get(position));
                activity.startActivity(startActivity);
            }
        });
        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startActivity =
                        new Intent(activity.getApplicationContext(), NotificationDetails.class);
                startActivity.putExtra("notification", notificationList.get(position));
                activity.startActivity(startActivity);
            }
        });
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startActivity =
                        new Intent(activity.getApplicationContext(), NotificationDetails.class);
                startActivity.putExtra("notification", notificationList.get(position));
                activity.startActivity(startActivity);
            }
        });
        // Only the exact string "1" marks a row as read (light grey); every other value gives
        // white, and setting a colour in both branches clears what a recycled holder showed
        // before.
        if (notificationList.get(position).isRead.equals("1")) {
            holder.background.setBackgroundColor(Color.LTGRAY);
        } else {
            holder.background.setBackgroundColor(Color.WHITE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the current list, so the count drops by one after each delete and follows any list
        // passed to update.
        return notificationList.size();
    }
}
