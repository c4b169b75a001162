package jp.daldalor.iqon.api;

import java.util.ArrayList;

import jp.daldalor.iqon.exceptions.NoMatchException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Older request builder: callers set the mode and contest id, then call reflectMode before the
 * request is sent.
 */
public class TemplateApi extends ApiBase {
  public static int MODE_POPULAR = 2;
  public static int MODE_CONTEST = 3;
  public static int MODE_TREND_THEME = 4;
  public static int MODE_NEW = 5;

  /**
   * The default falls through to the last branch of reflectMode, which clears sort and trend.
   */
  private int mode = MODE_NEW;
  private String contestId;

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setContestId(String contestId) {
    this.contestId = contestId;
  }

  /**
   * Reflect view mode information to a request parameter.
   */
  public void reflectMode() {
    // Path and limit are rewritten on every call. Mode parameters are cleared first, so
    // parameters from an earlier mode do not stay on the request.
    apiRequest.setPath("template/");
    apiRequest.deleteParam("sort");
    apiRequest.deleteParam("trend");
    apiRequest.deleteParam("contest_id");
    if(this.mode == MODE_POPULAR) {
      apiRequest.setParam("sort", "score");
    } else if(this.mode == MODE_CONTEST && this.contestId != null) {
      apiRequest.setParam("contest_id", this.contestId);
    } else if(this.mode == MODE_TREND_THEME) {
      apiRequest.setParam("trend", "1");
    } else {
      apiRequest.deleteParam("sort");
      apiRequest.deleteParam("trend");
    }
    apiRequest.setParam("limit", "30");
  }

  /**
   * Get the template ids from the current request results.
   * @return member template id collection.
   * @throws NoMatchException request error.
   * @throws JSONException request error.
   */
  public ArrayList<Object> getTemplateIds() throws NoMatchException, JSONException {
    ArrayList<Object> templateIds = new ArrayList<Object>();
    JSONArray results = this.getResults();
    for(int i=0; i< results.length(); i++) {
      // template_id must be an int. A missing or non-numeric value makes getInt throw
      // JSONException, and the ids are stored as strings.
      templateIds.add(String.valueOf(results.getJSONObject(i).getInt("template_id")));
    }
    return templateIds;
  }
}
