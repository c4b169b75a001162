/*
 * Turns one ad response into a Unit and carries out its click and impression tracking. The
 * constructor parses the required info block and the optional impression, placement and ad blocks.
 * onClick then opens the landing page for web ads, or the app store page plus a background click
 * request for install ads. sendImpression requests the impression URL once on a background thread
 * and clears its sent flag on a non-200 reply, so a later call retries. clone is shallow, so
 * copies share the same Impression and Placement objects and therefore the sent flag.
 */
package jp.daldalor.iqon.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Unit implements Cloneable{
    public static final String AD_TYPE_INSTALL = "install";
    public static final String AD_TYPE_WEB = "web";

    /**
     * onClick only acts on AD_TYPE_WEB or AD_TYPE_INSTALL; any other value, or null when the
     * response had no ad, makes a click do nothing.
     */
    private String type;//web or install
    private String adId;
    private String title;
    private String description;
    private String sponsorName;
    private String urlImageSponsor;
    private String urlImageSmall;
    private String urlImageBig;
    private String urlImageVerticalBanner;
    private String urlImageFullBanner;
    private String urlLp;
    private String packageId;
    private String bidType;

    /**
     * True only when the ad's inapp_view_flag is exactly 1; see parseAd.
     */
    private boolean isInAppWebView;

    private int statusCode;
    private String statusMessage;

    /**
     * Null when the response has no impression or placement, so callers of the getters must expect
     * null.
     */
    private Impression impression;
    private Placement placement;

    public Unit(JSONObject jsonResponse) throws Exception{
        parse(jsonResponse);
    }

    public String getType() {
        return type;
    }

    public String getBidType() {
        return bidType;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public String getUrlImageSponsor() {
        return urlImageSponsor;
    }

    public String getUrlImageSmall() {
        return urlImageSmall;
    }

    public String getUrlImageBig() {
        return urlImageBig;
    }

    public String getUrlImageVerticalBanner() {
        return urlImageVerticalBanner;
    }

    public String getUrlImageFullBanner() {
        return urlImageFullBanner;
    }

    protected Unit.Impression getImpression() {
        return impression;
    }

    protected Placement getPlacement() {
        return placement;
    }

    public boolean isInAppWebView() {
        return isInAppWebView;
    }

    public String getUrlLp() {
        return urlLp;
    }

    @Override
    public Unit clone(){
        Unit unit = null;
        try {
            unit = (Unit)super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return unit;
    }

    public void onClick(Context context){
        if(AD_TYPE_WEB.equals(type)){
            intentToBrowser(context);
        }else if(AD_TYPE_INSTALL.equals(type)){
            Logger.output("CLICK_INSTALL",String.valueOf(packageId));
            intentToGooglePlayStore(context);
            // The store is opened before the click request is queued; the request runs on a
            // background thread and does not delay the navigation.
            sendClick(context);
        }
    }

    private void intentToBrowser(Context context){
        Uri uri = Uri.parse(urlLp);
        Intent i = new Intent(Intent.ACTION_VIEW,uri);
        // NEW_TASK lets startActivity work from a non-Activity context such as the application
        // context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void intentToGooglePlayStore(Context context){
        try
        {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageId));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageId));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }


    private void parse(JSONObject jsonResponse) throws Exception{
        // info is required: getJSONObject throws when it is missing and the constructor fails,
        // which Controller reports as a system error.
        JSONObject info = jsonResponse.getJSONObject("info");
        statusCode = info.getInt("status");
        statusMessage = info.getString("message");

        // isNull is true both for an absent key and for JSON null, so either case leaves that
        // field null instead of failing.
        if(!jsonResponse.isNull("impression")){
            impression = new Impression(jsonResponse.getJSONObject("impression"));
        }

        if(!jsonResponse.isNull("placement")){
            placement = new Placement(jsonResponse.getJSONObject("placement"));
        }

        if(!jsonResponse.isNull("ad")){
            parseAd(jsonResponse.getJSONObject("ad"));
        }

    }

    /**
     * Every key read with getString or getJSONObject is required, and one missing key throws and
     * aborts the whole Unit; inapp_view_flag alone is optional.
     */
    private void parseAd(JSONObject ad) throws JSONException{
        adId = ad.getString("id");
        type = ad.getString("type");
        bidType = ad.getString("bid_type");
        title = ad.getString("title");
        description = ad.getString("description");

        JSONObject images = ad.getJSONObject("images");
        urlImageSmall = images.getString("small");
        urlImageBig = images.getString("large");
        urlImageVerticalBanner = images.getString("vertical_banner");
        urlImageFullBanner = images.getString("full_banner");

        JSONObject user = ad.getJSONObject("user");
        urlImageSponsor = user.getString("image");
        sponsorName = user.getString("name");

        urlLp = ad.getString("link");
        packageId = ad.getString("application_id");

        // optInt defaults to 0, so for example 1 gives true while 0, 2 or a missing key give
        // false.
        isInAppWebView = ad.optInt("inapp_view_flag",0) == 1 ? true :false;
    }

    protected class Impression{
        private String id;
        private String url;
        /**
         * Read and written directly by sendImpression; starts false for each parsed impression.
         */
        private boolean isImpRessionSent;

        public Impression(JSONObject jsonResponse) throws JSONException{
            parse(jsonResponse);
            isImpRessionSent = false;
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        private void parse(JSONObject jsonResponse) throws JSONException{
            id = jsonResponse.getString("id");
            url = jsonResponse.getString("link");
        }
    }

    protected class Placement {
        private String id;
        private String type;

        public Placement(JSONObject jsonResponse) throws JSONException{
            parse(jsonResponse);
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        private void parse(JSONObject jsonResponse) throws JSONException{
            id = jsonResponse.getString("id");
            type = jsonResponse.getString("placement_type");
        }
    }



    public void sendImpression(final Context context){
        try{
            // Throws NullPointerException when the response had no impression; the outer catch
            // only logs it and nothing is sent.
            if(! impression.isImpRessionSent){
                Logger.output("IMP","Send Impression");
                // Set before the request starts, so calls made while it is in flight log Already
                // Sent Impression instead of sending twice.
                impression.isImpRessionSent = true;

                new AsyncTask<Void,Void,HttpRequest>(){
                    @Override
                    protected HttpRequest doInBackground(Void... params)
                    {
                        HttpRequest request = null;
                        try{
                            request = new HttpRequest();
                            // The context is captured by the anonymous task and used on the
                            // background thread only to fetch the shared Config's User-Agent.
                            request.setUserAgentString(Config.getInstance(context).getUserAgent());
                            request.executeGet(impression.getUrl());
                        }catch(Exception e){
                            e.printStackTrace();
                            // With a null result, onPostExecute throws before reaching the else
                            // branch, so the flag stays true and this impression is never retried.
                            request = null;
                        }				

                        return request;
                    }

                    @Override
                    protected void onPostExecute(HttpRequest result)
                    {
                        try{
                            if( result.getResponseCode() == 200 ){
                                Logger.output("IMP","Send Impression Success");
                            }else{
                                Logger.output("IMP","Send Impression Failed:" + String.valueOf(result.getResponseCode()));
                                // Clearing the flag lets the next sendImpression call send the
                                // impression again.
                                impression.isImpRessionSent = false;
                            }
                        }catch(Exception e){
                            e.printStackTrace();	
                        }
                    }
                }.execute();
            }else{
                Logger.output("IMP","Already Sent Impression");
            }
        }catch(Exception e){
            e.printStackTrace();
        }		
    }

    /**
     * Sends a GET to the landing URL as the click record; the outcome is only logged and a failure
     * is not retried.
     */
    private void sendClick(final Context context){
        try{
            if(type.equals(AD_TYPE_INSTALL)){
                new AsyncTask<Void,Void,HttpRequest>(){

                    @Override
                    protected HttpRequest doInBackground(Void... params)
                    {
                        HttpRequest request = null;
                        try{
                            request = new HttpRequest();
                            request.setUserAgentString(Config.getInstance(context).getUserAgent());
                            request.executeGet(urlLp);
                        }catch(Exception e){
                            e.printStackTrace();
                            request = null;
                        }				

                        return request;
                    }

                    @Override
                    protected void onPostExecute(HttpRequest result)
                    {
                        try{
                            if( result.getResponseCode() == 200 ){
                                Logger.output("CLICK","Send Click Success");
                            }else{
                                Logger.output("CLICK","Send Click Failed:" + String.valueOf(result.getResponseCode()));
                            }
                        }catch(Exception e){
                            e.printStackTrace();	
                        }
                    }
                }.execute();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
