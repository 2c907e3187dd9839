package com.sydenor.httpinterface;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Points an HTTP client of the app at the proxy named by the standard http.proxyHost and
 * http.proxyPort settings (which HttpURLConnection honours by itself), read when a request is made.
 */
public class HttpProxy {
	public static HttpClient apply(HttpClient client){
		String host=System.getProperty("http.proxyHost");
		// Clears any proxy set by an earlier call, so the client connects directly again.
		if(host==null || host.equals("")){
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}else{
			// An unset port means 80; a non-numeric one throws NumberFormatException out of apply.
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(host, Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
		}
		return client;
	}
}
