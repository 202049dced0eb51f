/*
 * Robolectric tests that drive the homework screens of student01 and teacher01 against a stub
 * server, then read or edit the server's store to check what each screen sent or shows. A screen
 * is reached the way the app reaches it: a hub or list is started, an entry or row is clicked,
 * `nextStarted` captures the intent the screen fired, and the test starts the target activity with
 * that intent. Answers are given with `tick`, which sets option checkboxes, and `next`, which
 * presses the shared next/submit button. The results are then checked in the "homework",
 * "paper_results" and "wrong" records. A few tests swap one named servlet in the server's private
 * map to empty, delay or change a reply.
 */
package com.example.happylearning;

import static com.example.happylearning.MyClassJobsTest.count;
import static com.example.happylearning.MyClassJobsTest.entry;
import static com.example.happylearning.MyClassJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.happylearning.activity.MyZuoYeActivity;
import com.example.happylearning.activity.My_ZY_stu_WDCTActivity;
import com.example.happylearning.activity.My_ZY_stu_WDZYActivity;
import com.example.happylearning.activity.My_ZY_stu_ZWCSActivity;
import com.example.happylearning.activity.ZiWoCeShiActivity;
import com.example.happylearning.activity.ZuoCuoTiActivity;
import com.example.happylearning.activity.ZuoYeChaKanActivity;
import com.example.happylearning.activity.ZuoZuoYeActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.Servlet;
import stubserver.Store;
import stubserver.StubServer;

/** The homework hub, homework, the wrong-question book, self-tests and publishing. */
public class HomeworkJobsTest extends AppTestSupport {

	/**
	 * Indexed by option letter minus 'A', so "A" selects index 0 and "D" index 3. Every question
	 * screen here uses these same four checkbox ids.
	 */
	private static final int[] BOX = { R.id.radioA_ziwoceshi, R.id.radioB_ziwoceshi, R.id.radioC_ziwoceshi,
			R.id.radioD_ziwoceshi };

	/** Opens one of the student hub's entries (zuoye_r, cuoti_r_relat, ziwojiance_r_relat); returns its intent. */
	private Intent hubEntry(int id) throws Exception {
		// Each call starts a fresh hub as student01, so the intent it returns carries that
		// student's extras (userid 101, cid "1").
		MyZuoYeActivity hub = start(MyZuoYeActivity.class, entry(this, MyZuoYeActivity.class, "2", "student01"));
		hub.findViewById(id).performClick();
		// The target screen is not started here; callers pass this intent to `start` or
		// `Robolectric.buildActivity` so they can choose how to drive its lifecycle.
		return nextStarted(hub);
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh widget wraps the real ListView; `count` and `row` need the inner
		// list. Every list screen in this class uses the id plv_my_class1.
		return ((PullToRefreshListView) a.findViewById(R.id.plv_my_class1)).getRefreshableView();
	}

	/** The homework list of student01 with its rows loaded. */
	private My_ZY_stu_WDZYActivity homeworkList(int rows) throws Exception {
		My_ZY_stu_WDZYActivity l = start(My_ZY_stu_WDZYActivity.class, hubEntry(R.id.zuoye_r));
		// The rows come from an asynchronous server reply, so the list is polled until it holds
		// exactly `rows` entries.
		waitFor(() -> count(list(l)) == rows);
		return l;
	}

	/** Ticks (or unticks) the option boxes of the question on screen, in order: "A", "-A" etc. */
	private static void tick(Activity a, String... boxes) {
		for (String b : boxes) {
			((CheckBox) a.findViewById(BOX[b.charAt(b.length() - 1) - 'A'])).setChecked(!b.startsWith("-"));
		}
	}

	private static void next(Activity a) {
		// The same button advances on every question and submits on the last one.
		a.findViewById(R.id.xiyiti_button_ziwoceshi).performClick();
	}

	/** A box ticked and unticked again is no answer: "next" stays on the question. */
	private static void refused(Activity a, String question, String box) {
		// Ticking and unticking leaves the question with no box selected. Toasts are reset so the
		// assertion reads the toast from this press only, and the "n/total" label proves the
		// screen did not move on.
		tick(a, box, "-" + box);
		ShadowToast.reset();
		next(a);
		assertEquals("亲！还没有选择答案。", ShadowToast.getTextOfLatestToast());
		assertEquals(question, text(a.findViewById(R.id.tihao_ziwoceshi_text)));
	}

	/** The stand-in's servlets by name, so that a test can change one reply. */
	@SuppressWarnings("unchecked")
	private Map<String, Servlet> servlets() throws Exception {
		// `StubServer` keeps its servlets in a private field, so reflection is used to reach the
		// live map. A `put` into it changes the reply to every later request with that name.
		Field f = StubServer.class.getDeclaredField("servlets");
		f.setAccessible(true);
		return (Map<String, Servlet>) f.get(server);
	}

	/** The first question of a set, paper or wrong record gets three options only. */
	private static void threeOptions(JsonObject withQuestions) {
		// The "xinxi" value holds the options separated by "|,|". Three parts fill the first three
		// options and leave the fourth blank.
		withQuestions.getAsJsonArray("questions").get(0).getAsJsonObject().addProperty("xinxi", "90|,|100|,|110");
	}

	private static void showsThreeOptions(Activity a) {
		// The third option shows the last of the three values, and the fourth shows empty text
		// instead of stale text.
		assertEquals("110", text(a.findViewById(R.id.daan3_ziwoceshi)));
		assertEquals("", text(a.findViewById(R.id.daan4_ziwoceshi)));
	}

	private JsonObject lastWrong() {
		// Records are appended to the store's list, so the newest wrong-answer record is the last
		// element.
		List<JsonObject> w = server.store().list("wrong");
		return w.get(w.size() - 1);
	}

	@Test
	public void hubShowsPendingCountAndOpensItsThreeEntries() throws Exception {
		MyZuoYeActivity hub = start(MyZuoYeActivity.class, entry(this, MyZuoYeActivity.class, "2", "student01"));
		// student01 starts with one pending homework. The badge text is filled from a server
		// reply, so it is polled.
		waitFor(() -> "1".equals(text(hub.findViewById(R.id.wodezuoye_tongzhi_img))));
		int[] ids = { R.id.zuoye_r, R.id.cuoti_r_relat, R.id.ziwojiance_r_relat };
		Class<?>[] to = { My_ZY_stu_WDZYActivity.class, My_ZY_stu_WDCTActivity.class, My_ZY_stu_ZWCSActivity.class };
		// Clicks go to the same hub. `nextStarted` takes each intent in turn, so every pass reads
		// the intent from its own click.
		for (int n = 0; n < 3; n++) {
			hub.findViewById(ids[n]).performClick();
			Intent i = nextStarted(hub);
			assertEquals(to[n].getName(), i.getComponent().getClassName());
			assertEquals(101, i.getIntExtra("userid", 0));
			assertEquals("1", i.getStringExtra("cid"));
		}
	}

	@Test
	public void homeworkListRefusesDoneHomeworkAndOpensPendingOne() throws Exception {
		My_ZY_stu_WDZYActivity l = homeworkList(2);
		// The rows are ordered with the pending homework at row 0 and the handed-in homework at
		// row 1.
		View done = row(list(l), 1);
		assertEquals("三年级语文古诗练习", text(done.findViewById(R.id.biaoti_student_zuoye)));
		assertEquals("完成", text(done.findViewById(R.id.wanchengzhuangtai_text_t)));
		done.findViewById(R.id.wodezuoye_button).performClick();
		assertEquals("亲！作业已经提交，这里不能在查看或修改。", ShadowToast.getTextOfLatestToast());
		// The done row's button only toasts; no activity may be started.
		assertNull(shadowOf(l).getNextStartedActivity());

		View todo = row(list(l), 0);
		assertEquals("未完成", text(todo.findViewById(R.id.wanchengzhuangtai_text_t)));
		todo.findViewById(R.id.wodezuoye_button).performClick();
		Intent i = nextStarted(l);
		assertEquals(ZuoZuoYeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("taotiid", 0));
		// The pending homework is set 1, and its four questions travel in the intent as a
		// serializable list.
		assertEquals(4, ((List<?>) i.getSerializableExtra("allquest")).size());
	}

	@Test
	public void doingHomeworkGradesEachKindSubmitsAndFilesWrongAnswers() throws Exception {
		My_ZY_stu_WDZYActivity l = homeworkList(2);
		row(list(l), 0).findViewById(R.id.wodezuoye_button).performClick();
		Intent open = nextStarted(l);
		// Built through a controller so that the test can later stop and restart this screen in
		// place.
		ActivityController<ZuoZuoYeActivity> c = Robolectric.buildActivity(ZuoZuoYeActivity.class, open).setup();
		ZuoZuoYeActivity z = c.get();
		refused(z, "1/4", "C");
		tick(z, "A", "B"); // single choice: the last one counts (right: B)
		next(z);
		refused(z, "2/4", "D");
		tick(z, "C", "B", "-B", "A"); // multiple choice, ticked out of order, B unticked (right: A|C)
		next(z);
		// The screen must still be on question 3 after the restart; the next lines depend on it.
		c.pause().stop().restart().start().resume(); // e.g. the screen goes off and on
		assertEquals(View.INVISIBLE, z.findViewById(R.id.radioC_ziwoceshi).getVisibility()); // true/false
		tick(z, "B"); // wrong (A)
		next(z);
		assertEquals(View.VISIBLE, z.findViewById(R.id.radioC_ziwoceshi).getVisibility());
		assertEquals("提交", text(z.findViewById(R.id.xiyiti_button_ziwoceshi)));
		refused(z, "4/4", "A");
		tick(z, "D"); // wrong (B)
		next(z);
		// Submission waits for the server reply. The screen finishes only after the success toast.
		waitForToast("成功！");
		assertTrue(z.isFinishing());

		JsonObject h = server.store().find("homework", "id", "1");
		// The "daan" value has one mark per question, in order: B right, A|C right, B wrong (A), D
		// wrong (B), giving "1,1,0,0". The "xuxiang" value stores the chosen answers with the
		// multiple-choice letters sorted, so "C,B,-B,A" is stored as "A|C".
		assertEquals("1,1,0,0", Store.str(h, "daan"));
		assertEquals("B,A|C,B,D", Store.str(h, "xuxiang"));
		assertEquals("1,2,3,4", Store.str(h, "tihao"));
		// Only the two wrong questions, 3 and 4, go into the new wrong record, together with the
		// answers given: "B,D".
		JsonObject w = lastWrong();
		assertEquals("三年级数学第一单元练习", Store.str(w, "title"));
		assertEquals("B,D", Store.str(w, "daan"));
		assertEquals(2, w.getAsJsonArray("questions").size());

		// The list now shows it done, and the hub's count is down to none.
		assertEquals("完成", text(row(list(homeworkList(2)), 0).findViewById(R.id.wanchengzhuangtai_text_t)));
		MyZuoYeActivity hub = start(MyZuoYeActivity.class, entry(this, MyZuoYeActivity.class, "2", "student01"));
		// With no pending homework left, the badge is hidden (GONE) rather than showing "0".
		waitFor(() -> hub.findViewById(R.id.wodezuoye_tongzhi_img).getVisibility() == View.GONE);

		// A second screen left open on the same homework cannot hand it in again.
		ZuoZuoYeActivity again = start(ZuoZuoYeActivity.class, open);
		for (String b : new String[] { "B", "A", "A", "B" }) {
			tick(again, b);
			next(again);
		}
		waitForToast("题目已提交！");
		assertFalse(again.isFinishing());
	}

	@Test
	public void questionsWithThreeOptionsShowOnEachScreen() throws Exception {
		// The store is edited before any screen loads, so every screen reads the three-option
		// question from its first reply.
		threeOptions(server.store().find("homework_sets", "id", "1"));
		threeOptions(server.store().find("papers", "t_id", "1"));
		My_ZY_stu_WDZYActivity l = homeworkList(2);
		row(list(l), 0).findViewById(R.id.wodezuoye_button).performClick();
		showsThreeOptions(start(ZuoZuoYeActivity.class, nextStarted(l)));
		My_ZY_stu_ZWCSActivity p = start(My_ZY_stu_ZWCSActivity.class, hubEntry(R.id.ziwojiance_r_relat));
		waitFor(() -> count(list(p)) == 2);
		row(list(p), 0).findViewById(R.id.ziwojiance_button).performClick();
		showsThreeOptions(start(ZiWoCeShiActivity.class, nextStarted(p)));
		// The teacher hub lists the three sets. Row 0 is set 1, the set edited above.
		MyZuoYeActivity tea = start(MyZuoYeActivity.class, entry(this, MyZuoYeActivity.class, "1", "teacher01"));
		waitFor(() -> count(list(tea)) == 3);
		row(list(tea), 0).findViewById(R.id.chakan_img_b).performClick();
		showsThreeOptions(start(ZuoYeChaKanActivity.class, nextStarted(tea)));
	}

	@Test
	public void wrongBookWithThreeOptionsAndAnUnansweredLastQuestion() throws Exception {
		JsonObject w = server.store().list("wrong").get(0);
		// The first question is duplicated so the record has two questions. A "daan" of "A|C,"
		// then leaves the second answer empty.
		w.getAsJsonArray("questions").add(w.getAsJsonArray("questions").get(0).deepCopy());
		threeOptions(w);
		w.addProperty("daan", "A|C,"); // nothing answered for the second question
		My_ZY_stu_WDCTActivity b = start(My_ZY_stu_WDCTActivity.class, hubEntry(R.id.cuoti_r_relat));
		waitFor(() -> count(list(b)) == 1);
		row(list(b), 0).findViewById(R.id.chakan_img_b_t).performClick();
		ZuoCuoTiActivity v = start(ZuoCuoTiActivity.class, nextStarted(b));
		showsThreeOptions(v);
		assertEquals("A|C", text(v.findViewById(R.id.chakancuoti_wodedaan_daan)));
		next(v);
		assertEquals("2/2", text(v.findViewById(R.id.tihao_ziwoceshi_text)));
		// The empty second answer shows as empty text on question 2/2.
		assertEquals("", text(v.findViewById(R.id.chakancuoti_wodedaan_daan)));
	}

	@Test
	public void wrongBookReplyWithoutAListShowsNoRow() throws Exception {
		// Kept as a controller so that the same screen can be restarted after its servlet is
		// replaced.
		ActivityController<My_ZY_stu_WDCTActivity> c = Robolectric
				.buildActivity(My_ZY_stu_WDCTActivity.class, hubEntry(R.id.cuoti_r_relat)).setup();
		waitFor(() -> count(list(c.get())) == 1);
		// The replacement reply has code 0 and message "ok" but no "datas" list.
		servlets().put("GetHomeworkct", (q, st) -> Servlet.reply(0, "ok")); // no wrong answers: no "datas"
		c.pause().stop().restart().start().resume(); // back from a question, the list loads again
		settle();
		// The restarted screen drops its old row instead of keeping it, and shows an empty list.
		assertEquals(0, count(list(c.get())));
		assertEquals(-1, count(list(start(My_ZY_stu_WDCTActivity.class, hubEntry(R.id.cuoti_r_relat))))); // opened afresh
		settle();
	}

	@Test
	public void wrongBookShowsMyAnswerTheRightOneAndTheExplanationAndDeletes() throws Exception {
		My_ZY_stu_WDCTActivity b = start(My_ZY_stu_WDCTActivity.class, hubEntry(R.id.cuoti_r_relat));
		waitFor(() -> count(list(b)) == 1);
		View r = row(list(b), 0);
		assertEquals("三年级语文古诗练习", text(r.findViewById(R.id.biaoti_text_b_t)));
		r.findViewById(R.id.chakan_img_b_t).performClick();
		ZuoCuoTiActivity v = start(ZuoCuoTiActivity.class, nextStarted(b));
		assertEquals("下列词语中哪些是反义词？", text(v.findViewById(R.id.ti_ziwoceshi_neirong)));
		assertEquals("A|C", text(v.findViewById(R.id.chakancuoti_wodedaan_daan)));
		// The wrong book shows the student's answer A|C next to the right one, A|B, together with
		// the explanation.
		assertEquals("A|B", text(v.findViewById(R.id.chakancuoti_zhenquedaandaan)));
		assertEquals("意思相反的词是反义词。", text(v.findViewById(R.id.chakandaan_daanjiexi_jiexi)));
		assertEquals(View.VISIBLE, v.findViewById(R.id.chakancuoti_zhengquedaan_r).getVisibility());

		// The delete icon belongs to the row captured before the answer screen opened. Deleting
		// removes the only record from the store, and the list shrinks to zero rows.
		r.findViewById(R.id.fubu_img_b_t).performClick();
		waitFor(() -> count(list(b)) == 0);
		assertTrue(server.store().list("wrong").isEmpty());
		start(My_ZY_stu_WDCTActivity.class, hubEntry(R.id.cuoti_r_relat));
		// With nothing left, a freshly opened wrong book reports that the student has no wrong
		// questions.
		waitForToast("该同学没有错题");
	}

	@Test
	public void selfTestRunsTheTimerAndSubmits() throws Exception {
		server.store().find("papers", "t_id", "1").addProperty("title", "数学 & 语文 + 自测卷");
		My_ZY_stu_ZWCSActivity p = start(My_ZY_stu_ZWCSActivity.class, hubEntry(R.id.ziwojiance_r_relat));
		waitFor(() -> count(list(p)) == 2); // the two papers of grade 三年级
		row(list(p), 0).findViewById(R.id.ziwojiance_button).performClick();
		Intent open = nextStarted(p);
		assertEquals(ZiWoCeShiActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<ZiWoCeShiActivity> c = Robolectric.buildActivity(ZiWoCeShiActivity.class, open).setup();
		ZiWoCeShiActivity t = c.get();
		assertEquals(View.VISIBLE, t.findViewById(R.id.ziwoceshi_yongshi_r).getVisibility());
		View timer = t.findViewById(R.id.chronometer);
		// The timer starts only when the window becomes visible. Idling the main looper for 3.5 s
		// then shows 00:03.
		t.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // the window shows (not sent here)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("00:03", text(timer));

		refused(t, "1/4", "B");
		tick(t, "B"); // single, right
		next(t);
		// D is unticked, so the answer is A|C, which is right.
		tick(t, "C", "D", "-D", "A"); // multiple, out of order, D unticked: right (A|C)
		next(t);
		c.pause().resume();
		tick(t, "A"); // true/false, right
		next(t);
		assertEquals(View.VISIBLE, t.findViewById(R.id.radioD_ziwoceshi).getVisibility());
		refused(t, "4/4", "C");
		tick(t, "A"); // single, wrong (B)
		next(t);
		waitForToast("成功！");
		assertTrue(t.isFinishing());

		JsonObject res = server.store().find("paper_results", "t_id", "1");
		// Questions 1 to 3 are right and question 4 is wrong, giving "1,1,1,0". The wrong record
		// gets only question 4's answer, "A", plus the paper's title and "aidname".
		assertEquals("1,1,1,0", Store.str(res, "daan"));
		assertEquals("B,A|C,A,A", Store.str(res, "xuxiang"));
		JsonObject w = lastWrong();
		assertEquals("数学 & 语文 + 自测卷", Store.str(w, "title"));
		assertEquals("三年级数学", Store.str(w, "aidname"));
		assertEquals("A", Store.str(w, "daan"));
	}

	/** The teacher's homework list: opens the publish dialog of set row n. */
	private Dialog publishDialog(Activity tea, int n) throws Exception {
		ListView l = list(tea);
		// The teacher's three sets load asynchronously and must be listed before a row's publish
		// icon can be clicked.
		waitFor(() -> count(l) == 3);
		row(l, n).findViewById(R.id.fubu_img_b).performClick();
		// The publish icon opens a dialog, not an activity, so the dialog is taken from
		// ShadowDialog.
		Dialog d = ShadowDialog.getLatestDialog();
		// The class grid fills from its own reply, so the test waits for it before any pick.
		waitFor(() -> count((GridView) d.findViewById(R.id.gv_dia_banji)) == 2); // teacher 1's classes 12, 13
		return d;
	}

	private static void pick(Dialog d, int grid, int pos) {
		GridView g = (GridView) d.findViewById(grid);
		// Selection goes through the grid's item-click listener, with the position used as both
		// the position and the id.
		g.performItemClick(row(g, pos), pos, pos);
	}

	@Test
	public void teacherViewsASetAndPublishesItToChosenStudents() throws Exception {
		MyZuoYeActivity tea = start(MyZuoYeActivity.class, entry(this, MyZuoYeActivity.class, "1", "teacher01"));
		ListView l = list(tea);
		waitFor(() -> count(l) == 3);
		row(l, 0).findViewById(R.id.chakan_img_b).performClick();
		ZuoYeChaKanActivity v = start(ZuoYeChaKanActivity.class, nextStarted(tea));
		assertEquals("25 × 4 = ？", text(v.findViewById(R.id.ti_ziwoceshi_neirong)));
		assertTrue(((CheckBox) v.findViewById(R.id.radioB_ziwoceshi)).isChecked());
		next(v);
		assertTrue(((CheckBox) v.findViewById(R.id.radioA_ziwoceshi)).isChecked());
		assertTrue(((CheckBox) v.findViewById(R.id.radioC_ziwoceshi)).isChecked());

		Dialog d = publishDialog(tea, 2); // 三年级英语单词练习
		((EditText) d.findViewById(R.id.et_dia_lasttime)).setText("2030-1-15");
		pick(d, R.id.gv_dia_banji, 1); // class 13
		pick(d, R.id.gv_dia_student, 0); // 102
		pick(d, R.id.gv_dia_banji, 0); // class 12
		pick(d, R.id.gv_dia_student, 0); // 101
		d.findViewById(R.id.tv_bm_fabu).performClick();
		waitForToast("success");
		for (String sid : new String[] { "101", "102" }) {
			JsonObject h = server.store().filter("homework", "sid", sid, "set_id", "3").get(0);
			// A newly published record has "zt" "0", which is the value the pending homework
			// carries.
			assertEquals("0", Store.str(h, "zt"));
			// The deadline is stored as Unix seconds of midnight on that date. It is parsed with
			// the "yyyy-M-d" pattern in the default time zone, the same way it is checked here.
			assertEquals(String.valueOf(new java.text.SimpleDateFormat("yyyy-M-d").parse("2030-1-15").getTime() / 1000),
					Store.str(h, "time"));
		}
		// The student then sees it, newest first.
		View r = row(list(homeworkList(3)), 0);
		assertEquals("三年级英语单词练习", text(r.findViewById(R.id.biaoti_student_zuoye)));
		assertEquals("王丽", text(r.findViewById(R.id.fabu_text_student_t)));
	}

	@Test
	public void leavingBeforeTheReplyToPublishingToAClass() throws Exception {
		ActivityController<MyZuoYeActivity> c = Robolectric
				.buildActivity(MyZuoYeActivity.class, entry(this, MyZuoYeActivity.class, "1", "teacher01")).setup();
		Dialog d = publishDialog(c.get(), 2);
		pick(d, R.id.gv_dia_banji, 0); // class 12
		((CheckBox) d.findViewById(R.id.rb_dia_all)).setChecked(true);
		((EditText) d.findViewById(R.id.et_dia_lasttime)).setText("2030-1-15");
		// The latch holds the server's reply to the publish request until the activity has been
		// destroyed.
		CountDownLatch gate = new CountDownLatch(1);
		Servlet publish = servlets().get("SetTeaHomework");
		// The wrapper blocks on the server's handling thread, then delegates to the original
		// servlet, so the record is still written normally.
		servlets().put("SetTeaHomework", (q, st) -> {
			gate.await();
			return publish.handle(q, st);
		});
		d.findViewById(R.id.tv_bm_fabu).performClick();
		c.pause().stop().destroy(); // back, before the reply
		// Once released, the reply arrives after the screen is gone. `settle` lets that late reply
		// run.
		gate.countDown();
		settle();
		// The request was sent before leaving, so the whole class (student 101) still gets exactly
		// one record.
		assertEquals(1, server.store().filter("homework", "set_id", "3", "sid", "101").size());
	}

	@Test
	public void publishingToAWholeClassKeepsTheBoxWithItsClassAndNeedsADeadline() throws Exception {
		MyZuoYeActivity tea = start(MyZuoYeActivity.class, entry(this, MyZuoYeActivity.class, "1", "teacher01"));
		Dialog d = publishDialog(tea, 2);
		CheckBox all = (CheckBox) d.findViewById(R.id.rb_dia_all);
		pick(d, R.id.gv_dia_banji, 0); // class 12
		all.setChecked(true);
		// Ticking "all" applies to the class picked at that moment, class 12.
		assertEquals("您选择了该班级的全部学生。", ShadowToast.getTextOfLatestToast());
		pick(d, R.id.gv_dia_banji, 1); // class 13: not chosen as a whole
		// The box shows the whole-class choice of the class on screen: it clears on class 13 and
		// comes back on class 12.
		assertFalse(all.isChecked());
		pick(d, R.id.gv_dia_banji, 0);
		assertTrue(all.isChecked());
		((EditText) d.findViewById(R.id.et_dia_lasttime)).setText("2030-1-15");
		d.findViewById(R.id.tv_bm_fabu).performClick();
		waitForToast("success");
		assertEquals(1, server.store().filter("homework", "set_id", "3", "sid", "101").size());
		// Only class 12 was chosen as a whole, so 102 of class 13 gets nothing.
		assertEquals(0, server.store().filter("homework", "set_id", "3", "sid", "102").size());

		int before = server.store().list("homework").size();
		d = publishDialog(tea, 2);
		pick(d, R.id.gv_dia_banji, 1);
		pick(d, R.id.gv_dia_student, 0);
		d.findViewById(R.id.tv_bm_fabu).performClick(); // no deadline
		// Without a deadline the publish fails, and the store's homework count does not change.
		waitForToast("fail");
		assertEquals(before, server.store().list("homework").size());
	}
}
