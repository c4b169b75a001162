/*
 * Connects the simple collection cell's three child views to its fields by id, and clears them on
 * unbind. ButterKnife.bind on the cell creates it with the cell as the search root.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class CollectionSimpleCellView_ViewBinding implements Unbinder {
    private CollectionSimpleCellView target;

    @UiThread
    public CollectionSimpleCellView_ViewBinding(CollectionSimpleCellView target) {
        // The cell itself is the root searched for the ids.
        this(target, target);
    }

    @UiThread
    public CollectionSimpleCellView_ViewBinding(CollectionSimpleCellView target, View source) {
        this.target = target;

        target.collectionCoverImage = Utils.findRequiredViewAsType(source, R.id.collection_cover_image, "field 'collectionCoverImage'", AppCompatImageView.class);
        target.collectionTitle = Utils.findRequiredViewAsType(source, R.id.collection_title, "field 'collectionTitle'", AppCompatTextView.class);
        // borderBottom is a plain View, so findRequiredView is used without a type check.
        target.borderBottom = Utils.findRequiredView(source, R.id.border_bottom, "field 'borderBottom'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CollectionSimpleCellView target = this.target;
        if (target == null) {
            // Unbind can run only once; a second call throws IllegalStateException.
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.collectionCoverImage = null;
        target.collectionTitle = null;
        target.borderBottom = null;
    }
}
