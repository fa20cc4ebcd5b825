package com.sellevik.http;

/**
 * How BaseActivity.doHttp and BaseFragment.doHttp send a request.
 */
public enum HttpMethod {
    GET, POST
}
