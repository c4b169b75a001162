/*
 * Requests one ad for a placement without blocking the caller. load starts an AdLoadTask that
 * sends an HTTPS GET with the shared Config's access token, uuid, User-Agent and an optional user
 * id. Its onPostExecute maps the HTTP status to OnLoadListener callbacks: a 200 body becomes a
 * Unit, 404 reports empty, and 400 and 500 report failure. Any other status, including a failed
 * request, reports a system error.
 */
package jp.daldalor.iqon.ad;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public class Controller
{
	private Context context;
	private Config config;

	public Controller(Context context){
		this.context = context;
		init();
	}

	private void init(){
		config = Config.getInstance(context);
	}

	/**
	 * A null listener is rejected before any task starts, since onPostExecute calls it on every
	 * outcome.
	 */
	public void load(String placementId,OnLoadListener onLoadListener) throws AdException{
		if(onLoadListener == null){
			throw new AdException();
		}

		AdLoadTask task = new AdLoadTask(placementId,onLoadListener);
		task.execute();
	}

	public void load(String placementId,OnLoadListener onLoadListener,String userId) throws AdException{
		if(onLoadListener == null){
			throw new AdException();
		}

		AdLoadTask task = new AdLoadTask(placementId,onLoadListener);
		task.setUserId(userId);
		task.execute();
	}

	private class AdLoadTask extends AsyncTask<Void,Void,HttpRequest>{
		private String placementId;
		private OnLoadListener onLoadListener;
		private String userId;

		public AdLoadTask(String placementId,OnLoadListener onLoadListener){
			this.placementId = placementId;
			this.onLoadListener = onLoadListener;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
		@Override
		protected HttpRequest doInBackground(Void... params)
		{
			HttpRequest request = null;
			try{
				request = new HttpRequest(Config.AD_SERVER);
				request.setSchema("https");
				request.setPath("brandad/placement/" + placementId);
				request.setParam("access_token",config.getAccessToken());
				request.setParam("uuid", config.getUuId());
				// Only the three-argument load sets userId, so the two-argument form never sends
				// user_id.
				if(userId != null){
					request.setParam("user_id",userId);
				}
				request.setUserAgentString(config.getUserAgent());
				request.executeGet();
			}catch(Exception e){
				e.printStackTrace();
				// A null result makes getResponseCode in onPostExecute throw, which its catch
				// reports as SYSTEM_ERROR.
				request = null;
			}				

			return request;
		}

		@Override
		protected void onPostExecute(HttpRequest result)
		{
			try{
				int status = result.getResponseCode();
				if(status == 200){
					JSONObject response = result.getJSONResponse();
					Unit unit = new Unit(response);
					onLoadListener.onSucess(unit);	
				}else if(status == 404){
					onLoadListener.onEmpty(LoadError.EMPTY_ERROR);
				}else if(status == 400){
					onLoadListener.onFailed(LoadError.INVALID_PARAMETER);
				}else if(status == 500){
					onLoadListener.onFailed(LoadError.SYSTEM_ERROR);
				}else{
					// For example, a 302 or 403 lands here and, through the catch below, becomes
					// onFailed with SYSTEM_ERROR.
					throw new Exception();
				}					 
			}catch(Exception e){
				e.printStackTrace();	
				onLoadListener.onFailed(LoadError.SYSTEM_ERROR);
			}
		}
	}

	private static class LoadError{
		public static final String EMPTY_ERROR = "広告がありません";
		public static final String INVALID_PARAMETER ="パラメータが不正です";
		public static final String SYSTEM_ERROR ="システムエラー";
	}

}
