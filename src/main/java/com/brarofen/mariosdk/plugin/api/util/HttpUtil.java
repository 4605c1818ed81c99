/*
 * Sends one blocking form POST over HttpURLConnection and reads the whole reply as UTF-8 text;
 * Android forbids such network work on the main thread.
 */
package com.brarofen.mariosdk.plugin.api.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

  /**
   * Posts the params as a UTF-8 form, with the headers if any, and returns the answer's body. An
   * answer other than 2xx throws IOException.
   */
  public static String post(String url, Map<String, String> params, Map<String, String> headers)
      throws IOException {
    StringBuilder form = new StringBuilder();
    for (Map.Entry<String, String> param : params.entrySet()) {
      // Joins pairs with &, e.g. {a=1, b=x y} becomes a=1&b=x+y, in the map's iteration order.
      if (form.length() > 0) {
        form.append('&');
      }
      // String.valueOf turns a null value into the text null rather than failing.
      form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
          .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      // 15 s limits on connecting and on each read, so a dead server ends in an exception instead
      // of hanging.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      if (headers != null) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      // Writing the body sends the request; getResponseCode then waits for the reply.
      OutputStream out = connection.getOutputStream();
      out.write(form.toString().getBytes("UTF-8"));
      out.close();
      int code = connection.getResponseCode();
      // Any code outside 200–299, e.g. 302 or 404, becomes an IOException carrying the code and
      // URL.
      if (code / 100 != 2) {
        throw new IOException("HTTP " + code + " from " + url);
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) != -1) {
        body.write(buffer, 0, count);
      }
      in.close();
      return body.toString("UTF-8");
    } finally {
      connection.disconnect();
    }
  }
}
