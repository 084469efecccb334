/*
 * Performs a blocking HTTP GET and returns the whole response body as a string, or null on any
 * failure. Because it blocks, it is called from CheckUpdateTask.doInBackground.
 */
package com.android.mileslife.xutil.upgrade;

import com.android.mileslife.xutil.constant.S;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClientConnection {

    public static String get(String url) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        String msg = null;

        try {
            final URL sUrl = new URL(url);
            conn = (HttpURLConnection) sUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", S.appUA);

            // HttpURLConnection throws here for status codes of 400 and above, so such responses
            // also end in null.
            inputStream = conn.getInputStream();
            // No charset is given, so the bytes are decoded with the platform default; the Charset
            // request header does not affect this.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with no separator
                // between them.
                sb.append(line);
            }
            // Assigned only after the full body has been read, so an exception anywhere before
            // this leaves the result null.
            msg = sb.toString();
        } catch (Exception e) {
            // any failure yields whatever was read so far (usually null)
        } finally {
            // Each resource is closed separately and close errors are ignored, so one failed close
            // does not skip the others.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {}
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {}
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return msg;
    }
}
