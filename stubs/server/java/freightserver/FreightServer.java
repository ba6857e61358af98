/*
 * 货运后台的替身（stand-in for the freight backend）：JDK HttpServer + fastjson，数据在内存里，从 stubs/server/seed.json 载入。
 * 8080: POST /freightAPI/server/services（{"命令":{...}}），GET /version_update/car_freight_version_info.txt
 * 8082: GET /images/<name>（stubs/server/images 下的图片和上传的图片）
 * 验证码打印在控制台上（短信网关的替身），也可用 lastCode(mobile) 读取。
 */
package freightserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds all the in-memory data and both HTTP servers. Command handlers run one at a time under
 * this instance's lock in services, and lastCode uses the same lock.
 */
public class FreightServer {

	/** 拒绝请求：回 rsp_code "0" 和原因 */
	static class Refused extends RuntimeException {
		/**
		 * The message becomes rsp_desc; services first clears any fields the handler had already
		 * written.
		 */
		Refused(String reason) {
			super(reason);
		}
	}

	interface Cmd {
		/**
		 * q is the inner object of the request; r is the reply object, to which services adds
		 * rsp_code after run returns.
		 */
		void run(JSONObject q, JSONObject r);
	}

	/**
	 * Relative path, like seed.json and city_list in load, so the server must be started from the
	 * project root.
	 */
	static final Path IMAGES = Paths.get("stubs/server/images");

	final Map<String, Cmd> cmds = new HashMap<>();
	final Map<String, String> cities = new HashMap<>();// 城市码 -> 名称（city_list）
	/**
	 * Filled by login. services refuses a request whose token field is present but not in this
	 * map; a request without a token field skips the check.
	 */
	final Map<String, String> tokens = new HashMap<>();// token -> userId
	final Map<String, String> codes = new HashMap<>();// 手机号 -> 验证码
	/**
	 * Concurrent because image() reads it on the image server's thread without the lock services
	 * holds.
	 */
	final Map<String, byte[]> images = new ConcurrentHashMap<>();// 上传的图片
	final List<JSONObject> feedbacks = new ArrayList<>(), calls = new ArrayList<>(), evaluations = new ArrayList<>();
	final Random random = new Random();
	JSONObject seed, truckTypes;
	List<JSONObject> drivers, shippers, trucks, manifests, waybills;
	/**
	 * Each new id is ++seq, so the first is 9001; drivers, trucks, waybills and image names all
	 * draw from this one counter.
	 */
	int seq = 9000;
	HttpServer api, img;

	public static FreightServer start() throws IOException {
		FreightServer s = new FreightServer();
		s.load();
		// Both servers bind only to the loopback address; create fails if a port is already in
		// use. load runs first, so every command exists before the servers start.
		s.api = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		s.api.createContext("/freightAPI/server/services", s::services);
		s.api.createContext("/version_update/car_freight_version_info.txt",
				ex -> send(ex, 200, "text/plain;charset=utf-8", s.seed.getJSONObject("version").toJSONString().getBytes(StandardCharsets.UTF_8)));
		s.img = HttpServer.create(new InetSocketAddress("127.0.0.1", 8082), 0);
		s.img.createContext("/images/", s::image);
		s.api.start();
		s.img.start();
		return s;
	}

	public void stop() {
		// A delay of 0 stops each server without waiting for exchanges in progress.
		api.stop(0);
		img.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("货运后台替身已启动：127.0.0.1:8080（接口）、127.0.0.1:8082（图片）");
	}

	/** 发给该手机号的最后一个验证码（短信网关的收件箱） */
	public synchronized String lastCode(String mobile) {
		// Uses the same lock as services, so a read does not race a command that is writing codes.
		return codes.get(mobile);
	}

	void load() throws IOException {
		seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		truckTypes = seed.getJSONObject("truckTypes");
		drivers = list("drivers");
		shippers = list("shippers");
		trucks = list("trucks");
		manifests = list("manifests");
		waybills = list("waybills");
		// Seeded waybills get the same defaults grabManifest writes, so handlers can read these
		// fields.
		for (JSONObject w : waybills) {
			def(w, "receiveImage type cause processStatus", "");
			def(w, "evaluation", "-1");
			def(w, "payStatus", "10");
		}
		// The first line of city_list is a JSON array of provinces, each with a child array of
		// code and name; only the children enter the cities map.
		JSONArray provinces = JSON.parseArray(Files.readAllLines(Paths.get("src/main/assets/city_list"), StandardCharsets.UTF_8).get(0));
		for (int i = 0; i < provinces.size(); i++) {
			JSONArray child = provinces.getJSONObject(i).getJSONArray("child");
			for (int j = 0; j < child.size(); j++)
				cities.put(child.getJSONObject(j).getString("code"), child.getJSONObject(j).getString("name"));
		}
		// Runs last, once the lists and cities are filled.
		Commands.register(this);
	}

	/**
	 * Builds a new list on each call; load builds the main lists once, while bill and cargoName
	 * rebuild theirs on every call.
	 */
	List<JSONObject> list(String key) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.size(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	void services(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String cmd = "error";
		JSONObject r = new JSONObject();
		try {
			JSONObject req = JSON.parseObject(body);
			// Only the first key names the command, as in {"login":{...}}, and its value becomes
			// q.
			cmd = req.keySet().iterator().next();
			JSONObject q = req.getJSONObject(cmd);
			Cmd c = cmds.get(cmd);
			if (c == null)
				throw new Refused("未知命令");
			synchronized (this) {
				// The token check runs under the lock too, so a token is checked against the same
				// map state the handler then sees.
				if (q.containsKey("token") && !tokens.containsKey(q.getString("token")))
					throw new Refused("登录已失效，请重新登录");
				c.run(q, r);
			}
			// Written after the handler runs, so it replaces any rsp_code the handler put.
			r.put("rsp_code", "1");
		} catch (Refused e) {
			r.clear();
			r.put("rsp_code", "0");
			r.put("rsp_desc", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			r.clear();
			r.put("rsp_code", "0");
			r.put("rsp_desc", "请求有误");
		}
		JSONObject reply = new JSONObject();
		// The reply is wrapped under the command name and always sent with HTTP 200, even on
		// refusal.
		reply.put(cmd, r);
		send(ex, 200, "application/json;charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/images/".length());
		byte[] b = images.get(name);
		Path f = IMAGES.resolve(name);
		// Uploaded images win. Otherwise a file under IMAGES is served only if the name is not
		// empty, has no "..", and names a regular file.
		if (b == null && !name.contains("..") && !name.isEmpty() && Files.isRegularFile(f))
			b = Files.readAllBytes(f);
		if (b == null)
			send(ex, 404, "text/plain", new byte[0]);
		else
			send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpExchange there is no body, as for the empty 404.
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	// ---- 数据工具 ----

	String id() {
		// Not synchronized itself; its callers here run inside the lock services holds.
		return String.valueOf(++seq);
	}

	/**
	 * Turns a missing or null field into "", which the isEmpty checks in handlers rely on.
	 */
	static String s(JSONObject q, String key) {
		String v = q.getString(key);
		return v == null ? "" : v;
	}

	/**
	 * Sets each space-separated key only if it is absent, so existing values, even null ones, are
	 * kept.
	 */
	static void def(JSONObject o, String keys, Object value) {
		for (String k : keys.split(" "))
			if (!o.containsKey(k))
				o.put(k, value);
	}

	/**
	 * Linear scan that compares string values and returns the first match; a null value never
	 * matches.
	 */
	static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l)
			if (value != null && value.equals(o.getString(key)))
				return o;
		return null;
	}

	static JSONObject need(List<JSONObject> l, String key, String value, String reason) {
		JSONObject o = find(l, key, value);
		if (o == null)
			throw new Refused(reason);
		return o;
	}

	JSONObject driver(JSONObject q, String key) {
		// key names the request field that holds the driver's id, such as truckpadroneId or
		// initiative.
		return need(drivers, "userId", s(q, key), "司机不存在");
	}

	JSONObject manifest(String id) {
		return need(manifests, "manifestId", id, "货单不存在");
	}

	JSONObject waybill(JSONObject q) {
		return need(waybills, "waybillId", s(q, "waybillId"), "运单不存在");
	}

	static int num(String v, int def) {
		try {
			// " 3 " gives 3; null (a NullPointerException from trim) or non-numeric text gives
			// def.
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static BigDecimal dec(String v) {
		try {
			// Gives null on null or unparsable input; amount refuses a null price but only skips a
			// null load.
			return new BigDecimal(v.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 新的在前，按 createTime 排序 */
	static List<JSONObject> newest(List<JSONObject> l, Predicate<JSONObject> p) {
		// A missing createTime counts as 0, so such records sort last, and ties keep list order.
		return l.stream().filter(p).sorted(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed())
				.collect(Collectors.toList());
	}

	/** 分页：currentPage 从 1 开始，pageSize 默认 10 */
	static void page(JSONObject q, List<JSONObject> all, JSONObject r) {
		String size = q.getString("pageSize");
		// A missing or unparsable pageSize gives 10. For example, currentPage 3 and pageSize 10
		// copy items 20 to 29, while currentPage 0 gives start 0 and end 0 and so no rows.
		int n = num(size == null ? "" : size, 10), p = num(s(q, "currentPage"), 1);
		JSONArray rows = new JSONArray();
		for (int i = Math.max(0, (p - 1) * n); i < all.size() && i < p * n; i++)
			rows.add(all.get(i));
		r.put("rows", rows);
	}

	/** 货主的公开信息 */
	static JSONObject owner(JSONObject s) {
		JSONObject o = new JSONObject();
		// Only these fields are copied, as strings, so no other shipper fields reach the reply.
		for (String k : "userId name mobile account image status score bargainNums".split(" "))
			o.put(k, s(s, k));
		return o;
	}

	String cargoName(String code) {
		// An unknown code gives an empty name.
		JSONObject t = find(list("cargoTypes"), "code", code);
		return t == null ? "" : t.getString("name");
	}

	/** 货单连同货主、类型名称和该司机是否关注 */
	JSONObject goods(JSONObject m, String driverId) {
		JSONObject g = owner(need(shippers, "userId", m.getString("userId"), "货主不存在"));
		// def writes into the stored manifest, so these defaults stay on it.
		def(m, "desc cargoImage receive receiveContact", "");
		// Manifest fields replace same-named shipper fields from owner.
		g.putAll(m);
		g.put("trucktypeName", s(truckTypes, m.getString("trucktype")));
		g.put("cargotypeName", cargoName(m.getString("cargotype")));
		JSONObject d = find(drivers, "userId", driverId);
		// focus is "1" only when driverId names a driver who follows this manifest's shipper.
		g.put("focus", d != null && d.getJSONArray("focus").contains(m.getString("userId")) ? "1" : "0");
		return g;
	}

	/** 运单连同货单的信息 */
	JSONObject bill(JSONObject w) {
		JSONObject m = manifest(w.getString("manifestId"));
		JSONObject b = goods(m, null);
		// Saved before the waybill fields are merged, since the waybill's truckCount then replaces
		// the manifest's.
		b.put("manifestTruckCount", m.getString("truckCount"));
		b.putAll(w);
		// An unknown status code gives an empty statusName.
		JSONObject st = find(list("waybillStatus"), "code", w.getString("waybillStatus"));
		b.put("statusName", st == null ? "" : st.getString("name"));
		return b;
	}

	JSONObject newDriver(String mobile, String password) {
		JSONObject d = new JSONObject();
		d.put("userId", id());
		d.put("mobile", mobile);
		d.put("password", password);
		d.put("status", "0");
		d.put("score", "0");
		d.put("accountScore", "0");
		// On the fresh object, def sets each of these fields to "".
		def(d, "name image cardNum corpName cardImage alipay refCode desc", "");
		d.put("cities", new JSONArray());
		d.put("focus", new JSONArray());
		JSONObject src = new JSONObject();
		src.put("area", "");
		src.put("areaName", "");
		src.put("status", "0");
		d.put("source", src);
		drivers.add(d);
		return d;
	}

	void checkCode(JSONObject q) {
		String code = codes.get(s(q, "mobile"));
		// Compares with the latest code for the number; codes are not removed, so a code keeps
		// working until a new one is sent.
		if (code == null || !code.equals(s(q, "validateCode")))
			throw new Refused("验证码错误");
	}

	String newCode(String mobile) {
		// Zero-padded to six digits, so 4821 becomes 004821.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[短信] " + mobile + " 验证码：" + code);
		return code;
	}

	String newImage(String base64, String type) {
		// The MIME decoder skips line breaks in the text; invalid base64 throws
		// IllegalArgumentException, which services reports as a generic error.
		byte[] b = Base64.getMimeDecoder().decode(base64);
		if (b.length == 0)
			throw new Refused("图片为空");
		// For example, type "PNG" with seq at 9004 gives img9005.png.
		String name = "img" + id() + "." + (type.isEmpty() ? "jpg" : type.toLowerCase());
		images.put(name, b);
		return name;
	}

	String newToken(String userId) {
		// A random UUID with its hyphens removed, giving 32 hex characters.
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, userId);
		return t;
	}

	static String amount(String price, String unit, String load, int count) {
		BigDecimal p = dec(price), l = dec(load);
		if (p == null)
			throw new Refused("价格有误");
		BigDecimal a = p.multiply(BigDecimal.valueOf(count));
		// The load multiplies in only for units other than 元/车; an unparsable load is skipped, so
		// the amount is price times count.
		if (!"元/车".equals(unit) && l != null)
			a = a.multiply(l);
		// Trailing zeros are stripped without scientific notation, so 2000.00 becomes "2000".
		return a.stripTrailingZeros().toPlainString();
	}
}
