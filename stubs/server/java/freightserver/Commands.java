/*
 * 货运后台替身（stand-in for the freight backend）的各个命令：每个命令读请求 q，把回复字段写进 r。
 */
package freightserver;

import static freightserver.FreightServer.amount;
import static freightserver.FreightServer.def;
import static freightserver.FreightServer.find;
import static freightserver.FreightServer.need;
import static freightserver.FreightServer.newest;
import static freightserver.FreightServer.num;
import static freightserver.FreightServer.owner;
import static freightserver.FreightServer.page;
import static freightserver.FreightServer.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import freightserver.FreightServer.Refused;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Registers one handler in the server's cmds map for each request name the client sends. Each
 * handler reads fields from the request object q, checks them against the server's in-memory lists
 * (drivers, shippers, trucks, manifests, waybills), and then either writes reply fields into r or
 * throws Refused with a reason. Handlers change the stored JSON records in place, so a status
 * move, a new truck or a new waybill is seen by every later command. Waybill status moves only
 * through these commands: cancel moves 10 to 50, confirm moves 20 to 30, and a rating is accepted
 * only at 40.
 */
class Commands {

	/**
	 * Serves two purposes: it is the wildcard in area(), and a driver who adds it as a frequent
	 * city sees every start area in searchManifest.
	 */
	static final String ALL = "1000";// 全国

	/**
	 * Handlers close over f and read its lists only when they run, so this must be called after
	 * load has filled them, as load does.
	 */
	static void register(FreightServer f) {
		Map<String, FreightServer.Cmd> c = f.cmds;

		// ---- 账号 ----
		c.put("sendValidateCode", (q, r) -> {
			String mobile = s(q, "mobile");
			boolean used = find(f.drivers, "mobile", mobile) != null;
			if (mobile.isEmpty())
				throw new Refused("请输入手机号");
			// When accountType is present the request is treated as a sign-up and the number must
			// be unused; when it is absent, as for a password reset, the number must already
			// belong to a driver.
			if (q.containsKey("accountType") && used)
				throw new Refused("该手机号已注册");
			if (!q.containsKey("accountType") && !used)
				throw new Refused("该手机号未注册");
			// Stores a fresh six-digit code for this number and replaces any earlier one, so only
			// the latest code passes checkCode.
			f.newCode(mobile);
		});
		c.put("register", (q, r) -> {
			// The code is checked first, so a wrong code is reported even when the passwords
			// differ or the number is taken.
			f.checkCode(q);
			if (!s(q, "password").equals(s(q, "passwordAgin")))
				throw new Refused("两次输入的密码不一致");
			if (find(f.drivers, "mobile", s(q, "mobile")) != null)
				throw new Refused("该手机号已注册");
			// newDriver appends a record with status 0, empty cities and focus arrays, and a truck
			// source whose status is 0.
			r.put("userId", f.newDriver(s(q, "mobile"), s(q, "password")).getString("userId"));
		});
		c.put("login", (q, r) -> {
			JSONObject d = find(f.drivers, "mobile", s(q, "mobile"));
			if (d == null || !d.getString("password").equals(s(q, "password")))
				throw new Refused("手机号或密码错误");
			r.put("userId", d.getString("userId"));
			// Each login issues a new token and leaves earlier ones in the tokens map, so several
			// tokens can map to the same user.
			r.put("token", f.newToken(d.getString("userId")));
			// Carries the driver's review status, which is 0 after registration and again after
			// any profile edit.
			r.put("authentication", d.getString("status"));
		});
		c.put("forgetPassword", (q, r) -> {
			// The number is looked up before the code is checked, so an unknown number gives the
			// not-registered reason rather than a code error.
			JSONObject d = need(f.drivers, "mobile", s(q, "mobile"), "该手机号未注册");
			f.checkCode(q);
			if (s(q, "password").isEmpty())
				throw new Refused("请输入新密码");
			d.put("password", s(q, "password"));
		});

		// ---- 司机资料 ----
		c.put("getRule", (q, r) -> r.put("rule", "1".equals(f.driver(q, "userId").getString("status")) ? "1" : "0"));
		c.put("truckpadroneDesc", (q, r) -> {
			JSONObject d = f.driver(q, "truckpadroneId");
			// Each entry is replyKey:recordKey, so truckpadroneMobile is filled from the driver's
			// mobile and truckpadroneId from userId; missing fields become empty strings through
			// s.
			for (String k : "truckpadroneId:userId name:name status:status score:score accountScore:accountScore image:image truckpadroneMobile:mobile".split(" "))
				r.put(k.split(":")[0], s(d, k.split(":")[1]));
			// Counts this driver's waybills whose status is found by substring search in "20 30
			// 40".
			r.put("bargainNums", String.valueOf(f.waybills.stream().filter(w -> d.getString("userId").equals(w.getString("truckpadroneId"))
					&& "20 30 40".contains(w.getString("waybillStatus"))).count()));
			// Only the first truck found for the driver is described; if there is none, the truck
			// fields are left out of the reply.
			JSONObject t = find(f.trucks, "truckpadroneId", d.getString("userId"));
			if (t != null) {
				r.put("trucktypeName", s(f.truckTypes, t.getString("trucktype")));
				for (String k : "truckNum capacity truckLength truckImage".split(" "))
					r.put(k, s(t, k));
			}
			// Lists the driver's frequent cities with their names, in the order they were added.
			r.put("rows", cityRows(f, d));
		});
		// Counts the waybills of the given id that are finished (40) and still unrated (evaluation
		// -1); the id is used as given, so an unknown id gives 0.
		c.put("searchEvaluateNumber", (q, r) -> r.put("total", f.waybills.stream().filter(w -> s(q, "id").equals(w.getString("truckpadroneId"))
				&& "40".equals(w.getString("waybillStatus")) && "-1".equals(w.getString("evaluation"))).count()));
		c.put("searchTruckpadroneInfo", (q, r) -> {
			JSONObject d = f.driver(q, "truckpadroneId");
			for (String k : "mobile name corpName cardNum status image cardImage".split(" "))
				r.put(k, s(d, k));
		});
		c.put("modifyTruckpadroneInfo", (q, r) -> {
			JSONObject d = f.driver(q, "truckpadroneId");
			// Every listed field is overwritten, so a field left out of the request becomes an
			// empty string instead of keeping its old value.
			for (String k : "mobile name corpName cardNum image cardImage".split(" "))
				d.put(k, s(q, k));
			d.put("status", "0");// 改了资料要重新审核
		});
		c.put("addTruckpadroneInfo", (q, r) -> {
			JSONObject d = f.driver(q, "truckpadroneId");
			for (String k : "name refCode cardNum desc".split(" "))
				d.put(k, s(q, k));
			d.put("status", "0");
			// A new truck record is appended even if the driver already has one; truckpadroneDesc
			// reports only the first one found.
			JSONObject t = new JSONObject();
			t.put("truckId", f.id());
			t.put("truckpadroneId", d.getString("userId"));
			for (String k : "truckNum trucktype truckLength capacity drivingImage travelImage operationImage truckImage".split(" "))
				t.put(k, s(q, k));
			// Both flags start at 0 and wait for review.
			t.put("authentication", "0");
			t.put("status", "0");
			f.trucks.add(t);
		});
		c.put("searchAlipay", (q, r) -> r.put("alipay", s(f.driver(q, "truckpadroneId"), "alipay")));
		// If the request has no alipay field, an empty string is stored.
		c.put("modifyAlipay", (q, r) -> f.driver(q, "truckpadroneId").put("alipay", s(q, "alipay")));
		c.put("addFeedback", (q, r) -> {
			JSONObject fb = new JSONObject();
			fb.put("userId", s(q, "userId"));
			fb.put("content", s(q, "content"));
			fb.put("createTime", System.currentTimeMillis());
			f.feedbacks.add(fb);
			// Feedback is kept only in memory and echoed to the console; userId is not checked
			// against drivers.
			System.out.println("[意见反馈] " + fb);
		});

		// ---- 货单 ----
		c.put("searchManifest", (q, r) -> {
			JSONObject d = f.driver(q, "truckpadroneId");
			JSONArray mine = d.getJSONArray("cities");
			// With frequentCity set to 1, only manifests that start in one of the driver's cities
			// are listed, or every manifest if the driver has 1000. Otherwise all manifests are
			// listed, whatever their manifestStatus.
			boolean often = "1".equals(s(q, "frequentCity"));
			// newest sorts by createTime, newest first, before page slices the list, and goods
			// adds the owner's fields and this driver's focus flag.
			page(q, newest(f.manifests, m -> !often || mine.contains(ALL) || mine.contains(m.getString("startArea"))).stream()
					.map(m -> f.goods(m, d.getString("userId"))).collect(Collectors.toList()), r);
		});
		c.put("searchUsers", (q, r) -> {
			String from = s(q, "startArea"), to = s(q, "endArea"), type = s(q, "cargotype");
			// Only open manifests (status 10) are listed. An empty or 1000 area matches any area,
			// and an empty cargotype matches any type. focus is always 0 because goods gets no
			// driver.
			page(q, newest(f.manifests, m -> "10".equals(m.getString("manifestStatus")) && area(from, m.getString("startArea"))
					&& area(to, m.getString("endArea")) && (type.isEmpty() || type.equals(m.getString("cargotype")))).stream()
					.map(m -> f.goods(m, null)).collect(Collectors.toList()), r);
		});
		// truckpadroneId is optional: an unknown or missing one only makes focus 0, while an
		// unknown manifestId is refused.
		c.put("manifestInfo", (q, r) -> r.putAll(f.goods(f.manifest(s(q, "manifestId")), s(q, "truckpadroneId"))));
		c.put("searchCargoTypes", (q, r) -> r.put("rows", f.seed.getJSONArray("cargoTypes")));
		c.put("grabManifest", (q, r) -> {
			JSONObject m = f.manifest(s(q, "manifestId"));
			JSONObject d = f.driver(q, "truckpadroneId");
			// Only a manifest still at status 10 accepts a grab. Its own status is not changed
			// here, so several drivers can grab the same manifest.
			if (!"10".equals(m.getString("manifestStatus")))
				throw new Refused("该货单已结束抢单");
			int n = num(s(q, "truckCount"), 0);
			// The count must lie between 1 and the manifest's truckCount; for example, 3 needed
			// allows 1 to 3. An unparsable value becomes 0 and is refused.
			if (n < 1 || n > num(m.getString("truckCount"), 0))
				throw new Refused("车辆数超出货单所需");
			JSONObject w = new JSONObject();
			w.put("waybillId", f.id());
			w.put("manifestId", m.getString("manifestId"));
			w.put("truckpadroneId", d.getString("userId"));
			w.put("waybillStatus", "10");
			w.put("truckCount", String.valueOf(n));
			w.put("price", s(q, "price"));
			w.put("unit", s(q, "waybill_unit"));
			w.put("load", s(q, "load"));
			// For example, price 200, load 5 and 2 trucks give 400 when the unit is 元/车 and 2000
			// for any other unit.
			w.put("amount", amount(s(q, "price"), s(q, "waybill_unit"), s(q, "load"), n));
			w.put("createTime", System.currentTimeMillis());
			// Gives new waybills the same defaults load gives seeded ones, so every handler can
			// read these fields; evaluation -1 means unrated.
			def(w, "receiveImage type cause processStatus", "");
			w.put("evaluation", "-1");
			w.put("payStatus", "10");
			f.waybills.add(w);
			r.put("waybillId", w.getString("waybillId"));
		});

		// ---- 货主 ----
		c.put("addFocus", (q, r) -> {
			// The focus array is stored on the driver record, so a change shows in later goods and
			// searchTruckpadroneFocus replies; an id already present is not added twice.
			JSONArray focus = f.driver(q, "initiative").getJSONArray("focus");
			String id = need(f.shippers, "userId", s(q, "passive"), "货主不存在").getString("userId");
			if (!focus.contains(id))
				focus.add(id);
		});
		// Removing an id that is not followed is accepted silently, and the shipper is not looked
		// up.
		c.put("cancelFocus", (q, r) -> f.driver(q, "initiative").getJSONArray("focus").remove(s(q, "passive")));
		// Shippers are listed in the order they were followed, not by time, and then paged.
		c.put("searchTruckpadroneFocus", (q, r) -> page(q, f.driver(q, "truckpadroneId").getJSONArray("focus").stream()
				.map(id -> owner(find(f.shippers, "userId", (String) id))).collect(Collectors.toList()), r));
		// Follows waybill to manifest to shipper and replies with the shipper's public fields
		// only.
		c.put("searchUserDesc", (q, r) -> r.putAll(owner(need(f.shippers, "userId",
				f.manifest(f.waybill(q).getString("manifestId")).getString("userId"), "货主不存在"))));
		c.put("sendPhoneInfo", (q, r) -> {
			JSONObject o = need(f.shippers, "userId", s(q, "touser"), "货主不存在");
			JSONObject call = new JSONObject();
			call.put("user", s(q, "user"));
			call.put("touser", o.getString("userId"));
			call.put("createTime", System.currentTimeMillis());
			f.calls.add(call);
			// The call is only logged in memory and on the console; the user field is not checked
			// against drivers.
			System.out.println("[推送] 司机 " + s(q, "user") + " 给货主 " + o.getString("name") + " 打了电话");
		});

		// ---- 运单 ----
		c.put("searchWaybills", (q, r) -> {
			String id = f.driver(q, "truckpadroneId").getString("userId"), st = s(q, "status"), date = s(q, "date");
			// Filters by driver and optional status and sorts newest first. Each waybill is then
			// expanded with bill and kept only if its startDate begins with date, so an empty date
			// keeps all. Paging counts only the kept rows.
			page(q, newest(f.waybills, w -> id.equals(w.getString("truckpadroneId")) && (st.isEmpty() || st.equals(w.getString("waybillStatus"))))
					.stream().map(f::bill).filter(b -> b.getString("startDate").startsWith(date)).collect(Collectors.toList()), r);
		});
		c.put("searchWaybillStatus", (q, r) -> r.put("rows", f.seed.getJSONArray("waybillStatus")));
		// bill merges manifest, shipper and waybill fields, and the waybill's fields win.
		c.put("searchWaybillInfo", (q, r) -> r.putAll(f.bill(f.waybill(q))));
		// Only a waybill still at 10 can be cancelled; it then moves to 50.
		c.put("cancelWaybill", (q, r) -> move(f.waybill(q), "10", "50", "该运单不能取消"));
		c.put("confirmWaybill", (q, r) -> {
			JSONObject w = f.waybill(q);
			// The receipt image is checked before the status, and it is stored only after the move
			// from 20 to 30 succeeds.
			if (s(q, "receiveImage").isEmpty())
				throw new Refused("请上传回单");
			move(w, "20", "30", "该运单不在运输中");
			w.put("receiveImage", s(q, "receiveImage"));
		});
		c.put("comfirmRefund", (q, r) -> {
			JSONObject w = f.waybill(q);
			// A refund can be confirmed only while payStatus is 20 and processStatus is not yet 2.
			// Confirming sets processStatus to 2, so a second call is refused.
			if (!"20".equals(w.getString("payStatus")) || "2".equals(w.getString("processStatus")))
				throw new Refused("没有待确认的退款");
			w.put("processStatus", "2");
		});
		c.put("addEvaluation", (q, r) -> {
			JSONObject w = f.waybill(q);
			if (!"40".equals(w.getString("waybillStatus")))
				throw new Refused("运单未完成，不能评价");
			if (!"-1".equals(w.getString("evaluation")))
				throw new Refused("该运单已评价");
			// The score must parse to 1 through 5; 0, 6 or non-numeric text is refused.
			int score = num(s(q, "score"), 0);
			if (score < 1 || score > 5)
				throw new Refused("请选择评分");
			// Marking the waybill as rated makes a repeat fail the check above.
			w.put("evaluation", String.valueOf(score));
			JSONObject e = new JSONObject();
			// The stored evaluation copies these request fields as strings; initiative and passive
			// are not checked.
			for (String k : "waybillId initiative passive content score".split(" "))
				e.put(k, s(q, k));
			f.evaluations.add(e);
		});

		// ---- 车辆、车源、常跑城市 ----
		c.put("searchMyTrucks", (q, r) -> {
			String id = f.driver(q, "truckpadroneId").getString("userId");
			JSONArray rows = new JSONArray();
			for (JSONObject t : f.trucks)
				if (id.equals(t.getString("truckpadroneId"))) {
					JSONObject row = new JSONObject();
					// Works on a copy, so adding the type name leaves the stored truck unchanged.
					row.putAll(t);
					row.put("name", s(f.truckTypes, t.getString("trucktype")));
					rows.add(row);
				}
			r.put("rows", rows);
		});
		c.put("addTruck", (q, r) -> {
			String id = f.driver(q, "truckpadroneId").getString("userId");
			JSONObject t;
			// With truckId, only one of this driver's own trucks can be edited, and another
			// driver's truck is reported as not existing. Without truckId, a new truck is
			// appended.
			if (q.containsKey("truckId")) {
				t = need(f.trucks, "truckId", s(q, "truckId"), "车辆不存在");
				if (!id.equals(t.getString("truckpadroneId")))
					throw new Refused("车辆不存在");
			} else {
				t = new JSONObject();
				t.put("truckId", f.id());
				t.put("truckpadroneId", id);
				f.trucks.add(t);
			}
			// All listed fields are overwritten, and those absent from the request become empty.
			for (String k : "status truckNum trucktype capacity truckLength drivingImage travelImage operationImage".split(" "))
				t.put(k, s(q, k));
			// Any edit resets authentication to 0.
			t.put("authentication", "0");// 改了证件要重新审核
		});
		c.put("delTruck", (q, r) -> f.trucks.remove(need(f.trucks, "truckId", s(q, "truckId"), "车辆不存在")));
		// Copies the driver's source fields (area, areaName, status) into the reply.
		c.put("searchTruckSource", (q, r) -> r.putAll(f.driver(q, "truckpadroneId").getJSONObject("source")));
		c.put("publishTruck", (q, r) -> {
			JSONObject src = f.driver(q, "truckpadroneId").getJSONObject("source");
			// areaCode must be a city code loaded from city_list; province codes are not in the
			// map.
			String name = f.cities.get(s(q, "areaCode"));
			if (name == null)
				throw new Refused("请选择城市");
			src.put("area", s(q, "areaCode"));
			src.put("areaName", name);
			// status is 1 when the request gives none; a new driver's source starts at 0.
			src.put("status", q.containsKey("status") ? s(q, "status") : "1");
		});
		c.put("searchFrequentCitys", (q, r) -> r.put("rows", cityRows(f, f.driver(q, "truckpadroneId"))));
		// Refuses unknown codes and repeats, and refuses a seventh city because at most six are
		// kept.
		c.put("addFrequentCity", (q, r) -> {
			JSONArray mine = f.driver(q, "truckpadroneId").getJSONArray("cities");
			String code = s(q, "cityCode");
			if (!f.cities.containsKey(code))
				throw new Refused("城市不存在");
			if (mine.contains(code))
				throw new Refused("该城市已是常跑城市");
			if (mine.size() >= 6)
				throw new Refused("常跑城市最多6个");
			mine.add(code);
		});
		// A code that is not in the list is accepted silently.
		c.put("deleteFrequentCity", (q, r) -> f.driver(q, "truckpadroneId").getJSONArray("cities").remove(s(q, "cityCode")));

		// ---- 图片、广告 ----
		c.put("uploadImage", (q, r) -> r.put("imagePath", f.newImage(s(q, "base64"), s(q, "imageType"))));
		// Copies the seed's advert object to the top level of the reply.
		c.put("adverts", (q, r) -> r.putAll(f.seed.getJSONObject("advert")));
	}

	/** 城市码相符，1000（或空）表示全国 */
	static boolean area(String want, String code) {
		// For example, area("", c) and area("1000", c) are true for every c; otherwise the two
		// codes must be equal.
		return want.isEmpty() || ALL.equals(want) || want.equals(code);
	}

	/**
	 * Nothing is written when the waybill is not at from, so a refused move leaves the record
	 * unchanged.
	 */
	static void move(JSONObject w, String from, String to, String reason) {
		if (!from.equals(w.getString("waybillStatus")))
			throw new Refused(reason);
		w.put("waybillStatus", to);
	}

	/**
	 * Builds city and cityName rows in the driver's order; a code missing from city_list gets a
	 * null name.
	 */
	static List<JSONObject> cityRows(FreightServer f, JSONObject d) {
		return d.getJSONArray("cities").stream().map(code -> {
			JSONObject row = new JSONObject();
			row.put("city", code);
			row.put("cityName", f.cities.get(code));
			return row;
		}).collect(Collectors.toList());
	}
}
