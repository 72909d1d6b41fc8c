/*
 * Stand-in for the company backend and the message server, which cannot be had here. One HTTP
 * server (the JDK's com.sun.net.httpserver) on 127.0.0.1 answers the app's form POSTs at
 * /SmartWork/<action> (the central company lookup included), the image GETs, the log upload and
 * the message-server lookup; a TCP socket on 127.0.0.1 takes the message-server login. The data
 * live in memory, seeded from stubs/standin/seed.json. Like a licence server, it refuses every
 * login that passes the credential checks with the company's licence code from the seed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.meedoon.smarttalk.config.UrlConstant;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {
	public static final String DEFAULT_SEED = "stubs/standin/seed.json";
	private static final String ROOT = "/SmartWork/";
	private static final String MSG_LOOKUP = "/msg_server";
	//the licence states a login can meet: 43 user limit, 45 trial expired, 77 balance used up
	private static final Set<Integer> LICENCE_REFUSALS = Set.of(43, 45, 77);

	private final JsonObject company;
	private final JsonArray users;
	private final JsonObject seed;
	private final HttpServer http;
	private final ServerSocket msgServer;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	});
	private final String host;
	private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session id -> user id
	private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
	private final List<String> errorReports = new CopyOnWriteArrayList<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	private record Answer(String type, byte[] body, String cookie) {
	}

	private StandInServer(Path seedFile, int port) throws IOException {
		seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
		company = seed.getAsJsonObject("company");
		users = seed.getAsJsonArray("users");
		if (!LICENCE_REFUSALS.contains(company.get("licenceCode").getAsInt()))
			throw new IllegalArgumentException("seed licenceCode must be 43, 45 or 77");
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		host = loopback.getHostAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		msgServer = new ServerSocket(0, 50, loopback);
		http.start();
		pool.execute(this::serveMessages);
	}

	/** Starts on free loopback ports with stubs/standin/seed.json and points the app at it. */
	public static StandInServer start() throws IOException {
		return start(Paths.get(DEFAULT_SEED), 0);
	}

	public static StandInServer start(Path seedFile, int port) throws IOException {
		StandInServer server = new StandInServer(seedFile, port);
		System.setProperty("bosshelper.centralUrl", server.baseUrl());
		System.setProperty("bosshelper.msgUrl", server.msgLookupUrl());
		VagiHttpPost.centralUrlBase = server.baseUrl();
		UrlConstant.ACCESS_MSG_ADDRESS = server.msgLookupUrl();
		return server;
	}

	/** Runs the stand-in until killed: args [seed.json [port]]; prints the two settings. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(Paths.get(args.length > 0 ? args[0] : DEFAULT_SEED),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("bosshelper.centralUrl=" + server.baseUrl());
		System.out.println("bosshelper.msgUrl=" + server.msgLookupUrl());
		Thread.currentThread().join();
	}

	public void stop() {
		http.stop(0);
		stopMessageServer();
		pool.shutdownNow();
	}

	/** Closes the message server's TCP socket; the lookup then answers that none is available. */
	public void stopMessageServer() {
		try {
			msgServer.close();
		} catch (IOException ignored) {
		}
	}

	public String baseUrl() {
		return "http://" + host + ":" + http.getAddress().getPort() + ROOT;
	}

	public String msgLookupUrl() {
		return "http://" + host + ":" + http.getAddress().getPort() + MSG_LOOKUP;
	}

	/** The state a successful login leaves on the server: a session for this seed user. */
	public synchronized String openSession(String telephone) {
		JsonObject user = find(users, "telephone", telephone);
		if (user == null || !user.get("active").getAsBoolean())
			throw new IllegalArgumentException("no active seed user " + telephone);
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(id, str(user, "id"));
		return id;
	}

	public boolean hasSession(String sessionId) {
		return sessions.containsKey(sessionId);
	}

	/** Form fields of the last request to an action (multipart: the file field holds the file name). */
	public Map<String, String> lastParams(String action) {
		return lastParams.get(action);
	}

	public List<String> errorReports() {
		return new ArrayList<>(errorReports);
	}

	/** Uploaded files by file name. */
	public Map<String, byte[]> uploads() {
		return new LinkedHashMap<>(uploads);
	}

	/** A copy of the company as stored now; printPictureUrl holds full URLs. */
	public synchronized JsonObject company() {
		JsonObject copy = company.deepCopy();
		JsonObject config = copy.getAsJsonObject("config");
		List<String> urls = new ArrayList<>();
		for (String path : str(config, "printPictureUrl").split(","))
			if (!path.isEmpty())
				urls.add(baseUrl() + path);
		config.addProperty("printPictureUrl", String.join(",", urls));
		return copy;
	}

	/** A copy of a seed user as stored now; picture holds the full URL. */
	public synchronized JsonObject user(String telephone) {
		JsonObject user = find(users, "telephone", telephone);
		if (user == null)
			return null;
		JsonObject copy = user.deepCopy();
		copy.addProperty("picture", baseUrl() + str(user, "picture"));
		return copy;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Answer answer;
			synchronized (this) {
				answer = answer(ex, body);
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", answer.type);
			if (answer.cookie != null)
				ex.getResponseHeaders().add("Set-Cookie", answer.cookie);
			ex.sendResponseHeaders(200, answer.body.length);
			ex.getResponseBody().write(answer.body);
		} finally {
			ex.close();
		}
	}

	private Answer answer(HttpExchange ex, byte[] body) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals(MSG_LOOKUP))
			return json(msgLookup());
		if (!path.startsWith(ROOT))
			return null;
		String action = path.substring(ROOT.length());
		if ("GET".equals(ex.getRequestMethod()))
			return picture(action);
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			parseMultipart(type.substring(type.indexOf("boundary=") + 9), body, p, files);
		else
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		lastParams.put(action, p);
		String sessionId = sessionId(ex);
		JsonObject user = sessionId == null ? null : find(users, "id", sessions.get(sessionId));
		JsonObject r;
		switch (action) {
			case "queryIpWithToken": {
				if (!company.get("token").getAsString().equals(p.get("companyIp.companyToken")))
					return json(code("actionResult", 9));
				JsonObject ip = new JsonObject();
				ip.addProperty("ip", host);
				ip.addProperty("tcpPort", msgServer.getLocalPort()); // the one TCP service here
				ip.addProperty("httpType", 0);
				ip.addProperty("httpPort", http.getAddress().getPort());
				r = code("actionResult", 0);
				r.add("companyIp", ip);
				return json(r);
			}
			case "queryRootMatchPackageList": {
				JsonArray list = new JsonArray();
				for (JsonElement name : seed.getAsJsonArray("rootMatchPackages")) {
					JsonObject item = new JsonObject();
					item.add("packageName", name);
					list.add(item);
				}
				r = new JsonObject();
				r.add("rootMatchPackageList", list);
				return json(r);
			}
			case "UserLoginWithCompany":
				return json(code("ActionResult", login(p.get("CompanyToken"), p.get("Telephone"), p.get("Password"),
						p.getOrDefault("DeviceToken", ""))));
			case "loginForH5":
				return json(code("actionResult", login(p.get("companyToken"), p.get("telephone"), p.get("password"), null)));
			case "AddErrorReport":
				if (empty(p.get("Content")))
					return json(code("ActionResult", 1));
				errorReports.add(p.get("Content"));
				return json(code("ActionResult", 0));
			case "queryPrivacyPolicy": {
				JsonObject policy = seed.getAsJsonObject("privacyPolicy");
				r = code("actionResult", 0);
				r.addProperty("privacyPolicyVersions", str(policy, "version"));
				r.addProperty("privacyPolicyUrl", str(policy, "url"));
				return json(r);
			}
			case "queryTimeStamp":
				r = code("actionResult", 0);
				r.addProperty("currentTime", (int) (System.currentTimeMillis() / 1000));
				return json(r);
			case "GetClientVersionRecord":
				return json(clientVersion(p));
			case "queryH5HotfixConfig":
				return json(hotfix(p));
			case "UserLogout":
				if (sessionId != null)
					sessions.remove(sessionId);
				return new Answer("application/json;charset=UTF-8", bytes(code("ActionResult", 0)),
						"JSESSIONID=; Path=" + ROOT + "; Max-Age=0");
		}
		// the actions below need a session
		if (user == null)
			return json(code("actionResult", 3));
		switch (action) {
			case "queryCustomFormMenuList":
				r = code("actionResult", 0);
				r.add("customFormMenuList", company.get("customFormMenuList"));
				return json(r);
			case "queryCompanyModules": {
				JsonArray modules = new JsonArray();
				for (JsonElement module : company.getAsJsonArray("modules")) {
					JsonObject item = new JsonObject();
					item.addProperty("icon", baseUrl() + str(module.getAsJsonObject(), "icon"));
					modules.add(item);
				}
				r = code("actionResult", 0);
				r.add("modules", modules);
				return json(r);
			}
			case "modifyCompanyRegConfig":
				if (!str(company, "id").equals(p.get("companyBean.companyid")))
					return json(code("actionResult", 3));
				try {
					int isRegConfig = Integer.parseInt(p.get("companyBean.isRegConfig"));
					int softwareType = Integer.parseInt(p.get("companyBean.softwareType"));
					if (softwareType < 0 || softwareType > 5)
						return json(code("actionResult", 1));
					company.addProperty("isRegConfig", isRegConfig);
					company.addProperty("softwareType", softwareType);
					return json(code("actionResult", 0));
				} catch (NumberFormatException e) {
					return json(code("actionResult", 1));
				}
			case "queryCompanyRemainingTime":
				if (!str(company, "id").equals(p.get("company.companyId")))
					return json(code("actionResult", 3));
				// the company's licence state refuses (licenceCode), so no days are left
				r = code("actionResult", 0);
				r.addProperty("remainingTime", 0);
				return json(r);
			case "addDevicePushToken":
				if (empty(p.get("pushToken")))
					return json(code("actionResult", 1));
				user.addProperty("pushToken", p.get("pushToken"));
				return json(code("actionResult", 0));
			case "UploadLogFile":
				if (files.isEmpty())
					return json(code("actionResult", 1));
				uploads.putAll(files);
				return json(code("actionResult", 0));
			case "GetDailyReportByID":
				return json(dailyReport(p));
			case "UpdateDailyReportState":
				return json(code("ActionResult", reviewDailyReport(p)));
			case "UpdateDailyReportRecord":
				return json(code("ActionResult", editDailyReport(user, p)));
			case "GetTaskRecordByID":
				return json(taskRecord(p));
			case "GetContactRecordList":
				return json(contacts(p));
			default:
				return null;
		}
	}

	/** Daily report by ID: its fields at the top level; 30 when there is none. */
	private JsonObject dailyReport(Map<String, String> p) {
		JsonObject report = find(seed.getAsJsonArray("dailyReports"), "id", p.get("ID"));
		if (report == null)
			return code("ActionResult", 30);
		JsonObject r = code("ActionResult", 0);
		r.addProperty("UserID", report.get("userId").getAsInt());
		r.addProperty("TimeStamp", report.get("timeStamp").getAsInt());
		r.addProperty("Content", str(report, "content"));
		r.addProperty("Name", str(find(users, "id", str(report, "userId")), "name"));
		r.addProperty("Comment", str(report, "comment"));
		r.addProperty("State", report.get("state").getAsInt());
		return r;
	}

	/** Pass (State 0) or reject (1) a pending report (state 2) with the comment; 30 none, 31 not pending. */
	private int reviewDailyReport(Map<String, String> p) {
		JsonObject report = find(seed.getAsJsonArray("dailyReports"), "id", p.get("ID"));
		if (report == null)
			return 30;
		if (!"0".equals(p.get("State")) && !"1".equals(p.get("State")))
			return 1;
		if (report.get("state").getAsInt() != 2)
			return 31;
		report.addProperty("state", Integer.parseInt(p.get("State")));
		report.addProperty("comment", p.getOrDefault("Comment", ""));
		return 0;
	}

	/** The author changes the content of a report not yet passed; it is pending review again. */
	private int editDailyReport(JsonObject user, Map<String, String> p) {
		JsonObject report = find(seed.getAsJsonArray("dailyReports"), "id", p.get("ID"));
		if (report == null)
			return 30;
		if (empty(p.get("Content")))
			return 1;
		if (!str(report, "userId").equals(str(user, "id")) || report.get("state").getAsInt() == 0)
			return 32;
		report.addProperty("content", p.get("Content"));
		report.addProperty("state", 2);
		return 0;
	}

	/** A task with its record, every field at the top level; 30 when there is none. */
	private JsonObject taskRecord(Map<String, String> p) {
		JsonObject task = find(seed.getAsJsonArray("tasks"), "id", p.get("ID"));
		if (task == null)
			return code("actionResult", 30);
		JsonObject r = code("actionResult", 0);
		r.addProperty("ID", task.get("id").getAsInt());
		r.addProperty("TaskType", str(task, "taskType"));
		r.addProperty("AssignTime", task.get("assignTime").getAsInt());
		r.addProperty("Address", str(task, "address"));
		r.addProperty("AssignName", str(find(users, "id", str(task, "assignId")), "name"));
		r.addProperty("WorkID", task.get("workId").getAsInt());
		r.addProperty("WorkName", str(find(users, "id", str(task, "workId")), "name"));
		r.addProperty("Task", str(task, "task"));
		r.addProperty("State", task.get("state").getAsInt());
		r.addProperty("Lat", task.get("lat").getAsDouble());
		r.addProperty("Lon", task.get("lon").getAsDouble());
		r.addProperty("Record", str(task, "record"));
		r.addProperty("RecordTime", task.get("recordTime").getAsInt());
		return r;
	}

	/** The company's departments, each with its active people; 1 for another company. */
	private JsonObject contacts(Map<String, String> p) {
		if (!str(company, "id").equals(p.get("CompanyID")))
			return code("ActionResult", 1);
		JsonArray departments = new JsonArray();
		for (JsonElement d : company.getAsJsonArray("departments")) {
			JsonObject department = d.getAsJsonObject();
			JsonArray people = new JsonArray();
			for (JsonElement u : users) {
				JsonObject user = u.getAsJsonObject();
				if (!user.get("active").getAsBoolean() || !str(user, "departmentId").equals(str(department, "id")))
					continue;
				JsonObject person = new JsonObject();
				person.addProperty("ID", user.get("id").getAsInt());
				person.addProperty("DepartmentID", department.get("id").getAsInt());
				person.addProperty("DepartmentName", str(department, "name"));
				person.addProperty("Name", str(user, "name"));
				person.addProperty("Mobile", str(user, "telephone"));
				person.addProperty("Telephone", "");
				person.addProperty("Email", "");
				person.addProperty("PositionID", user.get("isDepManager").getAsInt());
				person.add("PositionName", user.get("isDepManager").getAsInt() == 1
						? new JsonPrimitive("部门经理") : JsonNull.INSTANCE);
				person.addProperty("Note", "");
				people.add(person);
			}
			JsonObject item = new JsonObject();
			item.addProperty("Cnt", people.size());
			item.addProperty("DepartmentID", department.get("id").getAsInt());
			item.addProperty("DepartmentName", str(department, "name"));
			item.add("DepartmentList", people);
			departments.add(item);
		}
		JsonObject r = code("ActionResult", 0);
		r.add("DepartmentRecord", departments);
		return r;
	}

	/** The checks of a login in the order the backend makes them; the last word is the licence's. */
	private int login(String token, String telephone, String md5, String deviceToken) {
		if (empty(telephone) || empty(md5))
			return 10;
		if (!empty(token) && !token.equals(str(company, "token")))
			return 9;
		JsonObject user = find(users, "telephone", telephone);
		if (user == null)
			return 8;
		if (!md5.equalsIgnoreCase(str(user, "passwordMd5")))
			return 7;
		if (!user.get("active").getAsBoolean())
			return 48;
		String bound = str(user, "deviceToken");
		if (deviceToken != null && !bound.isEmpty() && !bound.equals(deviceToken))
			return 33;
		// the credentials hold; the company's licence state (always a refusal code) decides
		return company.get("licenceCode").getAsInt();
	}

	private JsonObject clientVersion(Map<String, String> p) {
		if (empty(p.get("Version")))
			return code("ActionResult", 1);
		JsonObject newest = null;
		for (JsonElement e : seed.getAsJsonArray("clientVersions")) {
			JsonObject v = e.getAsJsonObject();
			if (str(v, "osType").equals(p.get("OSType")) && str(v, "type").equals(p.get("Type"))
					&& (newest == null || compareVersions(str(v, "version"), str(newest, "version")) > 0))
				newest = v;
		}
		JsonObject r = code("ActionResult", 0);
		if (newest == null || compareVersions(str(newest, "version"), p.get("Version")) <= 0) {
			r.addProperty("NeedUpdate", 0);
			return r;
		}
		r.addProperty("NeedUpdate", 1);
		r.addProperty("OSType", newest.get("osType").getAsInt());
		r.addProperty("Version", str(newest, "version"));
		r.addProperty("Level", newest.get("level").getAsInt());
		r.addProperty("Content", str(newest, "content"));
		r.addProperty("Url", baseUrl() + str(newest, "file"));
		return r;
	}

	private JsonObject hotfix(Map<String, String> p) {
		int version1 = toInt(p.get("HotfixVersion1"));
		int version2 = toInt(p.get("HotfixVersion2"));
		JsonObject newest = null;
		for (JsonElement e : seed.getAsJsonArray("hotfixes")) {
			JsonObject h = e.getAsJsonObject();
			if (h.get("version1").getAsInt() == version1 && h.get("version2").getAsInt() > version2
					&& (newest == null || h.get("version2").getAsInt() > newest.get("version2").getAsInt()))
				newest = h;
		}
		JsonObject r = code("actionResult", 0);
		if (newest != null) {
			JsonObject config = newest.deepCopy();
			config.addProperty("path", baseUrl() + str(newest, "path"));
			r.add("hotfixConfig", config);
		}
		return r;
	}

	private JsonObject msgLookup() {
		if (msgServer.isClosed())
			return code("code", 1); // no message server available
		JsonObject r = code("code", 0);
		r.addProperty("ip", host);
		r.addProperty("port", msgServer.getLocalPort());
		return r;
	}

	/** Message-server login: 0xa1, user id (int, big-endian), 32 ASCII bytes of the password MD5. */
	private void serveMessages() {
		while (!msgServer.isClosed()) {
			try (Socket socket = msgServer.accept()) {
				socket.setSoTimeout(5000);
				byte[] head = socket.getInputStream().readNBytes(37);
				if (head.length < 37 || head[0] != (byte) 0xa1)
					continue;
				String userId = String.valueOf(ByteBuffer.wrap(head, 1, 4).getInt());
				String md5 = new String(head, 5, 32, StandardCharsets.US_ASCII);
				int status;
				synchronized (this) {
					JsonObject user = find(users, "id", userId);
					status = user == null || !md5.equalsIgnoreCase(str(user, "passwordMd5")) ? 2
							: !user.get("active").getAsBoolean() ? 3 : 0;
				}
				socket.getOutputStream().write(new byte[]{(byte) 0xa2, (byte) status});
			} catch (IOException e) {
				// socket closed, or a client that broke off: take the next one
			}
		}
	}

	/** A small solid PNG for each picture the data name: user pictures, module icons, print pictures. */
	private Answer picture(String path) throws IOException {
		Set<String> known = new HashSet<>();
		for (JsonElement user : users)
			known.add(str(user.getAsJsonObject(), "picture"));
		for (JsonElement module : company.getAsJsonArray("modules"))
			known.add(str(module.getAsJsonObject(), "icon"));
		for (String print : str(company.getAsJsonObject("config"), "printPictureUrl").split(","))
			known.add(print);
		if (path.isEmpty() || !known.contains(path))
			return null;
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = path.hashCode() & 0xffffff;
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Answer("image/png", out.toByteArray(), null);
	}

	private static void parseForm(String form, Map<String, String> p) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(String boundary, byte[] body, Map<String, String> p, Map<String, byte[]> files) {
		// ISO-8859-1 maps each byte to one char, so file bytes survive the split
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (name == null)
				continue;
			if (fileName != null) {
				p.put(name, fileName);
				files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0)
			at = headers.indexOf(";" + key + "=\"");
		if (at < 0)
			return null;
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static String sessionId(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String header : cookies)
				for (String cookie : header.split(";")) {
					String c = cookie.trim();
					if (c.startsWith("JSESSIONID=") && c.length() > 11)
						return c.substring(11);
				}
		return null;
	}

	private static JsonObject find(JsonArray list, String key, String value) {
		if (value == null)
			return null;
		for (JsonElement e : list)
			if (value.equals(str(e.getAsJsonObject(), key)))
				return e.getAsJsonObject();
		return null;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JsonObject code(String key, int code) {
		JsonObject r = new JsonObject();
		r.addProperty(key, code);
		return r;
	}

	private static byte[] bytes(JsonObject o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Answer json(JsonObject o) {
		return new Answer("application/json;charset=UTF-8", bytes(o), null);
	}
}
