/*
 * Shows a mutable list of search-condition strings in a RecyclerView, one SearchConditionsCellView
 * per entry, and lets the list be reordered, shortened or replaced while notifying the view. The
 * adapter keeps the caller's LinkedList itself, so move, remove and dataSetChange change that same
 * list, and getObjects returns it. Each change to the list happens under a lock, and the notify
 * call comes after the lock is released. A cell's remove icon logs a deletion event and removes
 * the entry at the cell's current adapter position.
 */
package jp.daldalor.iqon.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.SearchConditionsCellView;
import jp.daldalor.iqon.ui.SearchConditionsCellViewHolder;

public class ItemSearchConditionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held only by move, remove and dataSetChange; getItemCount and onBindViewHolder read the list
     * without it.
     */
    private final Object lock = new Object();

    private LinkedList<String> objects;
    private UserSession userSession;
    private ArrayList<Object> itemCategoryList;
    private boolean isPremium;
    private boolean isEditMode;

    public ItemSearchConditionsAdapter(LinkedList<String> objects, UserSession userSession, ArrayList<Object> itemCategoryList, boolean isPremium, boolean isEditMode) {
        this.objects = objects;
        this.userSession = userSession;
        this.itemCategoryList = itemCategoryList;
        this.isPremium = isPremium;
        this.isEditMode = isEditMode;
    }

    public ItemSearchConditionsAdapter(LinkedList<String> objects, UserSession userSession, ArrayList<Object> itemCategoryList, boolean isPremium) {
        // Same as the full constructor, with edit mode off.
        this(objects, userSession, itemCategoryList, isPremium, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        SearchConditionsCellView view = (SearchConditionsCellView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_conditions_cell_view, viewGroup, false);
        // Edit mode is fixed when the cell is created and is not changed at bind time.
        view.setEditMode(isEditMode);
        return new SearchConditionsCellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SearchConditionsCellView view = ((SearchConditionsCellViewHolder) holder).searchConditionsCellView;
        view.setOnClickRemoveIconListener(new SearchConditionsCellView.OnClickRemoveIconListener() {
            @Override
            public void onClick() {
                Logger.publishEvent("/delete/search_condition/", userSession.getUserId());
                // Reads the position at tap time, since earlier moves or removals may have shifted
                // this cell from the position it was bound at.
                int pos = holder.getAdapterPosition();
                // NO_POSITION (-1) means the holder no longer maps to an entry, and remove(-1) on
                // a LinkedList would throw IndexOutOfBoundsException.
                if (pos != RecyclerView.NO_POSITION) {
                    remove(pos);
                }
            }
        });
        view.build(objects.get(position), itemCategoryList, isPremium);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public void move(int fromPos, int toPos) {
        synchronized (lock) {
            // Removes the entry, then inserts it at toPos in the shortened list. For example, [A,
            // B, C] with move(0, 2) becomes [B, C] and then [B, C, A], which matches
            // notifyItemMoved(0, 2).
            objects.add(toPos, objects.remove(fromPos));
        }
        notifyItemMoved(fromPos, toPos);
    }

    public void remove(int pos) {
        synchronized (lock) {
            objects.remove(pos);
        }
        notifyItemRemoved(pos);
    }

    public void dataSetChange(LinkedList<String> objects) {
        synchronized (lock) {
            // Clears and refills the existing list rather than replacing the reference, so holders
            // of getObjects() see the new contents. Passing that same list in would clear it first
            // and leave it empty.
            this.objects.clear();
            this.objects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes the caller makes bypass both the lock and the notify
     * calls.
     */
    public LinkedList<String> getObjects() {
        return objects;
    }
}
