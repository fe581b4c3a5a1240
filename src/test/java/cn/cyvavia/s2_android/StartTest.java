package cn.cyvavia.s2_android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends BoxSetup {

	@Test
	public void homeShowsTheBoxStatus() throws Exception {
		final TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> texts(a.getWindow().getDecorView()).contains("80"));
		System.out.println(texts(a.getWindow().getDecorView()));
		assertTrue(TabMainActivity.isAuth);
	}
}
