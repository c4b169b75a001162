/*
 * Holds one award entry parsed from a JSON object at construction, with each field left null when
 * its key is absent or null. Parsing stops at the first exception, which is logged.
 */
package jp.daldalor.iqon.models;

import java.io.Serializable;

import org.json.JSONObject;

public class ClippingAward implements Serializable{
    private String clippingTitle;
    private String imageUrl;
    private String setId;
    private String publishDay;
    private String clippingUrl;

    public ClippingAward(JSONObject jsonObject) {
        this.parse(jsonObject);
    }

    public String getClippingTitle() {
        return this.clippingTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSetId() {
        return setId;
    }

    public String getPublishDay() { return publishDay; }

    public String getClippingUrl() { return clippingUrl; }

    private void parse(JSONObject jsonObject) {
        try{
            if(!jsonObject.isNull("clipping_title")){
                this.clippingTitle = jsonObject.getString("clipping_title");
            }

            if(!jsonObject.isNull("image")){
                this.imageUrl = jsonObject.getString("image");
            }

            if(!jsonObject.isNull("set_id")){
                this.setId = jsonObject.getString("set_id");
            }

            if(!jsonObject.isNull("publish_time")){
                // Keeps only the first ten characters. A shorter value throws
                // StringIndexOutOfBoundsException, which ends parsing before clipping_url is read.
                this.publishDay = jsonObject.getString("publish_time").substring(0,10);
            }
            if(!jsonObject.isNull("clipping_url")){
                this.clippingUrl = jsonObject.getString("clipping_url");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
