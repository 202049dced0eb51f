/*
 * Registers request handlers in the shared map, each a lambda that reads query parameters, reads
 * or changes the Store's collections and returns a reply map from Servlet.reply, sometimes with
 * extra keys. SetTeaHomework adds one homework row per selected student that points at a set;
 * GetStuHomework joins the set's title, subject and questions back onto those rows. Hand-ins
 * (SetStudanan for assignments, SetStudananzc for self-test papers) first build a record with
 * wrongRecord, which rejects answers that do not line up with the questions, then store it with
 * addWrong, which skips it when no answer was flagged 0. bought joins orders to their courses for
 * the course lists.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Backend stand-in: My courses (teacher's micro-lessons, student's bought courses) and homework: assignments, submitting,
 * the wrong-question book, self-test papers, and publishing sets (collections homework_sets, homework,
 * wrong, papers, paper_results, orders).
 */
public class HomeworkServlets {

	public static void register(Map<String, Servlet> m) {
		// doclassfortea?cid=&sid= : the micro-lessons of teacher sid in school cid.
		m.put("doclassfortea", (q, st) -> {
			if (empty(q.get("cid")) || empty(q.get("sid"))) {
				return Servlet.reply(-3, "参数错误");
			}
			List<JsonObject> l = st.filter("weike", "c_id", q.get("cid"), "t_id", q.get("sid"));
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("allCount", l.size());
			r.put("datas", l);
			return r;
		});
		// MyCourseData?cId=&sid= : bought tutoring (Pdatas, also as datas) and live (Ldatas) courses, ctime = purchase time.
		m.put("MyCourseData", (q, st) -> {
			if (empty(q.get("sid"))) {
				return Servlet.reply(-3, "参数错误");
			}
			List<JsonObject> p = bought(st, q.get("cId"), q.get("sid"), "1", "peiyou");
			List<JsonObject> l = bought(st, q.get("cId"), q.get("sid"), "2", "live");
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("allCount", p.size() + l.size());
			r.put("Pdatas", p);
			r.put("Ldatas", l);
			r.put("datas", p);
			return r;
		});
		// dolistmyclasszhibo?cid=&sid= : bought live courses as datas.
		m.put("dolistmyclasszhibo", (q, st) -> {
			if (empty(q.get("sid"))) {
				return Servlet.reply(-3, "参数错误");
			}
			List<JsonObject> l = bought(st, q.get("cid"), q.get("sid"), "2", "live");
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("allCount", l.size());
			r.put("datas", l);
			return r;
		});
		// GetStuHomework?cId=&sId= : the student's assignments, newest first, with their set's questions.
		m.put("GetStuHomework", (q, st) -> {
			if (empty(q.get("sId"))) {
				return Servlet.reply(-3, "参数错误");
			}
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject h : st.filter("homework", "c_id", q.get("cId"), "sid", q.get("sId"))) {
				JsonObject set = st.find("homework_sets", "id", Store.str(h, "set_id"));
				JsonObject o = h.deepCopy();
				for (String f : new String[] { "title", "bidname", "questions" }) {
					o.add(f, set.get(f));
				}
				out.add(o);
			}
			out.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(Store.str(o, "ftime"))).reversed());
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", out);
			return r;
		});
		// SetStudanan?Id=&sId=&daan=&tihao=&xuxiang=&tjtime= : hands in an assignment (1 if already handed in).
		m.put("SetStudanan", (q, st) -> {
			JsonObject h = st.find("homework", "id", q.get("Id"));
			if (h == null || !Store.str(h, "sid").equals(q.get("sId"))) {
				return Servlet.reply(-2, "获取参数失败");
			}
			if ("1".equals(Store.str(h, "zt"))) {
				return Servlet.reply(1, "题目已提交");
			}
			JsonObject set = st.find("homework_sets", "id", Store.str(h, "set_id"));
			JsonObject wrong = wrongRecord(q, set.getAsJsonArray("questions"));
			if (wrong == null) {
				return Servlet.reply(-2, "获取参数失败");
			}
			for (String f : new String[] { "daan", "tihao", "xuxiang", "tjtime" }) {
				h.addProperty(f, q.get(f));
			}
			h.addProperty("zt", 1);
			addWrong(st, wrong, Store.str(h, "c_id"), Store.str(set, "title"), Store.str(set, "bidname"), Store.str(set, "bidname"));
			return Servlet.reply(0, "ok");
		});
		// GetHomeworkct?sId= : the student's wrong-question records (-4 when none).
		m.put("GetHomeworkct", (q, st) -> {
			if (empty(q.get("sId"))) {
				return Servlet.reply(-2, "获取参数失败");
			}
			List<JsonObject> l = st.filter("wrong", "sid", q.get("sId"));
			if (l.isEmpty()) {
				return Servlet.reply(-4, "该同学没有错题");
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", l);
			return r;
		});
		// DelectMyct?id= : deletes a wrong-question record.
		m.put("DelectMyct", (q, st) -> {
			JsonObject w = st.find("wrong", "id", q.get("id"));
			if (w == null) {
				return Servlet.reply(-1, "没有该错题");
			}
			st.list("wrong").remove(w);
			return Servlet.reply(0, "ok");
		});
		// GetMypaper?cId=&sId= : the self-test papers of the student's grade (-4 when none).
		m.put("GetMypaper", (q, st) -> {
			JsonObject s = st.find("students", "id", q.get("sId"));
			if (s == null) {
				return Servlet.reply(-2, "获取参数失败");
			}
			List<JsonObject> l = st.filter("papers", "c_id", q.get("cId"), "grade", Store.str(s, "grade"));
			if (l.isEmpty()) {
				return Servlet.reply(-4, "没有该年级的作业");
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", l);
			return r;
		});
		// SetStudananzc?cId=&sId=&tId=&title=&aidname=&bidname=&daan=&tihao=&xuxiang=&tjtime= : records a self-test.
		m.put("SetStudananzc", (q, st) -> {
			JsonObject paper = st.find("papers", "t_id", q.get("tId"));
			if (paper == null || st.find("students", "id", q.get("sId")) == null) {
				return Servlet.reply(-2, "获取参数失败");
			}
			JsonObject wrong = wrongRecord(q, paper.getAsJsonArray("questions"));
			if (wrong == null) {
				return Servlet.reply(-2, "获取参数失败");
			}
			JsonObject res = new JsonObject();
			res.addProperty("id", st.nextId("paper_results"));
			String[] fields = { "c_id", "cId", "sid", "sId", "t_id", "tId", "daan", "daan", "tihao", "tihao", "xuxiang", "xuxiang",
					"tjtime", "tjtime" };
			for (int i = 0; i < fields.length; i += 2) {
				res.addProperty(fields[i], q.get(fields[i + 1]));
			}
			st.list("paper_results").add(res);
			addWrong(st, wrong, q.get("cId"), q.get("title"), q.get("aidname"), q.get("bidname"));
			return Servlet.reply(0, "ok");
		});
		// TeaHomework?cId= : the sets that can be published in the school.
		m.put("TeaHomework", (q, st) -> {
			if (empty(q.get("cId"))) {
				return Servlet.reply(-3, "参数错误");
			}
			Map<String, Object> r = Servlet.reply(0, "ok");
			r.put("datas", st.filter("homework_sets", "c_id", q.get("cId")));
			return r;
		});
		// SetTeaHomework?banji=&stu=&overtime=yyyy-M-d&Id= : assigns set Id to every student of the classes and to the students.
		m.put("SetTeaHomework", (q, st) -> {
			JsonObject set = st.find("homework_sets", "id", q.get("Id"));
			long over;
			try {
				over = new SimpleDateFormat("yyyy-M-d").parse(q.get("overtime")).getTime() / 1000;
			} catch (Exception e) {
				return Servlet.reply(-1, "截止时间错误");
			}
			Set<String> sids = new LinkedHashSet<String>();
			for (String c : split(q.get("banji"))) {
				for (JsonObject s : st.list("students")) {
					if (c.equals(Store.str(s, "class_id"))) {
						sids.add(Store.str(s, "id"));
					}
				}
			}
			for (String s : split(q.get("stu"))) {
				if (st.find("students", "id", s) != null) {
					sids.add(s);
				}
			}
			if (set == null || sids.isEmpty()) {
				return Servlet.reply(-1, "没有可发布的学生");
			}
			JsonObject t = st.find("teachers", "id", Store.str(set, "t_id"));
			for (String s : sids) {
				JsonObject h = new JsonObject();
				h.addProperty("id", st.nextId("homework"));
				h.addProperty("c_id", Store.str(set, "c_id"));
				h.add("set_id", set.get("id"));
				h.addProperty("sid", Integer.parseInt(s));
				h.addProperty("teacher_name", t == null ? "" : Store.str(t, "name"));
				h.addProperty("zt", 0);
				h.addProperty("ftime", String.valueOf(Store.now()));
				h.addProperty("time", String.valueOf(over));
				st.list("homework").add(h);
			}
			return Servlet.reply(0, "ok");
		});
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static List<String> split(String s) {
		List<String> l = new ArrayList<String>();
		for (String p : empty(s) ? new String[0] : s.split(",")) {
			if (!p.trim().isEmpty()) {
				l.add(p.trim());
			}
		}
		return l;
	}

	/** The courses of one order kind (1 tutoring, 2 live) bought by sid, with ctime = purchase time and live state did. */
	private static List<JsonObject> bought(Store st, String cId, String sid, String leixing, String coll) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		long now = Store.now();
		for (JsonObject o : st.filter("orders", "c_id", cId, "sid", sid, "leixing", leixing)) {
			JsonObject c = st.find(coll, "id", Store.str(o, "vid"));
			if (c == null) {
				continue;
			}
			c = c.deepCopy();
			c.addProperty("ctime", Store.str(o, "ctime"));
			if (c.has("starttime")) {
				long s = Long.parseLong(Store.str(c, "starttime")), e = Long.parseLong(Store.str(c, "endtime"));
				c.addProperty("did", now < s ? 1 : now > e ? 3 : 2);
			}
			out.add(c);
		}
		return out;
	}

	/**
	 * The wrong-question record of a hand-in: the questions flagged 0 in daan, with the chosen options
	 * (xuxiang) of those as daan; null when daan, tihao and xuxiang do not line up with the questions.
	 */
	private static JsonObject wrongRecord(Map<String, String> q, JsonArray questions) {
		String[] daan = q.getOrDefault("daan", "").split(","), tihao = q.getOrDefault("tihao", "").split(","),
				xx = q.getOrDefault("xuxiang", "").split(",");
		if (tihao.length != questions.size() || daan.length != tihao.length || xx.length != tihao.length) {
			return null;
		}
		JsonArray wq = new JsonArray();
		List<String> mine = new ArrayList<String>();
		for (int i = 0; i < tihao.length; i++) {
			if ("0".equals(daan[i])) {
				for (JsonElement e : questions) {
					if (tihao[i].equals(Store.str(e.getAsJsonObject(), "id"))) {
						wq.add(e);
						mine.add(xx[i]);
					}
				}
			}
		}
		JsonObject w = new JsonObject();
		w.add("questions", wq);
		w.addProperty("daan", String.join(",", mine));
		w.add("sid", new JsonPrimitive(Integer.parseInt(q.get("sId"))));
		return w;
	}

	/** Adds the wrong-question record when it holds any question. */
	private static void addWrong(Store st, JsonObject w, String cId, String title, String aidname, String bidname) {
		if (w.getAsJsonArray("questions").size() == 0) {
			return;
		}
		w.addProperty("id", st.nextId("wrong"));
		w.addProperty("c_id", cId);
		w.addProperty("title", title);
		w.addProperty("aidname", aidname);
		w.addProperty("bidname", bidname);
		w.addProperty("ctime", String.valueOf(Store.now()));
		st.list("wrong").add(w);
	}
}
