// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack: the callbacks FinalHttp calls on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Called before the request is sent. */
	public void onStart() {
	}

	/** Download progress: count is the full length (-1 when unknown), current the bytes so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
