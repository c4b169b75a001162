/*
 * Groups one taste's Japanese and English names, a cover drawable and the brands listed under that
 * taste.
 */
package jp.daldalor.iqon.data.model.uob;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import java.util.List;

public class BrandTaste {
    /**
     * Android drawable resource id; the remote data source takes it from the matching
     * UobBrandTasteType constant.
     */
    @DrawableRes
    public int coverImageRes;
    public String tasteName;
    public String tasteNameEn;

    public List<Brand> brandList;

    public BrandTaste(@DrawableRes int coverImageRes, @NonNull String tasteName, @NonNull String tasteNameEn, @NonNull List<Brand> brandList) {
        this.coverImageRes = coverImageRes;
        this.tasteName = tasteName;
        this.tasteNameEn = tasteNameEn;
        this.brandList = brandList;
    }
}
