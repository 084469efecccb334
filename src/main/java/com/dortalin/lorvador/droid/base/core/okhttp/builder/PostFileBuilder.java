/*
 * Builds a POST whose body is the contents of one file. Url, tag and headers come from the shared
 * builder, and collected params are ignored.
 */
package com.dortalin.lorvador.droid.base.core.okhttp.builder;

import com.dortalin.lorvador.droid.base.core.okhttp.request.OkHttpRequest;
import com.dortalin.lorvador.droid.base.core.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST with a file as the whole body; params are not sent.
 */
public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {

    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private File file;
    private MediaType mediaType;

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    /**
     * Defaults to application/octet-stream.
     */
    public PostFileBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        // Checked when build() runs, so a missing file throws to the caller here instead of
        // reaching a callback.
        if (file == null) {
            throw new IllegalArgumentException("the file can not be null !");
        }
        // A null media type falls back to application/octet-stream. The file is read only when
        // OkHttp writes the body, so a file that is absent or unreadable fails at send time.
        RequestBody body = RequestBody.create(mediaType == null ? MEDIA_TYPE_STREAM : mediaType, file);
        return new OkHttpRequest("POST", url, tag, headers, body).build();
    }
}
