package jp.daldalor.iqon.ui.loopviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager whose pages loop. The given adapter is wrapped so that one extra page sits on each
 * side: wrapped position 0 shows the last real page and count + 1 shows the first. When a scroll
 * comes to rest on one of them, the pager jumps to the real page without animation. Callers see
 * real positions only (getCurrentItem, setCurrentItem, the setOnPageChangeListener listener), and
 * getAdapter returns the adapter they set.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter realAdapter;
    private LoopPagerAdapter loopAdapter;
    private boolean boundaryCaching;
    private OnPageChangeListener outerPageChangeListener;
    private int lastSelectedPosition = -1;
    private final DataSetObserver realAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (loopAdapter != null) {
                loopAdapter.notifyDataSetChanged();
            }
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (outerPageChangeListener != null && loopAdapter != null) {
                    outerPageChangeListener.onPageScrolled(toRealPosition(position, realAdapter.getCount()), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int realPosition = toRealPosition(position, realAdapter.getCount());
                // The jump from an extra page to its real page selects the same real page again.
                if (realPosition != lastSelectedPosition) {
                    lastSelectedPosition = realPosition;
                    if (outerPageChangeListener != null) {
                        outerPageChangeListener.onPageSelected(realPosition);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int position = LoopViewPager.super.getCurrentItem();
                if (state == SCROLL_STATE_IDLE && loopAdapter != null && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(toRealPosition(position, realAdapter.getCount()), false);
                }
                if (outerPageChangeListener != null) {
                    outerPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Maps a wrapped position to the real one: 0 is the last real page, count + 1 the first.
     */
    public static int toRealPosition(int position, int count) {
        if (count == 0) {
            return 0;
        }
        return (position - 1 + count) % count;
    }

    /**
     * With caching on, the first and last real pages are kept when the pager would destroy them,
     * so the jump from an extra page lands on a page that is already built.
     */
    public void setBoundaryCaching(boolean flag) {
        this.boundaryCaching = flag;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (realAdapter != null) {
            realAdapter.unregisterDataSetObserver(realAdapterObserver);
        }
        this.realAdapter = adapter;
        this.loopAdapter = adapter == null ? null : new LoopPagerAdapter();
        this.lastSelectedPosition = -1;
        super.setAdapter(loopAdapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(realAdapterObserver);
        }
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return realAdapter;
    }

    @Override
    public int getCurrentItem() {
        return realAdapter == null ? 0 : toRealPosition(super.getCurrentItem(), realAdapter.getCount());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.outerPageChangeListener = listener;
    }

    /**
     * Hands every page to the real adapter. Fragment adapters get the wrapped position, so their
     * two extra pages are fragments of their own; they map it back with toRealPosition.
     */
    private class LoopPagerAdapter extends PagerAdapter {
        private final SparseArray<Object> cachedItems = new SparseArray<>();

        private int toAdapterPosition(int position) {
            return realAdapter instanceof FragmentPagerAdapter || realAdapter instanceof FragmentStatePagerAdapter
                    ? position : toRealPosition(position, realAdapter.getCount());
        }

        private boolean isBoundary(int position) {
            return position == 1 || position == realAdapter.getCount();
        }

        @Override
        public int getCount() {
            return realAdapter.getCount() + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object cached = cachedItems.get(position);
            if (cached != null) {
                cachedItems.remove(position);
                return cached;
            }
            return realAdapter.instantiateItem(container, toAdapterPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (boundaryCaching && isBoundary(position)) {
                cachedItems.put(position, object);
            } else {
                realAdapter.destroyItem(container, toAdapterPosition(position), object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return realAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            realAdapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            realAdapter.setPrimaryItem(container, toAdapterPosition(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            realAdapter.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return realAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            realAdapter.restoreState(state, loader);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return realAdapter.getPageTitle(toRealPosition(position, realAdapter.getCount()));
        }
    }
}
