package jp.daldalor.iqon;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens a test opens, closed after it as the system would close them: a screen left resumed
 * stays on the app's event buses (BusHolder, RxBusProvider) and would answer the next test's events.
 */
final class Screens {

    private final List<ActivityController<? extends FragmentActivity>> opened = new ArrayList<>();

    /** Creates, starts and resumes the screen the intent asks for. */
    <T extends FragmentActivity> ActivityController<T> open(final Class<T> screen, final Intent intent) {
        final ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        this.opened.add(controller);
        return controller;
    }

    /** Closes them once the tasks they started have answered, so that no answer reaches a closed screen. */
    void closeAll() throws InterruptedException {
        MainLooper.awaitAsyncTasks();
        for (final ActivityController<? extends FragmentActivity> controller : this.opened) {
            final Activity activity = controller.get();
            if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (!activity.isDestroyed()) {
                controller.stop().destroy();
            }
        }
        this.opened.clear();
    }
}
