/*
 * Shows a column of brand taste cards handed over by a presenter, lets the user like or unlike
 * brands, and closes the screen after a short completion message. The presenter drives the screen
 * through the UobBrandSelectPresenter.View methods: it toggles the loading view, passes the list
 * to start, shows or hides the next button, and asks for snackbars and the completion message.
 * Each card sends likes, unlikes and their error messages back to the presenter. The screen is
 * left by the home button, by a null list or by the timed completion runnable. Each of these calls
 * intentToUobRegisterEmail, which opens the email screen only when both intent flags are true. The
 * static handler holds the pending completion runnable, and both the home button and onDestroy
 * remove it.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.model.uob.BrandTaste;
import jp.daldalor.iqon.data.source.remote.UobBrandSelectRemoteDataSource;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.repository.UobBrandSelectRepository;
import jp.daldalor.iqon.presenter.UobBrandSelectPresenter;
import jp.daldalor.iqon.ui.BrandTasteCardView;

/**
 * UOBブランドセレクト画面クラス
 * The type Uob brand select activity.
 */
public class UobBrandSelectActivity extends AppCompatActivity implements UobBrandSelectPresenter.View {

    /**
     * Delay in milliseconds between showing the completion message and leaving the screen, so 2000
     * gives two seconds.
     */
    private static final int DELAYED_ACTIVITY_INTENT = 2000;
    /**
     * Intent extra keys. Each flag defaults to false when its extra is absent.
     */
    public static final String KEY_TARGET_EXISTING_USER = "key_target_existing_user";
    public static final String KEY_POPUP_REGISTER_EMAIL = "key_popup_register_email";

    /**
     * Static, so every instance of this activity shares it. It runs posted runnables on the looper
     * of the thread that initialized this class.
     */
    private static Handler handler = new Handler();

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.loading) RelativeLayout loading;
    @BindView(R.id.tastes) LinearLayout tastes;
    @BindView(R.id.uob_brand_select_next_button) AppCompatTextView nextButton;
    @BindView(R.id.completed_layout) FrameLayout completedLayout;
    @BindView(R.id.completed_message) AppCompatTextView completedMessage;

    /**
     * Card elevation in pixels. start uses it negated as the left and right margins of each card.
     */
    @BindDimen(R.dimen.card_elevation) int cardElevation;

    private UobBrandSelectPresenter presenter;
    /**
     * Selects the page-view and event paths and puts every card into existing-user mode.
     */
    private boolean targetExistingUser;
    /**
     * Together with targetExistingUser, decides whether intentToUobRegisterEmail starts the email
     * screen.
     */
    private boolean popupRegisterEmail;
    /**
     * Assigned only in showCompletedMessage. It is kept so the home button and onDestroy can
     * cancel the delayed exit.
     */
    private Runnable completedRunnable;

    private UserSession userSession;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uob_brand_select_layout);

        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Both flags are read before the page view is logged, because targetExistingUser chooses
        // which path is published.
        targetExistingUser = intent.getBooleanExtra(KEY_TARGET_EXISTING_USER, false);
        popupRegisterEmail = intent.getBooleanExtra(KEY_POPUP_REGISTER_EMAIL, false);
        userSession = new UserSession(this);

        if (targetExistingUser) {
            Logger.publishPv("/uob_brand_select_existing_users/", userSession.getUserId());
        } else {
            Logger.publishPv("/uob_brand_select/", userSession.getUserId());
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.uob_brand_select_title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.search_clear_icon);
        }

        // The presenter is built last, over a repository backed by the remote data source. From
        // then on it calls back into this activity through the View interface.
        presenter = new UobBrandSelectPresenter(
                this,
                new UobBrandSelectRepository(new UobBrandSelectRemoteDataSource()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Removes the pending completion runnable first. Otherwise it could start the
                // email screen and call finish a second time after this exit.
                handler.removeCallbacks(completedRunnable);
                intentToUobRegisterEmail();
                finish();
                break;
        }

        return true;
    }

    /**
     * The back press is consumed without calling super, so back never closes this screen. Only the
     * home button, a null list or the completion timer do.
     */
    @Override
    public void onBackPressed() {
       // 何もしない
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable from the shared static handler keeps it from running against this
        // destroyed activity. The presenter is then unsubscribed.
        handler.removeCallbacks(completedRunnable);
        presenter.unsubscribe();
    }

    @Override
    public void visibleLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void goneLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void start(@Nullable List<Object> brandTasteList) {

        // A null list means there is nothing to choose from, so the screen exits at once, the same
        // way as the home button.
        if (brandTasteList == null) {
            intentToUobRegisterEmail();
            finish();
        } else {
            LayoutInflater inflator = LayoutInflater.from(this);
            float density = Util.getDisplayMetrics(this).density;

            // Header and footer are inflated without a parent, so their layout params come from
            // the default params that addView gives in this LinearLayout.
            View headerView = inflator.inflate(R.layout.uob_brand_select_header_view, null);
            View footerView = inflator.inflate(R.layout.uob_brand_select_footer_view, null);
            tastes.addView(headerView);

            for (int i = 0; i < brandTasteList.size(); i++) {

                // The cast expects every element to be a BrandTaste. Any other type throws
                // ClassCastException.
                BrandTaste brandTaste = (BrandTaste) brandTasteList.get(i);

                BrandTasteCardView tasteCardView = (BrandTasteCardView) inflator.inflate(R.layout.brand_taste_card_view, null);

                // Mode, taste and all four callbacks are set before build() is called on the card.
                if (targetExistingUser) {
                    tasteCardView.setTargetExistingUser();
                }
                tasteCardView.setTaste(brandTaste);
                tasteCardView.setBrandLikeCallback(
                        () -> {
                            if (presenter != null) {
                                presenter.onBrandLike();
                            }
                        });
                tasteCardView.setBrandUnLikeCallback(
                        () -> {
                            if (presenter != null) {
                                presenter.onBrandUnLike();
                            }
                        });
                tasteCardView.setOnBrandLikeErrorCallback(
                        (errorMessage) -> {
                            if (presenter != null) {
                                presenter.showSnackbar(errorMessage);
                            }
                        });
                tasteCardView.setOnBrandUnLikeErrorCallback(
                        (errorMessage) -> {
                            if (presenter != null) {
                                presenter.showSnackbar(errorMessage);
                            }
                        });
                tasteCardView.build();

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                // Every card is pulled up 3 dp and all but the last get a 13 dp gap below. The
                // last gets none, so the footer follows it directly. At density 1.5 the top is
                // (int)-4.5 = -4 px and the gap is (int)19.5 = 19 px, because the cast truncates
                // toward zero.
                if (i == brandTasteList.size() - 1) {
                    lp.setMargins(-cardElevation, (int) (- 3 * density), -cardElevation, 0);
                } else {
                    lp.setMargins(-cardElevation, (int) (- 3 * density), -cardElevation, (int) (13 * density));
                }
                tastes.addView(tasteCardView, lp);
            }

            tastes.addView(footerView);

        }
    }

    /**
     * 次へボタンがクリックされたら呼ばれる
     */
    @OnClick(R.id.uob_brand_select_next_button)
    public void onClickNextButton() {

        // The event path depends on targetExistingUser. The event is logged before the presenter
        // handles the click.
        if (targetExistingUser) {
            Logger.publishEvent("/next/uob_brand_select_existing_users/", userSession.getUserId());
        } else {
            Logger.publishEvent("/next/uob_brand_select/", userSession.getUserId());
        }

        presenter.onClickNextButton();
    }

    @Override
    public void showNextButton() {
        // The visibility check makes repeated calls harmless, so the enter animation plays only
        // when the button actually appears.
        if (nextButton.getVisibility() != View.VISIBLE) {
            nextButton.setVisibility(View.VISIBLE);
            startAnimation(nextButton, R.anim.bottom_button_enter);
        }
    }

    @Override
    public void hideNextButton() {
        // As in showNextButton, the exit animation plays only on a real change to GONE.
        if (nextButton.getVisibility() != View.GONE) {
            nextButton.setVisibility(View.GONE);
            startAnimation(nextButton, R.anim.bottom_button_exit);
        }
    }

    @Override
    public void showSnackbar(String message) {
        Snackbar
                .make(this.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Fires on every dismissal, whether from timeout, swipe or replacement by
                        // another snackbar.
                        if (presenter != null) {
                            presenter.onDismissSnackbar();
                        }
                    }
                })
                .show();
    }

    /**
     * 完了メッセージを表示し、一定時間後に画面を閉じる
     */
    @Override
    public void showCompletedMessage(int brandLikeNum) {
        completedLayout.setVisibility(View.VISIBLE);
        startAnimation(completedLayout, R.anim.common_fadein);
        // The like count is formatted into the string resource as text.
        completedMessage.setText(getString(R.string.uob_brand_select_completed_message, String.valueOf(brandLikeNum)));

        // Stored in a field so it can be cancelled. After 2000 ms it exits the same way as the
        // home button.
        completedRunnable = () -> {
                    intentToUobRegisterEmail();
                    finish();
                };
        handler.postDelayed(
                completedRunnable,
                DELAYED_ACTIVITY_INTENT
        );
    }

    private void startAnimation(@NonNull View view, int animId) {
        Animation animation = AnimationUtils.loadAnimation(this, animId);
        view.startAnimation(animation);
    }

    private void intentToUobRegisterEmail() {
        // Both flags must be true. Otherwise no screen is started and finish alone closes this
        // one.
        if (targetExistingUser && popupRegisterEmail) {
            Intent intent = new Intent(UobBrandSelectActivity.this, UobRegisterEmailActivity.class);
            startActivity(intent);
        }
    }
}
