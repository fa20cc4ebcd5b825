package com.sellevik.http;

/**
 * The runfast.server setting: every request and image load of the app goes through redirect.
 */
public class ServerSetting {
    /**
     * When the system property runfast.server is set (e.g. http://127.0.0.1:8089), replaces the
     * scheme, host and port of url with it and keeps the path and query as they are.
     */
    public static String redirect(String url) {
        String server = System.getProperty("runfast.server");
        int start = url == null ? -1 : url.indexOf("://");
        if (server == null || server.isEmpty() || start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }
}
