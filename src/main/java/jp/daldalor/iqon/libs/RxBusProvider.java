package jp.daldalor.iqon.libs;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: every subscriber of toObservable() receives each object sent after it
 * subscribed.
 */
public class RxBusProvider {

    private static final RxBusProvider INSTANCE = new RxBusProvider();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBusProvider getInstance() {
        return INSTANCE;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
