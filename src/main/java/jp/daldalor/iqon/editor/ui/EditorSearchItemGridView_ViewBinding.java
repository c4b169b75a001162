/*
 * Connects the four child views of EditorSearchItemGridView to its fields by resource id, and
 * clears those fields again on unbind. The one-argument constructor searches the target's own view
 * tree.
 */
package jp.daldalor.iqon.editor.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class EditorSearchItemGridView_ViewBinding implements Unbinder {

    private EditorSearchItemGridView target;

    @UiThread
    public EditorSearchItemGridView_ViewBinding(EditorSearchItemGridView target) {
        // The target view is also the source, so each lookup searches the view's own children.
        this(target, target);
    }

    @UiThread
    public EditorSearchItemGridView_ViewBinding(EditorSearchItemGridView target, View source) {
        this.target = target;
        target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", AppCompatImageView.class);
        target.brandName = Utils.findRequiredViewAsType(source, R.id.brand_name, "field 'brandName'", AppCompatTextView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", AppCompatTextView.class);
        target.pickupLabel = Utils.findRequiredViewAsType(source, R.id.pickup_label, "field 'pickupLabel'", AppCompatImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        EditorSearchItemGridView target = this.target;
        // The target reference is cleared before the fields, so a second unbind finds it null and
        // throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the view's fields are null, and a later build() would fail on them.
        target.itemImage = null;
        target.brandName = null;
        target.price = null;
        target.pickupLabel = null;
    }

}
