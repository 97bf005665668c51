/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (xUtils is served by no registry).
 * Body parameters make a UTF-8 urlencoded form body; query-string parameters are appended to the URL
 * (on POST too); headers are added to the request. HttpUtils reads them through the getters.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private final List<Header> headers = new ArrayList<Header>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	/** The form body, or null when no body parameter was added. */
	public HttpEntity getEntity() {
		if (bodyParams.isEmpty()) {
			return null;
		}
		return new UrlEncodedFormEntity(bodyParams, Consts.UTF_8);
	}
}
