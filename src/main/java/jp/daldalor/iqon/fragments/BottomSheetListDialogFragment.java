/*
 * Shows a menu resource as a bottom sheet of tappable rows under an optional title. newInstance
 * stores the label and menu id in the arguments. setupDialog reads them back, inflates the menu
 * into a throwaway Menu, and builds one icon-and-title cell per item. A tap forwards the item to
 * the listener resolved in onAttach, preferring the parent fragment over the activity, and then
 * dismisses the sheet. The listener is cleared in onDetach.
 */
package jp.daldalor.iqon.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;

public class BottomSheetListDialogFragment extends BottomSheetDialogFragment {
  public static final String KEY_LABEL_STRING = "key_label_string";
  public static final String KEY_MENU_RES = "key_menu_res";

  private OnMenuItemClickListener onMenuItemClickListener;

  public interface OnMenuItemClickListener {
    void onMenuItemClick(MenuItem menuItem);
  }

  public static BottomSheetListDialogFragment newInstance(@Nullable String label, @MenuRes int menuRes) {
    Bundle args = new Bundle();
    args.putString(KEY_LABEL_STRING, label);
    args.putInt(KEY_MENU_RES, menuRes);
    BottomSheetListDialogFragment fragment = new BottomSheetListDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // setStyle must run before super.onCreateDialog so the BottomSheetDialog style applies to the
    // dialog being created.
    setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
    return super.onCreateDialog(savedInstanceState);
  }

  @Override
  public void setupDialog(final Dialog dialog, int style) {
    super.setupDialog(dialog, style);
    // Density converts the 48dp row height to pixels; at density 2.0 each cell is 96 px tall.
    float density = Util.getDisplayMetrics(getContext()).density;

    final LinearLayout container = (LinearLayout) View.inflate(getContext(), R.layout.bottom_sheet_list_container, null);
    Bundle args = getArguments();
    String labelString = args.getString(KEY_LABEL_STRING);
    // The title view is made visible only when a non-null label was passed to newInstance.
    if (labelString != null) {
      AppCompatTextView bottomSheetTitle = (AppCompatTextView) container.findViewById(R.id.bottom_sheet_title);
      bottomSheetTitle.setVisibility(View.VISIBLE);
      bottomSheetTitle.setText(labelString);
    }

    int menuRes = args.getInt(KEY_MENU_RES);
    // With a menu id of 0, no cells are built and the container, title included, is never set as
    // the dialog content.
    if (menuRes != 0) {
      // The PopupMenu, with no anchor, serves only as a source of an empty Menu to inflate the
      // resource into.
      Menu menu = new PopupMenu(getContext(), null).getMenu();
      MenuInflater inflater = new MenuInflater(getContext());
      inflater.inflate(menuRes, menu);

      for (int i = 0; i < menu.size(); i++) {
        final MenuItem item = menu.getItem(i);
        LinearLayout cell = (LinearLayout) View.inflate(getContext(), R.layout.bottom_sheet_list_cell, null);
        AppCompatImageView icon = (AppCompatImageView) cell.findViewById(R.id.icon);
        icon.setImageDrawable(item.getIcon());
        AppCompatTextView title = (AppCompatTextView) cell.findViewById(R.id.title);
        title.setText(item.getTitle());

        cell.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // If neither the parent fragment nor the activity implements the listener, a tap only
            // dismisses the sheet.
            if (onMenuItemClickListener != null) {
              onMenuItemClickListener.onMenuItemClick(item);
            }

            dismiss();
          }
        });

        container.addView(cell, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
      }

      dialog.setContentView(container);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Fragment fragment = getParentFragment();
    // A parent fragment that implements the listener wins even when the activity implements it
    // too.
    if (fragment != null && fragment instanceof OnMenuItemClickListener) {
      onMenuItemClickListener = (OnMenuItemClickListener) fragment;
    } else if (getActivity() instanceof OnMenuItemClickListener) {
      onMenuItemClickListener = (OnMenuItemClickListener) getActivity();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing the listener stops the sheet from holding on to its host after detaching.
    onMenuItemClickListener = null;
  }
}
