package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Backend stand-in: Courses: grade/subject drop-downs, the 培优 ("peiyou"), 精品 ("jingpin"), 微课 ("weike") and live
 * ("live") lists, orders ("orders", leixing 1 培优 / 2 live), favourites ("favourites", leixing 1 精品,
 * 2 微课, 3 培优, 4 live), the cart ("cart") and the payment service's notify.
 */
public class CourseServlets {

	public static void register(Map<String, Servlet> m) {
		// DropGrade?type=&username= : the grades of the user's school [{id, sid, title}], or -3.
		m.put("DropGrade", (q, st) -> {
			JsonObject a = st.account(q.get("type"), q.get("username"));
			return rows(a == null ? new ArrayList<JsonObject>() : st.filter("grades", "c_id", Store.str(a, "c_id")));
		});
		// DropSubject?type=&username=&gragId=<grade sid> : the subjects taught in that grade [{id, title}], or -3.
		m.put("DropSubject", (q, st) -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject s : st.list("subjects")) {
				if (empty(q.get("gragId")) || s.getAsJsonArray("grade_sids").contains(new JsonPrimitive(Integer.valueOf(q.get("gragId"))))) {
					JsonObject row = new JsonObject();
					row.add("id", s.get("id"));
					row.add("title", s.get("title"));
					out.add(row);
				}
			}
			return rows(out);
		});
		// PewVideoSelevt (培优) / SmallVideo (微课)?cId=&page=[&gragId=<grade id>][&subId=<subject id>] : 15 a page with allCount; -3 when nothing to show.
		m.put("PewVideoSelevt", (q, st) -> page(st.filter("peiyou", "c_id", q.get("cId"), "cid", q.get("gragId"),
				"bid", q.get("subId")), q.get("page")));
		m.put("SmallVideo", (q, st) -> page(st.filter("weike", "c_id", q.get("cId"), "cid", q.get("gragId"),
				"bid", q.get("subId")), q.get("page")));
		// LiveVideoServlet?LiveType=1 now (started, not ended) / 2 past / 3 upcoming, filters and paging as above.
		m.put("LiveVideoServlet", (q, st) -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject o : st.filter("live", "c_id", q.get("cId"), "cid", q.get("gragId"), "bid", q.get("subId"))) {
				long now = Store.now();
				int kind = now < Long.parseLong(Store.str(o, "starttime")) ? 3
						: now > Long.parseLong(Store.str(o, "endtime")) ? 2 : 1;
				if (String.valueOf(kind).equals(q.get("LiveType"))) {
					out.add(o);
				}
			}
			return page(out, q.get("page"));
		});
		// Jingpicontents?cId=[&classId=<grade id>][&bid=<subject id>][&page=] : 精品 videos; the 精品 list of
		// Ft_class_jingpin pages it (15 a page), the detail screen's catalogue (no page) gets them all.
		m.put("Jingpicontents", (q, st) -> related(st.filter("jingpin", "c_id", q.get("cId"), "cid", q.get("classId"),
				"bid", q.get("bid")), q.get("page")));
		// Smallcontents?cId=&bid=&classId= : the 微课 of that school, subject and grade.
		m.put("Smallcontents", (q, st) -> related(st.filter("weike", "c_id", q.get("cId"), "cid", q.get("classId"),
				"bid", q.get("bid")), q.get("page")));
		// Isdingdan?leixing=&cId=&vid=&sid= : 0 when the user has bought it, else -3.
		m.put("Isdingdan", (q, st) -> Servlet.reply(
				find(st, "orders", "c_id", q.get("cId"), "sid", q.get("sid"), "leixing", q.get("leixing"), "vid", q.get("vid")) != null
						? 0 : -3, "ok"));
		// GetIsShouCang?leixing=&cId=&type=&sid=&vId= : 0 when it is a favourite of the user, else -3.
		m.put("GetIsShouCang", (q, st) -> Servlet.reply(fav(st, q) != null ? 0 : -3, "ok"));
		// ShouCangVideo?leixing=&cId=&type=&sid=&vId= : adds the favourite. The detail screens also send it
		// without type after adding to the cart; a favourite belongs to a user type, so nothing is stored then.
		m.put("ShouCangVideo", (q, st) -> {
			if (!empty(q.get("type")) && fav(st, q) == null) {
				JsonObject f = row(st, "favourites", q.get("cId"), q.get("sid"), q.get("leixing"), q.get("vId"));
				f.addProperty("type", q.get("type"));
				f.addProperty("ctime", String.valueOf(Store.now()));
			}
			return Servlet.reply(0, "收藏成功");
		});
		// SetGwcServlet?leixing=1|2&cId=&sid=&vId=&price= : adds to the cart; -4 when it is there already.
		m.put("SetGwcServlet", (q, st) -> {
			if (find(st, "cart", "c_id", q.get("cId"), "sid", q.get("sid"), "leixing", q.get("leixing"), "vid", q.get("vId")) != null) {
				return Servlet.reply(-4, "已在购物车中");
			}
			row(st, "cart", q.get("cId"), q.get("sid"), q.get("leixing"), q.get("vId"))
					.addProperty("price", Double.parseDouble(q.get("price")));
			return Servlet.reply(0, "ok");
		});
		// notify?code=&cid=&sid=&price=&... : the payment service reports a paid order (BillingClient).
		// code 2 (平安校园, &classid=&leibie=) goes to peace_orders; codes 0/1/3 (&items=<leixing>_<id>,...) to
		// orders, each bought item leaving the cart. An unknown course fails the notify.
		m.put("notify", (q, st) -> {
			String now = String.valueOf(Store.now());
			if ("2".equals(q.get("code"))) {
				JsonObject o = new JsonObject();
				o.addProperty("id", st.nextId("peace_orders"));
				o.addProperty("c_id", q.get("cid"));
				o.addProperty("sid", Integer.parseInt(q.get("sid")));
				o.addProperty("class_id", Integer.parseInt(q.get("classid")));
				o.addProperty("peace_leibie", Integer.parseInt(q.get("leibie")));
				o.addProperty("price", Double.parseDouble(q.get("price")));
				o.addProperty("ctime", now);
				st.list("peace_orders").add(o);
				return Servlet.reply(0, "ok");
			}
			for (String item : q.get("items").split(",")) {
				String[] lv = item.split("_");
				JsonObject course = st.find("1".equals(lv[0]) ? "peiyou" : "live", "id", lv[1]);
				if (!"1".equals(lv[0]) && !"2".equals(lv[0]) || course == null) {
					throw new IllegalArgumentException("no course " + item);
				}
				if (find(st, "orders", "c_id", q.get("cid"), "sid", q.get("sid"), "leixing", lv[0], "vid", lv[1]) == null) {
					JsonObject o = row(st, "orders", q.get("cid"), q.get("sid"), lv[0], lv[1]);
					o.add("price", course.get("price"));
					o.addProperty("ctime", now);
				}
				st.list("cart").remove(find(st, "cart", "c_id", q.get("cid"), "sid", q.get("sid"), "leixing", lv[0], "vid", lv[1]));
			}
			return Servlet.reply(0, "ok");
		});
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** The record whose fields equal all the given values exactly (an empty value matches nothing here). */
	private static JsonObject find(Store st, String coll, String... pairs) {
		for (JsonObject o : st.list(coll)) {
			boolean ok = true;
			for (int i = 0; ok && i < pairs.length; i += 2) {
				ok = pairs[i + 1] != null && pairs[i + 1].equals(Store.str(o, pairs[i]));
			}
			if (ok) {
				return o;
			}
		}
		return null;
	}

	private static JsonObject fav(Store st, Map<String, String> q) {
		return find(st, "favourites", "c_id", q.get("cId"), "sid", q.get("sid"), "type", q.get("type"),
				"leixing", q.get("leixing"), "vid", q.get("vId"));
	}

	/** Adds {id, c_id, sid, leixing, vid} to the collection, numbers as in the seed. */
	private static JsonObject row(Store st, String coll, String cId, String sid, String leixing, String vid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", st.nextId(coll));
		o.addProperty("c_id", cId);
		o.addProperty("sid", Integer.parseInt(sid));
		o.addProperty("leixing", Integer.parseInt(leixing));
		o.addProperty("vid", Integer.parseInt(vid));
		st.list(coll).add(o);
		return o;
	}

	private static Map<String, Object> rows(List<JsonObject> l) {
		Map<String, Object> r = Servlet.reply(l.isEmpty() ? -3 : 0, l.isEmpty() ? "没有数据" : "ok");
		r.put("datas", l);
		return r;
	}

	private static Map<String, Object> page(List<JsonObject> l, String page) {
		Map<String, Object> r = rows(Store.page(l, page, 15));
		r.put("allCount", l.size());
		return r;
	}

	private static Map<String, Object> related(List<JsonObject> l, String page) {
		return page == null ? rows(l) : page(l, page);
	}
}
