package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Backend stand-in: Notices, the teacher's classes and feedback. */
public class ProfileServlets {

	public static void register(Map<String, Servlet> m) {
		// MessagesServlet?cId=&position=1|2&tsId= : the notices of that school, role and person, newest first.
		m.put("MessagesServlet", (q, st) -> {
			List<JsonObject> l = st.filter("notices", "c_id", q.get("cId"), "position", q.get("position"), "ts_id", q.get("tsId"));
			Collections.sort(l, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(Long.parseLong(Store.str(b, "ctime")), Long.parseLong(Store.str(a, "ctime")));
				}
			});
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", l);
			return r;
		});
		// DelectMessage?id= : deletes the notice.
		m.put("DelectMessage", (q, st) -> {
			JsonObject n = st.find("notices", "id", q.get("id"));
			if (n == null) {
				return Servlet.reply(-2, "没有该通知");
			}
			st.list("notices").remove(n);
			return Servlet.reply(0, "ok");
		});
		// SetMessageszt?id= : marks the notice read (zt 1).
		m.put("SetMessageszt", (q, st) -> {
			JsonObject n = st.find("notices", "id", q.get("id"));
			if (n == null) {
				return Servlet.reply(-2, "没有该通知");
			}
			n.addProperty("zt", 1);
			return Servlet.reply(0, "ok");
		});
		// GetClassStu?tId= : the teacher's classes, each with its student count and students; -2 without a teacher id.
		m.put("GetClassStu", (q, st) -> {
			String tId = q.get("tId");
			if (tId == null || tId.isEmpty() || tId.equals("0")) {
				return Servlet.reply(-2, "老师的id获取失败");
			}
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : st.filter("classes", "t_id", tId)) {
				JsonObject o = c.deepCopy();
				JsonArray stu = new JsonArray();
				for (JsonObject s : st.filter("students", "class_id", Store.str(c, "id"))) {
					JsonObject u = s.deepCopy();
					u.remove("password");
					stu.add(u);
				}
				o.addProperty("student", stu.size());
				o.add("userList", stu);
				out.add(o);
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", out);
			return r;
		});
		// YiJianFanKui?type=&user=&content= : keeps the feedback; -2 when empty.
		m.put("YiJianFanKui", (q, st) -> {
			String content = q.get("content");
			if (content == null || content.trim().isEmpty()) {
				return Servlet.reply(-2, "内容为空");
			}
			JsonObject f = new JsonObject();
			f.addProperty("id", st.nextId("feedback"));
			f.addProperty("type", q.get("type"));
			f.addProperty("user", q.get("user"));
			f.addProperty("content", content);
			f.addProperty("ctime", String.valueOf(Store.now()));
			st.list("feedback").add(f);
			return Servlet.reply(0, "ok");
		});
	}
}
