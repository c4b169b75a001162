/*
 * Runs a brand-taste selection screen. Building the presenter loads a taste list from the
 * repository on a new thread and hands it to the view on the main thread, with a loading indicator
 * shown meanwhile. A like count, kept between 0 and 40, decides whether the next button shows. A
 * snackbar hides the button, and its dismissal restores it only while the count is positive.
 * unsubscribe drops the view and repository and disposes the load.
 */
package jp.daldalor.iqon.presenter;

import android.support.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jp.daldalor.iqon.interfaces.PresenterInterface;
import jp.daldalor.iqon.models.repository.UobBrandSelectRepository;

public class UobBrandSelectPresenter implements PresenterInterface {
    /**
     * Upper bound for brandLikeNum: a 41st like still shows the next button but leaves the count
     * at 40, so one unlike then gives 39.
     */
    private static final int MAX_BRAND_LIKE_COUNT = 40;

    private View view;
    private UobBrandSelectRepository repository;
    private Disposable disposable;
    private int brandLikeNum;

    public UobBrandSelectPresenter(@NonNull View view, @NonNull UobBrandSelectRepository repository) {
        this.view = view;
        this.repository = repository;
        // Loading starts during construction, so the view must already accept visibleLoading
        // calls.
        this.subscribe();
    }

    private void showTasteList() {
        view.visibleLoading();
        disposable = repository.getTasteList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tastes -> {
                    view.goneLoading();
                    view.start(tastes);
                }, throwable -> {
                    // No list to show: the view is given null, as for nothing to choose.
                    view.goneLoading();
                    view.start(null);
                });
    }

    @Override
    public void subscribe() {
        this.showTasteList();
    }

    @Override
    public void unsubscribe() {
        view = null;
        repository = null;
        // disposable is always set, because the constructor calls subscribe, which assigns it.
        disposable.dispose();
    }

    private void incrementBrandLikeNum() {
        if (brandLikeNum < MAX_BRAND_LIKE_COUNT) {
            brandLikeNum += 1;
        }
    }

    private void decrementBrandLikeNum() {
        if (brandLikeNum > 0) {
            brandLikeNum -= 1;
        }
    }

    public void onBrandLike() {
        incrementBrandLikeNum();
        view.showNextButton();
    }

    public void onBrandUnLike() {
        decrementBrandLikeNum();
        if (brandLikeNum == 0) {
            view.hideNextButton();
        }
    }

    public void onDismissSnackbar() {
        // The null check lets a dismissal that arrives after unsubscribe pass without touching a
        // view.
        if (brandLikeNum > 0 && view != null) {
            view.showNextButton();
        }
    }

    public void onClickNextButton() {
        // Sends the clamped count, never above 40.
        view.showCompletedMessage(brandLikeNum);
    }

    public void showSnackbar(@NonNull String maxTastes) {
        view.hideNextButton();
        view.showSnackbar(maxTastes);
    }

    public interface View {
        /**
         * Start the view by launching data of it
         *
         * @param tastesList the list of brand tastes to show
         */
        void start(List<Object> tastesList);

        void visibleLoading();

        void goneLoading();

        void showSnackbar(String msg);

        void showNextButton();

        void hideNextButton();

        void showCompletedMessage(int num);
    }
}
