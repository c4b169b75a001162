/*
 * Shows an optional title and a body in a styled dialog over an otherwise empty activity, and
 * closes the activity when the dialog goes away. Callers build the launch intent with
 * createIntent. onCreate copies the two extras into the arguments of AlertDialogFragment and shows
 * the fragment only on a fresh start. The fragment binds its views in onCreateDialog and hides the
 * title bar when there is no title. Any dismissal finishes the host activity, whose finish applies
 * a fade transition.
 */
package jp.daldalor.iqon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jp.daldalor.iqon.libs.Util;

public class AlertActivity extends AppCompatActivity {

  private static final String ALERT_TITLE = "alert_title";
  private static final String ALERT_BODY = "alert_body";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.alert);

    Intent intent = getIntent();
    String title = intent.getStringExtra(ALERT_TITLE);
    String body = intent.getStringExtra(ALERT_BODY);
    // On re-creation the fragment manager restores the dialog that is already showing, so adding a
    // new one here would stack a second dialog.
    if (savedInstanceState != null) {
      return;
    }

    Bundle args = new Bundle();
    args.putString(ALERT_TITLE, title);
    args.putString(ALERT_BODY, body);
    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
    alertDialogFragment.setArguments(args);
    alertDialogFragment.show(getSupportFragmentManager(), "alert");
  }

  /**
   * Either value may be null; a null or empty title makes the dialog show the body alone.
   */
  public static Intent createIntent(Context context, @Nullable String title, @Nullable String body) {
    Intent intent = new Intent(context, AlertActivity.class);
    intent.putExtra(ALERT_TITLE, title);
    intent.putExtra(ALERT_BODY, body);
    return intent;
  }

  @Override public void finish() {
    super.finish();
    // Calling this right after finish sets the fade pair as the exit animation for this activity.
    overridePendingTransition(R.anim.ask_search_fade_in, R.anim.ask_search_fade_out);
  }

  @Override protected void onDestroy() {
    // cleanup
    Util.cleanupViewFromActivity(this);
    super.onDestroy();
  }

  public static class AlertDialogFragment extends DialogFragment {

    @BindView(R.id.alert_activity_title_layout) RelativeLayout layout;
    @BindView(R.id.alert_activity_title_text) AppCompatTextView titleText;
    @BindView(R.id.alert_activity_body_text) AppCompatTextView bodyText;

    /**
     * Set in onCreateDialog and released in onDestroyView; null outside that span.
     */
    private Unbinder unbinder;
    private String title, body;

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = new Dialog(getActivity(), R.style.iQON_CustomDialog);
      dialog.setContentView(R.layout.alert_dialog_layout);

      // The views live in the dialog's window rather than in a fragment view, so they are bound
      // against the decor view after setContentView has filled it.
      unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());

      // The arguments must have been set, as AlertActivity.onCreate does; title and body are read
      // from nowhere else.
      Bundle args = getArguments();
      title = args.getString(ALERT_TITLE);
      body = args.getString(ALERT_BODY);

      layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.iqon));
      // TextUtils.isEmpty is true for both null and "". In that case the coloured header is hidden
      // and the body is restyled to 15sp black so it stands on its own.
      if (TextUtils.isEmpty(title)) {
        layout.setVisibility(View.GONE);
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        bodyText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
      } else {
        titleText.setText(title);
      }
      bodyText.setText(body);

      return dialog;
    }

    /**
     * Every dismissal, including the close button, also ends the activity. The null check covers a
     * fragment that is no longer attached.
     */
    @Override public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      FragmentActivity activity = getActivity();
      if (activity != null) {
        getActivity().finish();
      }
    }

    @Override public void onDestroyView() {
      super.onDestroyView();
      // unbinder is null if onCreateDialog never ran. Clearing it afterwards keeps a repeat call
      // from unbinding twice, which would throw.
      if (unbinder != null) {
        unbinder.unbind();
        unbinder = null;
      }
    }

    @OnClick(R.id.close_alert_dialog) public void onClickCloseButton() {
      dismiss();
    }
  }
}
