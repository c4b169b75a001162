/*
 * Checks three runtime permissions with one pattern: report whether the permission is granted and,
 * when it is not and Android says a rationale should be shown, optionally show a toast with a
 * string resource. None of the methods requests the permission; callers do that after a false
 * result.
 */
package jp.daldalor.iqon.libs;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class PermissionUtil {
    private PermissionUtil() {
    }

    //パーミッションがあるかないかを判定する

    /**
     * 書き込み権限があるかを返す
     * なければ、必要に応じてstringIdでトーストする
     */
    public static boolean hasStoragePermission(@NonNull AppCompatActivity activity, @StringRes int stringId) {
        // Checks WRITE_EXTERNAL_STORAGE only.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // True only after an earlier denial without the never-ask-again choice, so the toast
            // is skipped on first use and after a permanent denial.
            boolean shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //有効な文字列IDがあればトーストする
            if (shouldShowRequest && stringId != 0) {
                // A stringId of 0 suppresses the toast, since 0 is never a valid resource id.
                Toast.makeText(activity, stringId, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * 現在地使用権限があるかを返す
     * なければ、必要に応じてstringIdでトーストする
     */
    public static boolean hasLocationPermission(@NonNull AppCompatActivity activity, @StringRes int stringId) {
        // Same pattern, with ACCESS_COARSE_LOCATION as the only permission checked.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            //有効な文字列IDがあればトーストする
            if (shouldShowRequest && stringId != 0) {
                Toast.makeText(activity, stringId, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * アカウントへのアクセス権限があるかを返す
     * なければ、必要に応じてstringIdでトーストする
     */
    public static boolean hasAccountsPermission(@NonNull AppCompatActivity activity, @StringRes int stringId) {
        // Same pattern for GET_ACCOUNTS.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.GET_ACCOUNTS);
            //有効な文字列IDがあればトーストする
            if (shouldShowRequest && stringId != 0) {
                Toast.makeText(activity, stringId, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }
}
