/*
 * Repository that implements the same data-source interface it wraps and passes the taste-list
 * request straight to the injected source. Either one can therefore stand wherever that interface
 * is expected.
 */
package jp.daldalor.iqon.models.repository;

import android.support.annotation.NonNull;

import io.reactivex.Observable;

import java.util.List;

import jp.daldalor.iqon.data.source.interfaces.UobBrandSelectDataSource;

public class UobBrandSelectRepository implements UobBrandSelectDataSource {

    private UobBrandSelectDataSource uobDataSource;

    public UobBrandSelectRepository(@NonNull UobBrandSelectDataSource uobDataSource) {
        this.uobDataSource = uobDataSource;
    }

    @Override
    public Observable<List<Object>> getTasteList() {
        return uobDataSource.getTasteList();
    }

}
