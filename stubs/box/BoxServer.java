// Stand-in for the Wi-Fi storage box, the device this app drives (not part of the app): written from
// the app's calls (SocketUtil, ClientHandler, FileClient, MediaClient, MediaSync, ContactBackUpActivity
// and the screens that send each key). Every answer is computed from a storage folder (the box's SD
// card) and a small JSON state file. Port 10747: one JSON line each way; 10748: raw uploads; HTTP: file urls.
package box;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class BoxServer {
	static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "rmvb", "rm", "flv", "wmv", "m4v", "ts", "mpg", "mpeg");
	static final List<String> AUDIOS = Arrays.asList("mp3", "wav", "aac", "flac", "ogg", "m4a", "amr", "wma", "ape");

	private final File root, stateFile;
	private final int port, uploadPort;
	private int httpPort;
	private JSONObject st;
	private ServerSocket lineServer, uploadServer;
	private HttpServer http;
	private final List<Writer> pushTo = new CopyOnWriteArrayList<Writer>();
	private final List<Object[]> pendingAuth = new ArrayList<Object[]>();
	private final List<Socket> open = new CopyOnWriteArrayList<Socket>();

	/** The box on the app's fixed ports 10747/10748; state in box-state/state.json beside the storage folder. */
	public BoxServer(File storage, int httpPort) throws IOException {
		this(storage, new File(storage.getAbsoluteFile().getParentFile(), "box-state/state.json"), 10747, 10748, httpPort);
	}

	public BoxServer(File storage, File stateFile, int port, int uploadPort, int httpPort) throws IOException {
		this.root = storage.getAbsoluteFile();
		this.stateFile = stateFile;
		this.port = port;
		this.uploadPort = uploadPort;
		this.httpPort = httpPort;
		root.mkdirs();
		if (stateFile.exists()) {
			st = JSON.parseObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8));
		} else {
			st = defaultState();
			for (String f : new String[] { "Picture", "Video", "Audio" })
				new File(root, f).mkdirs();
			save();
		}
	}

	/** A fresh box: wifi_mode 0 share / 1 password; network_way 0 none / 1 wired or Wi-Fi / 2 SIM; figures in bytes;
	 * auth_approval approve, refuse or wait (then decideAuth answers); shared: file id -> date shared (s);
	 * file_ids: box path -> id; contacts: file_id, hostname, number, up_date (ms); failing (optional): keys answered 1001. */
	static JSONObject defaultState() {
		long now = System.currentTimeMillis();
		JSONObject s = JSON.parseObject("""
				{"ssid":"Box-5G2A","password":"12345678","wifi_mode":1,"box_share":0,"battery":80,
				"have_sim":"1","network_carrier":"cmcc","sim_mode":"4G","network_way":"2","speed":20480,
				"data_total":2147483648,"data_used":536870912,"data_left":1610612736,"monitoring":1,
				"total_data":2147483648,"used_data":536870912,"warn_data":1887436800,"account_day":1,"sd_total":34359738368,
				"blacklist":[],"authorized":[],"auth_approval":"approve","next_message_id":2,"share_switch":0,
				"shared":{},"file_ids":{},"next_file_id":1,"links":[],"next_link_id":1,"link_type":0,"default_link":0,"contacts":[],
				"messages":[{"message_id":1,"title":"欢迎使用","detail":"您的设备已准备就绪。","status":0,"type":1}]}""");
		s.getJSONArray("messages").getJSONObject(0).put("time", now - 3600000L);
		JSONArray devs = new JSONArray();
		devs.add(device("a4:5e:60:11:22:33", "MacBook", "192.168.43.101", "1", now - 600000L));
		devs.add(device("3c:28:6d:44:55:66", "Pixel", "192.168.43.102", "0", now - 86400000L));
		s.put("devices", devs);
		return s;
	}

	static JSONObject device(String mac, String name, String ip, String online, long time) {
		JSONObject d = new JSONObject();
		d.put("mac", mac);
		d.put("device_name", name);
		d.put("ip", ip);
		d.put("is_online", online);
		d.put("last_connect_time", time);
		d.put("last_connect_way", 0);
		return d;
	}

	public synchronized JSONObject state() {
		return st;
	}

	public synchronized void save() throws IOException {
		stateFile.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(stateFile.toPath(), JSON.toJSONString(st, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
	}

	public File storage() {
		return root;
	}

	public File stateFile() {
		return stateFile;
	}

	public int port() {
		return port;
	}

	public int uploadPort() {
		return uploadPort;
	}

	public int httpPort() {
		return httpPort;
	}

	public void start() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		lineServer = listen(lo, port);
		uploadServer = listen(lo, uploadPort);
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", this::serveHttp);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		httpPort = http.getAddress().getPort();
		accept(lineServer, false);
		accept(uploadServer, true);
	}

	/** Binds with SO_REUSEADDR, waiting up to 5 s while a box that just stopped lets go of the port. */
	private static ServerSocket listen(InetAddress lo, int port) throws IOException {
		for (int i = 0;; i++) {
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			try {
				s.bind(new InetSocketAddress(lo, port), 50);
				return s;
			} catch (BindException e) {
				s.close();
				if (i == 50)
					throw e;
				try {
					Thread.sleep(100);
				} catch (InterruptedException x) {
					throw e;
				}
			}
		}
	}

	public void stop() {
		try {
			lineServer.close();
			uploadServer.close();
		} catch (IOException e) {
		}
		http.stop(0);
		for (Socket s : open)
			close(s);
	}

	private void accept(final ServerSocket ss, final boolean upload) {
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					final Socket s = ss.accept();
					open.add(s);
					Thread c = new Thread(() -> {
						try {
							if (upload)
								serveUpload(s);
							else
								serveLines(s);
						} catch (Exception e) {
						} finally {
							open.remove(s);
							close(s);
						}
					});
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
				}
			}
		}, "box-" + ss.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	// ---- port 10747 ----

	private void serveLines(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		String ip = s.getInetAddress().getHostAddress(), line;
		try {
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty())
					continue;
				JSONObject q = decode(line);
				String key = q.getString("key");
				synchronized (this) {
					if ("o_authorize".equals(key) && "wait".equals(st.getString("auth_approval"))) {
						pendingAuth.add(new Object[] { out, q, ip });
						continue;
					}
				}
				send(out, handle(q, ip));
				if ("g_storage_info".equals(key))
					pushTo.add(out);
			}
		} finally {
			pushTo.remove(out);
		}
	}

	static void send(Writer w, String line) {
		synchronized (w) {
			try {
				w.write(line + "\r\n");
				w.flush();
			} catch (IOException e) {
			}
		}
	}

	static JSONObject decode(String line) throws UnsupportedEncodingException {
		JSONObject q = JSON.parseObject(line.trim());
		for (String k : new ArrayList<String>(q.keySet()))
			q.put(k, URLDecoder.decode(q.getString(k), "UTF-8"));
		return q;
	}

	/** Adds a message and pushes it (o_message_push) on every open g_storage_info session. */
	public int pushMessage(String title, String detail, int type) throws IOException {
		String line;
		int id;
		synchronized (this) {
			id = st.getIntValue("next_message_id");
			st.put("next_message_id", id + 1);
			JSONObject m = new JSONObject();
			m.put("message_id", id);
			m.put("title", title);
			m.put("detail", detail);
			m.put("status", 0);
			m.put("type", type);
			m.put("time", System.currentTimeMillis());
			st.getJSONArray("messages").add(m);
			save();
			line = reply(0, "o_message_push", "ok", Collections.singletonList(m));
		}
		for (Writer w : pushTo)
			send(w, line);
		return id;
	}

	/** The owner's answer to o_authorize requests held while auth_approval is "wait"; gives how many it answered. */
	public int decideAuth(boolean grant) throws IOException {
		List<Object[]> held;
		synchronized (this) {
			held = new ArrayList<Object[]>(pendingAuth);
			pendingAuth.clear();
			for (Object[] p : held)
				if (grant)
					authorize(((JSONObject) p[1]).getString("device"));
			save();
		}
		for (Object[] p : held)
			send((Writer) p[0], reply(grant ? 0 : 7, "o_authorize", grant ? "ok" : "refused", new ArrayList<Object>()));
		return held.size();
	}

	private void authorize(String dev) {
		if (dev != null && !authed(dev))
			st.getJSONArray("authorized").add(dev);
	}

	static String mac(String m) {
		return m == null ? "" : m.toLowerCase().replace(":", "").replace("-", "");
	}

	private boolean authed(String dev) {
		for (Object a : st.getJSONArray("authorized"))
			if (mac(dev).equals(mac((String) a)))
				return true;
		return false;
	}

	private JSONObject find(String list, String m) {
		for (Object o : st.getJSONArray(list))
			if (mac(((JSONObject) o).getString("mac")).equals(mac(m)))
				return (JSONObject) o;
		return null;
	}

	/** The box sees the phone that sent "device" as a connected device. */
	private void seen(JSONObject q, String ip) {
		String dev = q.getString("device");
		if (find("blacklist", dev) != null)
			return;
		JSONObject d = find("devices", dev);
		if (d == null) {
			d = device(dev.toLowerCase().replace('-', ':'), "Android", ip, "1", 0);
			st.getJSONArray("devices").add(d);
		}
		if ("o_authorize".equals(q.getString("key")) && q.getString("hostname") != null)
			d.put("device_name", q.getString("hostname"));
		d.put("ip", ip);
		d.put("is_online", "1");
		d.put("last_connect_time", System.currentTimeMillis());
	}

	static String reply(int code, String key, String detail, List<?> data) {
		JSONObject r = new JSONObject(true);
		r.put("code", code);
		r.put("key", enc(key));
		r.put("detail", enc(detail));
		r.put("data", enc(data));
		return JSON.toJSONString(r);
	}

	/** String values go out URL-encoded once; the app URL-decodes the whole line. */
	static Object enc(Object o) {
		try {
			if (o instanceof String)
				return URLEncoder.encode((String) o, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		if (o instanceof Map) {
			JSONObject m = new JSONObject(true);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				m.put((String) e.getKey(), enc(e.getValue()));
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object x : (List<?>) o)
				l.add(enc(x));
			return l;
		}
		return o;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static <T> List<T> page(List<T> l, JSONObject q) {
		int size = q.getString("size") == null ? l.size() : q.getIntValue("size");
		int from = Math.max(0, (q.getString("page") == null ? 1 : q.getIntValue("page")) - 1) * size;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	static List<String> ids(String s) {
		List<String> l = new ArrayList<String>();
		for (String x : (s == null ? "" : s).split(","))
			if (!x.trim().isEmpty())
				l.add(x.trim());
		return l;
	}

	public synchronized String handle(JSONObject q, String ip) throws IOException {
		String k = q.getString("key"), dev = q.getString("device");
		if (dev != null)
			seen(q, ip);
		List<Object> d = new ArrayList<Object>();
		int code = 0;
		String detail = "ok";
		long now = System.currentTimeMillis();
		if ("g_authorize".equals(k)) {
			code = authed(dev) ? 0 : 5;
		} else if ("o_authorize".equals(k)) {
			code = "refuse".equals(st.getString("auth_approval")) ? 7 : 0;
			if (code == 0)
				authorize(dev);
		} else if (dev != null && !authed(dev)) {
			code = 5;
			detail = "unauthorized";
		} else if (st.getJSONArray("failing") != null && st.getJSONArray("failing").contains(k)) {
			code = 1001;
			detail = "failed";
		} else if ("g_storage_info".equals(k)) {
			long total = st.getLongValue("sd_total");
			d.add(obj("sd_total", total, "sd_free", Math.max(0, total - used(root))));
		} else if ("g_battery_info".equals(k)) {
			d.add(obj("percent", st.getIntValue("battery")));
		} else if ("g_network_info".equals(k)) {
			d.add(obj("network_way", st.getString("network_way"), "speed", st.getLongValue("speed")));
		} else if ("g_sim_info".equals(k)) {
			d.add(obj("have_sim", st.getString("have_sim"), "network_carrier", st.getString("network_carrier"), "network_mode", st.getString("sim_mode")));
		} else if ("g_data_sim".equals(k)) {
			d.add(obj("data_total", st.getLongValue("data_total"), "data_used", st.getLongValue("data_used"), "data_left", st.getLongValue("data_left")));
		} else if ("g_data_setting".equals(k)) {
			d.add(obj("monitoring", st.getIntValue("monitoring"), "total_data", st.getLongValue("total_data"), "used_data", st.getLongValue("used_data"),
					"warn_data", st.getLongValue("warn_data"), "account_day", st.getIntValue("account_day")));
		} else if ("o_data_monitoring".equals(k)) {
			st.put("monitoring", q.getIntValue("status"));
		} else if ("o_data_account_day".equals(k)) {
			st.put("account_day", q.getIntValue("account_day"));
		} else if ("g_wifi_info".equals(k)) {
			d.add(obj("ssid", st.getString("ssid"), "password", st.getString("password"), "mode", st.getIntValue("wifi_mode")));
		} else if ("g_network_mode".equals(k)) {
			d.add(obj("mode", st.getIntValue("wifi_mode")));
		} else if ("s_network_mode".equals(k)) {
			st.put("wifi_mode", q.getIntValue("mode"));
		} else if ("o_wifi_change".equals(k) && q.getString("ssid").getBytes(StandardCharsets.UTF_8).length > 32) {
			code = 1001;
			detail = "ssid over 32 bytes";
		} else if ("o_wifi_change".equals(k)) {
			st.put("ssid", q.getString("ssid"));
			st.put("password", q.getString("password"));
		} else if ("g_wifi_connect_devices".equals(k)) {
			d.addAll(st.getJSONArray("devices"));
		} else if ("g_wifi_black_devices".equals(k)) {
			d.addAll(page(st.getJSONArray("blacklist"), q));
		} else if ("o_wifi_add_black".equals(k)) {
			JSONObject x = find("devices", q.getString("mac"));
			if (x == null) {
				code = 1001;
				detail = "no such device";
			} else if (find("blacklist", q.getString("mac")) == null) {
				st.getJSONArray("devices").remove(x);
				st.getJSONArray("blacklist").add(obj("mac", x.getString("mac"), "device_name", x.getString("device_name"), "ip", x.getString("ip"),
						"last_connect_way", x.getIntValue("last_connect_way"), "black_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now))));
			}
		} else if ("o_wifi_remove_black".equals(k)) {
			JSONObject x = find("blacklist", q.getString("mac"));
			if (x != null) {
				st.getJSONArray("blacklist").remove(x);
				JSONObject back = device(x.getString("mac"), x.getString("device_name"), x.getString("ip"), "0", now);
				back.put("last_connect_way", x.getIntValue("last_connect_way"));
				st.getJSONArray("devices").add(back);
			}
		} else if ("o_box_restart".equals(k) || "o_box_shutdown".equals(k)) {
			st.put("power", k.substring(6));
			st.put("power_time", now);
		} else if ("o_box_share_switch".equals(k)) {
			st.put("box_share", q.getIntValue("switch"));
		} else if ("g_message_list".equals(k)) {
			List<Object> l = new ArrayList<Object>(st.getJSONArray("messages"));
			Collections.sort(l, (a, b) -> Long.compare(((JSONObject) b).getLongValue("time"), ((JSONObject) a).getLongValue("time")));
			// the app decodes the titles once more
			for (Object o : page(l, q)) {
				JSONObject m = (JSONObject) ((JSONObject) o).clone();
				m.put("title", enc(m.getString("title")));
				d.add(m);
			}
		} else if ("g_message_detail".equals(k)) {
			for (Object o : st.getJSONArray("messages"))
				if (((JSONObject) o).getString("message_id").equals(q.getString("message_id"))) {
					((JSONObject) o).put("status", 1);
					d.add(obj("message_id", ((JSONObject) o).getIntValue("message_id"), "title", ((JSONObject) o).getString("title"), "detail", enc(((JSONObject) o).getString("detail"))));
				}
			if (d.isEmpty()) {
				code = 1001;
				detail = "no such message";
			}
		} else if ("o_message_delete".equals(k)) {
			List<String> del = ids(q.getString("message_id"));
			for (Iterator<Object> it = st.getJSONArray("messages").iterator(); it.hasNext();)
				if (del.contains(((JSONObject) it.next()).getString("message_id")))
					it.remove();
		} else if ("g_file_item".equals(k)) {
			File dir = file(q.getString("path"));
			if (!dir.isDirectory()) {
				code = 1001;
				detail = "no such folder";
			} else
				d.addAll(page(entries(list(dir)), q));
		} else if ("g_share_file_info".equals(k)) {
			String p = norm(q.getString("path"));
			List<File> l = new ArrayList<File>();
			if ("/".equals(p)) {
				for (String id : st.getJSONObject("shared").keySet())
					if (pathOf(id) != null && file(pathOf(id)).exists())
						l.add(file(pathOf(id)));
				Collections.sort(l);
			} else
				l = list(file(p));
			d.addAll(page(entries(l), q));
		} else if ("g_media_detail".equals(k)) {
			File f = file(q.getString("path"));
			if (f.isFile())
				d.add(obj("url", url(rel(f)), "thumb_url", url(rel(f))));
			else {
				code = 1001;
				detail = "no such file";
			}
		} else if ("g_media_info".equals(k)) {
			int type = q.getIntValue("type");
			List<File> l = new ArrayList<File>();
			walk(root, l, type == 2 ? VIDEOS : IMAGES);
			Collections.sort(l, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
			for (File f : page(l, q)) {
				String r = rel(f);
				int id = id(r);
				d.add(obj("media_id", id, "type", type == 2 ? 2 : 1, "name", f.getName(), "path", r, "url", url(r), "thumb_url", url(r), "size", f.length(),
						"up_date", f.lastModified() / 1000, "date_share", st.getJSONObject("shared").getLongValue("" + id), "address", "",
						"video_duration", type == 2 ? duration(f) : 0));
			}
		} else if ("o_file_create".equals(k)) {
			File f = file(q.getString("path"));
			if (f.exists()) {
				code = 1002;
				detail = "exists";
			} else if (!f.mkdirs()) {
				code = 1001;
				detail = "failed";
			}
		} else if ("o_file_rename".equals(k) || "o_file_move".equals(k)) {
			String from = norm(q.getString("old_path")), to = norm(q.getString("new_path"));
			File a = file(from), b = file(to);
			if (!a.exists()) {
				code = 1001;
				detail = "no such file";
			} else if (b.exists()) {
				code = 1002;
				detail = "exists";
			} else {
				b.getParentFile().mkdirs();
				if (a.renameTo(b)) {
					JSONObject fids = st.getJSONObject("file_ids");
					for (String p : new ArrayList<String>(fids.keySet()))
						if (p.equals(from) || p.startsWith(from + "/"))
							fids.put(to + p.substring(from.length()), fids.remove(p));
				} else {
					code = 1001;
					detail = "failed";
				}
			}
		} else if ("o_file_delete".equals(k)) {
			code = delete(norm(q.getString("path"))) ? 0 : 1001;
		} else if ("o_media_delete".equals(k)) {
			for (String id : ids(q.getString("media_id")))
				if (pathOf(id) == null || !delete(pathOf(id)))
					code = 1001;
		} else if ("g_share_file".equals(k)) {
			int[] n = new int[5];
			for (String id : st.getJSONObject("shared").keySet())
				if (pathOf(id) != null)
					count(file(pathOf(id)), n);
			d.add(obj("switch_on", st.getIntValue("share_switch"), "video", n[0], "picture", n[1], "audio", n[2], "document", n[3], "app", n[4],
					"link", st.getJSONArray("links").size()));
		} else if ("o_share_file_switch".equals(k)) {
			st.put("share_switch", q.getIntValue("switch_on"));
		} else if ("o_share_file_add".equals(k) || "o_share_file_remove".equals(k)) {
			for (String id : ids(q.getString("file_ids")))
				if ("o_share_file_add".equals(k))
					st.getJSONObject("shared").put(id, now / 1000);
				else
					st.getJSONObject("shared").remove(id);
		} else if ("g_share_type".equals(k)) {
			d.add(obj("type", st.getIntValue("link_type"), "detail", st.getIntValue("default_link")));
		} else if ("o_share_type".equals(k)) {
			st.put("link_type", q.getIntValue("type"));
			st.put("default_link", q.getIntValue("detail"));
		} else if ("g_share_link_info".equals(k)) {
			for (Object o : page(st.getJSONArray("links"), q)) {
				JSONObject x = (JSONObject) o;
				d.add(obj("link_id", x.getIntValue("link_id"), "title", x.getString("title"), "link", x.getString("link"),
						"is_default", x.getIntValue("link_id") == st.getIntValue("default_link") ? 1 : 0));
			}
		} else if ("o_share_link_add".equals(k)) {
			int id = st.getIntValue("next_link_id");
			st.put("next_link_id", id + 1);
			st.getJSONArray("links").add(obj("link_id", id, "title", q.getString("title"), "link", q.getString("link")));
		} else if ("o_share_link_edit".equals(k) || "o_share_link_remove".equals(k)) {
			List<String> l = "o_share_link_edit".equals(k) ? ids(q.getString("link_id")) : ids(q.getString("link_ids"));
			for (Iterator<Object> it = st.getJSONArray("links").iterator(); it.hasNext();) {
				JSONObject x = (JSONObject) it.next();
				if (!l.contains(x.getString("link_id")))
					continue;
				if ("o_share_link_remove".equals(k))
					it.remove();
				else {
					x.put("title", q.getString("title"));
					x.put("link", q.getString("link"));
				}
			}
		} else if ("g_contact_backup".equals(k)) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : st.getJSONArray("contacts")) {
				JSONObject c = (JSONObject) o;
				String p = pathOf(c.getString("file_id"));
				if (p != null && file(p).isFile())
					l.add(obj("hostname", c.getString("hostname"), "number", c.getIntValue("number"), "up_date", c.getLongValue("up_date"), "url", url(p), "path", p));
			}
			Collections.sort(l, (a, b) -> Long.compare(((JSONObject) b).getLongValue("up_date"), ((JSONObject) a).getLongValue("up_date")));
			d.addAll(page(l, q));
		} else if ("o_upload_file_info".equals(k)) {
			st.put("upload_info", obj("total", q.getIntValue("total"), "left", q.getIntValue("left"), "hostname", q.getString("hostname")));
		} else {
			code = 1;
			detail = "unknown key";
		}
		save();
		return reply(code, k, detail, d);
	}

	// ---- storage ----

	static String norm(String p) {
		p = ("/" + (p == null ? "" : p)).replaceAll("/+", "/");
		return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}

	File file(String p) {
		return new File(root, norm(p).substring(1));
	}

	String rel(File f) {
		return norm(root.toPath().relativize(f.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/'));
	}

	String url(String rel) {
		StringBuilder b = new StringBuilder("http://127.0.0.1:" + httpPort);
		try {
			for (String s : rel.substring(1).split("/"))
				b.append('/').append(URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
		} catch (UnsupportedEncodingException e) {
		}
		return b.toString();
	}

	int id(String rel) {
		JSONObject ids = st.getJSONObject("file_ids");
		Integer i = ids.getInteger(rel);
		if (i == null) {
			i = st.getIntValue("next_file_id");
			st.put("next_file_id", i + 1);
			ids.put(rel, i);
		}
		return i;
	}

	String pathOf(String id) {
		for (Map.Entry<String, Object> e : st.getJSONObject("file_ids").entrySet())
			if (String.valueOf(e.getValue()).equals(id))
				return e.getKey();
		return null;
	}

	static List<File> list(File dir) {
		File[] fs = dir.listFiles();
		List<File> l = fs == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(fs));
		Collections.sort(l);
		return l;
	}

	List<Object> entries(List<File> files) {
		List<Object> l = new ArrayList<Object>();
		for (File f : files) {
			String r = rel(f);
			int id = id(r);
			l.add(obj("file_id", id, "name", f.getName(), "path", r, "type", f.isDirectory() ? 1 : 2, "size", used(f), "last_modified", f.lastModified(),
					"date_share", st.getJSONObject("shared").getLongValue("" + id), "url", f.isDirectory() ? "" : url(r)));
		}
		return l;
	}

	static long used(File f) {
		if (f.isFile())
			return f.length();
		long n = 0;
		for (File c : list(f))
			n += used(c);
		return n;
	}

	public long free() {
		return Math.max(0, st.getLongValue("sd_total") - used(root));
	}

	static String ext(File f) {
		String n = f.getName();
		return n.lastIndexOf('.') > 0 ? n.substring(n.lastIndexOf('.') + 1).toLowerCase() : "";
	}

	static void walk(File dir, List<File> out, List<String> exts) {
		for (File f : list(dir))
			if (f.isDirectory())
				walk(f, out, exts);
			else if (exts.contains(ext(f)))
				out.add(f);
	}

	static void count(File f, int[] n) {
		if (f.isDirectory()) {
			for (File c : list(f))
				count(c, n);
		} else if (f.isFile()) {
			String e = ext(f);
			n[VIDEOS.contains(e) ? 0 : IMAGES.contains(e) ? 1 : AUDIOS.contains(e) ? 2 : "apk".equals(e) ? 4 : 3]++;
		}
	}

	boolean delete(String p) {
		File f = file(p);
		if ("/".equals(p) || !f.exists())
			return false;
		rm(f);
		JSONObject fids = st.getJSONObject("file_ids");
		for (String x : new ArrayList<String>(fids.keySet()))
			if (x.equals(p) || x.startsWith(p + "/"))
				st.getJSONObject("shared").remove(String.valueOf(fids.remove(x)));
		return true;
	}

	static void rm(File f) {
		for (File c : list(f))
			rm(c);
		f.delete();
	}

	/** Video length in ms from an MP4/3GP/MOV movie header (mvhd); 0 for other formats. */
	static long duration(File f) {
		try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
			long pos = 0, end = r.length();
			while (pos + 8 <= end) {
				r.seek(pos);
				long size = r.readInt() & 0xffffffffL, hdr = 8;
				byte[] t = new byte[4];
				r.readFully(t);
				String type = new String(t, StandardCharsets.ISO_8859_1);
				if (size == 1) {
					size = r.readLong();
					hdr = 16;
				} else if (size == 0)
					size = end - pos;
				if ("moov".equals(type)) {
					end = pos + size;
					pos += hdr;
					continue;
				}
				if ("mvhd".equals(type)) {
					int v = r.read();
					r.skipBytes(3 + (v == 1 ? 16 : 8));
					long scale = r.readInt() & 0xffffffffL;
					long dur = v == 1 ? r.readLong() : r.readInt() & 0xffffffffL;
					return scale > 0 ? dur * 1000 / scale : 0;
				}
				if (size < hdr)
					break;
				pos += size;
			}
		} catch (IOException e) {
		}
		return 0;
	}

	// ---- port 10748: one upload per connection ----

	private void serveUpload(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		ByteArrayOutputStream lb = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			lb.write(c);
		JSONObject q = decode(lb.toString("UTF-8"));
		String k = q.getString("key"), dev = q.getString("device"), ip = s.getInetAddress().getHostAddress();
		long total = q.getLongValue("total"), now = System.currentTimeMillis();
		File target = null;
		int code;
		synchronized (this) {
			if (!"o_file_upload".equals(k) && !"o_media_upload".equals(k) && !"o_contact_upload".equals(k)) {
				out.write((handle(q, ip) + "\r\n").getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (dev != null)
				seen(q, ip);
			boolean full = total > free();
			if (dev != null && !authed(dev))
				code = 5;
			else if ("o_file_upload".equals(k)) {
				target = file(q.getString("path"));
				code = target.exists() ? 1002 : full ? 1003 : 0;
			} else if ("o_media_upload".equals(k)) {
				int type = q.getIntValue("type");
				target = file((type == 2 ? "/Video/" : "/Picture/") + q.getString("media_name"));
				code = type != 1 && type != 2 ? 2001 : target.exists() ? 2002 : full ? 2003 : 0;
			} else {
				target = file("/Contact/" + now + ".vcf");
				code = full ? 3003 : 0;
			}
			save();
		}
		out.write((reply(code, k, code == 0 ? "ok" : "refused", new ArrayList<Object>()) + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		if (code != 0)
			return;
		target.getParentFile().mkdirs();
		long left = total;
		try (OutputStream fo = new FileOutputStream(target)) {
			byte[] buf = new byte[65536];
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
				fo.write(buf, 0, n);
				left -= n;
			}
		}
		synchronized (this) {
			if (left > 0) {
				target.delete();
				code = "o_file_upload".equals(k) ? 1001 : "o_media_upload".equals(k) ? 2998 : 3998;
			} else if ("o_contact_upload".equals(k)) {
				st.getJSONArray("contacts").add(obj("file_id", id(rel(target)), "hostname", q.getString("hostname"), "number", q.getIntValue("number"), "up_date", now));
			}
			save();
		}
		try {
			out.write((reply(code, k, code == 0 ? "ok" : "incomplete", new ArrayList<Object>()) + "\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
		}
	}

	// ---- HTTP: every url and thumb_url ----

	private void serveHttp(HttpExchange x) throws IOException {
		File f = file(x.getRequestURI().getPath());
		if (!f.isFile()) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		if ("HEAD".equals(x.getRequestMethod())) {
			x.getResponseHeaders().set("Content-Length", "" + f.length());
			x.sendResponseHeaders(200, -1);
		} else {
			x.sendResponseHeaders(200, f.length());
			try (OutputStream o = x.getResponseBody()) {
				Files.copy(f.toPath(), o);
			}
		}
		x.close();
	}

	/** java box.BoxServer [storageDir [httpPort]]: the box on 127.0.0.1:10747/10748 until killed. */
	public static void main(String[] args) throws Exception {
		BoxServer b = new BoxServer(new File(args.length > 0 ? args[0] : "box/storage"), args.length > 1 ? Integer.parseInt(args[1]) : 10749);
		b.start();
		System.out.println("box: storage " + b.storage() + ", state " + b.stateFile() + ", ports " + b.port() + "/" + b.uploadPort() + ", http " + b.httpPort());
		Thread.currentThread().join();
	}
}
