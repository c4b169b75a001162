/*
 * Feeds an effectively endless RecyclerView tab strip by repeating the tab names in a cycle. Each
 * bound position is reduced modulo the tab count to a real tab. Its name is shown, and it is
 * colored as selected when it matches the real tab chosen through setCurrentTabPosition.
 */
package jp.daldalor.iqon.ui.looptab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jp.daldalor.iqon.R;

public class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Decides whether the selected tab shows its own colored bar or keeps the bar hidden.
     */
    public boolean isShowIndicator = false;
    /**
     * Width applied to every tab container on each bind; it defaults to wrap content.
     */
    public int tabWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Context context;
    private LayoutInflater inflater;
    private HashMap<Integer, String> tabNameList;
    /**
     * Adapter position of the selected tab. onBindViewHolder overwrites it whenever a copy of the
     * selected tab is bound, so it follows the most recently bound copy.
     */
    private int currentVirtualPosition;
    private int currentRealPosition;

    public TabAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setTabNameList(HashMap<Integer, String> tabNameList) {
        this.tabNameList = tabNameList;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.tab, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TabViewHolder tabHolder = (TabViewHolder) holder;

        tabHolder.tabContainer.setLayoutParams(new RelativeLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // タブの数で一周
        int realPosition = position % tabNameList.size();
        // The reduced position is used as a map key, so names must be stored under 0 to n-1.
        String tabName = tabNameList.get(realPosition);
        tabHolder.tv.setText(tabName);

        if (realPosition == currentRealPosition) {
            currentVirtualPosition = holder.getAdapterPosition();
            tabHolder.tv.setTextColor(ContextCompat.getColor(context, R.color.iqon));
            if (isShowIndicator) {
                tabHolder.indicator.setVisibility(View.VISIBLE);
                tabHolder.indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.iqon));
            } else {
                tabHolder.indicator.setVisibility(View.INVISIBLE);
                tabHolder.indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.text_color_gray));
            }
        } else {
            tabHolder.tv.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray));
            tabHolder.indicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Reporting Integer.MAX_VALUE items makes the list practically unbounded; the names repeat
        // through the modulo in onBindViewHolder.
        return Integer.MAX_VALUE;
    }

    // set the current virtual position and the matching real tab position
    public void setCurrentTabPosition(int currentPosition) {
        this.currentVirtualPosition = currentPosition;
        // Needs a non-empty name map, since a size of zero makes the modulo throw
        // ArithmeticException; for example, position 12 with five tabs selects tab 2.
        this.currentRealPosition = currentPosition % tabNameList.size();
    }

    public int getCurrentVirtualPosition() {
        return currentVirtualPosition;
    }
}
