// Part of the stand-in for the app's own server (not the real server): one response.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Res {

    final int status;
    final String type;
    final byte[] body;
    final List<String[]> headers = new ArrayList<>();

    Res(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Res json(int status, Object value) {
        return new Res(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static Res ok(Object value) {
        return json(200, value);
    }

    static Res text(int status, String text) {
        return new Res(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** 204 and other answers without a body. */
    static Res empty(int status) {
        return new Res(status, null, new byte[0]);
    }

    /** The answer to a request that needs a signed-in user and has none. */
    static Res unauthorized() {
        return json(401, Json.of("detail", "Authentication credentials were not provided."));
    }

    Res header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }
}
