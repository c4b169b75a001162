/*
 * Sends the editor's layout to the server as a draft in the background and reports the outcome to
 * a callback supplied by the caller. postSetDraftTask wraps an EditorPostData and the callback in
 * a PostSetTask and starts it. The task copies every field when it is built, then builds and posts
 * the request on a worker thread. onPostExecute then runs on the main thread and turns the HTTP
 * status and JSON body into a Response. The Response has isSuccess false when the status is not
 * 200 or the body cannot be read.
 */
package jp.daldalor.iqon.editor.tasks;

import android.os.AsyncTask;

import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONObject;

public class EditorTasks {
    /**
     * Private constructor: only the static members are used, so no instance is ever made.
     */
    private EditorTasks(){}

    /**
     * Returns at once; the callback runs later on the main thread. session and callback must be
     * non-null, because the task dereferences both.
     */
    public static void postSetDraftTask(UserSession session, EditorPostData editorPostData, SetDraftTaskCallback callback){
        PostSetTask task = new PostSetTask(session, editorPostData, callback);
        task.execute();
    }

    /**
     * Values for one draft upload. Any field may be null, and then its parameter is left out of
     * the request. A templateId of "0" asks the server to clear the template instead of setting
     * one.
     */
    public static class EditorPostData{
        private String setId;
        private String askId;
        private String templateId;
        private String contestId;
        private String themeId;

        private String title;
        private String comment;
        private String tags;

        /**
         * Passed to setParam unconditionally, without the null check the other fields get.
         */
        private String layoutJson;

        public EditorPostData(String setId, String askId, String templateId, String contestId, String themeId, String title, String comment, String tags, String layoutJson) {
            this.setId = setId;
            this.askId = askId;
            this.templateId = templateId;
            this.contestId = contestId;
            this.themeId = themeId;

            this.title = title;
            this.comment = comment;
            this.tags = tags;

            this.layoutJson = layoutJson;
        }
    }

    public interface SetDraftTaskCallback{
        public void onResponse(Response response);
    }

    /**
     * Outcome handed to the callback. setId is filled only on a 200 response with a readable
     * results array. message is filled only on a non-200 response whose body has a message field.
     * isSuccess starts false.
     */
    public static class Response{
        private boolean isSuccess;
        private String setId;
        private String message;

        public void setSuccess(boolean isSuccess){
            this.isSuccess = isSuccess;
        }

        public boolean isSuccess(){
            return isSuccess;
        }

        public void setSetId(String setId){
            this.setId = setId;
        }

        public String getSetId(){
            return this.setId;
        }

        public void setMessage(String message){
            this.message = message;
        }

        public String getMessage(){
            return this.message;
        }
    }

    /**
     * Returns the ApiRequest itself from the worker thread, so onPostExecute can read its status
     * and body on the main thread.
     */
    private static class PostSetTask extends AsyncTask<Void, Void, ApiRequest> {

        private UserSession userSession;
        private String setId;
        private String askId;
        private String templateId;
        private String contestId;
        private String themeId;

        private String title;
        private String comment;
        private String tags;

        private String layoutJson;

        private SetDraftTaskCallback callback;

        public PostSetTask(final UserSession session, EditorPostData editorPostData, SetDraftTaskCallback callback){
            super();
            userSession = session;
            setId = editorPostData.setId;
            askId = editorPostData.askId;
            templateId = editorPostData.templateId;
            contestId = editorPostData.contestId;
            themeId = editorPostData.themeId;

            title = editorPostData.title;
            comment = editorPostData.comment;
            tags = editorPostData.tags;

            layoutJson = editorPostData.layoutJson;

            this.callback = callback;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = new ApiRequest("www.shopapp.example");
            apiRequest.setSchema("https");
            apiRequest.setCookie(userSession.getSessionCookie());
            apiRequest.setUserAgent("ShopApp from Android Mobile");
            apiRequest.setPath("/api/v2/edit/publish/");

            // These parameters are sent on every call; the optional ones below follow only when
            // they are non-null.
            apiRequest.setParam("user_id", userSession.getUserId());
            apiRequest.setParam("layout", layoutJson);
            apiRequest.setParam("device_flag", "2");
            apiRequest.setParam("canvas_scale_filter", "1");
            apiRequest.setParam("from_app", "1");
            apiRequest.setParam("draft", "1");

            if(setId != null) apiRequest.setParam("set_id", setId);
            if(askId != null) apiRequest.setParam("org_ask_id", askId);
            // "0" sends clear_template_id=1 and no template_id. Any other value is sent as
            // template_id, and null sends neither.
            if(templateId != null) {
                if(templateId.equals("0")) apiRequest.setParam("clear_template_id", "1");
                else apiRequest.setParam("template_id", templateId);
            }
            if(contestId != null) apiRequest.setParam("contest_id", contestId);
            if(themeId != null) apiRequest.setParam("theme_id", themeId);

            if(title != null) apiRequest.setParam("title", title);
            if(comment != null) apiRequest.setParam("comment", comment);
            if(tags != null) apiRequest.setParam("tags", tags);

            apiRequest.executePost();

            // セッションのチェック
            ApiControllerChecker checker = new ApiControllerChecker(apiRequest, userSession);
            checker.setHttpMethod("POST");
            checker.executeValidation();

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {

            Response postSetResponse = new Response();

            try{
                // setSuccess(true) comes before parsing, so the catch below must reset it to false
                // when the results array is missing or malformed.
                if(apiRequest.getResponseCode() == 200){
                    postSetResponse.setSuccess(true);
                    JSONObject json = apiRequest.getJSONResponse();
                    // A null results field is turned into an exception so it goes through the same
                    // catch path that marks failure.
                    if(json.isNull("results")) throw new Exception();
                    // Only the set_id of the first result is used.
                    String setId = json.getJSONArray("results").getJSONObject(0).getString("set_id");
                    postSetResponse.setSetId(setId);
                }else{
                    postSetResponse.setSuccess(false);
                    JSONObject json = apiRequest.getJSONResponse();
                    // If the error body has no message field, getString throws, and the Response
                    // ends with isSuccess false and a null message.
                    String message = json.getString("message");
                    postSetResponse.setMessage(message);
                }
            }catch (Exception e){
                e.printStackTrace();
                postSetResponse.setSuccess(false);
            }
            // Called outside the try, so it runs for success, for an error status and for a parse
            // failure alike.
            callback.onResponse(postSetResponse);
        }
    }
}
