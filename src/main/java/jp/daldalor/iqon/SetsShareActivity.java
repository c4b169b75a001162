/*
 * Shows a set's image and lets the user send it to LINE, Instagram, Facebook or Twitter through a
 * bottom-sheet menu. onCreate reads the set id, description and contest id from the intent, sizes
 * and loads the thumbnail, and requests the contest banner asynchronously. A banner appears only
 * when the response carries an image, text and link. All three ways of leaving the screen (cancel
 * button, toolbar home and back) go through intentToSetDetail, which starts HomeActivity and then
 * asks IntentController to open the set detail. The Instagram share reads the bitmap currently
 * shown in the thumbnail and writes it to a file for the share intent.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import jp.daldalor.iqon.api.ContestService;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.fragments.BottomSheetListDialogFragment;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetsShareActivity extends AppCompatActivity
        implements BottomSheetListDialogFragment.OnMenuItemClickListener {
    /**
     * Intent extra keys that callers use to pass the set id, its description and the contest id.
     */
    public static final String ID = "ID";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String CONTEST_ID = "CONTEST_ID";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.sets_thumbnail)
    AppCompatImageView setThumbnailImageView;
    @BindView(R.id.share_content)
    RelativeLayout layout;
    @BindView(R.id.contest_banner_layout)
    RelativeLayout bannerLayout;
    @BindView(R.id.contest_banner_title)
    AppCompatTextView bannerTitle;
    @BindView(R.id.contest_banner_image)
    AppCompatImageView bannerImage;

    private ActionBar actionBar;
    private UserSession userSession;

    private String setId;
    private String setDescription;
    private String contestId;
    /**
     * Display density captured in onCreate; showBanner reuses it to convert dp to pixels.
     */
    private float density;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sets_share);
        ButterKnife.bind(this);
        userSession = new UserSession(getApplicationContext());

        DisplayMetrics displayMetrics = Util.getDisplayMetrics(getApplicationContext());
        int displayWidth = displayMetrics.widthPixels;
        density = displayMetrics.density;

        Intent intent = getIntent();
        setId = intent.getStringExtra(ID);
        setDescription = intent.getStringExtra(DESCRIPTION);
        contestId = intent.getStringExtra(CONTEST_ID);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.set_share_toolbar_title));
            actionBar.setHomeAsUpIndicator(R.drawable.search_clear_icon);
        }

        // Square thumbnail spanning the screen width less 48dp. For example, a screen 1080px wide
        // at density 3 gives 1080 - 144 = 936px per side.
        int imageSize = displayWidth - (int)(48.0f * density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageSize, imageSize);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setThumbnailImageView.setLayoutParams(lp);
        ImageViewUpdater.updateImageView(
                getApplicationContext(),
                setThumbnailImageView,
                Util.getSetsImageUrl(setId, "_org.jpg")
        );

        RetrofitApiClient.Builder builder = new RetrofitApiClient.Builder();
        RetrofitApiClient client = builder.build();
        ContestService service = client.createService(ContestService.class);
        // The banner request runs asynchronously, so its result may arrive after the thumbnail is
        // shown. A failed call or an unsuccessful response never shows the banner.
        Call<JSONObject> call = service.fetchContestBanner(contestId);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject obj = response.body();
                        // The banner is read only when info.return_count is positive and results
                        // is present, and only the first result is used. Any JSON error is caught
                        // below, so a malformed body just skips the banner.
                        int returnCount = obj.getJSONObject("info").getInt("return_count");
                        if (returnCount > 0) {
                            if (!obj.isNull("results")) {
                                JSONObject bannerResult = obj.getJSONArray("results").getJSONObject(0);
                                String bannerImage = null;
                                String bannerText = null;
                                String bannerLink = null;
                                // Each banner field stays null when it is absent or JSON null;
                                // showBanner then rejects the banner unless all three are
                                // non-empty.
                                if (!bannerResult.isNull("relation_banner_image")) {
                                    bannerImage = bannerResult.getString("relation_banner_image");
                                }
                                if (!bannerResult.isNull("relation_banner_text")) {
                                    bannerText = bannerResult.getString("relation_banner_text");
                                }
                                if (!bannerResult.isNull("relation_banner_link")) {
                                    bannerLink = bannerResult.getString("relation_banner_link");
                                }

                                Relation relation = new Relation(bannerImage, bannerText, bannerLink);
                                showBanner(relation);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are ignored, so the screen works without a banner.
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
            }
        });
    }

    /**
     * The activity implements the fragment's OnMenuItemClickListener, and the menu's item ids are
     * handled in onMenuItemClick.
     */
    @OnClick(R.id.share_button)
    public void onClickShowMenu() {
        BottomSheetListDialogFragment bottomSheetDialogFragment =
                BottomSheetListDialogFragment.newInstance(
                    getString(R.string.bottom_sheet_title_set_share)
                    , R.menu.set_share_bottom_sheet);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }

    /**
     * Cancel, toolbar home and back all go to the set detail rather than simply closing.
     */
    @OnClick(R.id.cancel_and_go_detail_button)
    public void onClickCancel() {
        intentToSetDetail();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                intentToSetDetail();
                finish();
                break;
        }
        // Returns true for every item, so items other than home are reported as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        intentToSetDetail();
        finish();
    }

    @Override
    protected void onDestroy() {
        setId = null;
        actionBar = null;
        userSession = null;

        Util.cleanupViewFromActivity(this);
        super.onDestroy();
    }

    /**
     * Requires non-empty text, image and link. If any one is missing, the banner is not shown and
     * no impression event is logged.
     */
    private void showBanner(final Relation relation) {
        if (!TextUtils.isEmpty(relation.bannerText)
                && !TextUtils.isEmpty(relation.bannerImage)
                && !TextUtils.isEmpty(relation.bannerLink)) {
            // The same attribute map tags both the impression event and the later tap event with
            // the contest id.
            final HashMap<String, String> attr = new HashMap<>();
            attr.put("contest_id", contestId);
            Logger.publishEvent(
                    "/imp/contest/sets/banner/",
                    userSession.getUserId(),
                    attr
            );
            bannerLayout.setVisibility(View.VISIBLE);
            bannerTitle.setText(relation.bannerText);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.publishEvent(
                            "/tap/contest/sets/banner/",
                            userSession.getUserId(),
                            attr
                    );
                    Intent intent = Util.getIntentToBrowser(relation.bannerLink);
                    startActivity(intent);
                }
            });
            // Banner width is 360dp capped at the screen width, and its height is width * 10 / 71.
            // For example, density 3 on a 1080px screen gives min(1080, 1080) = 1080px wide and
            // 10800 / 71 = 152px high after integer division.
            int displayWidth = getResources().getDisplayMetrics().widthPixels;
            int layoutWidth = Math.min((int)(360.0f * density), displayWidth);
            int layoutHeight = layoutWidth * 10 / 71;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerImage.setLayoutParams(lp);
            ImageViewUpdater.updateImageView(
                    this,
                    bannerImage,
                    relation.bannerImage
            );
        }
    }

    /**
     * Opens HomeActivity first, then asks IntentController, built on the application context, to
     * show the set with setId under the label "sets_share".
     */
    private void intentToSetDetail() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);

        IntentController intentController =
                new IntentController(getApplicationContext());
        intentController.intentToSetDetail(
                setId,
                "sets_share"
        );
    }

    /**
     * Only LINE and Instagram log a share-finish event here. Facebook and Twitter hand off to
     * their connect activities in PUBLISH_SHARE mode with the set id and description, and Twitter
     * also receives the image URL.
     */
    @Override
    public void onMenuItemClick(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.set_share_line :
                Logger.publishEvent(
                        "/social/share/finish/line/",
                        userSession.getUserId()
                );
                Util.lineShare(
                        this,
                        Util.getSetsPublishShareString(
                                getApplicationContext(),
                                setId,
                                setDescription,
                                "line"
                        )
                );
                break;

            case R.id.set_share_instagram :
                Logger.publishEvent(
                        "/social/share/finish/instagram/",
                        userSession.getUserId()
                );
                shareInstagram();
                break;

            case R.id.set_share_facebook :
                Intent intentToFacebook = new Intent(
                        getApplicationContext(),
                        SocialConnectWithFacebookActivity.class
                );
                intentToFacebook.putExtra(
                        "MODE",
                        SocialConnectWithFacebookActivity.Mode.PUBLISH_SHARE
                );
                intentToFacebook.putExtra("SET_ID", setId);
                intentToFacebook.putExtra("SET_TITLE", setDescription);

                startActivity(intentToFacebook);
                break;

            case R.id.set_share_twitter :
                Intent intentToTwitter = new Intent(
                        getApplicationContext(),
                        SocialConnectWithTwitterActivity.class
                );
                intentToTwitter.putExtra(
                        "MODE",
                        SocialConnectWithTwitterActivity.Mode.PUBLISH_SHARE
                );
                intentToTwitter.putExtra("SET_ID", setId);
                intentToTwitter.putExtra("SET_TITLE", setDescription);
                intentToTwitter.putExtra("IMAGE_URL", Util.getSetsImageUrl(setId, "_org.jpg"));

                startActivity(intentToTwitter);
                break;
        }
    }

    /**
     * When Instagram is not installed, opens the download intent from Util instead of sharing.
     * Otherwise it writes the thumbnail's current bitmap as a quality-100 JPEG into files/images,
     * exposes that file through the FileProvider authority, and offers it in a chooser with the
     * description plus " #iQON".
     */
    private void shareInstagram() {
        String targetPackage = "com.instagram.android";
        if (!Util.isAppInstall(getApplicationContext(), targetPackage)) {
            Intent intent = Util.intentToAppDl(targetPackage);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(targetPackage);
            intent.setType("image/*");

            // The images directory is created on demand. The file name is fixed, so each share
            // overwrites the previous image.
            File shareFileDir = new File(getFilesDir(), "images");
            if (!shareFileDir.exists()) {
                shareFileDir.mkdir();
            }

            File media = new File(shareFileDir, "instagram_share_image.jpg");
            // The URI refers to the file path and is obtained before the write below fills that
            // file.
            Uri uri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    "jp.daldalor.iqon.fileprovider",
                    media
            );

            try {
                Bitmap bmp = ((BitmapDrawable)setThumbnailImageView.getDrawable()).getBitmap();
                FileOutputStream out = new FileOutputStream(media);
                try {
                    // The finally block closes the stream whether or not the bitmap was written.
                    if (bmp != null) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, setDescription + " #iQON");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(Intent.createChooser(intent, getString(R.string.share_option_title)));
        }
    }

    /**
     * Holds the three optional banner values parsed from the contest response; any of them may be
     * null.
     */
    private static class Relation {
        public String bannerImage;
        public String bannerText;
        public String bannerLink;

        public Relation(String bannerImage, String bannerText, String bannerLink) {
            this.bannerImage = bannerImage;
            this.bannerText = bannerText;
            this.bannerLink = bannerLink;
        }
    }
}
