package com.dortalin.lorvador.droid.base.core.okhttp.builder;

import com.dortalin.lorvador.droid.base.core.okhttp.request.OkHttpRequest;
import com.dortalin.lorvador.droid.base.core.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST with a string body of the given media type; params are not sent.
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private MediaType mediaType;
    private String content;

    /**
     * A null type sends the content as text/plain; a null content as an empty body.
     */
    public PostStringBuilder typeContent(MediaType mediaType, String content) {
        this.mediaType = mediaType;
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = RequestBody.create(mediaType == null ? MEDIA_TYPE_PLAIN : mediaType,
                content == null ? "" : content);
        return new OkHttpRequest("POST", url, tag, headers, body).build();
    }
}
