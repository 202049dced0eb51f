/*
 * Checks the first launch with no saved login: the splash opens LoginActivity, whose pager has two
 * pages and starts on the student-login page.
 */
package com.example.happylearning;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.example.happylearning.activity.LoginActivity;

public class StartTest extends AppTestSupport {

	@Test
	public void splashWithoutLoginOpensTwoTabLogin() throws Exception {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(w);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = start(LoginActivity.class, next);
		ViewPager vp = (ViewPager) login.findViewById(R.id.my_viewpager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals("学生登录", vp.getAdapter().getPageTitle(vp.getCurrentItem()));
	}
}
