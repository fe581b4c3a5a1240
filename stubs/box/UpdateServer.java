// Stand-in for the app's update server (api.example), not part of the app: written from UpdateUtil's
// check (GET /3/upgrade/app/update.json?os=android&app_name=...) and the screens that read its answer.
// It answers from the newest apk in a folder; each apk has a <name>.apk.properties beside it
// (version_code, version, desc, force, optional app_name), and it serves those apk files too. The
// app reaches it through the JVM's http.proxyHost/http.proxyPort, so requests may carry absolute urls.
package box;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;

public class UpdateServer {
	private final File dir;
	private final int wanted;
	private HttpServer http;

	public UpdateServer(File dir, int port) {
		this.dir = dir;
		this.wanted = port;
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] body;
		if (path.endsWith("/update.json")) {
			Map<String, String> q = new HashMap<String, String>();
			String raw = x.getRequestURI().getRawQuery();
			for (String kv : (raw == null ? "" : raw).split("&"))
				if (kv.contains("="))
					q.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
			JSONObject best = null;
			File[] fs = dir.listFiles();
			for (File f : fs == null ? new File[0] : fs) {
				File pf = new File(f.getPath() + ".properties");
				if (!f.getName().endsWith(".apk") || !pf.isFile() || !"android".equals(q.get("os")))
					continue;
				Properties p = new Properties();
				try (Reader r = new InputStreamReader(new FileInputStream(pf), StandardCharsets.UTF_8)) {
					p.load(r);
				}
				if (p.getProperty("app_name") != null && !p.getProperty("app_name").equals(q.get("app_name")))
					continue;
				int code = Integer.parseInt(p.getProperty("version_code").trim());
				if (best != null && best.getIntValue("version_code") >= code)
					continue;
				best = new JSONObject(true);
				best.put("version_code", code);
				best.put("version", p.getProperty("version", "" + code));
				best.put("desc", p.getProperty("desc", ""));
				best.put("url", "http://" + x.getRequestHeaders().getFirst("Host") + "/3/upgrade/app/"
						+ URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20"));
				best.put("force", Boolean.parseBoolean(p.getProperty("force", "false")));
			}
			JSONObject r = new JSONObject(true);
			r.put("code", 200);
			r.put("data", best == null ? new ArrayList<Object>() : Collections.singletonList(best));
			body = JSON.toJSONString(r).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else {
			File f = new File(dir, path.substring(path.lastIndexOf('/') + 1));
			if (!f.getName().endsWith(".apk") || !f.isFile()) {
				x.sendResponseHeaders(404, -1);
				x.close();
				return;
			}
			body = Files.readAllBytes(f.toPath());
			x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		}
		x.sendResponseHeaders(200, body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	/** java box.UpdateServer [apkDir [port]] */
	public static void main(String[] args) throws Exception {
		UpdateServer u = new UpdateServer(new File(args.length > 0 ? args[0] : "box/updates"), args.length > 1 ? Integer.parseInt(args[1]) : 10750);
		u.start();
		System.out.println("update server on 127.0.0.1:" + u.port() + " (set http.proxyHost=127.0.0.1 http.proxyPort=" + u.port() + ")");
		Thread.currentThread().join();
	}
}
