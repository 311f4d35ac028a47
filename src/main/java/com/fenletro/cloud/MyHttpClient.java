package com.fenletro.cloud;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP clients for the cloud requests: 10 s to connect, soTimeout ms to read (0 = no limit).
 */
public class MyHttpClient {

	public static HttpClient getHttpClient(String scheme, int port, int soTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		DefaultHttpClient client = new DefaultHttpClient(params);
		client.getConnectionManager().getSchemeRegistry().register(new Scheme(scheme,
				"https".equals(scheme) ? SSLSocketFactory.getSocketFactory() : PlainSocketFactory.getSocketFactory(), port));
		return client;
	}
}
