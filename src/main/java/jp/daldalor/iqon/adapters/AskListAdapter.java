/*
 * Adapts a mixed list for a RecyclerView that holds Ask entries, an optional header, two kinds of
 * ad entries and a ProgressStub footer. getItemViewType maps each entry's class to an integer
 * type, onCreateViewHolder inflates a card for that type, and onBindViewHolder checks both the
 * holder class and the entry class before filling it. When built with a list type and the home
 * flag, taps on ask cards publish a log event with the tapped position and tab name. The header
 * view has to be supplied through setHeaderView before its row is created.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.AdXStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeAskListType;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.ui.AdListCardView;
import jp.daldalor.iqon.ui.AdListViewHolder;
import jp.daldalor.iqon.ui.AdXListCardView;
import jp.daldalor.iqon.ui.AdXListViewHolder;
import jp.daldalor.iqon.ui.AskListCardView;
import jp.daldalor.iqon.ui.AskListCardViewHolder;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;
import jp.daldalor.iqon.ui.HeaderViewHolder;

/**
 * 「アスク」一覧ページを表示するためのアダプター
 */
public class AskListAdapter extends RecyclerBaseAdapter {
    private Context             context;
    private LayoutInflater      inflater;
    private HomeAskListType     listType;
    /**
     * isHomeFlag and listType together decide whether ask taps are logged.
     */
    private boolean             isHomeFlag;
    private UserSession         userSession;
    private View                headerView;

    /**
     * コンストラクタ
     */
    public AskListAdapter(@NonNull Context context, @NonNull List<Object> objects) {
        // Passes a null list type and false, so this constructor never logs taps.
        this(context, objects, null, false);
    }

    public AskListAdapter(@NonNull Context context, @NonNull List<Object> objects, @Nullable HomeAskListType listType, boolean isHomeFlag) {
        super(objects);

        this.context    = context;
        this.listType   = listType;
        this.isHomeFlag = isHomeFlag;
        this.inflater   = LayoutInflater.from(context);
        this.userSession = new UserSession(context);
    }

    /**
     * Read in onCreateViewHolder; if still null when a type 3 row is created, that row falls
     * through to the footer progress layout.
     */
    public void setHeaderView(View view) {
        headerView = view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // セルの実装するビューを生成
        if (viewType == 1) {
            AskListCardView view = (AskListCardView) inflater.inflate(R.layout.ask_list_card_view, parent, false);
            viewHolder = new AskListCardViewHolder(view);
        } else
        if (viewType == 3 && headerView != null) {
            viewHolder = new HeaderViewHolder(headerView);
        } else
        if (viewType == 11) {
            AdListCardView adListCardView = (AdListCardView) inflater.inflate(R.layout.ad_list_card_view, parent, false);
            viewHolder = new AdListViewHolder(adListCardView);
        } else
        if (viewType == 12) {
            AdXListCardView adXListCardView = (AdXListCardView) inflater.inflate(R.layout.adx_list_card_view, parent, false);
            viewHolder = new AdXListViewHolder(adXListCardView);
        } else {
            // Type 2, type 3 without a header view, and any unknown type all end here.
            FrameLayout progressLayout = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            viewHolder = new FooterProgressLayoutHolder(progressLayout);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AskListCardViewHolder) {
            final Ask ask = (Ask) objects.get(position);
            final AskListCardView askListCardView = ((AskListCardViewHolder) holder).askListCardView;
            // A new listener is set on each bind, replacing the one left from the card's previous
            // position.
            askListCardView.setOnClickAskListener(new AskListCardView.OnClickAskListener() {
                @Override
                public void onClick() {
                    // ログ測定
                    if (isHomeFlag && listType != null) {
                        HashMap<String, String> map;

                        map = new HashMap<>();
                        // getAdapterPosition is read at tap time, so it reflects the current
                        // position even if the list shifted after binding.
                        map.put("position", String.valueOf(holder.getAdapterPosition()));
                        // The tab value is the list type's string form lower-cased.
                        map.put("tab", listType.toString().toLowerCase());
                        Logger.publishEvent("/tap/home/ask/", userSession.getUserId(), map);
                    }
                }
            });
            askListCardView.setAsk(ask);
        } else if (holder instanceof AdListViewHolder && objects.get(position) instanceof Unit) {
            Unit adUnit = (Unit) objects.get(position);

            if (adUnit != null) {
                AdListCardView adListCardView = ((AdListViewHolder) holder).adListCardView;
                adListCardView.setAdUnit(adUnit);
                adListCardView.build();
                // Runs on every bind, so scrolling a Unit row off screen and back sends another
                // impression.
                adUnit.sendImpression(context);
            }
        } else if (holder instanceof AdXListViewHolder && (objects.get(position) instanceof NativeAppInstallAd || objects.get(position) instanceof NativeContentAd)) {
            AdXListCardView adXListCardView = ((AdXListViewHolder) holder).adXListCardView;

            if (objects.get(position) instanceof NativeAppInstallAd) {
                adXListCardView.setNativeAppInstallAd((NativeAppInstallAd) objects.get(position));
            } else if (objects.get(position) instanceof NativeContentAd) {
                adXListCardView.setNativeContentAd((NativeContentAd) objects.get(position));
            }
            adXListCardView.build();
        }
    }

    /**
     * ObjectsがProgress記号の場合ProgressView、Askだった場合RowViewを表示
     */
    @Override
    public int getItemViewType(int position) {
        // Checks run in this order, so ProgressStub wins first; anything unmatched, Ask included,
        // stays type 1.
        int        type   = 1;
        Object     object = objects.get(position);

        if (object instanceof ProgressStub) {
            type = 2;
        } else if (object instanceof AdXStub || object instanceof NativeAppInstallAd || object instanceof NativeContentAd) {
            type = 12;
        } else if (object instanceof AdStub || object instanceof Unit) {
            type = 11;
        } else if (object instanceof HeaderStub) {
            type = 3;
        }

        return type;
    }
}
