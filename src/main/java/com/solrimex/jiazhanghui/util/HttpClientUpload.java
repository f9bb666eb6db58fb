/*
 * Builds a whole multipart/form-data body in memory and POSTs it with a fixed length. Text parts
 * come first, then one part per existing file, all under the same field name. Unlike GetWebData,
 * failures are thrown rather than turned into null. An error status surfaces as the IOException
 * that getInputStream throws, and the connection is disconnected in every case once the request
 * starts.
 */
package com.solrimex.jiazhanghui.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends text parameters and files as one multipart/form-data POST and returns the response body,
 * decoded one byte per char (ISO-8859-1) like GetWebData.
 */
public class HttpClientUpload {

	/**
	 * @param url 地址
	 * @param params 文本参数（UTF-8）
	 * @param filePaths 本地文件路径；null 或不存在的文件跳过
	 * @param fileField 文件参数名
	 * @return 返回内容
	 */
	public String post(String url, HashMap<String, String> params, String[] filePaths, String fileField) throws Exception{
		// The same boundary string must open each part, close the body and appear in the
		// Content-Type header set below; the clock makes it differ per call.
		String boundary = "----JZHBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();

		if(params != null){
			for(Map.Entry<String, String> entry : params.entrySet()){
				body.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
				// Keys and values go in as raw UTF-8, not URL-encoded, and each text part is
				// labelled as plain UTF-8 text.
				body.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n").getBytes("UTF-8"));
				body.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes("UTF-8"));
				body.write(entry.getValue().getBytes("UTF-8"));
				body.write("\r\n".getBytes("UTF-8"));
			}
		}

		if(filePaths != null){
			for(int i = 0; i < filePaths.length; i++){
				if(filePaths[i] == null){
					continue;
				}
				// Missing files are skipped without notice, so the body may carry fewer files than
				// the paths given.
				File file = new File(filePaths[i]);
				if(!file.exists()){
					continue;
				}
				body.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
				// Every file goes under the same fileField name, so the server receives repeated
				// parts with one name, each with its own filename.
				body.write(("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
				body.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
				FileInputStream fis = new FileInputStream(file);
				byte[] b = new byte[4096];
				int n = 0;
				while((n = fis.read(b)) != -1){
					body.write(b, 0, n);
				}
				fis.close();
				body.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing boundary ends in "--" and is written even when no part came before it.
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		byte[] data = body.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10*1000);
			// The read timeout is 60 seconds, three times GetWebData's, since the whole upload
			// precedes the answer.
			conn.setReadTimeout(60*1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n = 0;
			while((n = is.read(b)) != -1){
				bos.write(b, 0, n);
			}
			is.close();
			return new String(bos.toByteArray(), "ISO-8859-1");
		} finally {
			conn.disconnect();
		}
	}
}
