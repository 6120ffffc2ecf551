/*
 * Fetches a URL with a plain GET and returns the whole body as a string, decoded with the charset
 * named in the response's Content-Type. It returns null if the URL is malformed or any I/O step
 * throws.
 */
package callenia.music.internet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import callenia.core.StringUtils;

public class PageDownloader {
    public static String downloadText(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // Only the read timeout of 20 seconds is set; connecting uses the default timeout.
            connection.setReadTimeout(20000);
            connection.connect();

            // This default applies when Content-Type is missing or has no charset parameter.
            String encoding = "UTF-8";
            String contentType = connection.getContentType();
            if (contentType != null) {
                // For example, "text/html; charset=ISO-8859-1" splits into "text/html" and "
                // charset=ISO-8859-1". The trimmed second part yields "ISO-8859-1". The prefix
                // match ignores case, and the first charset found wins.
                final String[] parts = contentType.split(";");
                for (String s : parts) {
                    s = s.trim();
                    if (StringUtils.startsWithIgnoreCase(s, "charset=")) {
                        encoding = s.substring("charset=".length());
                        break;
                    }
                }
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            final byte[] buffer = new byte[1024];
            InputStream stream = connection.getInputStream();
            int read;
            // The body is copied in 1 KB chunks until read returns -1 at the end of the stream.
            while ((read = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            stream.close();
            // Decode the whole body at once so multi-byte characters are not split
            try {
                return bytes.toString(encoding);
            } catch (UnsupportedEncodingException e) {
                // An unrecognised charset name falls back to the platform's default charset.
                return bytes.toString();
            }
        } catch (MalformedURLException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IOException e) {
        } finally {
            // The connection is released on every path, including the null return after a caught
            // exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
