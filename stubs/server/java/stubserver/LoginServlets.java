package stubserver;

import java.util.Map;

import com.google.gson.JsonObject;

/** Backend stand-in: Login. */
public class LoginServlets {

	public static void register(Map<String, Servlet> m) {
		// Login?type=1|2&username=&password= : the account without its password, or -3.
		m.put("Login", (q, st) -> {
			JsonObject a = st.account(q.get("type"), q.get("username"));
			if (a == null || !Store.str(a, "password").equals(q.get("password"))) {
				return Servlet.reply(-3, "用户名或密码错误");
			}
			JsonObject datas = a.deepCopy();
			datas.remove("password");
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", datas);
			return r;
		});
	}
}
