/*
 * Static entry points that each start one Android AsyncTask against the ask API. The operations
 * are fetching an ask, liking or unliking it, deleting it or one of its answers, favoriting an
 * answer, marking a best answer, and posting an answer with an optional item or set. Each task
 * builds and sends its ApiRequest in doInBackground, off the main thread. onPostExecute then turns
 * the reply into an AskResponse and hands it to the caller's AskTaskCallback on the main thread. A
 * new task object is made for every call and executed once, so calls share nothing but the
 * UserSession passed in.
 */
package jp.daldalor.iqon.tasks;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.models.Ask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskTasks {
    /**
     * Private so the class is reached only through its static methods and nested types.
     */
    private AskTasks(){

    }

    /**
     * Result filled in by every task's onPostExecute. isSuccess starts false, ask is set only by a
     * successful fetch, and message stays null unless the server's JSON carried a readable
     * message.
     */
    public static class AskResponse{

        private boolean isSuccess;
        private Ask ask;
        private String message;

        public boolean isSuccess() {
            return isSuccess;
        }

        public Ask getAsk() {
            return ask;
        }

        public String getMessage() {
            return message;
        }

        public void setIsSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public void setAsk(Ask ask) {
            this.ask = ask;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Starts the fetch and returns at once, with the result arriving later through
     * askTaskCallback. A separate plain thread does the timeout wait, so the calling thread is not
     * blocked by it.
     */
    public static void fetchAsk(UserSession userSession, String askId, AskTaskCallback askTaskCallback){
        final FetchAskTask task = new FetchAskTask(userSession,askId,askTaskCallback);
        task.execute();
        // Cancel the task if it does not finish within 10 seconds
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // get blocks only this watcher thread. Any exception leads to cancel(true): a
                    // timeout after 10000 ms, but also interruption, cancellation or an exception
                    // from the task itself. A cancelled AsyncTask runs onCancelled instead of
                    // onPostExecute, so the callback then receives nothing.
                    task.get(10000, TimeUnit.MILLISECONDS);
                }catch(Exception e){
                    task.cancel(true);
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Sends a like for askId as the session's user. cancelLikeAsk differs only in the AskLikeType,
     * which makes the task post to the delete path instead.
     */
    public static void likeAsk(UserSession userSession, String askId, AskTaskCallback askTaskCallback){
        AskLikeTask task = new AskLikeTask(userSession,AskLikeType.LIKE,askId,askTaskCallback);
        task.execute();
    }

    public static void cancelLikeAsk(UserSession userSession, String askId, AskTaskCallback askTaskCallback){
        AskLikeTask task = new AskLikeTask(userSession,AskLikeType.CANCEL,askId,askTaskCallback);
        task.execute();
    }

    /**
     * Deletes the ask with a POST, passing the server's message back on both success and failure.
     */
    public static void deleteAsk(UserSession userSession, String askId, AskTaskCallback askTaskCallback){
        AskDeleteTask task = new AskDeleteTask(userSession,askId,askTaskCallback);
        task.execute();
    }

    /**
     * Both ids go into the request path as /api/v2/ask/{askId}/answer/{answerId}/delete.
     */
    public static void deleteComment(UserSession userSession, String askId, String answerId, AskTaskCallback askTaskCallback){
        AskCommentDeleteTask task = new AskCommentDeleteTask(userSession,askId,answerId,askTaskCallback);
        task.execute();
    }

    /**
     * Favorites an answer by answerId alone; unlike likeAsk, no ask id is involved.
     */
    public static void favoriteComment(UserSession userSession, String answerId, AskTaskCallback askTaskCallback){
        AskCommentFavoriteTask task = new AskCommentFavoriteTask(userSession,AskCommentFavoriteType.FAVORITE,answerId,askTaskCallback);
        task.execute();
    }

    public static void cancelFavoriteComment(UserSession userSession, String answerId, AskTaskCallback askTaskCallback){
        AskCommentFavoriteTask task = new AskCommentFavoriteTask(userSession,AskCommentFavoriteType.CANCEL,answerId,askTaskCallback);
        task.execute();
    }

    /**
     * Marks answerId as the best answer of askId. The answer id travels as a POST parameter, not
     * in the path.
     */
    public static void putStar(UserSession userSession,String askId, String answerId, AskTaskCallback askTaskCallback){
        PutStarTask task = new PutStarTask(userSession,askId,answerId,askTaskCallback);
        task.execute();
    }

    /**
     * Posts a text-only answer. The five-argument constructor leaves itemId and setId null, so
     * neither parameter is sent.
     */
    public static void postComment(UserSession userSession, String askId, String comment,  AskTaskCallback askTaskCallback){
        AskCommentPostTask task = new AskCommentPostTask(userSession, AskCommentPostType.TEXT,askId, comment,askTaskCallback);
        task.execute();
    }

    /**
     * Same request as postComment plus item_id. Example: askId "12", comment "nice" and itemId
     * "345" post to /api/v2/ask/12/answer/ with body=nice, item_id=345 and user_id taken from the
     * session.
     */
    public static void postCommentWithItem(UserSession userSession, String askId, String comment, String itemId,AskTaskCallback askTaskCallback){
        AskCommentPostTask task = new AskCommentPostTask(userSession, AskCommentPostType.ITEM,askId, comment,itemId,askTaskCallback);
        task.execute();
    }


    /**
     * Same as postCommentWithItem, but the id is sent as set_id.
     */
    public static void postCommentWithSet(UserSession userSession, String askId, String comment, String setId, AskTaskCallback askTaskCallback){
        AskCommentPostTask task = new AskCommentPostTask(userSession, AskCommentPostType.SET,askId, comment,setId,askTaskCallback);
        task.execute();
    }

    /**
     * Called once per finished task, on the main thread, from onPostExecute. Must not be null,
     * because each call sits outside the try block and would throw there.
     */
    public interface AskTaskCallback{
        void onResponse(AskResponse askResponse);
    }

    /**
     * Reads one ask by id. Unlike the other tasks, it uses ApiRequest's default constructor and
     * execute(), with a path that has no leading slash, and sends the session's user id as
     * like_user_id.
     */
    private static class FetchAskTask extends AsyncTask<Void,Void,ApiRequest>{

        private AskTaskCallback callback;
        private UserSession userSession;
        private String askId;
        public FetchAskTask(UserSession userSession, String askId, AskTaskCallback callback){
            this.userSession = userSession;
            this.askId = askId;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setPath("ask/"+askId);
            // getUserId is read here on the background thread, so a null session fails inside
            // doInBackground rather than in the constructor.
            apiRequest.setParam("like_user_id", userSession.getUserId());
            apiRequest.execute();
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            AskResponse response = new AskResponse();
            try{
                // Success needs a 200 status and a non-null results array, and only its first
                // element is parsed. An empty array makes getJSONObject(0) throw, which the catch
                // turns into failure.
                if(apiRequest.getResponseCode() == 200){
                    JSONObject object = apiRequest.getJSONResponse();
                    if(!object.isNull("results")){
                        JSONArray jsonArray = object.getJSONArray("results");
                        Ask ask = new Ask(jsonArray.getJSONObject(0));
                        response.setIsSuccess(true);
                        response.setAsk(ask);
                    }else{
                        response.setIsSuccess(false);
                    }
                }else{
                    response.setIsSuccess(false);
                }
            }catch(Exception e){
                // Any JSON or Ask parsing error lands here, leaving isSuccess false and no
                // message.
                response.setIsSuccess(false);
                e.printStackTrace();
            }
            this.callback.onResponse(response);
        }
    }

    /**
     * Likes or unlikes an ask with an authenticated https POST carrying the session cookie and a
     * fixed user agent. The user id is captured in the constructor, so a null UserSession throws
     * at construction, while the cookie is read later on the background thread.
     */
    private static class AskLikeTask extends AsyncTask<Void,Void,ApiRequest>{

        private AskTaskCallback callback;
        private UserSession userSession;
        private AskLikeType type;
        private String askId;
        private String userId;

        public AskLikeTask(UserSession userSession, AskLikeType type, String askId, AskTaskCallback callback){
            this.userSession = userSession;
            this.type = type;
            this.askId = askId;
            this.userId = userSession.getUserId();
            this.callback = callback;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = new ApiRequest("www.shop.example");
            apiRequest.setSchema("https");
            apiRequest.setCookie(userSession.getSessionCookie());
            apiRequest.setUserAgent("IQON from Android Mobile");
            // LIKE posts to .../favorite/, and any other type posts to .../favorite/delete.
            if(type == AskLikeType.LIKE){
                apiRequest.setPath("/api/v2/ask/" + askId + "/favorite/");
            }else{
                apiRequest.setPath("/api/v2/ask/" + askId + "/favorite/delete");
            }
            apiRequest.setParam("user_id", userId);
            apiRequest.executePost();
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            AskResponse response = new AskResponse();
            try{
                // A 200 reply counts as success without reading the body. On other codes the
                // message key is read; if the body is not JSON or lacks that key, the exception
                // leaves isSuccess false and message null.
                if(apiRequest.getResponseCode() == 200){
                    response.setIsSuccess(true);
                }else{
                    response.setIsSuccess(false);
                    response.setMessage(apiRequest.getJSONResponse().getString("message"));
                }
            }catch(Exception e){
                response.setIsSuccess(false);
                e.printStackTrace();
            }
            this.callback.onResponse(response);
        }
    }

    /**
     * Deletes an ask. The request carries no user_id parameter, only the session cookie and the
     * ask id in the path.
     */
    private static class AskDeleteTask extends AsyncTask<Void,Void,ApiRequest>{

        private AskTaskCallback callback;
        private UserSession userSession;
        private String askId;

        public AskDeleteTask(UserSession userSession, String askId, AskTaskCallback callback){
            this.userSession = userSession;
            this.askId = askId;
            this.callback = callback;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = new ApiRequest("www.shop.example");
            apiRequest.setSchema("https");
            apiRequest.setCookie(userSession.getSessionCookie());
            apiRequest.setUserAgent("IQON from Android Mobile");
            apiRequest.setPath("/api/v2/ask/" + askId + "/delete");
            apiRequest.executePost();
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            AskResponse response = new AskResponse();
            try{
                // The message is read on both branches. So even a 200 reply without a message key
                // ends as failure: getString throws and the catch resets isSuccess to false.
                if(apiRequest.getResponseCode() == 200){
                    response.setIsSuccess(true);
                    response.setMessage(apiRequest.getJSONResponse().getString("message"));
                }else{
                    response.setIsSuccess(false);
                    response.setMessage(apiRequest.getJSONResponse().getString("message"));
                }
            }catch(Exception e){
                response.setIsSuccess(false);
                e.printStackTrace();
            }
            this.callback.onResponse(response);
        }
    }

    /**
     * Same flow as AskDeleteTask, applied to one answer. A 200 reply likewise needs a readable
     * message to count as success.
     */
    private static class AskCommentDeleteTask extends AsyncTask<Void,Void,ApiRequest>{

        private AskTaskCallback callback;
        private UserSession userSession;
        private String askId;
        private String answerId;

        public AskCommentDeleteTask(UserSession userSession, String askId,String answerId, AskTaskCallback callback){
            this.userSession = userSession;
            this.askId = askId;
            this.answerId = answerId;
            this.callback = callback;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = new ApiRequest("www.shop.example");
            apiRequest.setSchema("https");
            apiRequest.setCookie(userSession.getSessionCookie());
            apiRequest.setUserAgent("IQON from Android Mobile");
            apiRequest.setPath("/api/v2/ask/" + askId + "/answer/" + answerId + "/delete");
            apiRequest.executePost();
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            AskResponse response = new AskResponse();
            try{
                if(apiRequest.getResponseCode() == 200){
                    response.setIsSuccess(true);
                    response.setMessage(apiRequest.getJSONResponse().getString("message"));
                }else{
                    response.setIsSuccess(false);
                    response.setMessage(apiRequest.getJSONResponse().getString("message"));
                }
            }catch(Exception e){
                response.setIsSuccess(false);
                e.printStackTrace();
            }
            this.callback.onResponse(response);
        }
    }

    /**
     * Mirror of AskLikeTask for answers: the path is keyed by answerId only, the type picks add or
     * delete, and user_id comes from the session at construction.
     */
    private static class AskCommentFavoriteTask extends AsyncTask<Void,Void,ApiRequest>{

        private AskTaskCallback callback;
        private UserSession userSession;
        private AskCommentFavoriteType type;
        private String answerId;
        private String userId;

        public AskCommentFavoriteTask(UserSession userSession, AskCommentFavoriteType type, String answerId, AskTaskCallback callback){
            this.userSession = userSession;
            this.type = type;
            this.answerId = answerId;
            this.userId = userSession.getUserId();
            this.callback = callback;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = new ApiRequest("www.shop.example");
            apiRequest.setSchema("https");
            apiRequest.setCookie(userSession.getSessionCookie());
            apiRequest.setUserAgent("IQON from Android Mobile");
            // FAVORITE posts to .../favorite/, and any other type posts to .../favorite/delete.
            if(type == AskCommentFavoriteType.FAVORITE){
                apiRequest.setPath("/api/v2/answer/" + answerId + "/favorite/");
            }else{
                apiRequest.setPath("/api/v2/answer/" + answerId + "/favorite/delete");
            }
            apiRequest.setParam("user_id", userId);
            apiRequest.executePost();
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            AskResponse response = new AskResponse();
            try{
                if(apiRequest.getResponseCode() == 200){
                    response.setIsSuccess(true);
                }else{
                    response.setIsSuccess(false);
                    response.setMessage(apiRequest.getJSONResponse().getString("message"));
                }
            }catch(Exception e){
                response.setIsSuccess(false);
                e.printStackTrace();
            }
            this.callback.onResponse(response);
        }
    }

    /**
     * Marks a best answer. Result handling matches AskLikeTask, with no message read on success.
     */
    private static class PutStarTask extends AsyncTask<Void,Void,ApiRequest>{

        private AskTaskCallback callback;
        private UserSession userSession;
        private String askId;
        private String answerId;

        public PutStarTask(UserSession userSession, String askId, String answerId, AskTaskCallback callback){
            this.userSession = userSession;
            this.askId = askId;
            this.answerId = answerId;
            this.callback = callback;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = new ApiRequest("www.shop.example");
            apiRequest.setSchema("https");
            apiRequest.setCookie(userSession.getSessionCookie());
            apiRequest.setUserAgent("IQON from Android Mobile");
            apiRequest.setPath("/api/v2/ask/" + askId + "/best_answer/");
            apiRequest.setParam("answer_id", answerId);
            apiRequest.executePost();
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            AskResponse response = new AskResponse();
            try{
                if(apiRequest.getResponseCode() == 200){
                    response.setIsSuccess(true);
                }else{
                    response.setIsSuccess(false);
                    response.setMessage(apiRequest.getJSONResponse().getString("message"));
                }
            }catch(Exception e){
                response.setIsSuccess(false);
                e.printStackTrace();
            }
            this.callback.onResponse(response);
        }
    }

    /**
     * Posts an answer to an ask. The six-argument constructor stores the extra id as itemId or
     * setId according to type, and doInBackground sends whichever one matches the type.
     */
    private static class AskCommentPostTask extends AsyncTask<Void,Void,ApiRequest>{

        private UserSession userSession;
        private AskCommentPostType type;
        private String askId;
        private String userId;
        private String body;
        private String itemId;
        private String setId;
        private AskTaskCallback callback;

        public AskCommentPostTask(UserSession userSession, AskCommentPostType type, String askId, String comment,AskTaskCallback callback){
            this.userSession = userSession;
            this.type = type;
            this.askId = askId;
            this.userId = userSession.getUserId();
            this.body = comment;
            this.callback = callback;
        }

        /**
         * With type TEXT neither branch matches, so itemOrSetId is dropped.
         */
        public AskCommentPostTask(UserSession userSession, AskCommentPostType type, String askId, String comment, String itemOrSetId, AskTaskCallback callback){
            this.userSession = userSession;
            this.type = type;
            this.askId = askId;
            this.userId = userSession.getUserId();
            this.body = comment;
            this.callback = callback;

            if(type == AskCommentPostType.ITEM){
                this.itemId = itemOrSetId;
            }else if(type == AskCommentPostType.SET){
                this.setId = itemOrSetId;
            }
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest apiRequest = new ApiRequest("www.shop.example");
            apiRequest.setSchema("https");
            apiRequest.setCookie(userSession.getSessionCookie());
            apiRequest.setUserAgent("IQON from Android Mobile");
            apiRequest.setPath("/api/v2/ask/" + askId + "/answer/");
            apiRequest.setParam("body",body);
            // The type is checked again here rather than testing which id is non-null, so a TEXT
            // post never carries an id parameter.
            if(type == AskCommentPostType.ITEM){
                apiRequest.setParam("item_id", itemId);
            }else if(type == AskCommentPostType.SET){
                apiRequest.setParam("set_id",setId);
            }
            apiRequest.setParam("user_id", userId);
            apiRequest.executePost();
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            AskResponse response = new AskResponse();
            try{
                // As in the delete tasks, the message is read on both branches, so a 200 reply
                // without one turns into failure.
                if(apiRequest.getResponseCode() == 200){
                    response.setIsSuccess(true);
                    response.setMessage(apiRequest.getJSONResponse().getString("message"));
                }else{
                    response.setIsSuccess(false);
                    response.setMessage(apiRequest.getJSONResponse().getString("message"));
                }
            }catch(Exception e){
                response.setIsSuccess(false);
                e.printStackTrace();
            }
            this.callback.onResponse(response);
        }
    }

    /**
     * Only LIKE is ever compared, so CANCEL acts as "anything other than LIKE".
     */
    private enum AskLikeType{
        LIKE,
        CANCEL
    }

    private enum AskCommentFavoriteType{
        FAVORITE,
        CANCEL
    }

    /**
     * Public, unlike the other two enums, but the static post methods choose the value, so callers
     * never pass it.
     */
    public enum AskCommentPostType{
        TEXT,
        ITEM,
        SET
    }

}
