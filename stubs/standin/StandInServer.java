/*
 * Stand-in for the company backend and the message server, which cannot be had here. One HTTP
 * server (the JDK's com.sun.net.httpserver) on 127.0.0.1 answers the app's form POSTs at
 * /SmartWork/<action> (the central company lookup and the company sign-up included), the image
 * GETs, the log upload and the message-server lookup and the H5 hotfix zips (built from the files
 * the seed lists); a TCP socket on 127.0.0.1 takes the message-server login, keeps the connection
 * of the user logged in and sends over it kick-outs and the messages a Java call delivers. The
 * sign-up's texted auth codes are kept for reading (the phone's inbox). The data live in memory,
 * seeded from stubs/standin/seed.json. Like a licence server, it refuses every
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
	private final Future<?> messages; // the accept loop of msgServer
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
	private final Map<String, byte[]> hotfixZips = new LinkedHashMap<>(); // path -> zip
	private final Map<String, JsonObject> texts = new ConcurrentHashMap<>(); // mobile -> last auth code texted
	private final Map<String, Socket> connections = new ConcurrentHashMap<>(); // user id -> message-server connection

	private record Answer(String type, byte[] body, String cookie) {
	}

	private StandInServer(Path seedFile, int port) throws IOException {
		seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
		company = seed.getAsJsonObject("company");
		users = seed.getAsJsonArray("users");
		if (!LICENCE_REFUSALS.contains(company.get("licenceCode").getAsInt())
				|| !LICENCE_REFUSALS.contains(seed.getAsJsonObject("signUp").get("licenceCode").getAsInt()))
			throw new IllegalArgumentException("seed licenceCodes must be 43, 45 or 77");
		for (JsonElement e : seed.getAsJsonArray("hotfixes")) {
			JsonObject h = e.getAsJsonObject();
			hotfixZips.put(str(h, "path"), zip(h.getAsJsonObject("files")));
		}
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		host = loopback.getHostAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		msgServer = new ServerSocket(0, 50, loopback);
		http.start();
		messages = pool.submit(this::serveMessages);
	}

	/** Starts on free loopback ports with stubs/standin/seed.json and points the app at it. */
	public static StandInServer start() throws IOException {
		return start(Paths.get(DEFAULT_SEED), 0);
	}

	public static StandInServer start(Path seedFile, int port) throws IOException {
		StandInServer server = new StandInServer(seedFile, port);
		System.setProperty("bosshelper.centralUrl", server.baseUrl());
		System.setProperty("bosshelper.msgUrl", server.msgLookupUrl());
		System.setProperty("bosshelper.serverDomain", server.host);
		VagiHttpPost.centralUrlBase = server.baseUrl();
		VagiHttpPost.serverDomain = server.host;
		VagiHttpPost.tcpPort = server.msgServer.getLocalPort();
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
		for (Socket socket : connections.values()) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		pool.shutdownNow();
	}

	/** Closes the message server's TCP socket; the lookup then answers that none is available. */
	public void stopMessageServer() {
		try {
			msgServer.close();
			// the socket is released only when the accept loop has left accept: until then a connection is still taken
			messages.get(10, TimeUnit.SECONDS);
		} catch (Exception ignored) {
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

	/** The auth code last texted to this mobile (what its inbox shows), or null. */
	public String textedCode(String mobile) {
		JsonObject text = texts.get(mobile);
		return text == null ? null : str(text, "code");
	}

	/** A company signed up through the app, as stored now, or null. */
	public synchronized JsonObject signedUpCompany(String token) {
		JsonObject c = find(seed.getAsJsonObject("signUp").getAsJsonArray("companies"), "token", token);
		return c == null ? null : c.deepCopy();
	}

	/**
	 * Sends a message from one user to another over the receiver's message-server connection:
	 * 0xa4, the length (int, big-endian) and the UTF-8 JSON {"fromName", "content", "time"}.
	 * False when the receiver is not connected.
	 */
	public boolean deliverMessage(String fromUserId, String toUserId, String content) {
		JsonObject message = new JsonObject();
		synchronized (this) {
			message.addProperty("fromName", str(find(users, "id", fromUserId), "name"));
		}
		message.addProperty("content", content);
		message.addProperty("time", System.currentTimeMillis() / 1000);
		byte[] body = bytes(message);
		Socket socket = connections.get(toUserId);
		if (socket == null)
			return false;
		try {
			socket.getOutputStream().write(ByteBuffer.allocate(5 + body.length).put((byte) 0xa4).putInt(body.length).put(body).array());
			return true;
		} catch (IOException e) {
			connections.remove(toUserId, socket);
			return false;
		}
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
		if ("GET".equals(ex.getRequestMethod()) && hotfixZips.containsKey(action))
			return new Answer("application/zip", hotfixZips.get(action), null);
		if ("GET".equals(ex.getRequestMethod()) && uploads.containsKey(action))
			return new Answer("application/octet-stream", uploads.get(action), null);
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
				if (companyOf(p.get("companyIp.companyToken")) == null)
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
			case "loginForH5": {
				// the H5 sign-in of the user of an open session: that session stands for the login
				// (licence included) already made; without one it is a full login
				int refused = credentials(p.get("companyToken"), p.get("telephone"), p.get("password"), null);
				if (refused == 0 && user != null && str(user, "telephone").equals(p.get("telephone")))
					return json(code("actionResult", 0));
				return json(code("actionResult", login(p.get("companyToken"), p.get("telephone"), p.get("password"), null)));
			}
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
			case "sendRegAuthCode":
			case "registerCompany":
				return json(signUp(action, p));
			case "addExceptionLocationInfo": // sent at logout too, after the session ended: the record names its user
				return json(exceptionLocation(action, p, find(users, "id", p.get("userId"))));
			case "UserLogout":
				if (sessionId != null)
					sessions.remove(sessionId);
				if (user != null)
					user.remove("pushToken"); // the device's push token belongs to the login that ends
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
			case "queryCheckEnable":
			case "AddCheckRecord":
			case "UpdateCheckRecordReason":
			case "UploadCheckPic":
			case "GetCheckReportEveryDay":
			case "queryReportOvertimeList":
			case "queryReportTripList":
			case "queryReportVacationList":
			case "GetAllUserWorkTime":
			case "UpdateUserWorkTime":
			case "GetVacationRecordByID":
			case "UpdateVacationState":
			case "UpdateVacationRecord":
			case "queryOvertimeRecordById":
			case "UpdateOvertimeState":
			case "UpdateOvertimeRecord":
				return json(attendance(action, p, files, user));
			case "GetTripRecordByID":
			case "UpdateTripState":
			case "GetVacationTypeList":
				return json(tripsAndLeaveTypes(action, p));
			case "queryUnreviewedList":
			case "queryCheckCountByDay":
			case "queryCheckRecordList":
			case "queryStaffCheckRecordList":
				return json(attendanceHub(action, p, user));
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
			case "addLocationInfoRecord":
			case "queryUserTimelineGPSInfoRecordList":
			case "GetLowerOffLineRecord":
				return json(location(action, p, user));
			case "UpdateTaskRecord":
			case "GetClientChoiceList":
			case "GetClientRecordList":
			case "GetClientRecordByID":
			case "UpdateClientRecord":
			case "DeleteClientRecord":
			case "UploadClientPic":
			case "GetNearbyClientList":
			case "GetSaleOrderStatistics":
				return json(records(action, p, files, user));
			default:
				return null;
		}
	}

	/**
	 * Exception location records the phone kept (GPS and network location on, flight mode, shut down, logged out,
	 * connected, battery at a time), kept on the user the record names as "exceptionLocationInfos".
	 */
	private JsonObject exceptionLocation(String action, Map<String, String> p, JsonObject user) {
		switch (action) {
			case "addExceptionLocationInfo": {
				if (toInt(p.get("timestamp")) <= 0 || user == null)
					return code("actionResult", 1);
				JsonObject record = new JsonObject();
				for (String key : new String[]{"timestamp", "battery", "isGpsOpen", "isNetworkOpen", "isFlightMode",
						"isCloseMobile", "isLogout", "isNetworkConnected"})
					record.addProperty(key, toInt(p.get(key)));
				if (!user.has("exceptionLocationInfos"))
					user.add("exceptionLocationInfos", new JsonArray());
				user.getAsJsonArray("exceptionLocationInfos").add(record);
				return code("actionResult", 0);
			}
			default:
				return null;
		}
	}

	/**
	 * Location: points the app uploads (WGS-84; state 1 = kept on the phone while the server could not
	 * be reached, sent later), a user's day timeline computed from them and the offline counts of the
	 * session user's lower staff.
	 */
	private JsonObject location(String action, Map<String, String> p, JsonObject user) {
		JsonArray points = seed.getAsJsonObject("location").getAsJsonArray("points");
		JsonObject r;
		switch (action) {
			case "addLocationInfoRecord": {
				double lat, lon;
				try {
					lat = Double.parseDouble(p.get("Lat"));
					lon = Double.parseDouble(p.get("Lng"));
				} catch (RuntimeException e) {
					return code("ActionResult", 42);
				}
				int stamp = toInt(p.get("TimeStamp"));
				if (Math.abs(lat) > 90 || Math.abs(lon) > 180 || stamp <= 0)
					return code("ActionResult", 42);
				JsonObject point = new JsonObject();
				point.addProperty("userId", toInt(str(user, "id")));
				point.addProperty("timestamp", stamp);
				point.addProperty("lat", lat);
				point.addProperty("lon", lon);
				point.addProperty("battery", toInt(p.get("Battery")));
				point.addProperty("gpsState", toInt(p.get("GPSState")));
				point.addProperty("networkState", toInt(p.get("NetworkState")));
				point.addProperty("precision", toInt(p.get("Precision")));
				point.addProperty("state", toInt(p.get("State")));
				points.add(point);
				return code("ActionResult", 0);
			}
			case "queryUserTimelineGPSInfoRecordList": {
				JsonObject u = find(users, "id", p.get("userID"));
				if (u == null)
					return code("actionResult", 30);
				JsonObject info = new JsonObject();
				info.add("trackTimelineList", timeline(points, toInt(p.get("userID")), toInt(p.get("startTime")), toInt(p.get("endTime"))));
				r = code("actionResult", 0);
				r.add("trackTimeLineInfo", info);
				return r;
			}
			case "GetLowerOffLineRecord": {
				JsonArray list = new JsonArray();
				if (user.get("isDepManager").getAsInt() == 1) {
					Set<Integer> deps = new HashSet<>();
					deps.add(user.get("departmentId").getAsInt());
					for (boolean grew = true; grew; ) {
						grew = false;
						for (JsonElement e : company.getAsJsonArray("departments")) {
							JsonObject d = e.getAsJsonObject();
							if (deps.contains(d.get("parentId").getAsInt()) && deps.add(d.get("id").getAsInt()))
								grew = true;
						}
					}
					for (JsonElement e : users) {
						JsonObject u = e.getAsJsonObject();
						if (u == user || !u.get("active").getAsBoolean() || !deps.contains(u.get("departmentId").getAsInt()))
							continue;
						int offline = 0;
						for (JsonElement t : timeline(points, toInt(str(u, "id")), toInt(p.get("StartTime")), toInt(p.get("EndTime"))))
							if (t.getAsJsonObject().get("type").getAsInt() == 8)
								offline++;
						JsonObject item = new JsonObject();
						item.addProperty("userID", toInt(str(u, "id")));
						item.addProperty("userName", str(u, "name"));
						item.addProperty("offLineCnt", offline);
						list.add(item);
					}
				}
				r = code("ActionResult", 0);
				r.add("RecordList", list);
				return r;
			}
			default:
				return null;
		}
	}

	/**
	 * A user's points from start (inclusive) to end, in time order, as timeline points: the first is the
	 * start (0) and the last the end (1); between them a run of two or more points within 100 m of its first
	 * for at least 10 minutes is one stay (3, at its first point, starttime~endtime); the first point kept
	 * on the phone after sent ones is an offline point (8), the first sent one after those an online
	 * point (9), and the others normal points (2).
	 */
	private static JsonArray timeline(JsonArray points, int userId, int start, int end) {
		List<JsonObject> day = new ArrayList<>();
		for (JsonElement e : points) {
			JsonObject o = e.getAsJsonObject();
			int t = o.get("timestamp").getAsInt();
			if (o.get("userId").getAsInt() == userId && t >= start && t < end)
				day.add(o);
		}
		day.sort((a, b) -> Integer.compare(a.get("timestamp").getAsInt(), b.get("timestamp").getAsInt()));
		JsonArray list = new JsonArray();
		boolean offline = false;
		for (int i = 0; i < day.size(); i++) {
			JsonObject o = day.get(i);
			boolean kept = o.get("state").getAsInt() == 1;
			int last = i;
			while (i > 0 && last + 1 < day.size() - 1 && day.get(last + 1).get("state").getAsInt() == o.get("state").getAsInt()
					&& distance(o.get("lat").getAsDouble(), o.get("lon").getAsDouble(),
					day.get(last + 1).get("lat").getAsDouble(), day.get(last + 1).get("lon").getAsDouble()) <= 100)
				last++;
			int stay = day.get(last).get("timestamp").getAsInt() - o.get("timestamp").getAsInt();
			int type = i == 0 ? 0 : i == day.size() - 1 ? 1 : kept && !offline ? 8 : !kept && offline ? 9 : stay >= 600 ? 3 : 2;
			JsonObject point = new JsonObject();
			point.add("lat", o.get("lat"));
			point.add("lon", o.get("lon"));
			point.addProperty("type", type);
			point.add("timestamp", o.get("timestamp"));
			point.add("battery", o.get("battery"));
			point.add("gpsState", o.get("gpsState"));
			if (type == 3) {
				point.add("starttime", o.get("timestamp"));
				point.add("endtime", day.get(last).get("timestamp"));
				i = last;
			}
			list.add(point);
			offline = kept;
		}
		return list;
	}

	/** Attendance: check rules and records, the day report, leave, overtime and trips, work times. */
	private JsonObject attendance(String action, Map<String, String> p, Map<String, byte[]> files, JsonObject user) {
		JsonObject att = seed.getAsJsonObject("attendance");
		int userId = toInt(str(user, "id"));
		JsonObject r;
		switch (action) {
			case "queryCheckEnable": {
				int uid = toInt(p.get("userId"));
				JsonArray checkList = new JsonArray();
				JsonArray times = att.getAsJsonArray("checkTimes");
				for (int slot = 0; slot < times.size(); slot++) {
					JsonObject t = times.get(slot).getAsJsonObject();
					checkList.add(checkRule(t.get("onduty").getAsInt(), t.get("inPhotoType").getAsInt(), todayRecord(uid, 0, slot)));
					checkList.add(checkRule(t.get("offwork").getAsInt(), t.get("outPhotoType").getAsInt(), todayRecord(uid, 1, slot)));
				}
				r = code("actionResult", 0);
				r.add("checkList", checkList);
				r.add("checkPlaceList", att.get("checkPlaces"));
				return r;
			}
			case "AddCheckRecord":
				return addCheckRecord(att, p);
			case "UpdateCheckRecordReason": {
				JsonObject record = find(att.getAsJsonArray("checkRecords"), "id", p.get("CheckRecordID"));
				if (record == null || record.get("userId").getAsInt() != userId)
					return code("ActionResult", 30);
				if (empty(p.get("Reason")))
					return code("ActionResult", 1);
				record.addProperty("reason", p.get("Reason"));
				record.addProperty("picUrl", p.getOrDefault("PicUrl", ""));
				return code("ActionResult", 0);
			}
			case "UploadCheckPic": {
				if (files.isEmpty())
					return code("actionResult", 1);
				String name = "checkpic/" + UUID.randomUUID() + "_" + files.keySet().iterator().next();
				uploads.put(name, files.values().iterator().next());
				r = code("actionResult", 0);
				r.addProperty("url", baseUrl() + name);
				r.addProperty("thumbnailUrl", baseUrl() + name);
				return r;
			}
			case "GetCheckReportEveryDay":
				return dayReport(att, toInt(p.get("UserID")), toInt(p.get("StartTime")), toInt(p.get("EndTime")));
			case "queryReportOvertimeList":
				return grouped(att.getAsJsonArray("overtimes"), "userId", "starttime", "endtime", p, "OvertimeList");
			case "queryReportTripList":
				return grouped(att.getAsJsonArray("trips"), "userid", "start_time", "end_time", p, "TripList");
			case "queryReportVacationList": {
				JsonArray list = new JsonArray();
				for (JsonElement e : att.getAsJsonArray("vacations"))
					list.add(vacationRecord(att, e.getAsJsonObject()));
				return grouped(list, "userId", "start_time", "end_time", p, "VacationList");
			}
			case "GetAllUserWorkTime": {
				if (!str(company, "id").equals(p.get("CompanyID")))
					return code("ActionResult", 3);
				JsonArray list = new JsonArray();
				for (JsonElement e : att.getAsJsonArray("workTimes")) {
					JsonObject u = find(users, "id", str(e.getAsJsonObject(), "userID"));
					if (u == null || !u.get("active").getAsBoolean())
						continue;
					JsonObject item = e.getAsJsonObject().deepCopy();
					item.addProperty("name", str(u, "name"));
					list.add(item);
				}
				r = code("ActionResult", 0);
				r.addProperty("TotalCount", list.size());
				r.add("RecordList", list);
				return r;
			}
			case "UpdateUserWorkTime": {
				int onduty = toInt(p.get("Onduty"));
				int offWork = toInt(p.get("OffWork"));
				if (empty(p.get("UserIDs")) || onduty < 0 || offWork <= onduty || offWork >= 1440)
					return code("ActionResult", 1);
				for (String id : p.get("UserIDs").split(",")) {
					JsonObject w = find(att.getAsJsonArray("workTimes"), "userID", id.trim());
					if (w == null)
						return code("ActionResult", 30);
					w.addProperty("onduty", onduty);
					w.addProperty("offWork", offWork);
				}
				return code("ActionResult", 0);
			}
			case "GetVacationRecordByID": {
				JsonObject v = find(att.getAsJsonArray("vacations"), "vacationId", p.get("VacationID"));
				if (v == null)
					return code("actionResult", 30);
				JsonObject rec = vacationRecord(att, v);
				r = code("actionResult", 0);
				String[][] keys = {{"vacationID", "vacationId"}, {"userID", "userId"}, {"name", "name"}, {"createTime", "create_time"},
						{"startTime", "start_time"}, {"endTime", "end_time"}, {"vacType", "vacationType"},
						{"vacTypeName", "vacationTypeName"}, {"reason", "reason"}, {"statement", "statement"}, {"comment", "comment"}};
				for (String[] k : keys)
					r.add(k[0], rec.get(k[1]));
				return r;
			}
			case "UpdateVacationState":
				return review(find(att.getAsJsonArray("vacations"), "vacationId", p.get("VacationID")), p.get("Statement"), "comment", p.get("Comment"));
			case "UpdateVacationRecord": {
				JsonObject v = find(att.getAsJsonArray("vacations"), "vacationId", p.get("VacationID"));
				if (v == null || v.get("userId").getAsInt() != userId)
					return code("ActionResult", 30);
				int start = toInt(p.get("StartTime")), end = toInt(p.get("EndTime")), type = toInt(p.get("VacType"));
				if (v.get("statement").getAsInt() == 0 || end <= start || empty(p.get("Reason"))
						|| type < 1 || type > att.getAsJsonArray("vacationTypes").size())
					return code("ActionResult", 1);
				v.addProperty("start_time", start);
				v.addProperty("end_time", end);
				v.addProperty("vacationType", type);
				v.addProperty("reason", p.get("Reason"));
				v.addProperty("statement", 2); // an edited request waits for review again
				return code("ActionResult", 0);
			}
			case "queryOvertimeRecordById": {
				JsonObject o = find(att.getAsJsonArray("overtimes"), "overtimeId", p.get("overtimeRecord.overtimeId"));
				if (o == null)
					return code("actionResult", 30);
				r = code("actionResult", 0);
				r.add("overtimeRecord", withName(o, "userId"));
				return r;
			}
			case "UpdateOvertimeState":
				return review(find(att.getAsJsonArray("overtimes"), "overtimeId", p.get("OvertimeID")), p.get("Statement"), "feedback", p.get("Feedback"));
			case "UpdateOvertimeRecord": {
				JsonObject o = find(att.getAsJsonArray("overtimes"), "overtimeId", p.get("OvertimeID"));
				if (o == null || o.get("userId").getAsInt() != userId)
					return code("ActionResult", 30);
				int start = toInt(p.get("StartTime")), end = toInt(p.get("EndTime"));
				double hours;
				try {
					hours = Double.parseDouble(p.get("WorkHour"));
				} catch (RuntimeException e) {
					return code("ActionResult", 1);
				}
				if (o.get("statement").getAsInt() == 0 || end <= start || hours <= 0 || hours > (end - start) / 3600.0 || empty(p.get("Reason")))
					return code("ActionResult", 1);
				o.addProperty("starttime", start);
				o.addProperty("endtime", end);
				o.addProperty("workhour", hours);
				o.addProperty("reason", p.get("Reason"));
				o.addProperty("statement", 2);
				return code("ActionResult", 0);
			}
			default:
				return null;
		}
	}

	/** A trip by ID and its review (statement 0 approved, 1 refused, with a note), and the leave types (ids from 1). */
	private JsonObject tripsAndLeaveTypes(String action, Map<String, String> p) {
		JsonObject att = seed.getAsJsonObject("attendance");
		JsonObject r;
		switch (action) {
			case "GetTripRecordByID": {
				JsonObject t = find(att.getAsJsonArray("trips"), "tripid", p.get("TripID"));
				if (t == null)
					return code("actionResult", 30);
				r = code("actionResult", 0);
				r.add("tripRecord", withName(t, "userid"));
				return r;
			}
			case "UpdateTripState":
				return review(find(att.getAsJsonArray("trips"), "tripid", p.get("TripID")), p.get("Statement"), "comment", p.get("Comment"));
			case "GetVacationTypeList": {
				JsonArray types = att.getAsJsonArray("vacationTypes"), list = new JsonArray();
				for (int i = 0; i < types.size(); i++) {
					JsonObject type = new JsonObject();
					type.addProperty("typeId", i + 1);
					type.add("typeName", types.get(i));
					list.add(type);
				}
				r = code("actionResult", 0);
				r.add("vacationTypeList", list);
				return r;
			}
			default:
				return null;
		}
	}

	/**
	 * The attendance hub's lists: requests waiting for the session user's review (an authority 1 user reviews
	 * everyone's, a department manager his department's), a day's counts of staff by check result (from
	 * dayReport's codes), and check records of one user or of all active staff for a period (endTime is the
	 * start of the last day, which is included; -1 sets no limit; searchType 1 normal, 2 not normal).
	 */
	private JsonObject attendanceHub(String action, Map<String, String> p, JsonObject user) {
		JsonObject att = seed.getAsJsonObject("attendance");
		JsonObject r = code("actionResult", 0);
		switch (action) {
			case "queryUnreviewedList": {
				String[][] kinds = {{"vacations", "userId", "VacationList"}, {"overtimes", "userId", "OvertimeList"}, {"trips", "userid", "TripList"}};
				for (String[] k : kinds) {
					JsonArray list = new JsonArray();
					for (JsonElement e : att.getAsJsonArray(k[0])) {
						JsonObject o = e.getAsJsonObject();
						JsonObject owner = find(users, "id", str(o, k[1]));
						if (o.get("statement").getAsInt() == 2 && owner != null && (user.get("authority").getAsInt() == 1
								|| user.get("isDepManager").getAsInt() == 1 && str(owner, "departmentId").equals(str(user, "departmentId"))))
							list.add(k[0].equals("vacations") ? vacationRecord(att, o) : withName(o, k[1]));
					}
					r.add("untreated" + k[2], list);
				}
				return r;
			}
			case "queryCheckCountByDay": {
				int dayStart = toInt(p.get("time"));
				String[] keys = {"onTimeList", "lateList", "earlyList", "notCheckedList", "notInPlaceList"};
				JsonArray[] lists = new JsonArray[keys.length];
				for (int i = 0; i < keys.length; i++)
					lists[i] = new JsonArray();
				for (JsonElement e : users) {
					JsonObject u = e.getAsJsonObject();
					if (!u.get("active").getAsBoolean())
						continue;
					JsonArray days = dayReport(att, toInt(str(u, "id")), dayStart, dayStart + 1).getAsJsonArray("RecordList");
					if (days.size() == 0)
						continue;
					int in = days.get(0).getAsJsonObject().get("signIn").getAsInt(), out = days.get(0).getAsJsonObject().get("signOut").getAsInt();
					if (in < -1)
						continue; // a rest day or a day to come
					JsonObject person = new JsonObject();
					person.addProperty("userId", toInt(str(u, "id")));
					person.addProperty("name", str(u, "name"));
					boolean late = in == 1 || in == 5 || in == 8, early = out == -1 || out == 6 || out == 9, missing = in == 2 || out == 3;
					if (!late && !early && !missing)
						lists[0].add(person);
					if (late)
						lists[1].add(person);
					if (early)
						lists[2].add(person);
					if (missing)
						lists[3].add(person);
					if (in >= 7 || out >= 7)
						lists[4].add(person);
				}
				for (int i = 0; i < keys.length; i++)
					r.add(keys[i], lists[i]);
				return r;
			}
			case "queryCheckRecordList":
				r.add("checkRecordList", checkRecords(att, toInt(p.get("userId")), p));
				return r;
			case "queryStaffCheckRecordList": {
				JsonArray staff = new JsonArray();
				for (JsonElement e : users) {
					JsonObject u = e.getAsJsonObject();
					if (!u.get("active").getAsBoolean())
						continue;
					JsonObject person = new JsonObject();
					person.addProperty("userId", toInt(str(u, "id")));
					person.addProperty("name", str(u, "name"));
					person.add("checkRecordList", checkRecords(att, toInt(str(u, "id")), p));
					staff.add(person);
				}
				r.add("staffList", staff);
				return r;
			}
			default:
				return null;
		}
	}

	private JsonArray checkRecords(JsonObject att, int userId, Map<String, String> p) {
		int start = toInt(p.get("startTime")), end = toInt(p.get("endTime")), searchType = toInt(p.get("searchType"));
		JsonArray list = new JsonArray();
		for (JsonElement e : att.getAsJsonArray("checkRecords")) {
			JsonObject c = e.getAsJsonObject();
			int stamp = c.get("timeStamp").getAsInt();
			boolean normal = c.get("isNormal").getAsInt() == 0;
			if (c.get("userId").getAsInt() == userId && (start == -1 || stamp >= start) && (end == -1 || stamp < end + 86400)
					&& (searchType == 0 || normal == (searchType == 1)))
				list.add(withName(c, "userId"));
		}
		return list;
	}

	private static JsonObject checkRule(int time, int photoType, JsonObject record) {
		JsonObject rule = new JsonObject();
		rule.addProperty("time", time);
		rule.addProperty("photoType", photoType);
		if (record != null)
			rule.add("checkRecord", record);
		return rule;
	}

	private JsonObject todayRecord(int userId, int recordType, int slot) {
		java.time.LocalDate today = day(System.currentTimeMillis() / 1000);
		for (JsonElement e : seed.getAsJsonObject("attendance").getAsJsonArray("checkRecords")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("userId").getAsInt() == userId && c.get("recordType").getAsInt() == recordType
					&& c.get("slot").getAsInt() == slot && day(c.get("timeStamp").getAsInt()).equals(today))
				return c;
		}
		return null;
	}

	private static java.time.LocalDate day(long seconds) {
		return java.time.Instant.ofEpochSecond(seconds).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * Stores a check of the user: in and out fill the first time slot of the day that lacks one (20 when all
	 * have it). A position outside every check place is refused with 40 unless the user confirmed it; the
	 * result code follows the app's: 0 normal, 1 late, -1 early, 4 GPS failure, 7 not in place, 5/6/8/9 both.
	 */
	private JsonObject addCheckRecord(JsonObject att, Map<String, String> p) {
		int userId = toInt(p.get("UserID"));
		int type = toInt(p.get("RecordType"));
		int stamp = toInt(p.get("TimeStamp"));
		if (stamp <= 0)
			stamp = (int) (System.currentTimeMillis() / 1000);
		JsonArray times = att.getAsJsonArray("checkTimes");
		int slot = 0;
		if (type != 2) {
			while (slot < times.size() && todayRecord(userId, type, slot) != null)
				slot++;
			if (slot == times.size())
				return code("ActionResult", 20);
		}
		double lat, lon;
		try {
			lat = Double.parseDouble(p.get("Lat"));
			lon = Double.parseDouble(p.get("Lon"));
		} catch (RuntimeException e) {
			lat = 200;
			lon = 200;
		}
		boolean gpsFailed = "1".equals(p.get("GPS")) || lat == 200 || lon == 200;
		boolean inPlace = false;
		for (JsonElement e : att.getAsJsonArray("checkPlaces")) {
			JsonObject place = e.getAsJsonObject();
			if (distance(lat, lon, place.get("lat").getAsDouble(), place.get("lon").getAsDouble()) <= place.get("checkradius").getAsDouble())
				inPlace = true;
		}
		if (att.getAsJsonArray("checkPlaces").size() == 0)
			inPlace = true;
		if (!gpsFailed && !inPlace && !"1".equals(p.get("IsConfirm")))
			return code("ActionResult", 40);
		java.time.LocalTime at = java.time.Instant.ofEpochSecond(stamp).atZone(java.time.ZoneId.systemDefault()).toLocalTime();
		int minute = at.getHour() * 60 + at.getMinute();
		JsonObject slotTimes = times.get(Math.min(slot, times.size() - 1)).getAsJsonObject();
		// a time of -1 sets no limit
		int onduty = slotTimes.get("onduty").getAsInt(), offwork = slotTimes.get("offwork").getAsInt();
		boolean late = type == 0 && onduty > -1 && minute > onduty;
		boolean early = type == 1 && offwork > -1 && minute < offwork;
		int isNormal;
		if (gpsFailed)
			isNormal = late ? 5 : early ? 6 : 4;
		else if (!inPlace)
			isNormal = late ? 8 : early ? 9 : 7;
		else
			isNormal = late ? 1 : early ? -1 : 0;
		JsonArray records = att.getAsJsonArray("checkRecords");
		JsonObject record = new JsonObject();
		record.addProperty("id", records.size() + 1);
		record.addProperty("userId", userId);
		record.addProperty("recordType", type);
		record.addProperty("isNormal", isNormal);
		record.addProperty("timeStamp", stamp);
		record.addProperty("address", p.getOrDefault("Address", ""));
		record.addProperty("reason", p.getOrDefault("Reason", ""));
		record.addProperty("picUrl", p.getOrDefault("PicUrl", ""));
		record.addProperty("slot", slot);
		record.addProperty("lat", lat);
		record.addProperty("lon", lon);
		records.add(record);
		JsonObject r = code("ActionResult", 0);
		r.addProperty("IsNormal", isNormal);
		r.add("CheckRecord", record);
		return r;
	}

	/** Metres between two WGS-84 points (great circle). */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
	}

	/**
	 * Day by day from the day of start while before end: sign-in and sign-out codes from the stored checks
	 * (2 no sign-in, 3 no sign-out), -2 with isHoliday 2 on a rest day without checks, -3 for days to come;
	 * approved overtime, trips and leave mark the days they cover.
	 */
	private JsonObject dayReport(JsonObject att, int userId, int start, int end) {
		JsonObject work = find(att.getAsJsonArray("workTimes"), "userID", String.valueOf(userId));
		String week = work == null ? "0000011" : str(work, "workWeek");
		java.time.LocalDate today = day(System.currentTimeMillis() / 1000);
		JsonArray list = new JsonArray();
		java.time.LocalDate d = day(start);
		for (int n = 0; n < 62; n++, d = d.plusDays(1)) {
			long dayStart = d.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
			if (dayStart >= end)
				break;
			JsonObject in = null, out = null;
			for (JsonElement e : att.getAsJsonArray("checkRecords")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("userId").getAsInt() == userId && day(c.get("timeStamp").getAsInt()).equals(d)) {
					if (c.get("recordType").getAsInt() == 0 && in == null)
						in = c;
					else if (c.get("recordType").getAsInt() == 1 && out == null)
						out = c;
				}
			}
			boolean workDay = week.length() == 7 && week.charAt(d.getDayOfWeek().getValue() - 1) == '0';
			JsonObject row = new JsonObject();
			row.addProperty("date", d.toString());
			int holiday = 0, signIn, signOut;
			if (d.isAfter(today)) {
				signIn = -3;
				signOut = -3;
			} else if (!workDay && in == null && out == null) {
				signIn = -2;
				signOut = -2;
				holiday = 2;
			} else {
				signIn = in != null ? in.get("isNormal").getAsInt() : 2;
				signOut = out != null ? out.get("isNormal").getAsInt() : 3;
			}
			row.addProperty("signIn", signIn);
			row.addProperty("signOut", signOut);
			row.addProperty("isHoliday", holiday);
			long dayEnd = dayStart + 86400;
			row.addProperty("isOvertime", covers(att.getAsJsonArray("overtimes"), "userId", "starttime", "endtime", userId, dayStart, dayEnd));
			row.addProperty("isTrip", covers(att.getAsJsonArray("trips"), "userid", "start_time", "end_time", userId, dayStart, dayEnd));
			row.addProperty("isVacation", covers(att.getAsJsonArray("vacations"), "userId", "start_time", "end_time", userId, dayStart, dayEnd));
			list.add(row);
		}
		JsonObject r = code("ActionResult", 0);
		r.add("RecordList", list);
		return r;
	}

	private static int covers(JsonArray list, String userKey, String startKey, String endKey, int userId, long from, long to) {
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			if (o.get(userKey).getAsInt() == userId && o.get("statement").getAsInt() == 0
					&& o.get(startKey).getAsLong() < to && o.get(endKey).getAsLong() > from)
				return 1;
		}
		return 0;
	}

	/** The user's records overlapping startTime..endTime as untreated (2), reject (1) and allowed (0) lists. */
	private JsonObject grouped(JsonArray all, String userKey, String startKey, String endKey, Map<String, String> p, String suffix) {
		int userId = toInt(p.get("userId"));
		long start = toInt(p.get("startTime")), end = toInt(p.get("endTime"));
		JsonArray untreated = new JsonArray(), reject = new JsonArray(), allowed = new JsonArray();
		for (JsonElement e : all) {
			JsonObject o = e.getAsJsonObject();
			if (o.get(userKey).getAsInt() != userId || o.get(startKey).getAsLong() > end || o.get(endKey).getAsLong() < start)
				continue;
			int statement = o.get("statement").getAsInt();
			(statement == 2 ? untreated : statement == 1 ? reject : allowed).add(withName(o, userKey));
		}
		JsonObject r = code("actionResult", 0);
		r.add("untreated" + suffix, untreated);
		r.add("reject" + suffix, reject);
		r.add("allowed" + suffix, allowed);
		return r;
	}

	private JsonObject withName(JsonObject record, String userKey) {
		JsonObject copy = record.deepCopy();
		JsonObject u = find(users, "id", str(record, userKey));
		copy.addProperty("name", u == null ? "" : str(u, "name"));
		return copy;
	}

	private JsonObject vacationRecord(JsonObject att, JsonObject v) {
		JsonObject copy = withName(v, "userId");
		JsonArray types = att.getAsJsonArray("vacationTypes");
		int type = v.get("vacationType").getAsInt();
		copy.addProperty("vacationTypeName", type >= 1 && type <= types.size() ? types.get(type - 1).getAsString() : "");
		return copy;
	}

	/** Approves (0) or rejects (1) a pending record with the reviewer's note; 30 unknown, 1 not pending or bad state. */
	private static JsonObject review(JsonObject record, String statement, String noteKey, String note) {
		if (record == null)
			return code("ActionResult", 30);
		if (record.get("statement").getAsInt() != 2 || !("0".equals(statement) || "1".equals(statement)) || empty(note))
			return code("ActionResult", 1);
		record.addProperty("statement", Integer.parseInt(statement));
		record.addProperty(noteKey, note);
		return code("ActionResult", 0);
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

	/**
	 * Records: a task's record (stored on the task, which is then done: state 0), the clients (choice lists,
	 * the company's list, one by ID, saved new (no ID) or changed, deleted, their photos, those within a
	 * distance of a point) and the sale orders of a period summed by product, client or staff.
	 */
	private JsonObject records(String action, Map<String, String> p, Map<String, byte[]> files, JsonObject user) {
		JsonArray clients = seed.getAsJsonArray("clients");
		JsonObject r;
		switch (action) {
			case "UpdateTaskRecord": {
				JsonObject task = find(seed.getAsJsonArray("tasks"), "id", p.get("ID"));
				if (task == null)
					return code("actionResult", 30);
				if (empty(p.get("Record")))
					return code("actionResult", 1);
				task.addProperty("record", p.get("Record"));
				task.addProperty("recordTime", (int) (System.currentTimeMillis() / 1000));
				task.addProperty("state", 0);
				return code("actionResult", 0);
			}
			case "GetClientChoiceList": {
				JsonObject choices = seed.getAsJsonObject("clientChoices");
				r = code("actionResult", 0);
				r.add("TypeList", choices.get("types"));
				r.add("RegionList", choices.get("regions"));
				r.add("LevelList", choices.get("levels"));
				r.add("PurposeList", choices.get("purposes"));
				return r;
			}
			case "GetClientRecordList":
			case "GetNearbyClientList": {
				List<JsonObject> list = new ArrayList<>();
				double lat = 0, lon = 0, within = 0;
				if (action.equals("GetNearbyClientList")) {
					try {
						lat = Double.parseDouble(p.get("Lat"));
						lon = Double.parseDouble(p.get("Lon"));
						within = Double.parseDouble(p.get("Distance"));
					} catch (RuntimeException e) {
						return code("actionResult", 1);
					}
				}
				for (JsonElement e : clients) {
					JsonObject c = e.getAsJsonObject();
					JsonObject item = new JsonObject();
					item.add("ID", c.get("id"));
					item.add("Name", c.get("name"));
					item.add("Address", c.get("address"));
					if (action.equals("GetNearbyClientList")) {
						double d = distance(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
						if (d > within)
							continue;
						item.addProperty("Distance", Math.round(d));
					}
					list.add(item);
				}
				if (action.equals("GetNearbyClientList"))
					list.sort((a, b) -> Long.compare(a.get("Distance").getAsLong(), b.get("Distance").getAsLong()));
				JsonArray answer = new JsonArray();
				list.forEach(answer::add);
				r = code("actionResult", 0);
				r.add("ClientList", answer);
				return r;
			}
			case "GetClientRecordByID": {
				JsonObject c = find(clients, "id", p.get("ID"));
				if (c == null)
					return code("actionResult", 30);
				r = code("actionResult", 0);
				r.add("ID", c.get("id"));
				for (String key : new String[]{"name", "code", "type", "region", "level", "purpose", "address", "lat", "lon",
						"createTime", "note", "isDealer", "picUrls"})
					r.add(Character.toUpperCase(key.charAt(0)) + key.substring(1), c.get(key));
				r.addProperty("DealerID", c.get("dealerId").getAsInt());
				JsonObject dealer = find(clients, "id", str(c, "dealerId"));
				r.addProperty("DealerName", dealer == null ? "" : str(dealer, "name"));
				r.addProperty("ManagerName", str(find(users, "id", str(c, "managerId")), "name"));
				JsonArray contacts = new JsonArray();
				for (JsonElement e : c.getAsJsonArray("contacts")) {
					JsonObject contact = new JsonObject();
					contact.add("Name", e.getAsJsonObject().get("name"));
					contact.add("Phone", e.getAsJsonObject().get("phone"));
					contacts.add(contact);
				}
				r.add("ContactList", contacts);
				return r;
			}
			case "UpdateClientRecord": {
				JsonObject c = empty(p.get("ID")) ? new JsonObject() : find(clients, "id", p.get("ID"));
				if (c == null)
					return code("actionResult", 30);
				if (empty(p.get("Name")))
					return code("actionResult", 1);
				JsonArray contacts = new JsonArray();
				double lat, lon;
				try {
					for (JsonElement e : JsonParser.parseString(p.getOrDefault("Contacts", "[]")).getAsJsonArray()) {
						JsonObject contact = new JsonObject();
						contact.add("name", e.getAsJsonObject().get("Name"));
						contact.add("phone", e.getAsJsonObject().get("Phone"));
						contacts.add(contact);
					}
					lat = Double.parseDouble(p.get("Lat"));
					lon = Double.parseDouble(p.get("Lon"));
				} catch (RuntimeException e) {
					return code("actionResult", 1);
				}
				if (c.size() == 0) {
					int id = 0;
					for (JsonElement e : clients)
						id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
					c.addProperty("id", id + 1);
					c.addProperty("managerId", str(user, "id"));
					c.addProperty("createTime", (int) (System.currentTimeMillis() / 1000));
					clients.add(c);
				}
				for (String key : new String[]{"name", "code", "type", "region", "level", "purpose", "address", "note", "picUrls"})
					c.addProperty(key, p.getOrDefault(Character.toUpperCase(key.charAt(0)) + key.substring(1), ""));
				c.addProperty("lat", lat);
				c.addProperty("lon", lon);
				c.addProperty("isDealer", toInt(p.get("IsDealer")));
				c.addProperty("dealerId", toInt(p.get("DealerID")));
				c.add("contacts", contacts);
				r = code("actionResult", 0);
				r.add("ID", c.get("id"));
				return r;
			}
			case "DeleteClientRecord": {
				JsonObject c = find(clients, "id", p.get("ID"));
				if (c == null)
					return code("actionResult", 30);
				clients.remove(c);
				return code("actionResult", 0);
			}
			case "UploadClientPic": {
				if (files.isEmpty())
					return code("actionResult", 1);
				String name = "clientpic/" + UUID.randomUUID() + "_" + files.keySet().iterator().next();
				uploads.put(name, files.values().iterator().next());
				r = code("actionResult", 0);
				r.addProperty("url", baseUrl() + name);
				r.addProperty("thumbnailUrl", baseUrl() + name);
				return r;
			}
			case "GetSaleOrderStatistics": {
				String by = p.getOrDefault("GroupBy", "");
				if (!Set.of("product", "client", "user").contains(by))
					return code("actionResult", 1);
				int start = toInt(p.get("StartTime")), end = toInt(p.get("EndTime"));
				Map<String, double[]> sums = new LinkedHashMap<>(); // name -> {orders, amount}
				for (JsonElement e : seed.getAsJsonArray("saleOrders")) {
					JsonObject o = e.getAsJsonObject();
					int t = o.get("time").getAsInt();
					if (t == 0) // an order of the seed without a time is placed when first counted, in this month
						o.addProperty("time", t = (int) (System.currentTimeMillis() / 1000));
					if (t < start || t >= end)
						continue;
					JsonObject client = find(clients, "id", str(o, "clientId"));
					String name = by.equals("product") ? str(o, "product") : by.equals("user")
							? str(find(users, "id", str(o, "userId")), "name") : client == null ? "" : str(client, "name");
					double[] sum = sums.computeIfAbsent(name, k -> new double[2]);
					sum[0]++;
					sum[1] += o.get("amount").getAsDouble();
				}
				List<Map.Entry<String, double[]>> rows = new ArrayList<>(sums.entrySet());
				rows.sort((a, b) -> Double.compare(b.getValue()[1], a.getValue()[1]));
				JsonArray list = new JsonArray();
				for (Map.Entry<String, double[]> row : rows) {
					JsonObject item = new JsonObject();
					item.addProperty("Name", row.getKey());
					item.addProperty("OrderCount", (int) row.getValue()[0]);
					item.addProperty("Amount", row.getValue()[1]);
					list.add(item);
				}
				r = code("actionResult", 0);
				r.add("StatisticsList", list);
				return r;
			}
			default:
				return null;
		}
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
				person.addProperty("Telephone", str(user, "officePhone"));
				person.addProperty("Email", str(user, "email"));
				person.addProperty("PositionID", toInt(str(user, "positionId")));
				String position = str(user, "positionName");
				person.add("PositionName", position.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(position));
				person.addProperty("Note", str(user, "note"));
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
		int refused = credentials(token, telephone, md5, deviceToken);
		if (refused != 0)
			return refused;
		// the credentials hold; the company's licence state (always a refusal code) decides
		return companyOf(empty(token) ? str(company, "token") : token).get("licenceCode").getAsInt();
	}

	/** The credential checks of a login: 0 when they hold, else the refusal code. */
	private int credentials(String token, String telephone, String md5, String deviceToken) {
		if (empty(telephone) || empty(md5))
			return 10;
		if (!empty(token) && companyOf(token) == null)
			return 9;
		JsonObject user = find(users, "telephone", telephone);
		if (user == null || !empty(token) && !str(companyOf(token), "id").equals(user.has("companyId") ? str(user, "companyId") : str(company, "id")))
			return 8;
		if (!md5.equalsIgnoreCase(str(user, "passwordMd5")))
			return 7;
		if (!user.get("active").getAsBoolean())
			return 48;
		String bound = str(user, "deviceToken");
		if (deviceToken != null && !bound.isEmpty() && !bound.equals(deviceToken))
			return 33;
		return 0;
	}

	/** The seed company or a signed-up one with this token, or null. */
	private JsonObject companyOf(String token) {
		if (empty(token))
			return null;
		if (token.equals(str(company, "token")))
			return company;
		return find(seed.getAsJsonObject("signUp").getAsJsonArray("companies"), "token", token);
	}

	/**
	 * Company sign-up: the auth code texted to a mobile (kept as its inbox, good for codeSeconds), and the
	 * registration of a company with its first user (the contact, a super manager) under the company's new
	 * token. Refusals: 49 token taken, 50 mobile already a user, 33 wrong or stale auth code, 1 a field missing.
	 */
	private JsonObject signUp(String action, Map<String, String> p) {
		JsonObject signUp = seed.getAsJsonObject("signUp");
		String mobile = p.get("mobile");
		if (empty(mobile))
			return code("actionResult", 1);
		switch (action) {
			case "sendRegAuthCode": {
				JsonObject text = new JsonObject();
				text.addProperty("code", String.format("%06d", new java.util.Random().nextInt(1000000)));
				text.addProperty("time", System.currentTimeMillis());
				texts.put(mobile, text);
				return code("actionResult", 0);
			}
			case "registerCompany": {
				String token = p.get("companyToken");
				for (String key : new String[]{"authCode", "companyName", "companyToken", "city", "contactName", "password"})
					if (empty(p.get(key)))
						return code("actionResult", 1);
				JsonObject text = texts.get(mobile);
				if (text == null || !str(text, "code").equals(p.get("authCode"))
						|| System.currentTimeMillis() - text.get("time").getAsLong() > signUp.get("codeSeconds").getAsLong() * 1000)
					return code("actionResult", 33);
				if (companyOf(token) != null)
					return code("actionResult", 49);
				if (find(users, "telephone", mobile) != null)
					return code("actionResult", 50);
				texts.remove(mobile);
				int companyId = toInt(str(company, "id")), userId = 0;
				for (JsonElement e : signUp.getAsJsonArray("companies"))
					companyId = Math.max(companyId, toInt(str(e.getAsJsonObject(), "id")));
				for (JsonElement e : users)
					userId = Math.max(userId, toInt(str(e.getAsJsonObject(), "id")));
				JsonObject c = new JsonObject();
				c.addProperty("id", String.valueOf(companyId + 1));
				c.addProperty("token", token);
				c.addProperty("name", p.get("companyName"));
				c.addProperty("city", p.get("city"));
				c.add("licenceCode", signUp.get("licenceCode"));
				signUp.getAsJsonArray("companies").add(c);
				JsonObject u = new JsonObject();
				u.addProperty("id", String.valueOf(userId + 1));
				u.addProperty("companyId", str(c, "id"));
				u.addProperty("telephone", mobile);
				u.addProperty("name", p.get("contactName"));
				u.addProperty("passwordMd5", p.get("password").toLowerCase());
				u.addProperty("authority", 1);
				u.addProperty("departmentId", 0);
				u.addProperty("isDepManager", 0);
				u.addProperty("active", true);
				u.addProperty("deviceToken", "");
				u.addProperty("picture", "");
				users.add(u);
				JsonObject r = code("actionResult", 0);
				r.addProperty("companyToken", token);
				r.addProperty("companyName", str(c, "name"));
				r.addProperty("mobile", mobile);
				return r;
			}
			default:
				return null;
		}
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
			config.remove("files");
			config.addProperty("path", baseUrl() + str(newest, "path"));
			config.addProperty("checkcode", md5(hotfixZips.get(str(newest, "path"))));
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

	/**
	 * Message-server login: 0xa1, user id (int, big-endian), 32 ASCII bytes of the password MD5 (or the socket probe's).
	 * A login with the password MD5 keeps its connection; the user's earlier connection is told 0xa3 1 (logged in
	 * elsewhere) and closed.
	 */
	private void serveMessages() {
		while (!msgServer.isClosed()) {
			Socket socket = null;
			try {
				socket = msgServer.accept();
				socket.setSoTimeout(5000);
				byte[] head = socket.getInputStream().readNBytes(37);
				if (head.length < 37 || head[0] != (byte) 0xa1)
					continue;
				String userId = String.valueOf(ByteBuffer.wrap(head, 1, 4).getInt());
				String md5 = new String(head, 5, 32, StandardCharsets.US_ASCII);
				int status;
				boolean keep;
				synchronized (this) {
					JsonObject user = find(users, "id", userId);
					status = user == null || !md5.equalsIgnoreCase(str(user, "passwordMd5"))
							&& !md5.equalsIgnoreCase(str(user, "socketPasswordMd5")) ? 2
							: !user.get("active").getAsBoolean() ? 3 : 0;
					keep = status == 0 && md5.equalsIgnoreCase(str(user, "passwordMd5"));
				}
				socket.getOutputStream().write(new byte[]{(byte) 0xa2, (byte) status});
				if (keep) {
					Socket earlier = connections.put(userId, socket);
					socket = null;
					if (earlier != null) {
						try (Socket kicked = earlier) {
							kicked.getOutputStream().write(new byte[]{(byte) 0xa3, 1});
						} catch (IOException ignored) {
							// the earlier client is gone already
						}
					}
				}
			} catch (IOException e) {
				// socket closed, or a client that broke off: take the next one
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	/** An uploaded check photo as sent; else a small solid PNG for each picture the data name: user pictures, module icons, print pictures. */
	private Answer picture(String path) throws IOException {
		Set<String> known = new HashSet<>();
		for (JsonElement user : users)
			known.add(str(user.getAsJsonObject(), "picture"));
		for (JsonElement module : company.getAsJsonArray("modules"))
			known.add(str(module.getAsJsonObject(), "icon"));
		for (String print : str(company.getAsJsonObject("config"), "printPictureUrl").split(","))
			known.add(print);
		if (path.startsWith("checkpic/") && uploads.containsKey(path))
			return new Answer("image/jpeg", uploads.get(path), null);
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

	/** A zip of the files a hotfix lists (entry name -> text). */
	private static byte[] zip(JsonObject files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (Map.Entry<String, JsonElement> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** Lowercase hex MD5, as the app's MD5.fileMD5 gives it. */
	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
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
