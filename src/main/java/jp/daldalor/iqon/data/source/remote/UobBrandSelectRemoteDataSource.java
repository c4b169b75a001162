/*
 * Fetches the brands selectable in the Uob screen and turns the single JSON response into a list
 * of BrandTaste objects. Each taste's cover drawable comes from the UobBrandTasteType constant
 * that matches its key.
 */
package jp.daldalor.iqon.data.source.remote;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.daldalor.iqon.api.BrandService;
import jp.daldalor.iqon.data.model.uob.Brand;
import jp.daldalor.iqon.data.model.uob.BrandTaste;
import jp.daldalor.iqon.data.source.interfaces.UobBrandSelectDataSource;
import jp.daldalor.iqon.enums.UobBrandTasteType;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class UobBrandSelectRemoteDataSource implements UobBrandSelectDataSource {
    @Override
    public Observable<List<Object>> getTasteList() {
        // A fresh observable-enabled client is built for each call.
        RetrofitApiClient client = new RetrofitApiClient.Builder().withObservable().build();
        BrandService brandService = client.createService(BrandService.class);

        // The response JSON is mapped to exactly one list, which the Observable then emits.
        return brandService.listUobSelectableBrand()
                .map(jsonObject -> {
                    // Any failure while parsing ends the stream with that error instead of a
                    // partial list; a request error passes through the same way.
                    List<Object> returnList = null;
                    try {
                        returnList = new ArrayList<>();

                        // Each element of "results" becomes one BrandTaste, added in the same
                        // order as the array.
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        for (int i = 0; jsonArray.length() > i; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String tasteKey = object.getString("taste_key");
                            String tasteName = object.getString("taste_name");
                            String tasteNameEn = object.getString("taste_name_en");

                            List<Brand> brandList = new ArrayList<>();
                            JSONArray brandArray = object.getJSONArray("brands");
                            // The brand order within a taste follows the "brands" array.
                            for (int j = 0; brandArray.length() > j; j++) {
                                JSONObject brandObject = brandArray.getJSONObject(j);
                                String brandId = brandObject.getString("brand_id");
                                String brandName = brandObject.getString("brand_name");
                                // The "brand_kana" value is stored as the brand's reading
                                // (brandNameRuby).
                                String brandNameRuby = brandObject.getString("brand_kana");
                                brandList.add(new Brand(brandId, brandName, brandNameRuby));
                            }

                            // The key is upper-cased before lookup, so it must equal an enum
                            // constant name in upper case; otherwise valueOf throws and the stream
                            // ends with that error.
                            int coverImageRes = UobBrandTasteType.valueOf(tasteKey.toUpperCase(Locale.ROOT)).getCoverImageRes();
                            // Only BrandTaste objects are added, even though the list is typed as
                            // Object, so callers must cast its elements.
                            returnList.add(
                                    new BrandTaste(coverImageRes, tasteName, tasteNameEn, brandList));
                        }
                    } catch (Exception e) {
                        // The exception is rethrown after its trace is printed, so it still ends
                        // the stream.
                        e.printStackTrace();
                        throw e;
                    }
                    // Always non-null at this point, and empty if "results" has no elements.
                    return returnList;
                });
    }
}
