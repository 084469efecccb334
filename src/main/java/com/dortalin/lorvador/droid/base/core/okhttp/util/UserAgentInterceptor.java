package com.dortalin.lorvador.droid.base.core.okhttp.util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that sends "User-Agent: &lt;userAgent&gt; Lang/&lt;lang&gt;" with every
 * request. Both values can be changed later (OkHttpTool.switchLang); later requests use the new
 * ones.
 */
public class UserAgentInterceptor implements Interceptor {

    private volatile String userAgent;
    private volatile String lang;

    public UserAgentInterceptor(String userAgent, String lang) {
        this.userAgent = userAgent;
        this.lang = lang;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String ua = userAgent;
        String lg = lang;
        Request request = chain.request();
        if (ua == null || ua.isEmpty()) {
            return chain.proceed(request);
        }
        String value = (lg == null || lg.isEmpty()) ? ua : ua + " Lang/" + lg;
        return chain.proceed(request.newBuilder().header("User-Agent", value).build());
    }
}
