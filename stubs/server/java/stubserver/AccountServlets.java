package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/** Backend stand-in: Home badges and banners, and account changes (SetUserInfo). */
public class AccountServlets {

	/** SetUserInfo setIds 1-5: the parameter, named as the account field it sets. */
	private static final String[] FIELDS = { null, "pic", "name", "sex", "birthday", "tel" };

	public static void register(Map<String, Servlet> m) {
		// Getnum?type=1&position=&cId=&tsId= : unread notices of the user;
		// Getnum?type=2&cId=&tsId= : the student's unfinished homework. datas = the count.
		m.put("Getnum", (q, st) -> {
			List<JsonObject> l;
			if ("1".equals(q.get("type"))) {
				l = st.filter("notices", "c_id", q.get("cId"), "position", q.get("position"), "ts_id", q.get("tsId"),
						"zt", "0");
			} else if ("2".equals(q.get("type"))) {
				l = st.filter("homework", "c_id", q.get("cId"), "sid", q.get("tsId"), "zt", "0");
			} else {
				return Servlet.reply(-1, "type错误");
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", q.get("tsId") == null || q.get("tsId").isEmpty() ? 0 : l.size());
			return r;
		});
		// GetBanners?cId= : the school's banners (urls = image path).
		m.put("GetBanners", (q, st) -> {
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", q.get("cId") == null || q.get("cId").isEmpty() ? new ArrayList<JsonObject>()
					: st.filter("banners", "c_id", q.get("cId")));
			return r;
		});
		// SetUserInfo?setId=&type=&user=&...: 1 pic, 2 name, 3 sex, 4 birthday, 5 tel,
		// 6 oldPwd+newPwd (-4 wrong old password), 7 tel+newPwd (reset: tel must be the account's).
		// -1 bad request, -3 no such account or tel not the account's.
		m.put("SetUserInfo", (q, st) -> {
			String setId = q.get("setId") == null ? "" : q.get("setId");
			if (!setId.matches("[1-7]")) {
				return Servlet.reply(-1, "setId错误");
			}
			int id = Integer.parseInt(setId);
			String value = q.get(id <= 5 ? FIELDS[id] : "newPwd");
			if (value == null || value.isEmpty()) {
				return Servlet.reply(-1, "参数为空");
			}
			JsonObject a = st.account(q.get("type"), q.get("user"));
			if (a == null) {
				return Servlet.reply(-3, "用户不存在");
			}
			if (id <= 5) {
				a.addProperty(FIELDS[id], value);
			} else if (id == 6 && !Store.str(a, "password").equals(q.get("oldPwd"))) {
				return Servlet.reply(-4, "原始密码错误");
			} else if (id == 7 && (q.get("tel") == null || !q.get("tel").equals(Store.str(a, "tel")))) {
				return Servlet.reply(-3, "手机号与账号不符");
			} else {
				a.addProperty("password", value);
			}
			return Servlet.reply(0, "ok");
		});
	}
}
