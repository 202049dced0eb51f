package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/** Backend stand-in: Shopping cart (collection "cart") and favourites (collection "favourites"). */
public class CartServlets {

	/** Course collections by favourite kind (1 精品, 2 微课, 3 培优, 4 直播). */
	static final String[] FAV_KINDS = { null, "jingpin", "weike", "peiyou", "live" };
	/** Course collections by cart kind (1 培优, 2 直播). */
	static final String[] CART_KINDS = { null, "peiyou", "live" };

	public static void register(Map<String, Servlet> m) {
		// MyGwcData?cId=&sid= : the cart's tutoring courses (Pdatas) and live lessons (Ldatas), or -4 when empty.
		m.put("MyGwcData", (q, st) -> {
			List<JsonObject> rows = st.filter("cart", "c_id", q.get("cId"), "sid", q.get("sid"));
			if (rows.isEmpty()) {
				return Servlet.reply(-4, "购物车为空");
			}
			List<JsonObject> p = new ArrayList<JsonObject>();
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject row : rows) {
				int kind = row.get("leixing").getAsInt();
				JsonObject item = item(st, CART_KINDS, kind, Store.str(row, "vid"));
				if (item != null) {
					(kind == 1 ? p : l).add(item);
				}
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("Pdatas", p);
			r.put("Ldatas", l);
			return r;
		});
		// deletegouwuche?cid=&sid=&leixing=&vid= : removes the row, -3 when there was none.
		m.put("deletegouwuche", (q, st) -> remove(st.list("cart"), q, null));
		// GetShoucang?cId=&sid=&type=[&page=] : favourites of all kinds, newest first, 15 a page; -3 when none.
		m.put("GetShoucang", (q, st) -> {
			List<JsonObject> rows = st.filter("favourites", "c_id", q.get("cId"), "sid", q.get("sid"), "type", q.get("type"));
			if (rows.isEmpty()) {
				return Servlet.reply(-3, "暂无收藏");
			}
			Collections.reverse(rows);
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonObject row : Store.page(rows, q.get("page"), 15)) {
				int kind = row.get("leixing").getAsInt();
				JsonObject item = item(st, FAV_KINDS, kind, Store.str(row, "vid"));
				if (item != null) {
					items.add(item);
				}
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("allCount", rows.size());
			r.put("MyShoucang", items);
			return r;
		});
		// deleteshoucangt (teacher) / deleteshoucangs (student) ?cid=&sid=&leixing=&vid= : 0, or -3 when none removed.
		m.put("deleteshoucangt", (q, st) -> remove(st.list("favourites"), q, "1"));
		m.put("deleteshoucangs", (q, st) -> remove(st.list("favourites"), q, "2"));
	}

	/** A copy of the course of this kind and id, with its kind as "leixing", or null. */
	static JsonObject item(Store st, String[] kinds, int kind, String id) {
		JsonObject course = kind > 0 && kind < kinds.length ? st.find(kinds[kind], "id", id) : null;
		if (course == null) {
			return null;
		}
		JsonObject item = course.deepCopy();
		item.addProperty("leixing", kind);
		return item;
	}

	private static Map<String, Object> remove(List<JsonObject> l, Map<String, String> q, String type) {
		for (Iterator<JsonObject> it = l.iterator(); it.hasNext();) {
			JsonObject o = it.next();
			if (String.valueOf(q.get("cid")).equals(Store.str(o, "c_id")) && String.valueOf(q.get("sid")).equals(Store.str(o, "sid"))
					&& String.valueOf(q.get("leixing")).equals(Store.str(o, "leixing")) && String.valueOf(q.get("vid")).equals(Store.str(o, "vid"))
					&& (type == null || type.equals(Store.str(o, "type")))) {
				it.remove();
				return Servlet.reply(0, "删除成功");
			}
		}
		return Servlet.reply(-3, "删除失败");
	}
}
