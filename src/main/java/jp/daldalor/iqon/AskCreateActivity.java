/*
 * Screen for writing and posting a question: the user types a body, checks a category and may
 * attach either a camera or gallery photo or a liked item picked on another screen. A photo is
 * cropped square, resized, rotated and written to a cache file. The text and category listeners
 * keep the submit button visible only while both are set. Picking a photo sets
 * sendImageRequestFlag and picking an item clears it, so the last choice decides how AskPostTask
 * posts. onActivityResult routes each result by RequestCode, and at start CheckCloseAskTask shows
 * DemandStarDialogFragment if the user has closed questions.
 */
package jp.daldalor.iqon;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.daldalor.iqon.api.AskImageUpdateApi;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.fragments.BottomSheetListDialogFragment;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.PermissionUtil;
import jp.daldalor.iqon.libs.PictureUtil;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 質問作成
 */

public class AskCreateActivity extends AppCompatActivity implements BottomSheetListDialogFragment.OnMenuItemClickListener {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.ask_create_form) AppCompatEditText askCreateForm;
    @BindView(R.id.select_category_radio_group) RadioGroup selectCategoryRadioGroup;
    @BindView(R.id.selected_image_view) ImageView selectedImageView;
    @BindView(R.id.select_image_label) AppCompatTextView selectImageLabel;
    @BindView(R.id.selected_item_brand) AppCompatTextView selectedItemBrand;
    @BindView(R.id.price_text) AppCompatTextView priceText;
    @BindView(R.id.discount_rate) AppCompatTextView discountRate;
    @BindView(R.id.ask_create_request_button)AppCompatTextView askCreateRequestButton;
    @BindView(R.id.ask_create_request_unable_button)AppCompatTextView askCreateRequestUnableButton;
    @BindView(R.id.loading) RelativeLayout loading;

    /**
     * Root content view, used as the anchor for the error snackbars.
     */
    private ViewGroup contentsRoot;
    /**
     * True while the cache temp file holds the image to upload; handleCrop sets it, handleItem
     * clears it, and AskPostTask reads it to choose between upload and plain post.
     */
    private boolean sendImageRequestFlag = false;
    /**
     * Shared by AskPostTask instances so that a second post is refused while one is still running.
     */
    private boolean processingTaskFlag = false;
    /**
     * True while the trimmed form text is non-empty; together with selectedCategory it controls
     * the submit button and the discard prompt on back.
     */
    private boolean isInputFrom = false;

    /**
     * Receives the crop output, which handleCrop then overwrites with the resized, rotated JPEG
     * that gets uploaded.
     */
    private static final String TEMP_IMAGE_FILE_NAME = "tmp_ask_cropped_image.jpg";

    /**
     * Text of the checked category radio button, null until one is checked; it is appended to the
     * posted body as a hashtag.
     */
    private String selectedCategory;
    /**
     * Source image: the MediaStore row created for the camera, or the URI the gallery returned;
     * handleCrop reads its EXIF rotation.
     */
    private Uri imageUri;
    /**
     * Item returned by the liked-item screen; it is sent as item_id only on the non-image post
     * path.
     */
    private Item selectedItem;
    private UserSession userSession;

    /**
     * Request codes that onRequestPermissionsResult matches to resume the action that asked for
     * the permission.
     */
    private static final int REQUEST_STORAGE_PERMISSION_FOR_CAMERA = 11;
    private static final int REQUEST_STORAGE_PERMISSION_FOR_GALLERY = 12;


    /**
     * Only the type key is ever filled, by setSubmitType with item, photo or gallery;
     * onPostExecute sends it with the submit event when it is present.
     */
    private HashMap<String , String > attrs;//投稿イベントのログ用

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_create);
        ButterKnife.bind(this);
        contentsRoot = (ViewGroup) findViewById(android.R.id.content);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.ask_create_title));
        }
        userSession = new UserSession(getApplicationContext());

        Logger.publishPv("/ask_editor/", userSession.getUserId());

        attrs = new HashMap<>();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        askCreateForm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so typing three spaces keeps the submit
                // button hidden.
                String selectedString = s.toString().trim();
                isInputFrom = (selectedString.length() > 0);
                switchRequestButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        selectCategoryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // RadioGroup reports -1 when the check is cleared; in that case selectedCategory
                // keeps its previous value.
                if(checkId != -1){
                    RadioButton radioButton = (RadioButton) findViewById(checkId);
                    if(radioButton != null){
                        selectedCategory = radioButton.getText().toString();
                        switchRequestButton();
                    }
                }
            }
        });

        // Runs the closed-question check once per onCreate; the task holds this activity only
        // through a weak reference.
        CheckCloseAskTask task = new CheckCloseAskTask(this);
        task.execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // This callback runs in place of recreation for changes the activity handles itself, so
        // Util adjusts the toolbar here.
        if(toolbar != null){
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    /**
     * Shows exactly one of the two request buttons, the active one only when there is text and a
     * category is checked; an attached image is not required.
     */
    private void switchRequestButton(){
        //質問内容が空・カテゴリーの選択なしでもNG
        if(isInputFrom && selectedCategory != null){
            askCreateRequestButton.setVisibility(View.VISIBLE);
            askCreateRequestUnableButton.setVisibility(View.GONE);
        }else{
            askCreateRequestButton.setVisibility(View.GONE);
            askCreateRequestUnableButton.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.ask_create_request_button)
    public void onClickRequestButton(){
        SpannableStringBuilder askSpannable = (SpannableStringBuilder) askCreateForm.getText();
        final String body = askSpannable.toString().trim();

        // Repeats the whitespace check even though the active button only shows when text exists.
        if(body.length() == 0){
            return;
        }

        // The category goes on its own line as a hashtag: body "Which coat?" with category "Outer"
        // posts "Which coat?\n#Outer".
        final String postBody = body + "\n#" + selectedCategory;

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.ask_create_confirm_dialog_title);
        alertDialogBuilder.setPositiveButton(R.string.ask_create_confirm_dialog_positive_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Posting starts only after confirmation; the negative button just closes the
                // dialog.
                AskPostTask task = new AskPostTask(postBody);
                task.execute();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alertDialogBuilder.setCancelable(true);
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @OnClick(R.id.select_image_layout)
    public void onClickSelectImageLayout(){
        // The bottom sheet offers camera, gallery or a liked item, and the choice comes back
        // through onMenuItemClick.
        BottomSheetListDialogFragment bottomSheetDialogFragment =
                BottomSheetListDialogFragment.newInstance(getString(R.string.bottom_sheet_title_ask_image), R.menu.ask_image_bottom_sheet);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // Camera and gallery first check storage permission; a liked item opens the grid screen
        // under LIKE_ITEM, so its result is routed to handleItem.
        switch (item.getItemId()){
            case R.id.camera_layout:
                checkStoragePermissionForCamera();
                break;
            case R.id.gallery_layout:
                checkStoragePermissionForGallery();
                break;
            case R.id.like_item_layout:
                AskLikeItemGridActivity.startForResult(this, RequestCode.LIKE_ITEM.code);
                break;
        }
    }

    private void checkStoragePermissionForCamera() {
        // When PermissionUtil reports the permission as held, the camera opens at once; otherwise
        // a request is made with code 11, and onRequestPermissionsResult opens the camera if it is
        // granted.
        if (PermissionUtil.hasStoragePermission(this, R.string.storage_permission_rationale_for_camera)) {
            intentToCameraApp();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION_FOR_CAMERA);
        }
    }

    private void checkStoragePermissionForGallery() {
        if (PermissionUtil.hasStoragePermission(this, R.string.storage_permission_rationale_for_gallery)) {
            intentToGalleryApp();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION_FOR_GALLERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION_FOR_CAMERA:
                // Only a single granted result counts; a denial, or an empty result array from an
                // interrupted request, shows the denied toast.
                if ((grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    intentToCameraApp();
                } else {
                    Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_STORAGE_PERMISSION_FOR_GALLERY:
                if ((grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    intentToGalleryApp();
                } else {
                    Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Records how the attachment was chosen for the submit log; put replaces the old value, so the
     * latest choice wins.
     */
    private void setSubmitType(String type){
        if(attrs != null){
            attrs.put("type", type);
        }
    }

    public void intentToCameraApp() {
        // A millisecond timestamp gives each capture its own title.
        final String filename = System.currentTimeMillis() + ".jpg";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The camera writes the full image into this new MediaStore row; handlePicture deletes the
        // row again if the capture is cancelled.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE); //アクションを指定
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, RequestCode.CAMERA.code);
    }

    public void intentToGalleryApp() {
        try {
            // Before KitKat the generic content picker is used, and from KitKat on the document
            // picker, whose URI handlePicture keeps readable. Each picker has its own request code
            // so that the crop which follows knows how to resolve a file path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, RequestCode.GALLERY.code);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, RequestCode.GALLERY_KITKAT.code);
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // No app can handle the intent, so an alert screen reports that no gallery was found.
            Intent intent = AlertActivity.createIntent(AskCreateActivity.this,
                    getString(R.string.alert_title_image_not_upload),
                    getString(R.string.error_gallery_not_found));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.gc();
        // All three crop codes go to handleCrop, LIKE_ITEM goes to handleItem, and everything else
        // (camera and both gallery codes) goes to handlePicture. For example, a KitKat gallery
        // pick returns GALLERY_KITKAT, is cropped under CROP_GALLERY_KITKAT, and then comes back
        // here to handleCrop.
        if (requestCode == Crop.REQUEST_CROP ||
                requestCode == RequestCode.CROP_GALLERY.code ||
                requestCode == RequestCode.CROP_GALLERY_KITKAT.code) {
            handleCrop(requestCode, resultCode, data);
        } else if(requestCode == RequestCode.LIKE_ITEM.code) {
            handleItem(resultCode, data);
        } else {
            handlePicture(requestCode, resultCode, data);
        }
    }

    private void handlePicture(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The crop request code records the source: the camera keeps Crop.REQUEST_CROP and
            // each gallery picker maps to its own CROP_ code. handleCrop uses it to choose the
            // path resolver and the submit type.
            int requestCropCode = Crop.REQUEST_CROP;
            if (requestCode == RequestCode.GALLERY.code) {
                requestCropCode = RequestCode.CROP_GALLERY.code;
                // For gallery results imageUri is replaced by the picked URI; for the camera it
                // stays the MediaStore row made before capture.
                imageUri = data.getData();
            } else if (requestCode == RequestCode.GALLERY_KITKAT.code) {
                requestCropCode = RequestCode.CROP_GALLERY_KITKAT.code;
                imageUri = data.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Keeps read access to the picked document beyond this result.
                    getContentResolver().takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            // The square crop is written to the cache temp file.
            Uri outputUri = Uri.fromFile(getTempImageFile());
            Crop.of(imageUri, outputUri).asSquare()
                    .start(this, requestCropCode);
        } else if (requestCode == RequestCode.CAMERA.code && imageUri != null) {
            // A cancelled or failed capture leaves the empty MediaStore row from
            // intentToCameraApp, so the row is removed; gallery cancellations need no cleanup.
            getContentResolver().delete(imageUri, null, null);
        }
    }

    private void handleItem(int resultCode, Intent data){
        if(resultCode == RESULT_OK){
            // Picking an item moves the post to the non-image path even if a photo was cropped
            // earlier.
            sendImageRequestFlag = false;

            selectedItem = (Item) data.getSerializableExtra("ITEM");
            setSubmitType("item");

            // The first attachment replaces the placeholder label with the image view.
            if(selectedImageView.getVisibility() == View.GONE){
                selectedImageView.setVisibility(View.VISIBLE);
                selectImageLabel.setVisibility(View.GONE);
            }

            // Clears the previous picture while the item image loads.
            selectedImageView.setImageDrawable(null);
            ImageViewUpdater.updateImageView(getApplicationContext(), selectedImageView,
                    Util.getItemImageUrl(selectedItem.getItemId(), "_l.jpg"));

            //ブランド名を表示
            if(!TextUtils.isEmpty(selectedItem.getBrandName())){
                selectedItemBrand.setVisibility(View.VISIBLE);
                selectedItemBrand.setText(selectedItem.getBrandName());
            }else{
                selectedItemBrand.setVisibility(View.GONE);
            }

            final String price = selectedItem.getPriceString();

            final String discountPrice = selectedItem.getDiscountPriceString();
            // An empty string, "0" and "-" all mean no discount. Deco items then show no price;
            // other items show the regular price in black, or nothing when that price is empty.
            if(TextUtils.isEmpty(discountPrice) || discountPrice.equals("0") || discountPrice.equals("-")){
                //割引価格がない場合
                if(selectedItem.isDecoItem()){
                    priceText.setVisibility(View.GONE);
                    discountRate.setVisibility(View.GONE);
                }else{
                    if (!TextUtils.isEmpty(price)) {
                        priceText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                        priceText.setText("¥" + price);
                        priceText.setVisibility(View.VISIBLE);
                        discountRate.setVisibility(View.GONE);
                    } else {
                        priceText.setVisibility(View.GONE);
                        discountRate.setVisibility(View.GONE);
                    }
                }
            }else{
                //割引価格がある場合
                priceText.setTextColor(ContextCompat.getColor(this, R.color.iqon));
                // The discounted price is shown in R.color.iqon; for example, discount string
                // "4,900" with rate 30 shows "¥4,900" and "30%OFF".
                priceText.setText("¥"+discountPrice);
                priceText.setVisibility(View.VISIBLE);
                // The rate is hidden first so that an earlier item's rate does not stay visible
                // when the new rate is 0 or less.
                discountRate.setVisibility(View.GONE);

                int discountPricePercent = selectedItem.getDiscountPriceRate();
                if( discountPricePercent > 0){
                    discountRate.setVisibility(View.VISIBLE);
                    discountRate.setText(String.valueOf(discountPricePercent) + "%OFF");
                }
            }
        }
    }

    private void handleCrop(int requestCode, int resultCode, Intent data){
        if (resultCode == RESULT_OK) {
            try {
                Uri croppedImageUri = Crop.getOutput(data);
                // Asks PictureUtil for a bitmap of the crop output, resized with 640 by 640 as the
                // target.
                Bitmap bitmap = PictureUtil.generateResizedBitmapFromUri(
                        getApplicationContext(), croppedImageUri, 640, 640);
                String path = null;
                // EXIF orientation is read from the original source image, not from the crop
                // output; the KitKat document resolver is used only for CROP_GALLERY_KITKAT.
                if (requestCode == RequestCode.CROP_GALLERY_KITKAT.code) {
                    path = PictureUtil.getPathFromUriForKitkatGallery(getApplicationContext(), imageUri);
                } else {
                    path = PictureUtil.getPathFromUri(getApplicationContext(), imageUri);
                }
                if (path != null) {
                    int degree = PictureUtil.getDegreeFromExif(path);
                    // A non-zero degree, such as 90, rotates the bitmap by that much; when no path
                    // can be resolved, no rotation happens.
                    if (degree != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degree);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }

                if(bitmap != null) {
                    // Overwrites the crop output file with the final bitmap at JPEG quality 100,
                    // and this is the file AskPostTask uploads; the stream is closed even if
                    // compress throws.
                    FileOutputStream fos = new FileOutputStream(getTempImageFile());
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    // Set only after the file has been written, so a failed write leaves the
                    // earlier attachment state in place.
                    sendImageRequestFlag = true;

                    // The plain crop code means the camera was the source (type photo); both
                    // gallery crop codes give gallery.
                    if(requestCode == Crop.REQUEST_CROP){
                        setSubmitType("photo");
                    }else{
                        setSubmitType("gallery");
                    }

                    if(selectedImageView.getVisibility() == View.GONE){
                        selectedImageView.setVisibility(View.VISIBLE);
                        selectImageLabel.setVisibility(View.GONE);
                    }

                    // Details from an earlier item pick are hidden because the photo replaces that
                    // item.
                    selectedItemBrand.setVisibility(View.GONE);
                    priceText.setVisibility(View.GONE);
                    discountRate.setVisibility(View.GONE);

                    selectedImageView.setImageDrawable(null);
                    selectedImageView.setImageBitmap(bitmap);
                }

            } catch (Exception e) {
                // Any other failure is only logged, and the preview stays as it was.
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding or rotating opens an alert saying the image
                // is too large.
                e.printStackTrace();
                System.gc();
                Intent intent = AlertActivity.createIntent(AskCreateActivity.this,
                        getString(R.string.alert_title_image_not_upload),
                        getString(R.string.image_over_size));
                startActivity(intent);
            }
        } else if (resultCode == 404) {
            // A 404 result code from the crop screen shows a load-error snackbar; other non-OK
            // results do nothing.
            Snackbar.make(contentsRoot, R.string.ask_error_image_load, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Every menu item is reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The close tap is logged on every back press, before it is known whether the user
        // discards.
        if(userSession != null){
            Logger.publishEvent("/tap/ask_editor/close/", userSession.getUserId());
        }

        // Confirmation is asked when there is text or a checked category, but an attached image
        // alone does not trigger it; confirming finishes the screen and cancelling stays.
        if(isInputFrom || selectedCategory != null){
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.ask_create_cancel_confirm_dialog_title);
            alertDialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialogBuilder.setCancelable(true);
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else{
            super.onBackPressed();
        }
    }

    private File getTempImageFile(){
        // Returns the same cache path on each call, so the crop output, the processed image and
        // the upload all share one file.
        return new File(getCacheDir(), TEMP_IMAGE_FILE_NAME);
    }

    /**
     * Request codes for startActivityForResult. The crop codes sit one and two above
     * Crop.REQUEST_CROP, so all three crop results are distinct and each tells handleCrop where
     * the image came from.
     */
    private enum RequestCode{
        CAMERA(1),
        GALLERY(2),
        GALLERY_KITKAT(3),
        LIKE_ITEM(4),
        CROP_GALLERY(Crop.REQUEST_CROP+1),
        CROP_GALLERY_KITKAT(Crop.REQUEST_CROP+2);

        public final int code;
        RequestCode(int code){
            this.code = code;
        }
    }

    /**
     * Posts the question off the UI thread and, on success, opens the detail screen of the new
     * question.
     */
    private class AskPostTask extends AsyncTask<Void , Void , Void>{
        private String resultAskId;
        private String body;

        public AskPostTask(String body){
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            // A post already marked as running cancels this one. processingTaskFlag is raised
            // here and lowered in onPostExecute.
            if(processingTaskFlag){
                this.cancel(true);
            } else {
                processingTaskFlag = true;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            processingTaskFlag = true;

            // The image path uploads the temp file with the body through AskImageUpdateApi, which
            // returns the ask id; the selected item is not sent on this path.
            if(sendImageRequestFlag){
                final String ASK_URL = "https://www.app.example/api/v2/ask/";
                AskImageUpdateApi api = new AskImageUpdateApi(ASK_URL, userSession);
                api.setUserAgent(Util.getIQONUserAgent(getApplicationContext(), "IQON from Android Mobile"));
                resultAskId = api.upload(getTempImageFile(), body);
            }else{
                // The plain path sends a form POST of user_id, body and, when an item was picked,
                // item_id.
                try{
                    ApiRequest apiRequest = new ApiRequest("www.app.example");
                    apiRequest.setSchema("https");
                    apiRequest.setCookie(userSession.getSessionCookie());
                    apiRequest.setUserAgent(getApplicationContext());
                    apiRequest.setPath("/api/v2/ask/");
                    apiRequest.setParam("user_id", userSession.getUserId());
                    apiRequest.setParam("body", body);
                    if(selectedItem != null) {
                        apiRequest.setParam("item_id", selectedItem.getItemId());
                    }
                    apiRequest.executePost();
                    // On HTTP 200 the id is read from results[0].result_set.ask_id; any other
                    // status or a parse error leaves resultAskId null.
                    if(apiRequest.getResponseCode() == 200){
                        JSONObject json = apiRequest.getJSONResponse();
                        JSONArray array = json.getJSONArray("results");
                        JSONObject askResult = (JSONObject) array.get(0);
                        JSONObject askSet = askResult.getJSONObject("result_set");
                        resultAskId = askSet.getString("ask_id");

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Cleared first so that another post can be started after a failure.
            processingTaskFlag = false;

            loading.setVisibility(View.GONE);

            // A non-null id means success: the submit event is logged with the type attribute when
            // one was recorded, then AskDetailActivity opens flagged as a new question and this
            // screen closes.
            if(resultAskId != null){
                if(attrs != null && attrs.get("type")!= null){
                    Logger.publishEvent("/tap/ask_editor/submit/", userSession.getUserId(), attrs);
                }else{
                    Logger.publishEvent("/tap/ask_editor/submit/", userSession.getUserId());
                }
                Intent intent = new Intent(AskCreateActivity.this, AskDetailActivity.class);
                intent.putExtra("ASK_ID", resultAskId);
                intent.putExtra("NEW_ASK", true);
                startActivity(intent);
                finish();
            }else{
                Snackbar.make(contentsRoot, R.string.ask_error_create_post, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Dialog shown when the user has closed questions; its two buttons are connected through the
     * ViewBinding class by ButterKnife.
     */
    public static class DemandStarDialogFragment extends DialogFragment {
        private String userId;

        private Unbinder unbinder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), R.style.iQON_CustomDialog);
            dialog.setContentView(R.layout.demand_star_dialog);
            // Binds to the dialog's decor view because the content is set on the Dialog and not
            // returned from onCreateView; the unbinder is released in onDestroyView.
            unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());

            UserSession userSession = new UserSession(getContext());
            userId = userSession.getUserId();

            Logger.publishPv("/ask_demand_star_popup/", userId);
            return dialog;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (unbinder != null) {
                unbinder.unbind();
                unbinder = null;
            }
        }

        @OnClick(R.id.following_star)
        public void onClickFollowingStarButton() {
            // Opens the closed-question list, then dismisses the dialog.
            Intent intent = new Intent(getActivity(), AskClosedListActivity.class);
            startActivity(intent);
            dismiss();
        }

        @OnClick(R.id.cancel_star)
        public void onClickCancelStarButton() {
            dismiss();
        }
    }

    /**
     * Checks at start whether the user has closed questions; it is static and holds a weak
     * reference, so the pending task does not keep the activity alive.
     */
    private static class CheckCloseAskTask extends AsyncTask<Void, Void, ApiRequest> {
        private WeakReference<AskCreateActivity> reference;
        private UserSession userSession;
        public CheckCloseAskTask(AskCreateActivity activity) {
            reference = new WeakReference<>(activity);
            // The session is built in the constructor, on the thread that creates the task.
            userSession = new UserSession(reference.get());
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            // Any exception while building or running the request yields null, which onPostExecute
            // ignores.
            ApiRequest request = null;
            try {
                request = new ApiRequest();
                request.setPath("/v2/user/" + userSession.getUserId() + "/ask/closed");
                request.execute();
            } catch (Exception e) {
                e.printStackTrace();
                request = null;
            }
            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest result) {
            try {
                // The dialog appears only for HTTP 200 with a non-null, non-empty results array;
                // any exception here, such as a parse error, is logged and nothing is shown.
                if (result != null && result.getResponseCode() == 200) {
                    JSONObject json = result.getJSONResponse();
                    if (!json.isNull("results")) {
                        JSONArray results = json.getJSONArray("results");
                        if(results.length() > 0){
                            //クローズした質問があればダイアログを表示
                            DemandStarDialogFragment askMyselfDialogFragment = new DemandStarDialogFragment();
                            askMyselfDialogFragment.show(reference.get().getSupportFragmentManager(), "demand_star");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
