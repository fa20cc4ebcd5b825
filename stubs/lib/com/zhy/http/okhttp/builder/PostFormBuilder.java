// Stand-in for PostFormBuilder of the okhttputils library: a POST with the params as a form body.
package com.zhy.http.okhttp.builder;

import com.sellevik.http.ServerSetting;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return new RequestCall(request().url(ServerSetting.redirect(url)).post(form.build()).build());
    }
}
