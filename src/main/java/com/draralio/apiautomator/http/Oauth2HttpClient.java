/*
 * Subclass that adds nothing, so it inherits HttpClient's default client unchanged.
 */
package com.draralio.apiautomator.http;

public class Oauth2HttpClient extends HttpClient {

    public Oauth2HttpClient() {
        super();
    }
}
