package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Backend stand-in: One backend servlet of the stand-in: answers the decoded query with an object sent as JSON, or a String sent as is. */
public interface Servlet {

	Object handle(Map<String, String> q, Store st) throws Exception;

	/** The usual reply head {"returnCode":code,"message":message}; put "datas" etc. on it. */
	static Map<String, Object> reply(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("returnCode", code);
		m.put("message", message);
		return m;
	}
}
