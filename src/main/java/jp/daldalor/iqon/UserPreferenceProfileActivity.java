/*
 * Lets the signed-in user edit their profile and replace the profile icon or the cover image.
 * Profile text moves over the event bus: User.loadMyProfile and User.updateUserSettingInfo send
 * requests, and results come back to receiveUser and receiveUpdatedUser, which get events only
 * while the activity is registered between onResume and onPause. Tapping an image sets mode and
 * opens a bottom sheet. The camera, gallery or set-list result then returns in onActivityResult,
 * which either resizes, rotates and compresses the picture for changeUserImage to upload, or posts
 * the chosen set id through UpdateCoverImageBySetTask. isMustRefresh makes the next onResume
 * reload the profile after any image choice.
 */
package jp.daldalor.iqon;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import jp.daldalor.iqon.api.UserImageUpdateApi;
import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.LoadUserEvent;
import jp.daldalor.iqon.events.UpdateUserEvent;
import jp.daldalor.iqon.fragments.BottomSheetListDialogFragment;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.PermissionUtil;
import jp.daldalor.iqon.libs.PictureUtil;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.ChangedUserSettingInfo;
import jp.daldalor.iqon.models.User;

/**
 * Both image bottom sheets report the chosen row back through onMenuItemClick.
 */
public class UserPreferenceProfileActivity extends AppCompatActivity implements BottomSheetListDialogFragment.OnMenuItemClickListener{

    /**
     * Request codes for startActivityForResult. onActivityResult picks the decode path by them,
     * and only CAMERA_ACTIVITY deletes its MediaStore row when the result is not OK.
     */
    private static final int CAMERA_ACTIVITY = 1;
    private static final int GALLERY_ACTIVITY = 2;
    private static final int SETS_ACTIVITY = 3;
    private static final int GALLERY_KITKAT_INTENT_CALLED = 4;

    /**
     * Cover height as a fraction of screen width: a 1080 px wide screen gives (int)(1080 * 0.4) =
     * 432 px.
     */
    private static final float IMAGE_WINDOW_RATE = 0.4f;

    private User user;
    private UserSession userSession;
    private DatePickerDialog datePickerDialog;
    /**
     * Set to the new MediaStore row before the camera starts, or to the picked item's Uri in
     * onActivityResult. The bitmap and file-path lookups read it.
     */
    private Uri imageUri;
    /**
     * JPEG bytes built in onActivityResult and read by the background upload in changeUserImage.
     */
    private byte[] outputBytes;
    /**
     * Set when an image sheet opens, so that returning from any picker reloads the profile once in
     * onResume.
     */
    private boolean isMustRefresh = false;
    /**
     * Which image an upload replaces. Its lower-cased name goes to UserImageUpdateApi, so
     * COVER_IMAGE is sent as "cover_image".
     */
    private ImageMode mode;

    /**
     * Kept apart from the activity request codes so onRequestPermissionsResult can resume the
     * picker that asked.
     */
    private static final int REQUEST_STORAGE_PERMISSION_FOR_CAMERA = 11;
    private static final int REQUEST_STORAGE_PERMISSION_FOR_GALLERY = 12;

    /**
     * Filled by ButterKnife.bind in onCreate, so none of these views can be used before that call.
     */
    @BindView(R.id.edit_profile_layout) ScrollView editProfileLayout;
    @BindView(R.id.uploading_image_layout) RelativeLayout uploadingImageLayout;
    @BindView(R.id.loading) RelativeLayout loadingImage;
    @BindView(R.id.cover_empty_view) LinearLayout coverEmptyView;
    @BindView(R.id.cover_change_button) View coverImageChangeButton;
    @BindView(R.id.profile_image) ImageView profileImage;
    @BindView(R.id.cover_image) ImageView coverImage;
    @BindView(R.id.profile_nickname) EditText profileNickname;
    @BindView(R.id.profile_comment) EditText profileComment;
    @BindView(R.id.profile_birthday) TextView profileBirthday;
    @BindView(R.id.birthday_open_on_off_button) ImageView birthdayOnOffButton;
    @BindView(R.id.iqon_id_error_message) TextView iqonIdErrorMessage;
    @BindView(R.id.iqon_id) EditText iqonIdEditText;
    @BindView(R.id.nickname_alert)TextView nickNameAlert;
    @BindView(R.id.toolbar) Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_preference_profile_activity);
        // Must follow setContentView, because binding looks each id up in the layout that was just
        // inflated.
        ButterKnife.bind(this);
        userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/user/edit/", userSession.getUserId());

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.user_preference_modify_profile));
        }
        // Keeps the keyboard hidden on entry, even though the screen opens with editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Sizes the cover before any image is loaded into it.
        resizeCoverImage();

        // The spinner stays visible until receiveUser hides it through updateProfilePageLayout.
        loadingImage.setVisibility(View.VISIBLE);
        User.loadMyProfile(userSession);

    }

    /**
     * The new RelativeLayout params carry only width and height, replacing whatever params the
     * view had before.
     */
    private void resizeCoverImage(){
        int width = Util.getDisplayMetrics(getApplicationContext()).widthPixels;
        int height = (int)(width * IMAGE_WINDOW_RATE);
        coverImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        resizeCoverImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("MODE", mode);
        // The camera writes to imageUri, so it is kept too and read back in onActivityResult.
        outState.putParcelable("IMAGE_URI", imageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mode = (ImageMode) savedInstanceState.getSerializable("MODE");
        imageUri = savedInstanceState.getParcelable("IMAGE_URI");
    }

    /**
     * プロフィール編集画面で登録ボタンを押した時の動き
     * @param v view
     */
    private void editProfileRegister(View v){
        try{
            ChangedUserSettingInfo changedUserSettingInfo = new ChangedUserSettingInfo();
            changedUserSettingInfo.setAccountName(user.getAccount());
            changedUserSettingInfo.setNickName(profileNickname.getText().toString());
            changedUserSettingInfo.setProfileComment(profileComment.getText().toString());
            changedUserSettingInfo.setBirthday(profileBirthday.getText().toString());
            changedUserSettingInfo.setBirthdayOpenFlag(birthdayOnOffButton.isSelected());
            changedUserSettingInfo.setAccount(iqonIdEditText.getText().toString());
            User.updateUserSettingInfo(userSession, changedUserSettingInfo);

            //インプットメソッドを消す
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            //ニックネーム入力欄のエラー削除
            nickNameAlert.setVisibility(View.GONE);
            //iQON ID入力欄のエラー削除
            iqonIdErrorMessage.setVisibility(View.GONE);

            // Stays visible until receiveUpdatedUser runs.
            loadingImage.setVisibility(View.VISIBLE);

            Toast.makeText(getApplicationContext(), getString(R.string.request_register), Toast.LENGTH_SHORT).show();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @OnClick(R.id.edit_profile_register_button)
    public void onClickEditProfileRegisterButton(View v){
        editProfileRegister(v);
    }

    @OnClick(R.id.profile_birthday)
    public void onClickBirthdayText(){
        // The dialog exists only after receiveUser has run makeBirthdayInputDialog.
        datePickerDialog.show();
    }

    @OnClick(R.id.birthday_open_on_off_button)
    public void onClickBirthdayOpenButton(){
        // editProfileRegister reads this selected state as the birthday open flag.
        birthdayOnOffButton.setSelected(!birthdayOnOffButton.isSelected());
    }

    @OnClick(R.id.profile_image)
    public void onClickProfileImage(){
        // Set before the sheet opens, so even a cancelled pick reloads the profile on return.
        isMustRefresh = true;
        // onActivityResult and changeUserImage read mode after the picker returns, so it must be
        // set before the sheet is shown.
        mode = ImageMode.ICON;
        BottomSheetListDialogFragment fragment = BottomSheetListDialogFragment.newInstance(getString(R.string.bottom_sheet_title_profile_image), R.menu.profile_image_bottom_sheet);
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    @OnClick(R.id.cover_layout)
    public void onClickCoverImageLayout(){
        isMustRefresh = true;
        mode = ImageMode.COVER_IMAGE;
        BottomSheetListDialogFragment fragment = BottomSheetListDialogFragment.newInstance(getString(R.string.bottom_sheet_title_profile_cover), R.menu.profile_cover_bottom_sheet);
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    @Subscribe
    public void receiveUpdatedUser(final UpdateUserEvent updateUserEvent){
        loadingImage.setVisibility(View.GONE);
        if(updateUserEvent.isSuccess()){
            Intent intentToHome = new Intent(this, HomeActivity.class);
            startActivity(intentToHome);
            Intent intent = new Intent(this, MyProfileActivity.class);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), getString(R.string.save_edit_profile_message), Toast.LENGTH_SHORT).show();
        }
        else {
            if(updateUserEvent.getErrorMessageForNickname() != null && !updateUserEvent.getErrorMessageForNickname().equals("")){
                nickNameAlert.setVisibility(View.VISIBLE);
                nickNameAlert.setText(updateUserEvent.getErrorMessageForNickname());
                profileNickname.requestFocus();
            }
            if(updateUserEvent.getErrorMessageForiQONID() != null && !updateUserEvent.getErrorMessageForiQONID().equals("")) {
                iqonIdErrorMessage.setVisibility(View.VISIBLE);
                iqonIdErrorMessage.setText(updateUserEvent.getErrorMessageForiQONID());
                iqonIdEditText.requestFocus();
            }
            Toast.makeText(getApplicationContext(), getString(R.string.error_edit_profile_message), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void receiveUser(LoadUserEvent loadUserEvent){
        if(loadUserEvent.isSuccess()){
            user = loadUserEvent.getUser();
            updateProfilePageLayout(user);
            makeBirthdayInputDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause(){
        // Unregisters before super.onPause, matching the register call at the end of onResume, so
        // no bus event is handled while paused.
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The flag is cleared straight away, so each picker visit triggers only one reload.
        if (isMustRefresh){
            User.loadMyProfile(userSession);
            isMustRefresh = false;
        }
        super.onResume();
        BusHolder.get().register(this);
    }

    @Override
    public void onDestroy(){
        // Drops references held by the activity once it is being destroyed.
        user = null;
        userSession = null;
        datePickerDialog = null;
        imageUri = null;
        outputBytes = null;
        mode = null;
        super.onDestroy();
    }

    private void updateProfilePageLayout(User user){
        editProfileLayout.setVisibility(View.VISIBLE);
        // Hides the spinner shown in onCreate or by a refresh.
        if(loadingImage.getVisibility() == View.VISIBLE){
            loadingImage.setVisibility(View.GONE);
        }

        // Each helper below catches its own errors, so a failed image load still lets the text
        // fields fill in.
        updateCoverImage(user);
        updateProfileImage(user);
        updateUserProfileDetails(user);
    }

    /**
     * When no cover has been uploaded, only the empty view is shown, and the change button and
     * cover image are left as they were. Any exception is printed instead of being thrown.
     */
    private void updateCoverImage(User user){
        try {
            String coverImageUrl = user.getCoverImageUrl();
            boolean isCoverImageUploaded = user.getCoverImageUploadedFlag();
            if(isCoverImageUploaded){
                ImageViewUpdater.updateImageViewWithoutMemory(getApplicationContext(), coverImage, coverImageUrl);
                coverImageChangeButton.setVisibility(View.VISIBLE);
                coverEmptyView.setVisibility(View.GONE);
            }
            else{
                coverEmptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateProfileImage(User user){
        try{
            ImageViewUpdater.updateImageViewWithRoundMask(getApplicationContext(), profileImage, user.getProfileLargeImageUrl());
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null or empty value leaves its field unchanged. The birthday falls back to 1980/01/01, so
     * makeBirthdayInputDialog always gets a yyyy/MM/dd string to split.
     */
    private void updateUserProfileDetails(User user){
        //ニックネーム（名前）
        if(user.getNickname() != null && !user.getNickname().equals("")){
            profileNickname.setText(user.getNickname());
        }
        //iQON id
        if(user.getAccount() != null && !user.getAccount().equals("")){
            iqonIdEditText.setText(user.getAccount());
        }
        //プロフィール文
        if(user.getComment() != null && !user.getComment().equals("")){
            profileComment.setText(user.getComment());
        }
        //誕生日
        if(user.getBirthday() != null && !user.getBirthday().equals("")){
            profileBirthday.setText(user.getBirthday());
        }
        else{
            profileBirthday.setText("1980/01/01");
        }
        //誕生日公開フラグ
        birthdayOnOffButton.setSelected(user.getBirthdayOpenFlag());
    }
    private void makeBirthdayInputDialog(){
        // Splits text such as "1980/01/01" into year 1980, month 1 and day 1. DatePickerDialog
        // months start at zero, so month - 1 = 0 is passed below.
        String[] birthdayArray = profileBirthday.getText().toString().split("/");
        int year = Integer.valueOf(birthdayArray[0]);
        int month = Integer.valueOf(birthdayArray[1]);
        int day = Integer.valueOf(birthdayArray[2]);
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Adds the zero-based month back and pads the numbers: year 1995, month 3, day 7
                // becomes "1995/04/07". The fixed locale keeps the format the same on every
                // device.
                String birthday = String.format(Locale.JAPAN, "%04d/%02d/%02d", year, (month+1), day);
                profileBirthday.setText(birthday);
            }
        }, year, (month - 1), day);
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        switch(item.getItemId()){
            case R.id.camera_layout:
                if (PermissionUtil.hasStoragePermission(this, R.string.storage_permission_rationale_for_camera)){
                    intentToCameraApp();
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION_FOR_CAMERA);
                }
                break;
            case R.id.gallery_layout:
                if (PermissionUtil.hasStoragePermission(this, R.string.storage_permission_rationale_for_gallery)){
                    intentToGalleryApp();
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION_FOR_GALLERY);
                }
                break;
            case R.id.set_layout:
                Intent intent = new Intent(this, UserPreferenceCoverSetsListActivity.class);
                startActivityForResult(intent, SETS_ACTIVITY);
                break;
            default:break;
        }
    }

    /**
     * Inserts an empty MediaStore image row titled "<current millis>.jpg" and tells the camera to
     * write the full picture to that Uri through EXTRA_OUTPUT. onActivityResult reads the picture
     * back from imageUri, or deletes the row if the result is not OK.
     */
    private void intentToCameraApp(){
        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.TITLE, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        //save to content provider
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAMERA_ACTIVITY);
    }

    /**
     * Below KitKat this uses ACTION_GET_CONTENT under GALLERY_ACTIVITY. From KitKat on it uses
     * ACTION_OPEN_DOCUMENT limited to openable documents, and the separate request code later
     * selects the KitKat path lookup. If no app can handle the intent, AlertActivity explains that
     * the image cannot be uploaded.
     */
    private void intentToGalleryApp(){
        try{
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, GALLERY_ACTIVITY);
            }
            else {
                // Kitkat以上の場合
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED );
            }
        }catch (ActivityNotFoundException activityNotFoundException){
            activityNotFoundException.printStackTrace();
            Intent intent = AlertActivity.createIntent(this, getString(R.string.alert_title_image_not_upload), getString(R.string.error_gallery_not_found));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION_FOR_CAMERA:
                // Received permission result for storage permission for camera.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // カメラアプリが起動できる状態
                    intentToCameraApp();
                } else {
                    Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_STORAGE_PERMISSION_FOR_GALLERY:
                // Received permission result for storage permission for gallery.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intentToGalleryApp();
                }
                else {
                    Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK) {
            // The empty MediaStore row inserted for the camera is removed when nothing was taken.
            if (requestCode == CAMERA_ACTIVITY && imageUri != null) {
                getContentResolver().delete(imageUri, null, null);
            }
            return;
        }
        System.gc();
        try {
            //ギャラリーから取得
            if (requestCode == GALLERY_ACTIVITY) {
                //URI取得
                imageUri = data.getData();
            }
            //端末内の写真
            else if(requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                // いわゆる kitkat の対応
                imageUri = data.getData();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Keeps read access to the picked document beyond this result. Write access
                    // is not always granted, and asking for it throws SecurityException.
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(imageUri, takeFlags);
                }
            }
            // Setにある写真
            else if(requestCode == SETS_ACTIVITY){
                // A chosen set needs no bitmap work. The task posts its id, and the return skips
                // the decode steps below.
                String setId = data.getStringExtra("SET_ID");
                UpdateCoverImageBySetTask task = new UpdateCoverImageBySetTask(this, setId);
                task.execute();
                return;
            }
            // Decodes the picture through PictureUtil with 640 by 640 as the size arguments. The
            // full original is never uploaded.
            Bitmap thumbnailBitmap = PictureUtil.generateResizedBitmapFromUri(getApplicationContext(), imageUri, 640, 640);

            String filePath;
            // kitkat対応
            if(requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                filePath = PictureUtil.getPathFromUriForKitkatGallery(getApplicationContext(), imageUri);
            }
            //それ以外
            else {
                //画像のパスを取得
                filePath = PictureUtil.getPathFromUri(getApplicationContext(), imageUri);
            }
            //回転する画像の角度を取得
            if (filePath != null) {
                int rotate = PictureUtil.getDegreeFromExif(filePath);
                if (rotate != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), matrix, true);
                }
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail from the resized bitmap in the JPEG.
            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            outputBytes = baos.toByteArray();
            // Uploads the bytes as the image type held in mode.
            changeUserImage();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            System.gc();
            Intent intent = AlertActivity.createIntent(this, getString(R.string.alert_title_image_not_upload), getString(R.string.image_over_size));
            startActivity(intent);
        }
    }

    /**
     * The spinner is shown on the UI thread, the upload runs off it, and onPostExecute reads the
     * failed flag back on the UI thread. mode and outputBytes are read when the background step
     * runs, not when the task is created.
     */
    private void changeUserImage(){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private boolean failed = false;

            @Override
            public void onPreExecute() {
                uploadingImageLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    UserImageUpdateApi updater = new UserImageUpdateApi(userSession, mode.toString().toLowerCase(Locale.ROOT));
                    updater.upload(outputBytes);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                uploadingImageLayout.setVisibility(View.GONE);
                if (failed) {
                    Toast.makeText(getApplicationContext(), getString(R.string.alert_title_image_not_upload), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * Constant names also serve as the image type string sent to the upload API.
     */
    private enum ImageMode{
        ICON,
        COVER_IMAGE
    }

    /**
     * A static class holding only a WeakReference, so the running task does not keep a strong
     * reference to the activity. It posts set_id to the user's update_cover_image path using the
     * session cookie.
     */
    public static class UpdateCoverImageBySetTask extends AsyncTask<Void,Void,ApiRequest>{
        private WeakReference<UserPreferenceProfileActivity> reference;
        private String setId;

        public UpdateCoverImageBySetTask(UserPreferenceProfileActivity activity, String setId){
            reference = new WeakReference<>(activity);
            this.setId = setId;
        }

        @Override
        protected void onPreExecute(){
            reference.get().uploadingImageLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected ApiRequest doInBackground(Void... voids) {
            ApiRequest request = null;
            try {
                request = new ApiRequest("www.fashion-app.example");
                request.setSchema("https");
                request.setPath("api/v2/user/" + reference.get().userSession.getUserId() + "/update_cover_image/");
                request.setCookie(reference.get().userSession.getSessionCookie());
                request.setUserAgent(reference.get().getApplicationContext());
                request.setParam("set_id", setId);
                request.executePost();

                // The response is checked as a POST, and then the session cache is cleared. An
                // exception at any step makes the result null, which onPostExecute reports as a
                // failed upload.
                ApiControllerChecker apiControllerChecker = new ApiControllerChecker(request, reference.get().userSession);
                apiControllerChecker.setHttpMethod("POST");
                apiControllerChecker.executeValidation();
                reference.get().userSession.cacheClear();
            } catch (Exception e) {
                request = null;
            }
            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest request){
            try {
                reference.get().uploadingImageLayout.setVisibility(View.GONE);
                if (request == null) {
                    Toast.makeText(reference.get().getApplicationContext(), reference.get().getString(R.string.alert_title_image_not_upload), Toast.LENGTH_SHORT).show();
                    throw new Exception();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }
    }
}
