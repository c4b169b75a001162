/*
 * Supplies the brand taste list as an Observable of untyped elements.
 */
package jp.daldalor.iqon.data.source.interfaces;

import io.reactivex.Observable;

import java.util.List;

public interface UobBrandSelectDataSource {
    Observable<List<Object>> getTasteList();
}
