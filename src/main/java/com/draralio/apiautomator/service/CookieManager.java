/*
 * Keeps cookies per thread, keyed by cookie domain and then by name, and builds Apache HttpClient
 * cookie stores from them for outgoing URLs. setCookie and setCookiesForURL fill the current
 * thread's map, getCookieStoreForUrl copies cookies whose domain matches the URL's host into a new
 * BasicCookieStore, and clear drops the thread's whole map.
 */
package com.draralio.apiautomator.service;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CookieManager {
    private static final Logger log = LogManager.getLogger(CookieManager.class);
    /**
     * Each thread gets its own empty HashMap on first use, so cookies set on one thread are not
     * visible to another.
     */
    private static final ThreadLocal<Map<String, Map<String, Cookie>>> cookieJar =
            ThreadLocal.withInitial(HashMap::new);

    private static Map<String, Map<String, Cookie>> getCookieMap() {
        return cookieJar.get();
    }

    public static void clear() {
        log.debug("Clearing all cookies for thread");
        // remove() discards the map; the next access creates a fresh empty one through
        // withInitial.
        cookieJar.remove();
    }

    public static Cookie[] getCookiesByDomain(String domain) {
        Collection<Cookie> cookies = getCookieMap().getOrDefault(domain, Collections.emptyMap()).values();
        log.debug("Retrieved {} cookies for domain: {}", cookies.size(), domain);
        return cookies.toArray(new Cookie[0]);
    }

    public static Cookie getCookie(String domain, String name) {
        Cookie cookie = getCookieMap()
                .getOrDefault(domain, Collections.emptyMap())
                .get(name);
        log.debug("Retrieved cookie '{}' for domain '{}': {}", name, domain, cookie != null);
        return cookie;
    }

    public static void setCookie(Cookie cookie) {
        String domain = cookie.getDomain();
        String name = cookie.getName();
        // A cookie with the same domain and name replaces the earlier one.
        getCookieMap().computeIfAbsent(domain, d -> new HashMap<>()).put(name, cookie);
        log.debug("Set cookie '{}' for domain '{}'", name, domain);
    }

    public static BasicCookieStore getCookieStoreForUrl(String url) {
        Set<String> knownDomains = getCookieMap().keySet();
        // Null is returned, not an empty store, when there is no URL or no stored cookie.
        if (url == null || url.isEmpty() || knownDomains.isEmpty()) {
            log.debug("No cookies to add for URL: {}", url);
            return null;
        }

        try {
            // A URL without a scheme, such as example.com/path, has a null host; the match below
            // then throws and the catch returns null.
            String requestHost = new URI(url).getHost();
            BasicCookieStore store = new BasicCookieStore();

            for (String knownDomain : knownDomains) {
                // Host api.example.com matches domains api.example.com and example.com but not
                // badexample.com.
                if (isValidDomainMatch(requestHost, knownDomain)) {
                    Cookie[] cookies = getCookiesByDomain(knownDomain);
                    store.addCookies(cookies);
                }
            }
            log.debug("Added cookies to store for URL: {}", url);
            return store;
        } catch (Exception e) {
            log.error("Error creating cookie store for URL: {}", url, e);
            return null;
        }
    }

    public static void setCookiesForURL(String url, List<Cookie> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            log.debug("No cookies to store for URL: {}", url);
            return;
        }

        try {
            for (Cookie cookie : cookies) {
                // Cookies are keyed by their own domain, not the URL, which is only logged; if one
                // cookie fails, those before it stay stored.
                setCookie(cookie);
            }
            log.debug("Stored {} cookies from URL: {}", cookies.size(), url);
        } catch (Exception e) {
            log.error("Error storing cookies for URL: {}", url, e);
        }
    }

    private static boolean isValidDomainMatch(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
