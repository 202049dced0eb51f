package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/** Backend stand-in: 平安校园: class cameras (collection "cameras"), their price (school record) and purchases ("peace_orders"). */
public class CameraServlets {

	/** Days a purchase lasts by peace_leibie: 1 a month, 2 a semester, 3 a year. */
	private static final int[] DAYS = { 0, 30, 180, 365 };

	public static void register(Map<String, Servlet> m) {
		// PeaceScServlet?type=1&username= : the cameras of the teacher's classes, or -3.
		m.put("PeaceScServlet", (q, st) -> {
			JsonObject t = st.account("1", q.get("username"));
			List<JsonObject> cams = new ArrayList<JsonObject>();
			if (t != null) {
				for (JsonObject c : st.filter("classes", "t_id", Store.str(t, "id"))) {
					cams.addAll(st.filter("cameras", "class_id", Store.str(c, "id")));
				}
			}
			if (cams.isEmpty()) {
				return Servlet.reply(-3, "没有摄像头");
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", Collections.singletonMap("myArrayList", cams));
			return r;
		});
		// GetPeaceData?cId=&sId= : the student's purchases still in their period, each with the class camera as "peace"; none = -3.
		m.put("GetPeaceData", (q, st) -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject o : st.filter("peace_orders", "c_id", q.get("cId"), "sid", q.get("sId"))) {
				long end = Long.parseLong(Store.str(o, "ctime")) + DAYS[o.get("peace_leibie").getAsInt()] * 86400L;
				JsonObject cam = st.find("cameras", "class_id", Store.str(o, "class_id"));
				if (cam != null && end > Store.now()) {
					JsonObject row = o.deepCopy();
					row.add("peace", cam.deepCopy());
					out.add(row);
				}
			}
			if (out.isEmpty()) {
				return Servlet.reply(-3, "没有购买平安校园");
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", out);
			return r;
		});
		// GetPeaceNx?cId= : the school's price and period as [{peace_price, peace_leibie}], or -3.
		m.put("GetPeaceNx", (q, st) -> {
			JsonObject s = st.find("schools", "c_id", q.get("cId"));
			if (s == null) {
				return Servlet.reply(-3, "没有该学校");
			}
			List<JsonObject> datas = new ArrayList<JsonObject>();
			datas.add(s);
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", datas);
			return r;
		});
		// GetPeaceGB?type=1&cId= : the school's classes (their grades); type=2 adds &grade= : that grade's classes. Rows {id, grade, name}.
		m.put("GetPeaceGB", (q, st) -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			String grade = "2".equals(q.get("type")) ? q.get("grade") : "";
			for (JsonObject c : st.filter("classes", "c_id", q.get("cId"), "grade", grade)) {
				JsonObject row = new JsonObject();
				row.add("id", c.get("id"));
				row.add("grade", c.get("grade"));
				row.add("name", c.get("name"));
				out.add(row);
			}
			if (out.isEmpty()) {
				return Servlet.reply(-3, "没有班级");
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", out);
			return r;
		});
	}
}
