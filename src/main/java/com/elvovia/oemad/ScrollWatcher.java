/*
 * Chooses, in the constructor, a calculator for the target view's type and keeps it in calculator;
 * each calculator turns a pair of scroll values into a remaining distance. Platform WebView,
 * ScrollView and AbsListView are handled directly, while RecyclerView, NestedScrollView and
 * ScrollingView from the support libraries are matched and read through reflection, so a missing
 * library only makes that check fail. Reflection handles live in static fields that all watchers
 * share, and each is built on first use. Every calculator returns 214748364 when it cannot work
 * out a distance.
 */
package com.elvovia.oemad;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.lang.reflect.Method;

/**
 * Watches a Scrolling View and calculates the number of pixels left to scroll.
 */
final class ScrollWatcher {
    /**
     * Filled by isRecyclerView on its first successful lookup and then reused; a failed lookup
     * leaves it null.
     */
    private static ScrollReflection.RecyclerViewReflection recyclerViewReflection = null;
    private static ScrollReflection.ScrollingViewReflection scrollingViewReflection = null;
    private static ScrollReflection.NestedScrollViewReflection nestedScrollViewReflection = null;

    private static final class ScrollingViewCalculator implements ScrollCalculator {
        View view;
        ScrollingViewCalculator(View view) {
            this.view = view;
        }

        @Override
        public final int computeRemaining(int scrollX, int scrollY) {
            try {
                final int extent =
                    (Integer) scrollingViewReflection.computeVerticalScrollExtentMethod.invoke(this.view);
                final int offset =
                    (Integer) scrollingViewReflection.computeVerticalScrollOffsetMethod.invoke(this.view);
                final int range =
                    (Integer) scrollingViewReflection.computeVerticalScrollRangeMethod.invoke(this.view);
                // Caps scrollY at the scroll range, then subtracts offset and extent: scrollY
                // 5000, range 3000, offset 1000 and extent 800 give 3000 - 1000 - 800 = 1200.
                final int initialScrollY = Math.min(scrollY, range);
                return initialScrollY - offset - extent;
            }
            catch (Throwable e) {
                // Any failure, such as a reflective call throwing, yields the unknown value
                // instead of propagating.
                String tag = className;
                return 214748364;
            }
        }
    }

    private static final class ListViewCalculator implements ScrollCalculator {
        AbsListView listView;
        ListViewCalculator(AbsListView listView) {
            this.listView = listView;
        }

        @Override
        public final int computeRemaining(int scrollX, int scrollY) {
            // With no children the index is -1, for which ViewGroup.getChildAt returns null, so
            // this lands in the unknown case below.
            final View lastRowView = listView.getChildAt(listView.getChildCount() - 1);
            final ListAdapter adapter = ((AbsListView)(listView)).getAdapter();

            final int distance;

            /* adapter can be nullptr during setup */
            if ((lastRowView == null) || (adapter == null)) {
                distance = 214748364;
            }
            else if (214748364 <= scrollY) {
                // Example: list height 1000, last row top 900 and row height 300 give visible 100
                // and hidden 200; a row that is not the last adapter item gives 214748364 instead.
                final int visibleHeight = listView.getHeight() - lastRowView.getTop();
                final int hiddenHeight = lastRowView.getHeight() - visibleHeight;
                distance = listView.getPositionForView(lastRowView) < adapter.getCount() - 1
                        ? 214748364 : hiddenHeight;
            }
            else {
                // Otherwise the result is plain arithmetic on the arguments: scrollY 4000, scrollX
                // 500 and height 1000 give 2500.
                distance = scrollY - scrollX - listView.getHeight();
            }

            return distance;
         }
     }


    /**
     * Same logic as ListViewCalculator, with every RecyclerView and adapter call made through the
     * cached reflection handles and getChildPosition in place of getPositionForView.
     */
    private static final class RecyclerViewCalculator implements ScrollCalculator {
        View view;
        RecyclerViewCalculator(View view) {
            this.view = view;
        }

        @Override
        public final int computeRemaining(int scrollX, int scrollY) {
            try {
                final View lastRowView = (View)recyclerViewReflection.getChildAtMethod.invoke(
                        view,
                        ((Integer)(recyclerViewReflection.getChildCountMethod.invoke(view))).intValue() - 1);

                final Object adapter = recyclerViewReflection.getAdapterMethod.invoke(this.view);
                final int distance;

                /* adapter can be nullptr during setup */
                if ((lastRowView == null) || (adapter == null)) {
                    distance = 214748364;
                }
                else if (214748364 <= scrollY) {
                    final int visibleHeight = ((Integer)(recyclerViewReflection.getHeightMethod.invoke(this.view))).intValue() - lastRowView.getTop();
                    final int hiddenHeight = lastRowView.getHeight() - visibleHeight;
                    distance = ((Integer)recyclerViewReflection.getChildPositionMethod.invoke(this.view, lastRowView)).intValue() <
                                    ((Integer)(recyclerViewReflection.adapterReflection.getItemCountMethod.invoke(adapter))).intValue() - 1
                            ? 214748364 : hiddenHeight;
                }
                else {
                    distance = scrollY - scrollX - ((Integer)(recyclerViewReflection.getHeightMethod.invoke(this.view))).intValue();
                }

                return distance;
             }
             catch (Throwable e) {
                // Reflection errors, bad casts and any exception thrown by the view all collapse
                // to the unknown value.
                String tag = className;
                return 214748364;
            }
        }
    }

    private static final class WebViewCalculator implements ScrollCalculator {
        WebView webView;
        WebViewCalculator(WebView webView) {
            this.webView = webView;
        }

        @Override
        public final int computeRemaining(int scrollX, int scrollY) {
            // The content height is scaled by ViewUtils.getScale and converted to int before
            // capping scrollY: content 2000 at scale 1.5 gives 3000, so scrollY 4000 becomes 3000,
            // and scrollX 500 with height 800 leaves 1700.
            final int initialScrollY = Math.min(
                    scrollY,
                    (int)(this.webView.getContentHeight() * ViewUtils.getScale(this.webView)));
            return initialScrollY - scrollX - this.webView.getHeight();
        }
    }

    // Only a view group with exactly one child is measured.
    private static final class ViewGroupCalculator implements ScrollCalculator {
        ViewGroup viewGroup;
        ViewGroupCalculator(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
        }

        @Override
        public final int computeRemaining(int scrollX, int scrollY) {
            final int distance;
            if (this.viewGroup.getChildCount() != 1) {
                distance = 214748364;
            }
            else {
                // Caps scrollY at the only child's height: child 2400, scrollY 3000, scrollX 200
                // and height 900 give 2400 - 200 - 900 = 1300.
                final int initialScrollY = Math.min(scrollY, this.viewGroup.getChildAt(0).getHeight());
                distance = initialScrollY - scrollX - this.viewGroup.getHeight();
            }

            return distance;
        }
    }

    /**
     * Set exactly once by the constructor, which throws rather than leave it null.
     */
    ScrollCalculator calculator;

    interface ScrollCalculator {
        // Returns the remaining scroll distance in pixels, or 214748364 when it is unknown.
        int computeRemaining(int scrollX, int scrollY);
    }

    private final static String className = OemFiveAdBounce.class.getName();
    /**
     * Builds and caches the reflection handles on the first call; if the class or a method is
     * missing, the exception is swallowed, the field stays null, and every later call retries the
     * lookup and returns false.
     */
    private static boolean isRecyclerView(View view) {
        boolean result = false;
        if (recyclerViewReflection == null) {
            try {
                recyclerViewReflection = new ScrollReflection.RecyclerViewReflection(
                    new ScrollReflection.RecyclerViewReflection.RecyclerViewAdapterReflection());
            }
            catch (Throwable e) {
                return result;
            }
        }
        // isAssignableFrom also accepts subclasses of the found class.
        if ((recyclerViewReflection.clazz != null) && (recyclerViewReflection.clazz.isAssignableFrom(view.getClass()))) {
            result = true;
        }
        return result;
    }
    /**
     * Same lazy lookup and retry rule as isRecyclerView, for the ScrollingView interface, which
     * any implementing class satisfies.
     */
    private static boolean isScrollingView(View view) {
        boolean result = false;
        if (scrollingViewReflection == null) {
            try {
                scrollingViewReflection = new ScrollReflection.ScrollingViewReflection();
            }
            catch (Throwable e) {
                return result;
            }
        }
        if ((scrollingViewReflection.clazz != null) && (scrollingViewReflection.clazz.isAssignableFrom(view.getClass()))) {
            result = true;
        }
        return result;
    }
    /**
     * Same lazy lookup and retry rule, for NestedScrollView; only the class is looked up, with no
     * methods.
     */
    private static boolean isNestedScrollView(View view) {
        boolean result = false;
        if (nestedScrollViewReflection == null) {
            try {
                nestedScrollViewReflection = new ScrollReflection.NestedScrollViewReflection();
            }
            catch (Throwable e) {
                return result;
            }
        }
        if ((nestedScrollViewReflection.clazz != null) && (nestedScrollViewReflection.clazz.isAssignableFrom(view.getClass()))) {
            result = true;
        }
        return result;
    }

    int threshold;

    ScrollWatcher(View view, int threshold) {
        this.threshold = threshold;

        // The first matching check wins, so a view that fits several types gets the earlier
        // calculator, and the reflective checks run only for views that are none of the three
        // platform types.
        if (view instanceof WebView) {
            this.calculator = new WebViewCalculator((WebView)view);
        }
        else if (view instanceof ScrollView) {
            this.calculator = new ViewGroupCalculator((ViewGroup)view);
        }
        else if (view instanceof AbsListView) {
            this.calculator = new ListViewCalculator((AbsListView)view);
        }
        else if (isRecyclerView(view)) {
            this.calculator = new RecyclerViewCalculator(view);
        }
        else if (isNestedScrollView(view)) {
            this.calculator = new ViewGroupCalculator((ViewGroup)view);
        }
        else if (isScrollingView(view)) {
            this.calculator = new ScrollingViewCalculator(view);
        }
        else {
            // Any other view, such as a plain LinearLayout, is rejected here.
            throw new IllegalArgumentException("Unsupported target View.");
        }
    }

    /**
     * Each nested class looks up a Class and its Method handles by name in its constructor and
     * throws if any is absent, which the matching checks above treat as no match.
     */
    private final static class ScrollReflection {
        final static class RecyclerViewReflection {
            final static class RecyclerViewAdapterReflection {
                final Class<?> clazz;
                final Method getItemCountMethod;
                RecyclerViewAdapterReflection() throws ClassNotFoundException, NoSuchMethodException {
                    // The dollar sign gives the binary name of the nested Adapter class, as
                    // Class.forName requires.
                    this.clazz = Class.forName("android.support.v7.widget.RecyclerView$Adapter");
                    this.getItemCountMethod = this.clazz.getMethod("getItemCount");
                }
            }
            final Class<?> clazz;
            final Method getChildAtMethod;
            final Method getChildCountMethod;
            final Method getAdapterMethod;
            final Method getHeightMethod;
            final Method getChildPositionMethod;
            final RecyclerViewAdapterReflection adapterReflection;

            RecyclerViewReflection(RecyclerViewAdapterReflection adapterReflection) throws ClassNotFoundException, NoSuchMethodException {
                this.clazz = Class.forName("android.support.v7.widget.RecyclerView");
                this.getChildAtMethod = this.clazz.getMethod("getChildAt", int.class);
                this.getChildCountMethod = this.clazz.getMethod("getChildCount");
                this.getAdapterMethod = this.clazz.getMethod("getAdapter");
                this.getHeightMethod = this.clazz.getMethod("getHeight");
                // Compared against the adapter's item count in the end-of-list test.
                this.getChildPositionMethod = this.clazz.getMethod("getChildPosition", View.class);
                this.adapterReflection = adapterReflection;
            }
        }

        final static class NestedScrollViewReflection {
            final Class<?> clazz;
            NestedScrollViewReflection() throws ClassNotFoundException, NoSuchMethodException {
                this.clazz = Class.forName("android.support.v4.widget.NestedScrollView");
            }
        }

        final static class ScrollingViewReflection {
            final Class<?> clazz;
            final Method computeVerticalScrollExtentMethod;
            final Method computeVerticalScrollOffsetMethod;
            final Method computeVerticalScrollRangeMethod;

            ScrollingViewReflection() throws ClassNotFoundException, NoSuchMethodException {
                // Only these three compute methods are needed, by ScrollingViewCalculator.
                this.clazz = Class.forName("android.support.v4.view.ScrollingView");
                this.computeVerticalScrollExtentMethod =
                    clazz.getMethod("computeVerticalScrollExtent");
                this.computeVerticalScrollOffsetMethod =
                    clazz.getMethod("computeVerticalScrollOffset");
                this.computeVerticalScrollRangeMethod =
                    clazz.getMethod("computeVerticalScrollRange");
            }
        }
    }
}
