package com.ab.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Stand-in for the com.ab library's AbRequestParams: form fields that AbHttpUtil.post sends. */
public class AbRequestParams {
	private final Map<String, String> params;

	public AbRequestParams(Map<String, String> params) {
		this.params = params;
	}

	String toForm() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
