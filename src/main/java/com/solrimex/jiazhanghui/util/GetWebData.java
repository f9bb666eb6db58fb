/*
 * Sends a form POST and returns the raw body as text, or null on any failure. The parameters are
 * URL-encoded into one UTF-8 body, which is written with a fixed length. The answer is read whole
 * into memory before decoding.
 */
package com.solrimex.jiazhanghui.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts form parameters to the server and returns the response body. The body is decoded one
 * byte per char (ISO-8859-1), because JsonData turns each text field back into bytes and decodes
 * them as UTF-8.
 */
public class GetWebData {

	/**
	 * @param params 参数，以 application/x-www-form-urlencoded（UTF-8）发送
	 * @param url 地址，可以已带查询串
	 * @return 返回内容，失败时为 null
	 */
	public String getData(HashMap<String, String> params, String url){
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			if(params != null){
				// Order follows the HashMap, so the order of parameters in the body is not fixed.
				// A null or empty map sends an empty body, and a null value makes encode throw,
				// which ends in null.
				for(Map.Entry<String, String> entry : params.entrySet()){
					if(sb.length() > 0){
						sb.append('&');
					}
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					sb.append('=');
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			byte[] body = sb.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10*1000);
			conn.setReadTimeout(20*1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode needs the exact byte count, which is why the whole body is built
			// before the connection is opened.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.flush();
			os.close();

			// Any status other than 200, other 2xx codes included, is treated as failure.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int i = 0;
			while((i = is.read(b)) != -1){
				bos.write(b, 0, i);
			}
			is.close();
			return new String(bos.toByteArray(), "ISO-8859-1");
		} catch (Exception e) {
			// Exceptions are only printed; callers see nothing but the null.
			e.printStackTrace();
			return null;
		} finally {
			if(conn != null){
				conn.disconnect();
			}
		}
	}
}
