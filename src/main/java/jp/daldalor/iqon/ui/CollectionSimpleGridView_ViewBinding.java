/*
 * Connects the simple grid view's single image view to its field by id, and clears it on unbind.
 * ButterKnife.bind on the grid view creates it with the view itself as the search root.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class CollectionSimpleGridView_ViewBinding implements Unbinder {
    private CollectionSimpleGridView target;

    @UiThread
    public CollectionSimpleGridView_ViewBinding(CollectionSimpleGridView target) {
        this(target, target);
    }

    @UiThread
    public CollectionSimpleGridView_ViewBinding(CollectionSimpleGridView target, View source) {
        this.target = target;

        // The lookup fails with an exception when contents_item_image is missing under source or
        // is not an AppCompatImageView.
        target.contentsItemImageView = Utils.findRequiredViewAsType(source, R.id.contents_item_image, "field 'contentsItemImageView'", AppCompatImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CollectionSimpleGridView target = this.target;
        if (target == null) {
            // Unbind can run only once; the target reference is cleared before the field.
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.contentsItemImageView = null;
    }
}
