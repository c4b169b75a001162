/*
 * Adapts a list of FriendItem entries and ProgressStub placeholders to a RecyclerView.
 * getItemViewType gives each position a type code, onCreateViewHolder inflates either a friend
 * cell or a footer progress layout for that code, and onBindViewHolder fills only the friend
 * cells. Each friend cell gets the shared column count, its item and the user session. A tap on a
 * cell publishes a log event carrying the tapped position and the friend-item tab name.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeFriendListType;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.FriendItem;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;
import jp.daldalor.iqon.ui.FriendItemCellView;

public class FriendItemListAdapter extends RecyclerBaseAdapter {

    public static class FriendItemViewHolder extends RecyclerView.ViewHolder {
        public final FriendItemCellView friendItemCellView;

        public FriendItemViewHolder(FriendItemCellView friendItemCellView) {
            super(friendItemCellView);
            this.friendItemCellView = friendItemCellView;
        }
    }

    private LayoutInflater inflater;
    private UserSession userSession;
    private int cellNum;

    public FriendItemListAdapter(@NonNull Context context, @NonNull List<Object> objects, int cellNum) {
        super(objects);
        this.cellNum = cellNum;
        inflater = LayoutInflater.from(context);
        userSession = new UserSession(context);
        setCellNum(cellNum);
    }

    public void setCellNum(int cellNum) {
        this.cellNum = cellNum;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 1 is everything that is not a ProgressStub, as decided in getItemViewType; the only
        // other code, 2, falls to the progress footer.
        if (viewType == 1) {
            FriendItemCellView view = (FriendItemCellView) inflater.inflate(R.layout.friend_item_cell_view, parent, false);
            viewHolder = new FriendItemViewHolder(view);
        } else {
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            viewHolder = new FooterProgressLayoutHolder(layout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FriendItemViewHolder) {
            // Assumes every non-ProgressStub element is a FriendItem; any other class here throws
            // ClassCastException.
            FriendItem friendItem = (FriendItem) objects.get(position);

            FriendItemCellView friendItemCellView = ((FriendItemViewHolder) holder).friendItemCellView;
            friendItemCellView.setCellNum(cellNum);
            friendItemCellView.setFriendItem(friendItem);
            friendItemCellView.setUserSession(userSession);

            friendItemCellView.setOnClickItemListener(new FriendItemCellView.OnClickItemListener() {
                @Override
                public void onClick() {
                    HashMap<String, String> extras = new HashMap<>();
                    // The position is read when the tap happens rather than taken from the bound
                    // position, so the logged index reflects insertions or removals made since
                    // binding.
                    extras.put("position", String.valueOf(holder.getAdapterPosition()));
                    extras.put("tab", HomeFriendListType.FRIEND_ITEM.toString().toLowerCase());
                    Logger.publishEvent("/tap/home/follow/",
                            userSession.getUserId(),
                            extras);
                }
            });

            // Called last so the cell builds with the column count, item, session and listener
            // already set.
            friendItemCellView.build();
        }
    }

    @Override
    public int getItemViewType(int position) {
        final Object object = objects.get(position);

        // For example, [FriendItem, FriendItem, ProgressStub] gives types 1, 1, 2.
        return object instanceof ProgressStub ? 2 : 1;
    }
}
