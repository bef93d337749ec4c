package net.tsz.afinal.http;

/** Stand-in for afinal's AjaxCallBack (afinal is served by no registry): what a request reports back. */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
