/*
 * Shows a feedback form whose submit button composes an email, handed to a mail-app chooser: the
 * typed text followed by account details, OS and device information and the app's version name.
 * onCreate binds views and strings with Butter Knife, reads this package's PackageInfo, and starts
 * a background task that fetches user data into the UserSession. The submit listener is installed
 * only when that task finishes, so until then this class gives the submit button no listener. The
 * toolbar's home button closes the screen, and the FAQ button opens a URL through
 * Util.intentToWebViewActivity.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;

public class UserFeedbackActivity extends AppCompatActivity {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.user_feedback_submit)
  Button userFeedbackButton;

  @BindView(R.id.user_feedback_text)
  EditText editText;

  @BindString(R.string.inquiry_index_inquiry)
  String actionBarTitle;

  @BindString(R.string.inquiry_faq)
  String faqUrl;

  @BindString(R.string.inquiry_email_address)
  String emailAddress;

  @BindString(R.string.inquiry_email_subject)
  String emailSubject;

  @BindString(R.string.inquiry_email_app_choose_caption)
  String chooseCaption;

  /**
   * Stays null if the package lookup throws, in which case the app version line is left out of the
   * email.
   */
  private PackageInfo packageInfo;

  /**
   * Shared between the background task, which fills it, and the click listener, which reads the
   * account and user ID from it through the button's tag.
   */
  private UserSession userSession;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_feedback);
    ButterKnife.bind(this);

    userSession = new UserSession(getApplicationContext());
    try {
      packageInfo = this
          .getPackageManager()
          .getPackageInfo("jp.daldalor.iqon", PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // onPostExecute is posted to the UI thread, so it runs only after onCreate has returned and
    // the action bar below is already set up.
    AsyncBindUserInfoTask task = new AsyncBindUserInfoTask();
    task.execute();

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setTitle(actionBarTitle);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (toolbar != null) {
      Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }
  }

  @OnClick(R.id.inquiry_faq_button)
  public void onClickFaqButton() {
    Util.intentToWebViewActivity(this, faqUrl);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns true for the home (up) item after finishing the activity. Any other item goes to the
    // superclass, whose result is returned.
    boolean retVal = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        retVal = super.onOptionsItemSelected(item);
    }
    return retVal;
  }

  @Override
  protected void onDestroy() {
    Util.cleanupViewFromActivity(this);
    super.onDestroy();
  }

  /**
   * doInBackground runs fetchUserData on a worker thread. onPostExecute then runs on the UI
   * thread, where touching the button is allowed.
   */
  class AsyncBindUserInfoTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      userSession.fetchUserData();
      return null;
    }

    @Override protected void onPostExecute(Void aVoid) {
      // bind user info
      if (userSession != null) {
        // The session travels as the button's tag, so the listener reads it from the clicked view
        // rather than from the field.
        userFeedbackButton.setTag(userSession);
      }
      userFeedbackButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The typed text is copied and followed by three line breaks that separate the message
          // from the appended lines. Each appended line has the form "label:value" and ends with a
          // newline.
          SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
          StringBuilder postTextBuilder = new StringBuilder(sb.toString());
          postTextBuilder.append("\n\n\n");

          // account information from the session stored in the tag
          if (null != v.getTag()) {
            UserSession us = (UserSession) v.getTag();
            postTextBuilder.append("アカウント:").append(us.getAccount()).append("\n");
            postTextBuilder.append("ユーザーID:").append(us.getUserId()).append("\n");
          }

          // system information
          postTextBuilder.append("OSバージョン:").append(Build.VERSION.RELEASE).append("\n");
          postTextBuilder.append("SDKバージョン:").append(String.valueOf(Build.VERSION.SDK_INT)).append("\n");
          postTextBuilder.append("メーカー:").append(Build.BRAND).append("\n");
          postTextBuilder.append("モデル:").append(Build.MODEL).append("\n");

          // app information
          if (null != packageInfo) {
            postTextBuilder.append("アプリバージョン:").append(packageInfo.versionName).append("\n");
          }

          String postText = postTextBuilder.toString();

          // Any exception is printed and swallowed, so a failure leaves the screen unchanged with
          // no message to the user.
          try {
            // create an Intent
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:"+emailAddress));
            mailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            mailIntent.putExtra(Intent.EXTRA_TEXT, postText);
            startActivity(Intent.createChooser(mailIntent, chooseCaption));
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      });
    }
  }
}
