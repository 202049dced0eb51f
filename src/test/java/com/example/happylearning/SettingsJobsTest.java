/*
 * Covers the settings screen and the screens it opens. Each test enters settings as student01
 * through ProfileJobsTest.fromMe, so a real login is stored first. Checks go to three places: the
 * shown views and toasts, the config SharedPreferences, and the records in server.store(). The
 * wifi test chains settings with the live-lesson screen: the isCheck flag written by the checkbox
 * decides whether VideoDetailActivity_zb opens the live page.
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.happylearning.activity.GuanYuChanPin;
import com.example.happylearning.activity.LoginActivity;
import com.example.happylearning.activity.SheZhiActivity;
import com.example.happylearning.activity.VideoDetailActivity_zb;
import com.example.happylearning.activity.YiJianFanKuiActivity;
import com.example.happylearning.activity.ZhiBoWebView;
import com.example.happylearning.modle.GouWuChe.GouWuInfo;
import com.example.happylearning.modle.User_Teacher.Teacher;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** Settings, feedback and about. */
public class SettingsJobsTest extends AppTestSupport {

	private SheZhiActivity open() throws Exception {
		// Goes through the student settings row, so the login and the Me tab's load happen before
		// settings opens.
		return start(SheZhiActivity.class, ProfileJobsTest.fromMe("2", "student01", R.id.rl_me_stu_shezhi));
	}

	@Test
	public void clearCacheDialAndLogOut() throws Exception {
		SheZhiActivity s = open();
		// The login left values in config, so the clear below can be seen to empty it.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getAll().isEmpty());
		s.findViewById(R.id.cache).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getAll().isEmpty());
		s.findViewById(R.id.service).performClick();
		Intent dial = nextStarted(s);
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		assertEquals(Intent.ACTION_DIAL + " tel:400-000-0000", dial.getAction() + " " + dial.getData());
		s.findViewById(R.id.button_quit).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		// Logging out starts the login screen and finishes settings, so Back does not return to
		// it.
		assertTrue(s.isFinishing());
	}

	@Test
	public void wifiOnlySwitchIsKeptAndTheLiveRoomObeysIt() throws Exception {
		SheZhiActivity s = open();
		CheckBox cb = (CheckBox) s.findViewById(R.id.wifi_cb);
		// The switch is off by default.
		assertFalse(cb.isChecked());
		cb.performClick();
		assertTrue(SharedpreferencesUtil.getBooleanSP(s, "isCheck", false));
		// A fresh settings screen reads the saved flag back, so the tick survives reopening.
		assertTrue(((CheckBox) start(SheZhiActivity.class, new Intent()).findViewById(R.id.wifi_cb)).isChecked());
		// student01 owns live lesson 4001; Robolectric's network is mobile data
		VideoDetailActivity_zb v = start(VideoDetailActivity_zb.class, live());
		// With wifi-only on and no wifi, the live screen shows a toast and stays open.
		waitForToast("请在wifi状态下观看或者去更改设置！");
		assertFalse(v.isFinishing());
		cb.performClick();
		// Reading with a default of true means the false result proves the flag was written, not
		// merely missing.
		assertFalse(SharedpreferencesUtil.getBooleanSP(s, "isCheck", true));
		v = start(VideoDetailActivity_zb.class, live());
		// With the switch off, the live screen goes on to the web player.
		assertEquals(ZhiBoWebView.class.getName(), nextStarted(v).getComponent().getClassName());
	}

	private Intent live() {
		// Builds the extras the live screen reads by turning stored JSON records into the app's
		// model classes with Gson: lesson 4001 as GouWuInfo and student01 as Teacher.
		Gson g = new Gson();
		return new Intent().putExtra("zhibodata", g.fromJson(server.store().find("live", "id", "4001"), GouWuInfo.class))
				.putExtra("user", g.fromJson(server.store().account("2", "student01"), Teacher.class)).putExtra("type", "2");
	}

	@Test
	public void feedbackIsSentEmptyIsRefusedAndAboutShowsTheVersion() throws Exception {
		SheZhiActivity s = open();
		s.findViewById(R.id.opinion).performClick();
		YiJianFanKuiActivity f = start(YiJianFanKuiActivity.class, nextStarted(s));
		// Sending with an empty box is refused before anything is posted.
		f.findViewById(R.id.button_fasong).performClick();
		assertEquals("请输入您的意见或建议！", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.et_yijian)).setText("希望增加英语课程 & 更多直播");
		f.findViewById(R.id.button_fasong).performClick();
		waitForToast("提交成功，感谢您的反馈！");
		assertTrue(f.isFinishing());
		// The first feedback record holds the type, the user and the text exactly as typed, with
		// the & and spaces intact.
		JsonObject fb = server.store().list("feedback").get(0);
		assertEquals("2|student01|希望增加英语课程 & 更多直播",
				fb.get("type").getAsString() + "|" + fb.get("user").getAsString() + "|" + fb.get("content").getAsString());
		s.findViewById(R.id.product).performClick();
		GuanYuChanPin a = start(GuanYuChanPin.class, nextStarted(s));
		assertEquals("当前版本：1.0", text(a.findViewById(R.id.banben)));
		assertTrue(text(a.findViewById(R.id.introduce)).contains("云校园"));
	}

	@Test
	public void shareGoesOutAndTheAppsResultToastShows() throws Exception {
		SheZhiActivity s = open();
		s.findViewById(R.id.show).performClick();
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		// The share board offers three targets.
		assertEquals(3, board.getListView().getAdapter().getCount());
		// Picking the first target toasts at once, and the text leaves wrapped inside another
		// intent as its EXTRA_INTENT, the way a chooser does.
		shadowOf(board).clickOnItem(0);
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
		Intent sent = nextStarted(s).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("——来自乐e学APP http://www.server.example", sent.getStringExtra(Intent.EXTRA_TEXT));
		s.findViewById(R.id.show).performClick();
		// The second item saves the text instead of sharing it and shows its own toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("WEIXIN_FAVORITE 收藏成功啦", ShadowToast.getTextOfLatestToast());
	}
}
