/*
 * Wires the division-list activity's annotated fields. It looks up each view by id under a root
 * view, reads the card elevation dimension in pixels, and clears the view references on unbind.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BrandStoreListByDivActivity_ViewBinding implements Unbinder {
	private BrandStoreListByDivActivity target;

	@UiThread
	public BrandStoreListByDivActivity_ViewBinding(BrandStoreListByDivActivity target) {
		// Uses the window's decor view as the root, so any view in the content layout can be
		// found.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public BrandStoreListByDivActivity_ViewBinding(BrandStoreListByDivActivity target,
	                                               View source)
	{
		this.target = target;

		// ButterKnife's lookup throws if a view is missing or has another type, so a layout
		// without one of these ids fails here at bind time.
		target.storeListLayout = Utils.findRequiredViewAsType(source,
				R.id.store_list_layout, "field 'storeListLayout'", ScrollView.class);
		target.divisionContainer = Utils.findRequiredViewAsType(source,
				R.id.division_container, "field 'divisionContainer'", LinearLayout.class);
		target.loading =
				Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'",
						RelativeLayout.class);
		target.storeEmptyMessage = Utils.findRequiredViewAsType(source,
				R.id.store_empty_message, "field 'storeEmptyMessage'",
				AppCompatTextView.class);
		target.toolbar =
				Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
						Toolbar.class);

		Context context = source.getContext();
		// getDimensionPixelSize rounds the dimension to whole pixels; the activity uses this value
		// for negative card margins.
		target.cardElevation =
				context.getResources().getDimensionPixelSize(R.dimen.card_elevation);
	}

	@Override
	@CallSuper
	public void unbind() {
		BrandStoreListByDivActivity target = this.target;
		// Calling unbind a second time throws, because target was nulled on the first call.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// cardElevation is a primitive, so it is left as it is.
		target.storeListLayout = null;
		target.divisionContainer = null;
		target.loading = null;
		target.storeEmptyMessage = null;
		target.toolbar = null;
	}
}
