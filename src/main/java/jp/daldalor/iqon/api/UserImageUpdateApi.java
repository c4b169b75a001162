/*
 * Uploads a profile image to the user update endpoint as a one-part multipart POST authenticated
 * with the session cookie. upload calls executeUpload, which writes the part header from
 * createBoundaryMessage, the raw image bytes and a closing delimiter, then returns the response
 * stream or null. upload turns null into an IOException, reads and logs the response, and clears
 * the session cache.
 */
package jp.daldalor.iqon.api;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserImageUpdateApi {
  private UserSession userSession;
  private String userUpdateUrl;
  String currentMode;
  /**
   * The delimiters at 503 and 558 are literals and must stay equal to two dashes plus this value,
   * the closing one with two trailing dashes, or the body cannot be split into parts.
   */
  private static final String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";

  public UserImageUpdateApi(UserSession userSession, String currentMode) {
    this.userSession = userSession;
    this.userUpdateUrl = "https://www.service.example/api/v2/user/update/";
    this.currentMode = currentMode;
  }

  /**
   * Create http upload connection and return an InputStream.
   *
   * @param outputBytes upload data stream.
   * @return update response in an InputStream, or null on failure.
   */
  private InputStream executeUpload(byte[] outputBytes) {
    InputStream is = null;
    URLConnection conn = null;
    OutputStream os = null;
    try {
      URL url = new URL(userUpdateUrl);
      conn = url.openConnection();

      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
      conn.setRequestProperty("User-Agent", "IQON from Android Mobile");
      conn.setRequestProperty("Cookie", this.userSession.getSessionCookie());

      ((HttpURLConnection) conn).setRequestMethod("POST");

      // Output must be enabled before connect, otherwise getOutputStream throws and the upload
      // ends in the catch.
      conn.setDoOutput(true);
      conn.connect();

      os = conn.getOutputStream();
      os.write(createBoundaryMessage("hoge", "image/jpeg").getBytes());
      os.write(outputBytes);
      String endBoundary = "\r\n------------V2ymHFg03ehbqgZCaKO6jy--\r\n";
      os.write(endBoundary.getBytes());
      os.close();
      is = conn.getInputStream();

    } catch (Exception e) {
      e.printStackTrace();
      if (os != null) {
        try {
          os.close();
        } catch (IOException ignored) {
        }
      }
      if (conn != null) {
        ((HttpURLConnection) conn).disconnect();
      }
      // is is only assigned by the last statement of the try, so this path returns null, which
      // upload reports as an IOException.
      return is;
    }

    return is;
  }

  /**
   * Upload user profile image.
   *
   * @param outputBytes image data.
   * @throws IOException when the upload fails, so the caller can tell the user.
   */
  public void upload(byte[] outputBytes) throws IOException {
    try {
      InputStream is = null;
      try {
        is = executeUpload(outputBytes);
        if (is == null) {
          throw new IOException("upload failed");
        }
        String response = Util.getStringFromInputStream(is);
        Log.d("iQON_IMAGE_UPLOAD_RES", response);
        // Parsed only to check the response is JSON; a JSONException is printed and swallowed, so
        // the cache is still cleared below.
        new JSONObject(response);
      } catch (JSONException jsonExcepsion) {
        jsonExcepsion.printStackTrace();
      } finally {
        if (is != null) {
          is.close();
        }
      }
      this.userSession.cacheClear();
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * The form field is named file[currentMode], so the constructor's mode string goes into the
   * part's field name.
   */
  private String createBoundaryMessage(String userParam, String imageType) {
    StringBuilder res = new StringBuilder();
    res.append("------------V2ymHFg03ehbqgZCaKO6jy\r\n")
       .append("Content-Disposition: form-data; ")
       .append("name=\"file[")
       .append(currentMode)
       .append("]\"; filename=\"")
       .append(userParam)
       .append("\"")
       .append("\r\n")
       .append("Content-Type: ")
       .append(imageType)
       .append("\r\n\r\n");

    return res.toString();
  }
}
