/*
 * Deletes the set whose id comes in the set_id extra, shows the outcome, then closes. onCreate
 * registers for bus events and starts the deletion. receiveSetDeleteEvent swaps the loading view
 * for a success or error image and message, then finishes 1.5 s later with RESULT_OK or
 * RESULT_CANCELED. On success the user session cache is cleared first.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.SetDeleteEvent;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Set;

public class SetsDeleteActivity extends AppCompatActivity {

  private UserSession userSession;

  @BindView(R.id.loading_layout)
  RelativeLayout loadingLayout;
  @BindView(R.id.success_image_view)
  ImageView successImageView;
  @BindView(R.id.error_image_view)
  ImageView errorImageView;
  @BindView(R.id.text_view) TextView textView;

  /**
   * Milliseconds the outcome stays on screen before finish; both branches use it.
   */
  private static final int delayTime = 1500;

  @Override
  protected void onDestroy() {
    // SetDeleteEvent is received from onCreate until here, so a result that arrives while the
    // screen is in the background still shows when it comes back.
    BusHolder.get().unregister(this);
    userSession = null;
    // イメージの解放
    Util.cleanupViewFromActivity(this);
    super.onDestroy();
  }

  @Subscribe
  public void receiveSetDeleteEvent(SetDeleteEvent event) {
    if (event.isSuccess()) {
      textView.setText(getString(R.string.complete_sets_delete));
      loadingLayout.setVisibility(View.INVISIBLE);
      successImageView.setVisibility(View.VISIBLE);
      // Cleared only on success, before the delayed finish hands RESULT_OK back.
      userSession.cacheClear();
      // 遅延させてから画面に遷移
      Runnable delayFinish = new Runnable() {
        @Override
        public void run() {
          Intent intentCallBack = new Intent();
          setResult(RESULT_OK, intentCallBack);
          finish();
        }
      };
      Handler handler = new Handler();
      handler.postDelayed(delayFinish, delayTime);
    } else {
      // Failure shows the error image and ends with RESULT_CANCELED after the same delay.
      textView.setText(getString(R.string.failed_sets_delete));
      loadingLayout.setVisibility(View.INVISIBLE);
      errorImageView.setVisibility(View.VISIBLE);
      // 遅延させてから画面に遷移
      Runnable delayFinish = new Runnable() {
        @Override
        public void run() {
          Intent intentCallBack = new Intent();
          setResult(RESULT_CANCELED, intentCallBack);
          finish();
        }
      };
      Handler handler = new Handler();
      handler.postDelayed(delayFinish, delayTime);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sets_delete);
    ButterKnife.bind(this);

    Intent intent = getIntent();
    String setId = intent.getStringExtra("set_id");
    userSession = new UserSession(getApplicationContext());
    // Registered before Set.delete, so a result posted during or right after that call already has
    // a subscriber.
    BusHolder.get().register(this);
    // setを削除
    Set.delete(setId, userSession);
  }
}
