/*
 * Turns a theme JSON object into a tag, a description and a list of sets, each set with an id and
 * a medium image URL. Any key that is missing or null is skipped, and a parse exception is only
 * printed, so a partly read object is kept rather than failing.
 */
package jp.daldalor.iqon.models;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeData implements Serializable {
  public String tag;
  public String description;
  public ArrayList<ThemeSet> themeSets;

  public static class ThemeSet implements Serializable {
    public String setId;
    public String imageUrl;

    /**
     * Reads set_id first and then images.m_image, so a set whose images object is missing keeps
     * its setId and leaves imageUrl null.
     */
    public ThemeSet(JSONObject jsonSet) {
      try {
        setId = jsonSet.getString("set_id");
        imageUrl = jsonSet.getJSONObject("images").getString("m_image");

      } catch(Exception err) {
        err.printStackTrace();
      }
    }
  }

  public ThemeData(@NonNull JSONObject json) {
    // The list is created before parsing, so it is empty rather than null when sets is absent or
    // parsing fails early.
    themeSets = new ArrayList<>();
    parse(json);
  }

  private void parse(JSONObject json) {
    try {
      if(!json.isNull("tag")) tag = json.getString("tag");
      if(!json.isNull("description")) description = json.getString("description");
      if(!json.isNull("sets")) {
        JSONArray jsonSets = json.getJSONArray("sets");
        for(int i = 0; i < jsonSets.length(); i++) {
          themeSets.add(new ThemeSet(jsonSets.getJSONObject(i)));
        }
      }

    } catch(Exception err) {
      err.printStackTrace();
    }
  }
}
