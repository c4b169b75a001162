/*
 * Finds the device's coarse position and asks the server to set the user's weather spot to the
 * nearest one, then finishes. onCreate reads the MANUAL flag, logs the visit and checks location
 * permission. Once permission is held, settingLocationManager subscribes to network location
 * updates and schedules checkLatLon after forceRemoveTime. The first fix stores latitude and
 * longitude as strings, stops the updates and runs SaveNearSpotTask, which sends them with the
 * user ID. On a 200 response the task clears the auto-set preference flag and, in manual mode,
 * opens the settings screens. If no fix arrives in time, checkLatLon stops the updates, shows an
 * error and finishes after delayTime.
 */
package jp.daldalor.iqon;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.PermissionUtil;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

/**
 * 位置情報から最寄りの天気スポットを自動設定する画面
 */
public class AreaSpotAutoSetActivity extends AppCompatActivity implements LocationListener {

  /**
   * Both stay null until the first fix; checkLatLon treats null as meaning no position has
   * arrived.
   */
  String latitude, longitude;
  LocationManager locationManager;
  UserSession userSession;
  /**
   * True when the caller passed MANUAL. It chooses which toasts appear, which log paths are used
   * and whether settings screens open after a success.
   */
  boolean manualFlag;
  //位置情報が来ない時用の強制削除までの時間（ミリ秒）
  public static int forceRemoveTime = 5000;
  //エラー画面を閉じるまでの時間（ミリ秒）
  static int delayTime = 2400;

  /**
   * Matched in onRequestPermissionsResult to recognise the answer to this request.
   */
  private static final int REQUEST_LOCATION_PERMISSION = 11;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.area_spot_auto_set);
    manualFlag = getIntent().getBooleanExtra("MANUAL", false);
    userSession = new UserSession(getApplicationContext());
    Logger.publishPv("/weather/spot/auto/set/", userSession.getUserId());
    if (!manualFlag) {
      Logger.publishEvent("/weather/spot/auto/set/first/boot/", userSession.getUserId());
    }
    checkLocationPermission();
  }

  @Override
  protected void onDestroy() {
    userSession = null;
    // Updates are removed here because this activity is the listener and must not receive fixes
    // after it is destroyed.
    try {
      if (locationManager != null) {
        locationManager.removeUpdates(this);
        locationManager = null;
      }
    } catch (SecurityException e) {
      e.printStackTrace();
    }

    // cleanup
    Util.cleanupViewFromActivity(this);
    super.onDestroy();
  }

  private void checkLocationPermission() {
    if (PermissionUtil.hasLocationPermission(this, R.string.location_permission_rationale)) {
      settingLocationManager();
    } else {
      // When the check fails, only coarse location is requested, and the flow resumes in
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
          REQUEST_LOCATION_PERMISSION);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOCATION_PERMISSION:
        // An empty result, such as from an interrupted request, counts as a denial: the user sees
        // a toast and the activity finishes.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          settingLocationManager();
        } else {
          Toast.makeText(this, R.string.location_permission_denied, Toast.LENGTH_LONG).show();
          finish();
        }
        break;
      default:
        break;
    }
  }

  private void settingLocationManager() {
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    // The setting is a comma-separated list of enabled providers, so contains tests whether the
    // network provider is in it. A null value throws inside the try and follows the
    // unsupported-device path.
    String providers = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

    try {
      if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
        //ネットワーク位置情報が有効なら使う
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
      } else {
        if (manualFlag) {
          //手動設定の時通知
          Toast.makeText(this, getString(R.string.area_spot_auto_device_error), Toast.LENGTH_LONG).show();
          Logger.publishEvent("/weather/spot/auto/set/device/error/manual/", userSession.getUserId());
        } else {
          Logger.publishEvent("/weather/spot/auto/set/device/error/first/boot/", userSession.getUserId());
        }
        finish();
      }
      //位置情報が来ない時用の強制削除を呼び出す
      new Handler().postDelayed(checkLatLon, forceRemoveTime);
    } catch (SecurityException e) {
      Toast.makeText(this, R.string.location_permission_denied, Toast.LENGTH_LONG).show();
    } catch (Exception e) {
      if (manualFlag) {
        //手動設定の時通知
        Toast.makeText(this, getString(R.string.area_spot_not_supported_gps_error), Toast.LENGTH_LONG).show();
      }
      //位置情報非対応端末
      Logger.publishEvent("/weather/spot/auto/set/device/not/supported/", userSession.getUserId());
      finish();
    }
  }

  /**
   * 位置情報取得時の処理
   */
  @Override public void onLocationChanged(Location location) {
    // Stored as strings because SaveNearSpotTask sends them as request parameters.
    latitude = String.valueOf(location.getLatitude());
    longitude = String.valueOf(location.getLongitude());

    // Stopping updates after the first fix means SaveNearSpotTask runs once per subscription.
    try {
      // 位置情報の更新を停止
      locationManager.removeUpdates(this);
    } catch (SecurityException e) {
      e.printStackTrace();
    }

    //position保存
    SaveNearSpotTask task = new SaveNearSpotTask(this);
    task.execute();
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  /**
   * Runs on the main thread. When both coordinates are already set it does nothing, because
   * SaveNearSpotTask finishes the activity.
   */
  private final Runnable checkLatLon = new Runnable() {
    @Override
    public void run() {
      if (latitude == null || longitude == null) {
        // locationManager is null after onDestroy or when the subscription never started, and in
        // that case only the delayed finish is scheduled.
        if (locationManager != null) {
          try {
            locationManager.removeUpdates(AreaSpotAutoSetActivity.this);
            Toast.makeText(getApplicationContext(), getString(R.string.area_spot_auto_set_error), Toast.LENGTH_LONG).show();
            if (manualFlag) {
              //手動設定の時タイムアウト
              Logger.publishEvent("/weather/spot/auto/set/timeout/manual/", userSession.getUserId());
            } else {
              //初回設定の時タイムアウト
              Logger.publishEvent("/weather/spot/auto/set/timeout/first/boot/", userSession.getUserId());
            }
          } catch (SecurityException e) {
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        //エラー画面削除
        new Handler().postDelayed(delayFinish, delayTime);
      }
    }
  };

  /**
   * The three screens are started in this order, so the notification settings screen ends up on
   * top. Pressing back then returns through user preferences to home.
   */
  private void intentToUserPreference() {
      Logger.publishEvent("/weather/spot/auto/set/intent/weather/top/", userSession.getUserId());
      Intent intent = new Intent(this, HomeActivity.class);
      startActivity(intent);
      Intent intent1 = new Intent(this, UserPreferenceActivity.class);
      startActivity(intent1);
      Intent intent2 = new Intent(this, UserPreferenceNotificationActivity.class);
      startActivity(intent2);
  }

  private final Runnable delayFinish = new Runnable() {
    @Override
    public void run() {
      finish();
    }
  };

  /**
   * 最寄りスポットIDを保存する
   */
  static class SaveNearSpotTask extends AsyncTask<Void, Void, ApiRequest> {

    private WeakReference<AreaSpotAutoSetActivity> reference;

    public SaveNearSpotTask(AreaSpotAutoSetActivity activity) {
      super();
      this.reference = new WeakReference<>(activity);
    }

    /**
     * If the activity has been collected, get() returns null and the resulting exception makes the
     * task return null.
     */
    @Override protected ApiRequest doInBackground(Void... params) {
      ApiRequest request = null;
      try {
        request = new ApiRequest();
        request.setPath("/weather/nearby/");
        request.setParam("latitude", reference.get().latitude);
        request.setParam("longitude", reference.get().longitude);
        request.setParam("user_id", reference.get().userSession.getUserId());
        request.setParam("update_weather_spot", "1");
        request.execute();
      } catch (Exception e) {
        request = null;
      }
      return request;
    }

    @Override protected void onPostExecute(
        ApiRequest apiRequest) {
      try {
        // Only a 200 response counts as success; any other code, or a null request, shows the
        // error toast.
        if (apiRequest != null && apiRequest.getResponseCode() == 200) {
          SharedPreferences prefs =
              PreferenceManager.getDefaultSharedPreferences(reference.get().getApplicationContext());
          SharedPreferences.Editor editor = prefs.edit();
          //自動設定フラグをfalseにする
          editor.putBoolean("weather_spot_auto_set_key", false);
          // commit writes the flag synchronously, so it is stored before the activity finishes
          // below.
          editor.commit();
          if (reference.get().manualFlag) {
            //手動設定の時はユーザープリファレンスページへ飛ぶ
            reference.get().intentToUserPreference();
          }
          try {
            Logger.publishEvent("/weather/spot/auto/set/success/", reference.get().userSession.getUserId());
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          Toast.makeText(reference.get(), reference.get().getString(R.string.area_spot_auto_set_error), Toast.LENGTH_LONG).show();
        }
        // The activity finishes after both success and failure; if it is already gone, the
        // exception is caught and printed.
        reference.get().finish();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
