package jp.daldalor.iqon.commons;

import android.content.Context;
import android.content.Intent;

import jp.daldalor.iqon.BrandDetailActivity;
import jp.daldalor.iqon.ItemDetailActivity;
import jp.daldalor.iqon.SetsDetailActivity;
import jp.daldalor.iqon.UserDetailActivity;

/**
 * Opens the detail screens. where goes in the "FROM" extra, which each detail screen adds to its
 * page view log as "from".
 */
public class IntentController {

    private Context context;

    public IntentController(Context context) {
        this.context = context;
    }

    public void intentToItemDetail(String itemId, String where) {
        startDetail(ItemDetailActivity.class, "ID", itemId, where);
    }

    public void intentToSetDetail(String setId, String where) {
        startDetail(SetsDetailActivity.class, "ID", setId, where);
    }

    public void intentToUserDetail(String userId, String where) {
        startDetail(UserDetailActivity.class, "USER_ID", userId, where);
    }

    public void intentToBrandDetail(String brandId, String where) {
        startDetail(BrandDetailActivity.class, "ID", brandId, where);
    }

    private void startDetail(Class<?> detailActivity, String idKey, String id, String where) {
        Intent intent = new Intent(context, detailActivity);
        intent.putExtra(idKey, id);
        intent.putExtra("FROM", where);
        // Callers pass the application context too, which can start an activity only in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
