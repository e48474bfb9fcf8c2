/*
 * Holds one lazily created instance carrying an HTTP client, a context with a cookie store, and
 * parameters with connection and socket timeouts. The JSON feed loaders fetch these before each
 * request, so every caller shares one client and context, and cookies from one response go out
 * with later requests.
 */
package com.telmevel.frameworks.util.singleton;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class SingletonUtilities {

    protected static SingletonUtilities INSTANCE = null;

    ///////////////////////////////
    // Network Download Method
    ///////////////////////////////
    protected HttpClient httpClient;
    protected HttpContext httpContext;
    protected HttpParams httpParams = null;

    /**
     * Used as both the connect timeout and the socket-read timeout, in milliseconds, so 50000
     * allows 50 seconds for each.
     */
    public static final int NETWORK_HTTP_TIMEOUT_VALUE = 50000;

    protected SingletonUtilities() {
        this.httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, NETWORK_HTTP_TIMEOUT_VALUE);
        HttpConnectionParams.setSoTimeout(httpParams, NETWORK_HTTP_TIMEOUT_VALUE);
        httpClient = new DefaultHttpClient(httpParams);
        CookieStore cookieStore = new BasicCookieStore();
        httpContext = new BasicHttpContext();
        // Registering the store in the context makes the client keep cookies across every request
        // that passes this context.
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    }

    /**
     * Lazy creation is synchronized, so concurrent first calls share one instance and one cookie
     * store.
     */
    public static synchronized SingletonUtilities getInstance() {
        if (INSTANCE == null)
        {
            INSTANCE = new SingletonUtilities();
        }

        return INSTANCE;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public HttpParams getHttpParams() {
        // The constructor always sets this field, so this rebuild with the same timeouts runs only
        // if the protected field is later cleared.
        if (httpParams == null)
        {
            this.httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, NETWORK_HTTP_TIMEOUT_VALUE);
            HttpConnectionParams.setSoTimeout(httpParams, NETWORK_HTTP_TIMEOUT_VALUE);
        }

        return httpParams;
    }
}
