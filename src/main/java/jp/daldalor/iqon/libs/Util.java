package jp.daldalor.iqon.libs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.WebViewActivity;
import jp.daldalor.iqon.enums.UobBrandTasteType;
import jp.daldalor.iqon.tasks.DeviceIdUpdateTask;

/**
 * Helpers shared by the screens: sizes, dates, numbers, image URLs, intents, keyboard and views.
 */
public class Util {

    private static final String IMAGE_HOST = "http://img.example";
    private static final String SETS_PAGE_URL = "http://www.app.example/sets/";
    private static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Romanised prefecture names in the order of their ids, 1 (hokkaido) to 47 (okinawa).
     */
    private static final List<String> PREFECTURES = Arrays.asList(
            "hokkaido", "aomori", "iwate", "miyagi", "akita", "yamagata", "fukushima",
            "ibaraki", "tochigi", "gunma", "saitama", "chiba", "tokyo", "kanagawa",
            "niigata", "toyama", "ishikawa", "fukui", "yamanashi", "nagano", "gifu", "shizuoka", "aichi",
            "mie", "shiga", "kyoto", "osaka", "hyogo", "nara", "wakayama",
            "tottori", "shimane", "okayama", "hiroshima", "yamaguchi",
            "tokushima", "kagawa", "ehime", "kochi",
            "fukuoka", "saga", "nagasaki", "kumamoto", "oita", "miyazaki", "kagoshima", "okinawa");

    /**
     * Unchecked cast to the type the caller assigns to.
     */
    @SuppressWarnings("unchecked")
    public static <T> T castObject(Object object) {
        return (T) object;
    }

    /**
     * Fades target out, then hides it and scrolls scrollView by scrollY.
     */
    public static void advancedFadeout(Context context, final View target, final ScrollView scrollView, final int scrollY) {
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);
                scrollView.smoothScrollBy(0, scrollY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(animation);
    }

    /**
     * The screen width less one action bar height, at most 320dp.
     */
    public static int calcDrawerWidth(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return Math.min(metrics.widthPixels - (int) (56 * metrics.density), (int) (320 * metrics.density));
    }

    /**
     * Under a translucent status bar: the toolbar is pushed below the status bar and grows by its
     * height.
     */
    public static void changeToolbarForTranslucentStatus(Context context, Toolbar toolbar) {
        toolbar.setPadding(toolbar.getPaddingLeft(), getStatusBarHeight(context), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        configurationChangedToolbar(context, toolbar);
    }

    /**
     * Drops the images and backgrounds of view and its children, so their bitmaps can be freed.
     */
    public static void cleanupView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
            view.setBackgroundDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                cleanupView(group.getChildAt(i));
            }
        }
    }

    /**
     * cleanupView of the whole window of an activity that is finishing.
     */
    public static void cleanupViewFromActivity(Activity activity) {
        if (activity != null && activity.isFinishing()) {
            cleanupView(activity.getWindow().getDecorView());
        }
    }

    /**
     * Sets the toolbar's height to the action bar height of the current configuration, plus its
     * top padding.
     */
    public static void configurationChangedToolbar(Context context, Toolbar toolbar) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            int actionBarSize = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            if (lp != null) {
                lp.height = actionBarSize + toolbar.getPaddingTop();
                toolbar.setLayoutParams(lp);
            }
            toolbar.setMinimumHeight(actionBarSize);
        }
    }

    /**
     * How long ago an API time was, e.g. "5 minutes ago"; the time as given when it can't be read.
     */
    public static String getBeforeTime(Context context, String time) {
        Date date = parseApiTime(time);
        if (date == null) {
            return time;
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * An API time as "yyyy.MM.dd"; the time as given when it can't be read.
     */
    public static String getContentTimeString(String time) {
        Date date = parseApiTime(time);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat("yyyy.MM.dd", Locale.JAPAN).format(date);
    }

    private static Date parseApiTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(API_DATE_FORMAT, Locale.JAPAN).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getContestImageUrl(String contestId) {
        return IMAGE_HOST + "/contest/" + contestId + ".jpg";
    }

    /**
     * One of the taste cover images, always the same for the same user.
     */
    public static int getDefaultCoverImageResId(String userId) {
        UobBrandTasteType[] types = UobBrandTasteType.values();
        return types[Math.abs(String.valueOf(userId).hashCode() % types.length)].getCoverImageRes();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * With thousands separators: 12345 gives "12,345".
     */
    public static String getFormattedNumber(int number) {
        return NumberFormat.getNumberInstance(Locale.JAPAN).format(number);
    }

    /**
     * A number given as text, with thousands separators; other text as given.
     */
    public static String getFormattedNumber(String number) {
        try {
            return NumberFormat.getNumberInstance(Locale.JAPAN).format(Long.parseLong(number));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * Columns of a card grid: 2 on a phone in portrait, 3 on a tablet or in landscape, 4 on a
     * tablet in landscape.
     */
    public static int getGridCellCount(Context context) {
        if (isTablet(context) && isLandscape(context)) {
            return 4;
        } else if (isTablet(context) || isLandscape(context)) {
            return 3;
        }
        return 2;
    }

    /**
     * SHA-256 of salt followed by value, in lower-case hex.
     */
    public static String getHashCode(String salt, String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + value).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * base, then " IQON/" and the app's version.
     */
    public static String getIQONUserAgent(Context context, String base) {
        return ApiRequest.getIQONUserAgent(context, base);
    }

    public static Intent getIntentToBrowser(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent getIntentToWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", url);
        return intent;
    }

    public static String getItemImageUrl(String itemId, String suffix) {
        return IMAGE_HOST + "/item/" + itemId + suffix;
    }

    /**
     * The id of a prefecture from its romanised name, e.g. "tokyo" gives "13"; null when unknown.
     */
    public static String getPrefectureId(String prefectureName) {
        int index = PREFECTURES.indexOf(prefectureName);
        return index < 0 ? null : String.valueOf(index + 1);
    }

    /**
     * The query of url as a map, values still URL-encoded.
     */
    public static Map<String, String> getQueryMap(String url) throws MalformedURLException {
        Map<String, String> map = new HashMap<>();
        String query = new URL(url).getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int index = pair.indexOf('=');
                if (index < 0) {
                    map.put(pair, "");
                } else {
                    map.put(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
        return map;
    }

    public static String getSetsImageUrl(String setId, String suffix) {
        return IMAGE_HOST + "/sets/" + setId + suffix;
    }

    /**
     * The set image as of updateTime, so an edited set is not served from an old cache.
     */
    public static String getSetsImageUrlFromCDN(String setId, String suffix, String updateTime) {
        try {
            return getSetsImageUrl(setId, suffix) + "?t=" + URLEncoder.encode(String.valueOf(updateTime), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text to share a set just posted: the title in the app's share template, then the set's page
     * tagged with the SNS it goes to.
     */
    public static String getSetsPublishShareString(Context context, String setId, String description, String sns) {
        return String.format(context.getString(R.string.sets_publish_share_template), description) + " " + SETS_PAGE_URL + setId + "/?s=" + sns;
    }

    public static String getSetsShareString(Context context, String setId, String description) {
        return description + " " + SETS_PAGE_URL + setId + "/";
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * The stream read to its end as UTF-8; null when it can't be read.
     */
    public static String getStringFromInputStream(InputStream is) {
        byte[] bytes = readInputStream(is);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String getTemplateImageUrl(String templateId, String suffix) {
        return IMAGE_HOST + "/template/" + templateId + suffix;
    }

    public static void hideSoftwareKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the app's page in the store.
     */
    public static Intent intentToAppDl(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    public static void intentToBrowser(Context context, String url) {
        startActivity(context, getIntentToBrowser(url));
    }

    public static void intentToWebViewActivity(Context context, String url) {
        startActivity(context, getIntentToWebViewActivity(context, url));
    }

    /**
     * From a context that is no activity, the activity starts in a new task.
     */
    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isAppInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A screen at least 600dp wide on its shorter side.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String joinString(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    /**
     * Shares text through LINE, or opens LINE's store page when it is not installed.
     */
    public static void lineShare(Activity activity, String text) {
        String linePackage = "jp.naver.line.android";
        if (!isAppInstall(activity, linePackage)) {
            activity.startActivity(intentToAppDl(linePackage));
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(text, "UTF-8").replace("+", "%20"))));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stream read to its end, then closed; null when it can't be read.
     */
    public static byte[] readInputStream(InputStream is) {
        try {
            try {
                return ApiRequest.readAll(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Registers this device's push token for the signed-in user, in the background.
     */
    public static void registerPushDeviceId(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            new DeviceIdUpdateTask(context, token).execute();
        }
    }

    /**
     * text cut to maxLength characters and "…" when longer.
     */
    public static String roundString(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "…";
    }

    public static void showDialog(Context context, String message, String positive, String negative, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }

    public static void showSoftwareKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void startAnimation(Context context, View view, int animResId) {
        startAnimation(context, view, animResId, null);
    }

    public static void startAnimation(Context context, View view, int animResId, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, animResId);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }

    /**
     * Sets the drawable as the view's background.
     */
    public static void updateDrawable(Context context, View view, int drawableResId) {
        view.setBackgroundDrawable(ContextCompat.getDrawable(context, drawableResId));
    }
}
