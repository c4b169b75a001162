/*
 * Connects the legacy collection cell's four child views to its fields by resource id, and clears
 * them on unbind. ButterKnife.bind on the cell creates it with the cell as the search root.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class CollectionLegacyCellView_ViewBinding implements Unbinder {
    private CollectionLegacyCellView target;

    @UiThread
    public CollectionLegacyCellView_ViewBinding(CollectionLegacyCellView target) {
        // The cell is used both as the field owner and as the root searched for the ids.
        this(target, target);
    }

    @UiThread
    public CollectionLegacyCellView_ViewBinding(CollectionLegacyCellView target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is absent under source or the view is not
        // of the requested type.
        target.collectionTitle = Utils.findRequiredViewAsType(source, R.id.collection_title, "field 'collectionTitle'", AppCompatTextView.class);
        target.contentsCount = Utils.findRequiredViewAsType(source, R.id.contents_count, "field 'contentsCount'", AppCompatTextView.class);
        target.coverImageView = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImageView'", AppCompatImageView.class);
        target.addedItemImageLayout = Utils.findRequiredViewAsType(source, R.id.added_item_images, "field 'addedItemImageLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CollectionLegacyCellView target = this.target;
        // A second unbind throws, because the target reference was cleared by the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.collectionTitle = null;
        target.contentsCount = null;
        target.coverImageView = null;
        target.addedItemImageLayout = null;
    }
}
