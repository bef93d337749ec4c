package net.tsz.afinal.http;

import com.loopj.android.http.RequestParams;

/** Stand-in for afinal's AjaxParams (afinal is served by no registry): the form fields of a request, kept as loopj's RequestParams. */
public class AjaxParams {
	private final RequestParams params = new RequestParams();

	public RequestParams getRequestParams() {
		return params;
	}
}
