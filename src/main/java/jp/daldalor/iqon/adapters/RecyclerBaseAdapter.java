/*
 * Serves as the base for RecyclerView adapters. It holds the element list that subclasses read by
 * position, and it follows each change to the list with the matching RecyclerView notify call, so
 * the view updates the right range. Subclasses supply getItemViewType, using the VIEW_* constants,
 * and the view holder methods. addProgressBarArea and removeProgressBarArea append and drop a
 * ProgressStub marker for paged loading.
 */
package jp.daldalor.iqon.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

import jp.daldalor.iqon.data.ProgressStub;

/**
 * RecyclerViewのAdapter
 */
public abstract class RecyclerBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_ITEM = 1;
    public static final int VIEW_PROG = 2;
    public static final int VIEW_HEADER = 3;
    public static final int VIEW_FOOTER = 4;
    public static final int VIEW_AD = 11;
    public static final int VIEW_ADX = 12;

    private final Object lock = new Object();

    /**
     * This is the caller's list itself, not a copy. getObjects returns the same instance, so
     * changes made through it skip the notify calls.
     */
    protected final List<Object> objects;

    public RecyclerBaseAdapter(List<Object> objects) {
        this.objects = objects;
    }

    public void add(@NonNull Object object) {
        // The index is taken before adding: with 5 elements, the new one lands at index 5, which
        // is the position notified.
        int pos = objects.size();
        synchronized (lock) {
            objects.add(object);
        }
        notifyItemInserted(pos);
    }

    public void addAll(@NonNull Collection<?> collection) {
        int pos = objects.size();
        synchronized (lock) {
            objects.addAll(collection);
        }
        notifyItemRangeInserted(pos, collection.size());
    }

    public void set(int location, @NonNull Object object) {
        synchronized (lock) {
            objects.set(location, object);
        }
        notifyItemChanged(location);
    }

    public void remove(Object object) {
        // Removes the first equal element, the same one indexOf found, so the notified position
        // matches the element removed.
        int pos = objects.indexOf(object);
        if (pos >= 0) {
            synchronized (lock) {
                objects.remove(object);
            }
            notifyItemRemoved(pos);
        }
    }

    public void remove(int position) {
        if (position >= 0) {
            synchronized (lock) {
                objects.remove(position);
            }
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        synchronized (lock) {
            objects.clear();
        }
        notifyDataSetChanged();
    }

    public ProgressStub addProgressBarArea(int page) {
        // Only pages after the first get a stub. For page 1 or less this returns null, which
        // removeProgressBarArea accepts and ignores.
        ProgressStub progressStub = null;
        if (page > 1) {
            progressStub = new ProgressStub();
            add(progressStub);
        }
        return progressStub;
    }

    public void removeProgressBarArea(ProgressStub progressStub) {
        if (progressStub != null) {
            remove(progressStub);
        }
    }

    public List<Object> getObjects() {
        return objects;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public abstract int getItemViewType(int position);
}
