/*
 * Shows one taste group as a card: a cover image, the taste name, its English name, and one row
 * per brand with a like toggle. Callers must call setTaste and then build, after inflation has
 * filled the bound views. A tap on a row sends a like or unlike request through UserService, and a
 * Retrofit callback reports the result through four optional listeners. Each Brand object is state
 * shared between the click handler and those callbacks. Its sendLikeFlag blocks repeat taps while
 * a request is in flight, and its isLike changes only when the server answers with success.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.model.uob.Brand;
import jp.daldalor.iqon.data.model.uob.BrandTaste;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrandTasteCardView extends CardView {

    /**
     * Each listener may be left unset; every call site checks for null first, and success
     * listeners fire only after a successful server response.
     */
    public interface BrandLikeCallback {
        void onBrandLike();
    }

    public interface BrandUnLikeCallback {
        void onBrandUnLike();
    }

    /**
     * The error listeners receive either the "message" field of the parsed error body, or the
     * unknown_message string when the request fails outright.
     */
    public interface OnBrandLikeErrorCallback {
        void onBrandLikeError(String message);
    }

    public interface OnBrandUnLikeErrorCallback {
        void onBrandUnLikeError(String message);
    }

    @BindView(R.id.taste_cover_image)
    AppCompatImageView coverImage;

    @BindView(R.id.taste_title)
    AppCompatTextView tasteTitle;

    @BindView(R.id.taste_title_ruby)
    AppCompatTextView tasteTitleRuby;

    @BindView(R.id.brand_list)
    LinearLayout brandList;

    private BrandLikeCallback brandLikeCallback;

    private BrandUnLikeCallback brandUnLikeCallback;

    private OnBrandLikeErrorCallback onBrandLikeErrorCallback;

    private OnBrandUnLikeErrorCallback onBrandUnLikeErrorCallback;

    private LayoutInflater inflater;
    /**
     * Converts the fixed row height in build from dp to pixels.
     */
    private float density;

    /**
     * Each card builds its own API client, service and session in the constructor.
     */
    private RetrofitApiClient apiClient;
    private UserService userService;
    private UserSession userSession;

    /**
     * Only chooses which event path is logged when a brand is liked.
     */
    private boolean targetExistingUser = false;

    /**
     * Must be set before build, which reads it without a null check and would throw on null.
     */
    private BrandTaste brandTaste;

    public BrandTasteCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrandTasteCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        density = Util.getDisplayMetrics(context).density;

        apiClient = new RetrofitApiClient.Builder().build();
        userService = apiClient.createService(UserService.class);
        userSession = new UserSession(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setBrandLikeCallback(BrandLikeCallback callback) {
        this.brandLikeCallback = callback;
    }

    public void setBrandUnLikeCallback(BrandUnLikeCallback callback) {
        this.brandUnLikeCallback = callback;
    }

    public void setOnBrandLikeErrorCallback(OnBrandLikeErrorCallback callback) {
        this.onBrandLikeErrorCallback = callback;
    }

    public void setOnBrandUnLikeErrorCallback(OnBrandUnLikeErrorCallback callback) {
        this.onBrandUnLikeErrorCallback = callback;
    }

    /**
     * The reference is stored, not copied, so the flags that build's handlers change on each Brand
     * are visible to whoever owns this BrandTaste.
     */
    public void setTaste(@NonNull BrandTaste brandTaste) {
        this.brandTaste = brandTaste;
    }

    /**
     * A one-way switch; nothing here turns it back off.
     */
    public void setTargetExistingUser() {
        targetExistingUser = true;
    }

    /**
     * Appends rows to brandList without clearing it, so calling build twice shows every brand
     * twice.
     */
    public void build() {
        final int            coverImageRes = brandTaste.coverImageRes;
        final String         tasteName     = brandTaste.tasteName;
        final String         tasteNameEn   = brandTaste.tasteNameEn;
        final List<Brand>    brands        = brandTaste.brandList;

        coverImage.setImageResource(coverImageRes);
        tasteTitleRuby.setText(tasteName);

        tasteTitle.setText(tasteNameEn);

        Typeface typeface = null;
        // If the font asset cannot be loaded, the title keeps the typeface from the layout.
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (typeface != null) {
            tasteTitle.setTypeface(typeface);
        }

        for (int i = 0; i < brands.size(); i++) {
            final Brand                                         brand                = brands.get(i);
            // Inflating with a null parent drops the layout's own root params, which is why
            // explicit params are set on the next lines.
            final View                                          brandListCell        = this.inflater.inflate(R.layout.uob_brand_select_brand_cell, null);
            // For example, at density 2.0 the row is 112 px high; at 1.5 it is 84 px, and the int
            // cast truncates any fraction.
            final LinearLayout.LayoutParams                     linearLayoutParams   = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * density));
            brandListCell.setLayoutParams(linearLayoutParams);

            final AppCompatTextView brandNameTextView     = (AppCompatTextView) brandListCell.findViewById(R.id.brand_name);
            final AppCompatTextView brandNameRubyTextView = (AppCompatTextView) brandListCell.findViewById(R.id.brand_name_ruby);
            final ImageView         likeButtonImageView    = (ImageView)         brandListCell.findViewById(R.id.brand_like_button);
            final View              bottomBorder          = brandListCell.findViewById(R.id.bottom_border);

            brandNameTextView.setText(brand.brandName);
            brandNameRubyTextView.setText(brand.brandNameRuby);
            
            final LikeButton likeButton = new LikeButton(likeButtonImageView);
            // Rows start in the look that matches brand.isLike.
            if (brand.isLike) {
                likeButton.setEndState();
            } else {
                likeButton.setStartState();
            }

            // Only the last row hides its divider; with three brands, rows 0 and 1 show it and row
            // 2 does not.
            if (i == brands.size() - 1) {
                bottomBorder.setVisibility(View.GONE);
            } else {
                bottomBorder.setVisibility(View.VISIBLE);
            }

            brandListCell.setOnClickListener(view -> {
                // 二重送信回避
                if (brand.sendLikeFlag) {
                    return;
                }

                // Branches on isLike, which changes only when the server confirms, so the row
                // stays in its old state while a request is pending.
                if (!brand.isLike) {
                    HashMap<String, String> attributes = new HashMap<>();
                    attributes.put("brand_id", brand.brandId);
                    attributes.put("taste",    tasteNameEn);

                    // The event is logged before the request is sent, so it is recorded even when
                    // the like later fails.
                    if (targetExistingUser) {
                        Logger.publishEvent("/like/uob_brand_select_existing_users/", userSession.getUserId(), attributes);
                    } else {
                        Logger.publishEvent("/like/uob_brand_select/",  userSession.getUserId(), attributes);
                    }

                    // The flag is set before the request is queued, so any tap that arrives before
                    // a callback clears it returns early.
                    brand.sendLikeFlag = true;
                    likeButton.executeAnimation();
                    // Clears any end listener that the failure branch of brandLikeCallback left
                    // behind, so an old reset does not run when this animation ends.
                    likeButton.setOnLikeAnimationEndListener(null);

                    userService
                            .likeBrand(userSession.getUserId(), brand.brandId)
                            .enqueue(this.brandLikeCallback(likeButton, brand));
                } else {
                    // An unlike shows the unliked look at once; the callback restores the liked
                    // look if the request fails.
                    brand.sendLikeFlag = true;
                    likeButton.setStartState();
                    userService
                            .unlikeBrand(userSession.getUserId(), brand.brandId)
                            .enqueue(this.brandUnlikeCallback(likeButton, brand));
                }
            });
            this.brandList.addView(brandListCell);
        }
    }

    /**
     * After any server response, the row stays locked for a further 1000 ms; after a network
     * failure it is unlocked at once. If reading the error message throws, the catch discards the
     * exception after the button has already been reset.
     */
    private Callback<JSONObject> brandLikeCallback(final LikeButton likeButton, final Brand brand) {
        return new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                try {
                    final int delayMillis = 1000;
                    BrandTasteCardView.this.postDelayed(() -> {
                        if (brand != null) {
                            brand.sendLikeFlag = false;
                        }
                    }, delayMillis);

                    if (response.isSuccessful()) {
                        brand.isLike = true;

                        if (BrandTasteCardView.this.brandLikeCallback != null) {
                            BrandTasteCardView.this.brandLikeCallback.onBrandLike();
                        }
                    } else {
                        // While the like animation is still running, the reset is deferred until
                        // it ends rather than applied partway through.
                        if (likeButton.isAnimationExecuting()) {
                            likeButton.setOnLikeAnimationEndListener(likeButton::setStartState);
                        } else {
                            likeButton.setStartState();
                        }

                        if (BrandTasteCardView.this.onBrandLikeErrorCallback != null) {
                            JSONObject errorBody = BrandTasteCardView.this.apiClient.parseError(response);
                            BrandTasteCardView.this.onBrandLikeErrorCallback.onBrandLikeError(errorBody.getString("message"));
                        }
                    }
                } catch(Exception e) { e.printStackTrace(); }
            }
            // A network failure unlocks the row at once, shows the unliked look again and reports
            // the generic message.
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                try {
                    brand.sendLikeFlag = false;
                    likeButton.setStartState();
                    if (BrandTasteCardView.this.onBrandLikeErrorCallback != null) {
                        BrandTasteCardView.this.onBrandLikeErrorCallback.onBrandLikeError(getContext().getString(R.string.unknown_message));
                    }
                } catch(Exception e) { e.printStackTrace(); }
            }
        };
    }

    /**
     * Unlike the like callback, any response unlocks the row immediately, with no delay.
     */
    private Callback<JSONObject> brandUnlikeCallback(final LikeButton likeButton, final Brand brand) {
        return new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                try {
                    brand.sendLikeFlag = false;
                    if (response.isSuccessful()) {
                        brand.isLike = false;

                        if (BrandTasteCardView.this.brandUnLikeCallback != null) {
                            BrandTasteCardView.this.brandUnLikeCallback.onBrandUnLike();
                        }
                    } else {
                        // A rejected unlike puts the liked look back, waiting for any running
                        // animation to finish first.
                        if (likeButton.isAnimationExecuting()) {
                            likeButton.setOnLikeAnimationEndListener(likeButton::setEndState);
                        } else {
                            likeButton.setEndState();
                        }

                        if (BrandTasteCardView.this.onBrandUnLikeErrorCallback != null) {
                            JSONObject errorBody = BrandTasteCardView.this.apiClient.parseError(response);
                            BrandTasteCardView.this.onBrandUnLikeErrorCallback.onBrandUnLikeError(errorBody.getString("message"));
                        }
                    }
                } catch(Exception e) { e.printStackTrace(); }
            }
            // A network failure restores the liked look and reports the generic message.
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                try {
                    brand.sendLikeFlag = false;
                    likeButton.setEndState();
                    if (BrandTasteCardView.this.onBrandUnLikeErrorCallback != null) {
                        BrandTasteCardView.this.onBrandUnLikeErrorCallback.onBrandUnLikeError(getContext().getString(R.string.unknown_message));
                    }
                } catch(Exception e) { e.printStackTrace(); }
            }
        };
    }

}
