/*
 * Small working replacement of the xUtils 2 library (com.lidroid.xutils), written for this app:
 * only the request methods that HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST, PUT
	}
}
