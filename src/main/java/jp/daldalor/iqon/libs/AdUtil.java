package jp.daldalor.iqon.libs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.elvovia.oemad.OemFiveAdCustomLayout;

import java.util.HashMap;
import java.util.Map;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.ui.AdListCardView;

/**
 * Puts ads into screens: the Five movie ad at the head of the home lists, and the house ad on
 * item and set detail.
 */
public class AdUtil {

    /**
     * Loads the slot's movie ad into container at the screen's width. Without a cached ad for the
     * slot the container stays empty.
     */
    public static void loadFiveAd(Context context, FrameLayout container, String slotId) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        OemFiveAdCustomLayout adLayout = new OemFiveAdCustomLayout(context, slotId, width);
        container.removeAllViews();
        container.addView(adLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        adLayout.loadAd();
    }

    /**
     * Loads a house-ad placement into the containers given by slot, as an ad card. The impression
     * is sent once the card has scrolled into view.
     */
    public static class DetailAdLoader {
        private final Activity activity;
        private String placementId;
        private String where;
        private final Map<String, ViewGroup> containers = new HashMap<>();
        private final Map<String, Unit> units = new HashMap<>();

        private DetailAdLoader(Activity activity) {
            this.activity = activity;
        }

        public static DetailAdLoader from(Activity activity) {
            return new DetailAdLoader(activity);
        }

        public DetailAdLoader setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public DetailAdLoader setWhere(String where) {
            this.where = where;
            return this;
        }

        public DetailAdLoader setAd(String slot, ViewGroup container) {
            containers.put(slot, container);
            return this;
        }

        /**
         * An empty or failed placement hides the slot's container.
         */
        public void load(final String slot) {
            final ViewGroup container = containers.get(slot);
            try {
                new Controller(activity).load(placementId, new OnLoadListener() {
                    @Override
                    public void onSucess(Unit unit) {
                        AdListCardView card = (AdListCardView) LayoutInflater.from(activity)
                                .inflate(R.layout.ad_list_card_view, container, false);
                        card.setAdUnit(unit);
                        card.setWhere(where);
                        card.build();
                        container.removeAllViews();
                        container.addView(card);
                        units.put(slot, unit);
                    }

                    @Override
                    public void onEmpty(String message) {
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(String message) {
                        container.setVisibility(View.GONE);
                    }
                });
            } catch (AdException e) {
                container.setVisibility(View.GONE);
            }
        }

        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            Rect visible = new Rect();
            for (Map.Entry<String, Unit> entry : units.entrySet()) {
                if (containers.get(entry.getKey()).getLocalVisibleRect(visible)) {
                    entry.getValue().sendImpression(activity);
                }
            }
        }
    }
}
