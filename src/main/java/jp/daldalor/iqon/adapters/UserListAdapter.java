/*
 * Backs a RecyclerView whose list mixes User entries with ProgressStub placeholders shown as a
 * loading footer. getItemViewType returns 2 for a ProgressStub and 1 for anything else;
 * onCreateViewHolder inflates a user cell or the footer progress layout from that type; and
 * onBindViewHolder fills only user cells, passing the from string on to UserCellView.build. The
 * objects list is held by RecyclerBaseAdapter.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.models.v2.User;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;
import jp.daldalor.iqon.ui.UserCellView;

public class UserListAdapter extends RecyclerBaseAdapter {

    private LayoutInflater inflater;

    /**
     * Passed unchanged to every UserCellView.build call.
     */
    private String from;

    public UserListAdapter(@NonNull Context context, @NonNull List<Object> objects, @NonNull String from) {
        super(objects);
        inflater = LayoutInflater.from(context);
        this.from = from;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // 1: user cell, otherwise: footer progress
        if(viewType == 1) {
            // Inflating with the parent and false gives the view the RecyclerView's layout params
            // without attaching it; the RecyclerView attaches it itself.
            UserCellView userCellView = (UserCellView)inflater.inflate(R.layout.user_list_cell, parent, false);
            viewHolder = new UserListViewHolder(userCellView);
        } else {
            FrameLayout frameLayout = (FrameLayout)inflater.inflate(R.layout.footer_progress_layout, parent, false);
            // The footer holder is created for every type other than 1 and is never bound.
            viewHolder = new FooterProgressLayoutHolder(frameLayout);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof UserListViewHolder) {
            // Relies on getItemViewType: a UserListViewHolder is only created for type 1, so every
            // entry that is not a ProgressStub is expected to be a User.
            User user = (User) objects.get(position);
            UserCellView userCellView = ((UserListViewHolder) holder).userCellView;
            userCellView.build(user, from);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = objects.get(position);

        int viewType = 1;

        if (object instanceof ProgressStub) {
            viewType = 2;
        }

        return viewType;
    }

    private static class UserListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keeps the typed cell so that binding needs no lookup or cast of itemView.
         */
        private UserCellView userCellView;

        public UserListViewHolder(UserCellView itemView) {
            super(itemView);
            userCellView = itemView;
        }
    }
}
