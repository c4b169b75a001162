/*
 * Holds one clipping entry parsed from a JSON object at construction. parse reads each string key
 * only when it is present and non-null, so absent strings stay null and favoriteCount stays 0. The
 * two flags come from optInt and are true only for the value 1. All reads happen inside one try,
 * so a failing read stops parsing and leaves the remaining fields at their defaults.
 */
package jp.daldalor.iqon.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Clipping implements Serializable{
    private String clippingId;
    private String title;
    private String articleUrl;
    private String coverImageUrl;
    private String issueName;
    private String magazineName;
    private String magazineLogoUrl;
    private int favoriteCount;
    private boolean isPr;
    private boolean isExternal;
    private String time;

    /**
     * Parses at once; bad input is logged, not thrown.
     */
    public Clipping(JSONObject clippingJsonObject){
        this.parse(clippingJsonObject);
    }

    public String getClippingId() {
        return this.clippingId;
    }

    public String getTitle(){
        return this.title;
    }

    public String getArticleUrl(){
        return this.articleUrl;
    }

    public String getCoverImageUrl(){
        return this.coverImageUrl;
    }

    public int getFavoriteCount(){
        return this.favoriteCount;
    }

    public String getIssueName(){
        return this.issueName;
    }

    public String getMagazineName(){
        return this.magazineName;
    }

    public String getMagazineLogoUrl(){
        return this.magazineLogoUrl;
    }

    public boolean isPr() {
        return this.isPr;
    }

    public boolean isExternal()
    {
        return this.isExternal;
    }

    public String getTime() {
        return this.time;
    }

    private void parse(JSONObject clippingJsonObject){
        try{
            if(!clippingJsonObject.isNull("clipping_id")){
                this.clippingId = clippingJsonObject.getString("clipping_id");
            }

            if(!clippingJsonObject.isNull("title")){
                this.title = clippingJsonObject.getString("title");
            }

            if(!clippingJsonObject.isNull("url")){
                this.articleUrl = clippingJsonObject.getString("url");
            }

            if(!clippingJsonObject.isNull("cover_image_url")){
                this.coverImageUrl = clippingJsonObject.getString("cover_image_url");
            }

            if(!clippingJsonObject.isNull("favorite_count")){
                // A non-numeric value makes getInt throw, which skips every field read after this
                // one.
                this.favoriteCount = clippingJsonObject.getInt("favorite_count");
            }

            if(!clippingJsonObject.isNull("issue_name")){
                this.issueName = clippingJsonObject.getString("issue_name");
            }

            if(!clippingJsonObject.isNull("magazine_name")){
                this.magazineName = clippingJsonObject.getString("magazine_name");
            }

            if(!clippingJsonObject.isNull("magazine_logo_url")){
                this.magazineLogoUrl = clippingJsonObject.getString("magazine_logo_url");
            }

            // optInt falls back to 0 when the key is missing or not a number, so 2, "abc" and an
            // absent key all give false.
            this.isPr = clippingJsonObject.optInt("pr_flag", 0) == 1;
            this.isExternal = clippingJsonObject.optInt("is_external_browser", 0) == 1;

            if(!clippingJsonObject.isNull("time")){
                this.time = clippingJsonObject.getString("time");
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
