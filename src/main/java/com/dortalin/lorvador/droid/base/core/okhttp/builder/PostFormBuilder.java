/*
 * Holds the added files, in order, until build is called. With no files, build sends the
 * url-encoded form made by the inherited formBody. Otherwise it writes a multipart form: each
 * param with a non-null key and value comes first, then one part per file, each typed from its
 * file name. The body goes to OkHttpRequest together with the url, tag and headers.
 */
package com.dortalin.lorvador.droid.base.core.okhttp.builder;

import com.dortalin.lorvador.droid.base.core.okhttp.request.OkHttpRequest;
import com.dortalin.lorvador.droid.base.core.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST of a form: url-encoded from the params, or multipart/form-data (params and files) once a
 * file is added.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    /**
     * Each entry becomes its own part, so adding the same field name twice sends two parts under
     * that name.
     */
    private final List<FileInput> files = new ArrayList<>();

    /**
     * @param name     the form field name
     * @param filename the file name sent to the server
     */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            body = formBody();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are left out of the multipart body rather than
                // passed to the builder.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (FileInput input : files) {
                // The file is only referenced here; it is read when okhttp writes the request
                // body, so it must still exist then.
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(input.filename)), input.file);
                builder.addFormDataPart(input.key, input.filename, fileBody);
            }
            body = builder.build();
        }
        return new OkHttpRequest("POST", url, tag, headers, body).build();
    }

    /**
     * Looks up the type from the file name's extension in the platform's file-name map. A null
     * name, or an extension the map does not know, falls back to application/octet-stream.
     */
    private static String guessMimeType(String filename) {
        String type = null;
        if (filename != null) {
            type = URLConnection.getFileNameMap().getContentTypeFor(filename);
        }
        return type == null ? "application/octet-stream" : type;
    }

    private static class FileInput {
        final String key;
        final String filename;
        final File file;

        FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
