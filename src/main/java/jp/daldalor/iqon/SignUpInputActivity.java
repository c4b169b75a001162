/*
 * Collects a nickname, email and optional profile image to create a new account, optionally linked
 * to a social login passed in through the launching intent. onCreate fills the fields from intent
 * extras, or from a device account once GET_ACCOUNTS is granted, and two TextWatchers show the
 * submit button only while the trimmed nickname is non-empty and the email is valid. A camera or
 * gallery pick goes through a permission check, onActivityResult and saveTmpImageFromBitmap, which
 * writes a JPEG to the cache and sets sendImageRequestFlag. Submitting runs requestSignUp; its
 * Retrofit callbacks store the session, upload the cached image if one was set, and move on to
 * HomeActivity, while sendRequestFlag blocks a second submit until it is cleared.
 */
package jp.daldalor.iqon;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import jp.daldalor.iqon.api.UserImageUpdateApi;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.AppStateChecker;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.SocialConnectType;
import jp.daldalor.iqon.fragments.BottomSheetListDialogFragment;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.PermissionUtil;
import jp.daldalor.iqon.libs.PictureUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the listener for the camera/gallery bottom sheet and as the Retrofit callback for every
 * create-user call, so all sign-up responses arrive at this activity's onResponse and onFailure.
 */
public class SignUpInputActivity extends AppCompatActivity implements
    BottomSheetListDialogFragment.OnMenuItemClickListener, retrofit2.Callback<JSONObject> {

  /**
   * saveTmpImageFromBitmap writes this file and uploadProfileImage reads it back; both build the
   * path through getTempImagePath, so each new image overwrites the previous one.
   */
  private static final String TEMP_IMAGE_FILE_NAME = "tmp_profile_image.jpg";
  /**
   * Activity request codes that onActivityResult tells apart; only the camera code leads to the
   * MediaStore row being deleted when the capture is cancelled.
   */
  private static final int REQUEST_CODE_CAMERA = 1;
  private static final int REQUEST_CODE_GALLERY = 2;
  private static final int REQUEST_CODE_GALLERY_KITKAT = 3;
  /**
   * Permission request codes matched in onRequestPermissionsResult, each naming the action to
   * resume once the permission is granted.
   */
  private static final int REQUEST_STORAGE_PERMISSION_FOR_CAMERA = 11;
  private static final int REQUEST_STORAGE_PERMISSION_FOR_GALLERY = 12;
  private static final int REQUEST_ACCOUNTS_PERMISSION = 13;

  @BindView(R.id.progress_bar)
  ProgressBar progressBar;
  @BindView(R.id.send_sign_up_request_button)
  TextView sendSignUpRequestButton;
  @BindView(R.id.register_logo)
  ImageView registerLogoImage;
  @BindView(R.id.profile_image)
  ImageView profileImage;
  @BindView(R.id.background_image)
  ImageView backgroundImage;
  @BindView(R.id.register_set_image)
  ImageView registerSetImage;
  @BindView(R.id.profile_input_layout)
  LinearLayout profileInputLayout;
  @BindView(R.id.nickname_form)
  EditText nicknameForm;
  @BindView(R.id.nickname_required_label)
  TextView nicknameRequiredLabel;
  @BindView(R.id.email_form)
  EditText emailForm;
  @BindView(R.id.email_required_label)
  TextView emailRequiredLabel;

  private UserSession userSession;
  private RetrofitApiClient apiClient;
  private UserService userService;
  /**
   * For the camera, the MediaStore row created before launch that the camera writes into; for the
   * gallery, replaced by the picked URI in onActivityResult. It is saved across recreation because
   * the camera result carries no URI of its own.
   */
  private Uri imageUri;
  /**
   * requestSignUp picks a social-linked create call only when both snsType and snsId are non-null;
   * otherwise it sends the plain createUser call.
   */
  private SocialConnectType snsType;
  private String snsId;
  /**
   * Sent only in the TWITTER branch of requestSignUp.
   */
  private String twScreenName;
  /**
   * Email that came from the intent or from a device account; requestSignUp compares it with the
   * final form text to decide the device-email flag.
   */
  private String acquiredEmail;
  private ViewGroup contentsRoot;
  /**
   * Not used here beyond being forwarded to HomeActivity in intentToHomeActivity.
   */
  private AppStateChecker.AppState appState;
  // Flag of send request for preventing duplicate requests
  private boolean sendRequestFlag = false;
  // Flag for request, true if upload profile image
  private boolean sendImageRequestFlag = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CommonActions.commonActionAtFirst(this);
    setContentView(R.layout.sign_up_input);
    // Binding must follow setContentView, because the @BindView fields are looked up in the
    // inflated layout.
    ButterKnife.bind(this);

    contentsRoot = (ViewGroup) findViewById(android.R.id.content);

    userSession = new UserSession(getApplicationContext());
    // An existing user id means the user is already signed in, so the form is skipped:
    // HomeActivity is started, result 1 is returned, and the early return keeps the rest of setup
    // from running.
    if (userSession.getUserId() != null) {
      intentToHomeActivity(false);
      setResult(1);
      finish();
      return;
    }

    Logger.publishPv("/sign_up_input/");

    apiClient = new RetrofitApiClient.Builder()
        .schema("https")
        .build();
    userService = apiClient.createService(UserService.class);

    Intent intent = getIntent();
    appState = (AppStateChecker.AppState) intent.getSerializableExtra("appState");
    snsType = (SocialConnectType) intent.getSerializableExtra("SNS_TYPE");
    snsId = intent.getStringExtra("SNS_ID");
    twScreenName = intent.getStringExtra("TW_SCREEN_NAME");
    String snsName = intent.getStringExtra("SNS_NAME");
    String snsImageUrl = intent.getStringExtra("SNS_IMAGE_URL");
    String email = intent.getStringExtra("EMAIL");

    // A prefilled nickname is trimmed; without one the required label is shown until the nickname
    // watcher hides it.
    if (!TextUtils.isEmpty(snsName)) {
      nicknameForm.setText(snsName.trim());
    } else {
      nicknameRequiredLabel.setVisibility(View.VISIBLE);
    }

    // Without an intent email the device accounts are tried, either right away or after the
    // permission dialog returns through onRequestPermissionsResult.
    if (!TextUtils.isEmpty(email)) {
      acquiredEmail = email;
      emailForm.setText(email);
    } else {
      emailRequiredLabel.setVisibility(View.VISIBLE);
      checkAccountsPermission();
    }

    // The watchers are registered only later, in checkInputText, so prefilled text fires no
    // watcher; this explicit check is what shows the button when both fields arrive already valid.
    if (nicknameForm.length() > 0 && Util.isValidEmail(emailForm.getText())) {
      switchRequestButton(true);
    }

    // The downloaded social image is written to the temp file, so it counts as a chosen profile
    // image and is uploaded after sign-up. A null bitmap is skipped, and errors leave the layout's
    // default image in place.
    if (snsImageUrl != null && !snsImageUrl.isEmpty()) {
      ImageViewUpdater.updateImageView(getApplicationContext(), profileImage,
          snsImageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
              Bitmap bmp = response.getBitmap();
              if (bmp != null) {
                saveTmpImageFromBitmap(bmp);
                transformRoundImage(bmp);
              }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
          }, false);
    }
    adjustImage();
    // Registered last so the setText calls above run before any watcher exists.
    checkInputText();
  }

  /**
   * Sizes the background as a square the height of the screen and scales its bitmap to match. The
   * set-image view gets the screen width minus 48dp, and the logo is scaled to fit both the width
   * and the height left over. Example with a 1920px-tall screen and a 960px bitmap: ratio 2.0.
   * With width 1080 and density 3: setImageSize 936. With a 150px button layout, marginsHeight is
   * 150+120+936+180=1386 and availableHeight is 534, so a 600x300 logo gets min(1.8, 1.78) and
   * becomes about 1068x534.
   */
  private void adjustImage() {
    DisplayMetrics dm = Util.getDisplayMetrics(getApplicationContext());

    // Set 1:1 background-image
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.register_bg_image);
    int bgImageSize = dm.heightPixels;
    float ratio = (float) bgImageSize / bitmap.getHeight();
    RelativeLayout.LayoutParams backgroundParams =
        new RelativeLayout.LayoutParams(bgImageSize, bgImageSize);

    backgroundImage.setLayoutParams(backgroundParams);

    Matrix matrix = backgroundImage.getImageMatrix();  //for ImageView
    matrix.reset();
    matrix.postScale(ratio, ratio);
    backgroundImage.setImageMatrix(matrix);

    // Set image size of set button
    float density = dm.density;
    int displayWidth = dm.widthPixels;
    int setImageSize = displayWidth - (int) (48.0f * density);

    // The width and height fields are changed in place on the view's existing LayoutParams object.
    RelativeLayout.LayoutParams setImageLp = (RelativeLayout.LayoutParams) registerSetImage.getLayoutParams();
    setImageLp.width = setImageSize;
    setImageLp.height = setImageSize;

    // Measure the register button layout
    LinearLayout registerButtonLayout = (LinearLayout) findViewById(R.id.register_button_layout);
    // Measured with UNSPECIFIED specs to get its natural height, because no layout pass has run
    // yet during onCreate.
    registerButtonLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    // Height taken by everything except the logo-image
    int marginsHeight = registerButtonLayout.getMeasuredHeight()  // button layout height
        + (int) (40.0f * density)
        + setImageSize                              // set of image size
        + (int) (60.0f * density);

    int availableHeight = dm.heightPixels - marginsHeight;

    Drawable logoDrawable = ContextCompat.getDrawable(this, R.drawable.register_iqon_logo);

    // Calculate ratio of width and height
    float widthRatio = (float) displayWidth / (float) logoDrawable.getIntrinsicWidth();
    float heightRatio = (float) availableHeight / (float) logoDrawable.getIntrinsicHeight();
    float logoRatio = Math.min(widthRatio, heightRatio);

    // Adjust iQON logo size
    ImageView registerLogoImage = (ImageView) findViewById(R.id.register_logo);
    RelativeLayout.LayoutParams logoImageLp = (RelativeLayout.LayoutParams) registerLogoImage.getLayoutParams();
    logoImageLp.width = (int) (logoDrawable.getIntrinsicWidth() * logoRatio);
    logoImageLp.height = (int) (logoDrawable.getIntrinsicHeight() * logoRatio);
  }

  /**
   * Each watcher rebuilds the same enable condition, reading its own new text and the other
   * field's current text, so the button state always reflects both fields.
   */
  private void checkInputText() {
    nicknameForm.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean inputNicknameFlag = false;
        // Whitespace-only input counts as empty, for example "   " keeps the button hidden and the
        // label visible.
        if (s.toString().trim().length() > 0) {
          inputNicknameFlag = true;
        }

        boolean enableFlag = inputNicknameFlag && Util.isValidEmail(emailForm.getText());
        switchRequestButton(enableFlag);

        if (inputNicknameFlag) {
          nicknameRequiredLabel.setVisibility(View.GONE);
        } else {
          nicknameRequiredLabel.setVisibility(View.VISIBLE);
        }
      }

      public void afterTextChanged(Editable s) {
      }
    });

    emailForm.addTextChangedListener(new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean enableFlag = false;
        if (Util.isValidEmail(s) && nicknameForm.getText().toString().trim().length() > 0) {
          enableFlag = true;
        }
        switchRequestButton(enableFlag);

        // The email label follows email validity alone, whatever the nickname holds.
        if (Util.isValidEmail(s)) {
          emailRequiredLabel.setVisibility(View.GONE);
        } else {
          emailRequiredLabel.setVisibility(View.VISIBLE);
        }
      }

      public void afterTextChanged(Editable s) {
      }
    });
  }

  /**
   * Called by the bottom sheet opened in onClickProfileImageLayout; items other than camera and
   * gallery are ignored.
   */
  @Override
  public void onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.camera_layout:
        checkStoragePermissionForCamera();
        break;
      case R.id.gallery_layout:
        checkStoragePermissionForGallery();
        break;
      default:
        break;
    }
  }

  /**
   * Launches directly if PermissionUtil reports the permission; otherwise asks for
   * WRITE_EXTERNAL_STORAGE, and onRequestPermissionsResult resumes the camera launch on grant.
   */
  private void checkStoragePermissionForCamera() {
    if (PermissionUtil.hasStoragePermission(this, R.string.storage_permission_rationale_for_camera)) {
      intentToCameraApp();
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION_FOR_CAMERA);
    }
  }

  private void checkStoragePermissionForGallery() {
    if (PermissionUtil.hasStoragePermission(this, R.string.storage_permission_rationale_for_gallery)) {
      intentToGalleryApp();
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION_FOR_GALLERY);
    }
  }

  /**
   * If granted, the device email is filled in right away; otherwise bindDeviceEmail runs later
   * from onRequestPermissionsResult.
   */
  private void checkAccountsPermission() {
    if (PermissionUtil.hasAccountsPermission(this, R.string.accounts_permission_rationale)) {
      bindDeviceEmail();
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_ACCOUNTS_PERMISSION);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STORAGE_PERMISSION_FOR_CAMERA:
        // Exactly one granted result counts as a grant; an empty array, as with an interrupted
        // request, falls through to the denial toast.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          intentToCameraApp();
        } else {
          Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
        }
        break;
      case REQUEST_STORAGE_PERMISSION_FOR_GALLERY:
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          intentToGalleryApp();
        } else {
          Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_LONG).show();
        }
        break;

      case REQUEST_ACCOUNTS_PERMISSION:
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          bindDeviceEmail();
        } else {
          Toast.makeText(this, R.string.accounts_permission_denied, Toast.LENGTH_LONG).show();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Get device email address.
   */
  public void bindDeviceEmail() {
    try {
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
          == PackageManager.PERMISSION_GRANTED) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
        for (Account account : accounts) {
          if (emailPattern.matcher(account.name).matches()) {
            acquiredEmail = account.name;
            emailForm.setText(account.name);
            emailRequiredLabel.setVisibility(View.GONE);
            return;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Launch camera application
   */
  public void intentToCameraApp() {
    Logger.publishEvent("/tap/sign_up_input/image/camera/");

    // The row is titled with the current time in milliseconds plus ".jpg"; the camera writes the
    // full photo into it, and onActivityResult deletes it if the capture is cancelled.
    String filename = System.currentTimeMillis() + ".jpg";
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, filename);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    Intent intent = new Intent();
    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
    startActivityForResult(intent, REQUEST_CODE_CAMERA);
  }

  /**
   * Launch image picker
   */
  public void intentToGalleryApp() {
    Logger.publishEvent("/tap/sign_up_input/image/gallery/");

    try {
      // Below KitKat, ACTION_GET_CONTENT reports under REQUEST_CODE_GALLERY; from KitKat on,
      // ACTION_OPEN_DOCUMENT uses its own code so that onActivityResult takes a persistable read
      // permission and uses the KitKat path resolver.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
      } else {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY_KITKAT);
      }
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      Intent intent = AlertActivity.createIntent(
          this,
          getString(R.string.alert_title_image_not_upload),
          getString(R.string.error_gallery_not_found));
      startActivity(intent);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The camera writes to imageUri, so it is kept and read back in onActivityResult.
    outState.putParcelable("IMAGE_URI", imageUri);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    imageUri = savedInstanceState.getParcelable("IMAGE_URI");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    System.gc();
    // A cancelled or failed result ends here; only for the camera is the empty MediaStore row
    // inserted before launch removed.
    if (resultCode != RESULT_OK) {
      if (requestCode == REQUEST_CODE_CAMERA && imageUri != null) {
        getContentResolver().delete(imageUri, null, null);
      }
      return;
    }
    try {
      // Gallery results replace imageUri with the picked URI, while the camera result keeps the
      // URI created in intentToCameraApp.
      if (requestCode == REQUEST_CODE_GALLERY) {
        imageUri = data.getData();
      } else if (requestCode == REQUEST_CODE_GALLERY_KITKAT) {
        imageUri = data.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          getContentResolver().takePersistableUriPermission(imageUri,
              Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
      }

      // The image is decoded through PictureUtil with 640 by 640 passed as the target size, before
      // any rotation.
      final Bitmap thumbnailBitmap = PictureUtil.generateResizedBitmapFromUri(
          getApplicationContext(),
          imageUri,
          640,
          640
      );
      String path;

      // The file path is resolved only to read EXIF orientation; a null path leaves the bitmap
      // unrotated.
      if (requestCode == REQUEST_CODE_GALLERY_KITKAT) {
        path = PictureUtil.getPathFromUriForKitkatGallery(getApplicationContext(), imageUri);
      } else {
        path = PictureUtil.getPathFromUri(getApplicationContext(), imageUri);
      }

      Bitmap resultBmp = thumbnailBitmap;
      if (path != null) {
        int degree = PictureUtil.getDegreeFromExif(path);
        // A nonzero EXIF degree rotates the bitmap; for example, 90 turns a 640x480 bitmap into
        // 480x640.
        if (degree != 0) {
          Matrix matrix = new Matrix();
          matrix.postRotate(degree);
          resultBmp = Bitmap.createBitmap(
              thumbnailBitmap,
              0,
              0,
              thumbnailBitmap.getWidth(),
              thumbnailBitmap.getHeight(),
              matrix,
              true);
        }
      }

      // The cached file holds the unclipped, rotated bitmap; only the on-screen copy is made
      // round.
      if (resultBmp != null) {
        saveTmpImageFromBitmap(resultBmp);
        transformRoundImage(resultBmp);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      System.gc();
      Intent intent = AlertActivity.createIntent(
          this,
          getString(R.string.alert_title_image_not_upload),
          getString(R.string.image_over_size));
      startActivity(intent);
    }
  }

  /**
   * The button is hidden rather than disabled, so it cannot be tapped while the input is invalid.
   */
  private void switchRequestButton(boolean enableRequestFlag) {
    if (enableRequestFlag) {
      sendSignUpRequestButton.setVisibility(View.VISIBLE);
    } else {
      sendSignUpRequestButton.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.send_sign_up_request_button)
  public void onClickSignUpButton() {
    // The flag is set before the request and cleared only on a failure path, a response error or
    // finishSignUpProcess, so repeated taps send a single request.
    if (!sendRequestFlag) {
      sendRequestFlag = true;
      requestSignUp();
    }
  }

  @OnClick(R.id.profile_input_layout)
  public void onClickProfileImageLayout() {
    Logger.publishEvent("/tap/sign_up_input/image/");

    // The chosen menu item comes back through onMenuItemClick.
    BottomSheetListDialogFragment fragment = BottomSheetListDialogFragment.newInstance(
        getString(R.string.bottom_sheet_title_profile_image), R.menu.profile_image_bottom_sheet);
    fragment.show(getSupportFragmentManager(), fragment.getTag());
  }

  private void intentToHomeActivity(boolean fromRegister) {
    // Go to the HomeActivity
    Intent intent = new Intent(this, HomeActivity.class);
    // CLEAR_TOP with NEW_TASK clears activities above an existing HomeActivity; FROM=REGISTER is
    // added only after a new sign-up, and appState is passed along.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (fromRegister) {
      intent.putExtra("FROM", "REGISTER");
    }

    intent.putExtra("appState", appState);
    startActivity(intent);
  }

  /**
   * Get image path from cache
   *
   * @return String of file path
   */
  private String getTempImagePath() {
    // The path lies in the app cache directory.
    return getCacheDir() + "/" + TEMP_IMAGE_FILE_NAME;
  }

  /**
   * Save bitmap to cache temporarily
   *
   * @param bitmap image to save
   */
  private void saveTmpImageFromBitmap(Bitmap bitmap) {
    File media = new File(getTempImagePath());

    try {
      FileOutputStream out = new FileOutputStream(media);
      try {
        if (bitmap != null) {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
          out.flush();
        }
      } finally {
        out.close();
      }
      sendImageRequestFlag = true;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Draws an anti-aliased circle centred in a mask of the same size with radius w/2, then draws
   * the photo over it with SRC_IN so only pixels inside the circle stay. Example: a 640x480 bitmap
   * gets centre (320,240) and radius 320, so the circle is cut only at the left and right, while
   * the top and bottom edges stay straight.
   */
  private void transformRoundImage(Bitmap bitmap) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();

    Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas circleCanvas = new Canvas(clipArea);
    Paint paintForCircle = new Paint(Paint.ANTI_ALIAS_FLAG);

    circleCanvas.drawCircle(w / 2, h / 2, w / 2, paintForCircle);


    Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(newImage);
    Paint paint = new Paint();
    canvas.drawBitmap(clipArea, 0, 0, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    Rect src = new Rect(0, 0, w, h);
    Rect dst = new Rect(0, 0, w, h);
    int strokeWidth = 10;

    canvas.drawBitmap(bitmap, src, dst, paint);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(strokeWidth);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);

    profileImage.setImageBitmap(newImage);
  }

  @Override
  public void onBackPressed() {
    // The user id is logged with the close event when one exists.
    if (userSession.getUserId() != null) {
      Logger.publishEvent("/tap/sign_up_input/close/", userSession.getUserId());
    } else {
      Logger.publishEvent("/tap/sign_up_input/close/");
    }

    super.onBackPressed();
    // Must follow super.onBackPressed, which starts finishing, so the fade replaces the default
    // exit animation.
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  @Override
  public void onDestroy() {
    userSession = null;
    imageUri = null;
    Util.cleanupViewFromActivity(this);
    super.onDestroy();
  }

  private void showSnackbar(String text) {
    Snackbar.make(contentsRoot, text, Snackbar.LENGTH_LONG).show();
  }

  private void requestSignUp() {
    String nickname = nicknameForm.getText().toString();
    String email = emailForm.getText().toString();

    if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(email)) {
      sendRequestFlag = false;
      return;
    }

    progressBar.setVisibility(View.VISIBLE);

    // Flag to indicate whether use emailaddress acquired from the device
    boolean useDeviceEmailFlag = false;

    if (acquiredEmail != null && acquiredEmail.equals(email)) {
      useDeviceEmailFlag = true;
    }

    if (snsType != null && snsId != null) {
      switch (snsType) {
        case TWITTER:
          userService.createUserWithTwitter(
              "YOUR_API_CLIENT_CODE", 3,
              useDeviceEmailFlag ? 1 : 0, nickname, email, snsId, twScreenName).enqueue(this);
          break;
        case LINE:
          userService.createUserWithLine(
              "YOUR_API_CLIENT_CODE", 3,
              useDeviceEmailFlag ? 1 : 0, nickname, email, snsId).enqueue(this);
          break;
        case FACEBOOK:
          userService.createUserWithFacebook(
              "YOUR_API_CLIENT_CODE", 3,
              useDeviceEmailFlag ? 1 : 0, nickname, email, snsId).enqueue(this);
          break;
        case GOOGLE:
          userService.createUserWithGoogle(
              "YOUR_API_CLIENT_CODE", 3,
              useDeviceEmailFlag ? 1 : 0, nickname, email, snsId).enqueue(this);
          break;
        default:
          break;
      }
    } else {
      userService.createUser(
          "YOUR_API_CLIENT_CODE", 3,
          useDeviceEmailFlag ? 1 : 0, nickname, email).enqueue(this);
    }
  }

  @Override
  public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
    try {
      // An error response shows the server's "message" field; a body without that key throws and
      // reaches the generic error snackbar below.
      if (!response.isSuccessful()) {
        sendRequestFlag = false;
        progressBar.setVisibility(View.GONE);
        showSnackbar(apiClient.parseError(response).getString("message"));
      } else {
        JSONObject jsonObject = response.body();

        // The session must be stored before the upload, because UserImageUpdateApi is built from
        // userSession.
        userSession.setUserDataWithApiResponse(jsonObject);

        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("profile_image_changed", String.valueOf(sendImageRequestFlag));
        Logger.publishEvent("/tap/sign_up_input/submit/", userSession.getUserId(), attrs);
        Util.registerPushDeviceId(getApplicationContext());

        // When no image was saved, the upload is skipped and the screen moves straight on to
        // HomeActivity.
        if (sendImageRequestFlag) {
          uploadProfileImage();
        } else {
          finishSignUpProcess();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      sendRequestFlag = false;
      progressBar.setVisibility(View.GONE);
      showSnackbar(getString(R.string.error_message_for_publish_account));
    }
  }

  /**
   * Network or conversion failures reset the send flag so the user can submit again.
   */
  @Override
  public void onFailure(Call<JSONObject> call, Throwable t) {
    sendRequestFlag = false;
    progressBar.setVisibility(View.GONE);
    showSnackbar(getString(R.string.error_message_for_publish_account));
  }

  /**
   * Reads the cached JPEG into memory on the calling thread, then uploads it in an AsyncTask.
   * Upload errors are only logged and onPostExecute finishes sign-up either way. If the read
   * fails, a snackbar is shown and sign-up still finishes, since the account already exists.
   */
  private void uploadProfileImage() {
    try {
      File media = new File(getTempImagePath());
      FileInputStream inputStream = new FileInputStream(media);
      final byte[] outputBytes = Util.readInputStream(inputStream);
      if (outputBytes == null) {
        throw new Exception();
      }

      AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          try {
            UserImageUpdateApi updater = new UserImageUpdateApi(
                SignUpInputActivity.this.userSession,
                "icon");
            updater.upload(outputBytes);
          } catch (Exception e) {
            e.printStackTrace();
          }
          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          finishSignUpProcess();
        }
      };
      task.execute();
    } catch (Exception e) {
      e.printStackTrace();
      showSnackbar(getString(R.string.error_message_for_upload_profile_image));
      finishSignUpProcess();
    }
  }

  /**
   * Clears the send flag, starts HomeActivity marked as coming from registration, and returns
   * result 1 before closing this screen.
   */
  private void finishSignUpProcess() {
    sendRequestFlag = false;
    intentToHomeActivity(true);
    setResult(1);
    finish();
  }

}
