/*
 * Starts the app's tab activity under Robolectric on a 360x640 dp xhdpi screen and waits until two
 * home-page text views are filled. It then lets the main looper run, prints the texts of the first
 * tab page and the bottom bar, and draws the whole window into a PNG file.
 */
package cn.cyvavia.s2_android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the box stand-in, then the launcher Activity; prints the home page and writes target/home.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends BoxSetup {

	@Test
	public void start() throws Exception {
		final TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.mb_text)).getText().length() > 0
				&& ((TextView) a.findViewById(R.id.shebei)).getText().length() > 0);
		// Running the main looper for 3 s of simulated time lets posted and delayed UI updates
		// land before anything is read or drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View root = a.getWindow().getDecorView();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
		// position 0 gives the first tab's fragment.
		View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabmain_viewPager + ":0").getView();
		System.out.println("---- home page ----\n" + texts(page) + "---- tabs ----\n" + texts(a.findViewById(R.id.bottom_main)));
		// The bitmap matches the decor view's laid-out size, so the whole window fits.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
