/*
 * Subclass that adds nothing, so it inherits HttpClient's default client unchanged.
 */
package com.draralio.apiautomator.http;

public class WebAppHttpClient extends HttpClient {

    public WebAppHttpClient() {
        super();
    }
}
