/*
 * Fills the item detail strip under the editor canvas for one item. onPreExecute starts the
 * thumbnail load on the main thread. doInBackground fetches the item JSON through the disk cache
 * on a worker thread. onPostExecute then writes brand and price into the views that were found at
 * construction. A failure in the thumbnail step, the fetch or the status check hides the whole
 * strip. A failure while filling the fields is only logged, and whatever was already set stays.
 */
package jp.daldalor.iqon.editor.tasks;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONObject;

// エディター画面での、キャンバスエリア下の商品詳細更新
public class EditorUpdateItemDetailTask extends AsyncTask<Void, Void, ApiRequest> {
    Context context;
    RelativeLayout itemDetailLayout;
    String itemId;

    // 取得
    ImageView itemThumbnailImageView;
    TextView brandNameTextView;
    TextView priceTextView;

    /**
     * Must run on the main thread with a layout that contains the thumbnail, brand and price
     * views, since loadView looks them up here.
     */
    public EditorUpdateItemDetailTask(Context context, RelativeLayout itemDetailLayout, String itemId){
        super();
        this.context = context;
        this.itemDetailLayout = itemDetailLayout;
        this.itemId = itemId;

        loadView();
    }

    private void loadView(){
        itemThumbnailImageView = (ImageView)itemDetailLayout.findViewById(R.id.editor_item_detail_info_image);
        brandNameTextView = (TextView)itemDetailLayout.findViewById(R.id.brand_name);
        priceTextView = (TextView)itemDetailLayout.findViewById(R.id.price);
    }

    @Override
    protected void onPreExecute(){
        try{
            // サムネイル画像のセット処理開始
            String itemThumbnailUrl = Util.getItemImageUrl(itemId, "_m.jpg");
            ImageViewUpdater.updateImageView(context, itemThumbnailImageView, itemThumbnailUrl);
        }catch (Exception e){
            e.printStackTrace();
            // After cancelling, AsyncTask calls onCancelled instead of onPostExecute, and
            // onCancelled hides the strip.
            cancel(true);
        }
    }

    // 商品詳細部分のキャッシュは、そのまま残す
    @Override
    protected ApiRequest doInBackground(Void... params) {
        try {
            DiscCache discCache = new DiscCache(context);

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setPath("item/" + itemId + "/");
            apiRequest.setCache(discCache);
            apiRequest.ignoreCache = false;
            apiRequest.execute();

            return apiRequest;
        }catch(Exception e){
            e.printStackTrace();

            // A null result makes getResponseCode in onPostExecute throw NullPointerException, and
            // its catch turns that into hiding the strip.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ApiRequest apiRequest){
        try{
            if(apiRequest.getResponseCode() == 200){
                JSONObject json = apiRequest.getJSONResponse();
                // The first element of results holds the item's fields.
                JSONObject user = json.getJSONArray("results").getJSONObject(0);
                updateItemDetailLayout(user);
            }else{
                // Non-200 statuses are thrown so they share the hiding path with parse errors.
                throw new Exception();
            }
        }catch(Exception e){
            e.printStackTrace();
            itemDetailLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCancelled(){
        itemDetailLayout.setVisibility(View.INVISIBLE);
    }


    private void updateItemDetailLayout(JSONObject itemDetailJsonObject){
        try {
            // ブランド名
            String brandName = itemDetailJsonObject.getString("brand_name");
            brandNameTextView.setText(brandName);

            // カテゴリ
            String category = itemDetailJsonObject.getString("category_id2");
            // An empty category, or one whose first two characters are "22", hides the price. A
            // one-character category makes substring throw; the catch then leaves the brand set
            // and the price view as it was.
            if(TextUtils.isEmpty(category) || category.substring(0,2).equals("22")){
                priceTextView.setVisibility(View.GONE);
            }else{
                priceTextView.setVisibility(View.VISIBLE);

                // 値段
                String price;
                // A discount price that is present and positive wins and is drawn in the app
                // colour. Otherwise a positive price_int is drawn in grey. Otherwise "-" is shown.
                // Example: discount 0 and price_int 5000 give "¥" plus the formatted 5000, in
                // grey.
                if (!itemDetailJsonObject.isNull("price_discount_price") && itemDetailJsonObject.getInt("price_discount_price") > 0) {
                    price = Util.getFormattedNumber(itemDetailJsonObject.getInt("price_discount_price"));
                    priceTextView.setTextColor(ContextCompat.getColor(context, R.color.iqon));
                } else if (!itemDetailJsonObject.isNull("price_int") && itemDetailJsonObject.getInt("price_int") > 0) {
                    price = Util.getFormattedNumber(itemDetailJsonObject.getInt("price_int"));
                    priceTextView.setTextColor(Color.parseColor("#666666"));
                } else {
                    price = "-";
                    priceTextView.setTextColor(Color.parseColor("#666666"));
                }

                priceTextView.setText("¥" + price);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
