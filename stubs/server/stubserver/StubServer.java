package stubserver;

// Stands in for the app's backend: the HTTP side of the server replacement (127.0.0.1 ports 8080 and 80, every host in stubs/hosts).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

	/** One request: its parameters (query, form or multipart text parts) and its uploaded files. */
	public static class Req {
		public Map<String, String> params = new HashMap<String, String>();
		public List<Upload> files = new ArrayList<Upload>();
	}

	public static class Upload {
		public String field;
		public String ext;
		public byte[] data;
	}

	private static StubServer running;

	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final Store store = new Store();
	private final UserActions userActions = new UserActions(store);
	private final TopicActions topicActions = new TopicActions(store);
	private final GroupActions groupActions = new GroupActions(store);

	/** Starts the server on 127.0.0.1:8080 and 127.0.0.1:80, or returns the one already running. */
	public static synchronized StubServer start(){
		if(running != null){
			return running;
		}
		StubServer s = new StubServer();
		s.listen(8080);
		s.listen(80);
		running = s;
		return s;
	}

	public static void main(String[] args) throws InterruptedException{
		start();
		System.out.println("stub server listening on 127.0.0.1:8080 and 127.0.0.1:80");
		while(true){
			Thread.sleep(60000);
		}
	}

	public void stop(){
		synchronized(StubServer.class){
			for(HttpServer server : servers){
				server.stop(0);
			}
			servers.clear();
			if(running == this){
				running = null;
			}
		}
	}

	/** Back to the seed data: every user, topic, comment, message, position and uploaded file is dropped. */
	public void reset(){
		synchronized(store){
			store.reset();
		}
	}

	private void listen(int port){
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", new HttpHandler(){
				@Override
				public void handle(HttpExchange ex) throws IOException{
					try {
						serve(ex);
					} catch (Exception e) {
						e.printStackTrace();
						send(ex, 500, "text/plain", Json.write(Store.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
					} finally {
						ex.close();
					}
				}
			});
			server.start();
			servers.add(server);
		} catch (IOException e) {
			throw new RuntimeException("cannot listen on port " + port, e);
		}
	}

	private void serve(HttpExchange ex) throws IOException{
		String path = ex.getRequestURI().getPath();
		if(path.startsWith("/files/") || Store.OUTSIDE.containsKey(path)){
			File f;
			synchronized(store){
				f = store.file(path.startsWith("/files/") ? path.substring(7) : Store.OUTSIDE.get(path));
			}
			if(f == null){
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}else{
				send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
			}
			return;
		}
		Req req = read(ex);
		String action = path.substring(path.lastIndexOf('/') + 1);
		if(action.endsWith(".do")){
			action = action.substring(0, action.length() - 3);
		}
		if(action.equals("posservice")){
			action = "pos_" + req.params.get("action");
		}
		Map<String, Object> reply;
		synchronized(store){
			reply = run(action, req);
		}
		send(ex, 200, "text/plain", Json.write(reply).getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, Object> run(String action, Req req){
		try {
			Map<String, Object> reply = userActions.run(action, req);
			if(reply == null){
				reply = topicActions.run(action, req);
			}
			if(reply == null){
				reply = groupActions.run(action, req);
			}
			if(reply == null){
				reply = Store.fail("unknown action " + action);
			}
			return reply;
		} catch (Store.Fail f) {
			return Store.fail(f.getMessage());
		}
	}

	private static String contentType(String name){
		if(name.endsWith(".png")){
			return "image/png";
		}
		if(name.endsWith(".apk")){
			return "application/vnd.android.package-archive";
		}
		return "image/jpeg";
	}

	/** Sends a body with Content-Length; a HEAD request gets the headers only. */
	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException{
		ex.getResponseHeaders().set("Content-Type", type);
		if(ex.getRequestMethod().equals("HEAD")){
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.flush();
	}

	// ---- request parsing ----

	private static Req read(HttpExchange ex) throws IOException{
		Req req = new Req();
		parseForm(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if(type == null){
			type = "";
		}
		if(type.toLowerCase().startsWith("multipart/")){
			parseMultipart(body, headerParam(type, "boundary"), req);
		}else if(body.length > 0){
			parseForm(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	private static byte[] readAll(InputStream in) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while((n = in.read(b)) != -1){
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> params) throws UnsupportedEncodingException{
		if(s == null || s.equals("")){
			return;
		}
		for(String pair : s.split("&")){
			if(pair.equals("")){
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** A parameter of a header value such as boundary=... or name="...". */
	private static String headerParam(String header, String name){
		for(String part : header.split(";")){
			part = part.trim();
			int eq = part.indexOf('=');
			if(eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)){
				String v = part.substring(eq + 1).trim();
				if(v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")){
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	/** Splits a multipart body: parts with a filename become uploads, the others text parameters. */
	private static void parseMultipart(byte[] body, String boundary, Req req){
		if(boundary == null){
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while(pos >= 0){
			int start = pos + delim.length;
			if(start + 1 < body.length && body[start] == '-' && body[start + 1] == '-'){
				break;
			}
			int next = indexOf(body, delim, start);
			if(next < 0){
				break;
			}
			if(start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n'){
				start += 2;
			}
			int end = next;
			if(end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n'){
				end -= 2;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if(headEnd >= 0 && headEnd <= end){
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = new byte[end - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				part(head, data, req);
			}
			pos = next;
		}
	}

	private static void part(String head, byte[] data, Req req){
		String name = null;
		String filename = null;
		String charset = "UTF-8";
		for(String line : head.split("\r\n")){
			int colon = line.indexOf(':');
			if(colon < 0){
				continue;
			}
			String key = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if(key.equalsIgnoreCase("Content-Disposition")){
				name = headerParam(value, "name");
				filename = headerParam(value, "filename");
			}else if(key.equalsIgnoreCase("Content-Type") && headerParam(value, "charset") != null){
				charset = headerParam(value, "charset");
			}
		}
		if(name == null){
			return;
		}
		if(filename != null){
			if(data.length > 0){
				Upload u = new Upload();
				u.field = name;
				int dot = filename.lastIndexOf('.');
				u.ext = dot >= 0 && filename.length() - dot <= 5 ? filename.substring(dot).toLowerCase() : ".jpg";
				u.data = data;
				req.files.add(u);
			}
		}else{
			try {
				req.params.put(name, new String(data, charset));
			} catch (UnsupportedEncodingException e) {
				req.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from){
		outer:
		for(int i = from; i <= data.length - pattern.length; i++){
			for(int j = 0; j < pattern.length; j++){
				if(data[i + j] != pattern[j]){
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
