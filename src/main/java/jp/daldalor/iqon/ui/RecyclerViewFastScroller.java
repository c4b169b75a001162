package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A handle beside a RecyclerView (with a LinearLayoutManager) that follows its scroll and can be
 * dragged to jump through it. While dragged, a bubble shows the text the adapter gives for the
 * row reached, when the adapter is a BubbleTextGetter.
 */
public class RecyclerViewFastScroller extends LinearLayout {
    /**
     * Lists with no more rows than this are short enough to scroll by hand, and get no scroller.
     */
    private static final int MIN_ITEM_COUNT = 30;

    private RecyclerView recyclerView;
    private TextView bubble;
    private View handle;

    public interface BubbleTextGetter {
        String getTextToShowInBubble(int position);
    }

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (handle == null || handle.isSelected()) {
                    return;
                }
                int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
                float proportion = range > 0 ? (float) recyclerView.computeVerticalScrollOffset() / range : 0;
                handle.setY(proportion * (getHeight() - handle.getHeight()));
            }
        });
    }

    /**
     * Inflates layoutResId into this view and takes the bubble and the handle from it.
     */
    public void setViews(int layoutResId, int bubbleResId, int handleResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        bubble = (TextView) findViewById(bubbleResId);
        handle = findViewById(handleResId);
    }

    public void checkHideFastScroller(int itemCount) {
        setVisibility(itemCount > MIN_ITEM_COUNT ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches on the handle's column start a drag.
                if (handle == null || event.getX() < handle.getX()) {
                    return false;
                }
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                // fall through
            case MotionEvent.ACTION_MOVE:
                moveHandleTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveHandleTo(float y) {
        float proportion = Math.max(0f, Math.min(1f, y / getHeight()));
        handle.setY(proportion * (getHeight() - handle.getHeight()));
        bubble.setY(Math.max(0, handle.getY() + (handle.getHeight() - bubble.getHeight()) / 2f));
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();
        if (itemCount == 0) {
            return;
        }
        int position = Math.min(itemCount - 1, (int) (proportion * itemCount));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        if (adapter instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
        }
    }
}
