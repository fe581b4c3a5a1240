/*
 * Exercises the photo and video screens under Robolectric: the box's lists grouped by day, the
 * image pager, the phone album and its folders, phone video upload, and auto backup. Helpers write
 * real PNGs and minimal MP4 headers with chosen modification times, so day grouping, order and
 * durations are known in advance. Box files go into box.storage() and phone files into external
 * storage, where the Phone content provider lists them for MediaStore queries. Results are checked
 * through file lengths, the shared, file_ids and authorized entries of box.state(), toasts and
 * started intents. Static fields on Phone, NewMainFragment and TabMainActivity carry over between
 * screens, so phone() and some tests reset them before building activities.
 */
package cn.cyvavia.s2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.cyvavia.s2_android.activity.NewLocalImageActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileFragment;
import cn.cyvavia.s2_android.activity.image.PullUploadActivity;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.mina.MediaClient;
import cn.cyvavia.s2_android.tool.mina.MediaSync;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;

/** Photos and videos: box photos and videos, the image pager, the phone album, album folders, phone videos, auto backup. */
public class MediaTest extends BoxSetup {

	/** Taps the view and builds the Activity it started. */
	static Activity open(Activity from, int id) {
		// performClick returns false when the view has no click listener, which fails the test
		// here.
		assertTrue(from.findViewById(id).performClick());
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			// The started class is loaded by name and built with the same intent, so its extras
			// reach the new activity.
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().visible().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	File image(File dir, String name, long time) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		// An 8x8 black PNG. The modification time is set after writing, because writing would
		// overwrite it.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		f.setLastModified(time);
		return f;
	}

	/** The home page's file tile, then FileFragment's category shortcut. */
	Activity boxScreen(int id) throws Exception {
		TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> TabMainActivity.isAuth);
		// Two hops: the home page's file tile opens FileFragment, whose category shortcut id then
		// opens the box screen.
		return open(open(tab, R.id.file), id);
	}

	/** The grid cell of the row'th group's n'th photo. */
	static View cell(ListView list, int row, int n) {
		shadowOf(Looper.getMainLooper()).idle();
		// Idles first so the list has laid out its rows. It then takes the row's image_area grid,
		// its n'th child and that child's common_image view.
		return ((GridView) list.getChildAt(row).findViewById(R.id.image_area)).getChildAt(n).findViewById(R.id.common_image);
	}

	static void confirmDialog() {
		// btn_right of the latest dialog is the button these tests use to confirm.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void boxPhotosGroupedByDayOpenSelectDelete() throws Exception {
		File pic = new File(box.storage(), "Picture");
		image(pic, "a.png", 1700000000000L);
		image(pic, "b.png", 1700000100000L);
		// a and b are 100 s apart and share a day, while c is 100,000,000,000 ms (about 1157 days)
		// older. That gives two day groups, hence the adapter count of 2.
		File c = image(pic, "c.png", 1600000000000L);
		final Activity a = boxScreen(R.id.fenlei_picture);
		final ListView list = (ListView) a.findViewById(R.id.fragment_image_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		String seen = texts(a.getWindow().getDecorView());
		assertTrue(seen, seen.contains("图片\n") && seen.contains("2023年11月14日") && seen.contains("2020年09月13日"));
		// a tap opens the pager on that photo
		cell(list, 0, 1).performClick();
		Intent pager = shadowOf(a).getNextStartedActivity();
		assertEquals("ImagePagerActivity", pager.getComponent().getClassName().replaceAll(".*\\.", ""));
		assertEquals(1, pager.getIntExtra("image_index", -1));
		// nothing selected: delete only says so
		cell(list, 1, 0).performLongClick();
		a.findViewById(R.id.delete).performClick();
		assertEquals("未选中照片或视频", toast());
		// In select mode a tap chooses the photo: the older day's only photo, c.png.
		cell(list, 1, 0).performClick();
		assertTrue(texts(a.findViewById(R.id.top)).contains("已选中1张图片"));
		a.findViewById(R.id.delete).performClick();
		confirmDialog();
		// Only c.png goes, its day group disappears, and select mode ends, which hides the bottom
		// tools and restores the title.
		waitFor(() -> !c.exists() && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.bottom_tool).getVisibility());
		assertEquals("图片", ((TextView) a.findViewById(R.id.title_center)).getText().toString());
		assertTrue(new File(pic, "a.png").exists());
	}
	/** A movie file whose header says it lasts ms milliseconds. */
	File video(File dir, String name, int ms, long time) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		java.io.DataOutputStream o = new java.io.DataOutputStream(new java.io.FileOutputStream(f));
		// Writes a 36-byte moov box made of an 8-byte header and a 28-byte mvhd box. The mvhd is
		// its 8-byte header, 12 zero bytes for version, flags and two timestamps, a timescale of
		// 1000 and a duration. At 1000 units per second the duration is in milliseconds: 65000
		// shows as 00:01:05, and 3725000 is 3725 s, or 01:02:05.
		o.writeInt(36);
		o.writeBytes("moov");
		o.writeInt(28);
		o.writeBytes("mvhd");
		o.write(new byte[12]);
		o.writeInt(1000);
		o.writeInt(ms);
		o.close();
		f.setLastModified(time);
		return f;
	}

	/** A player that takes every video/* over http, as a phone has. */
	void installPlayer() {
		android.content.ComponentName player = new android.content.ComponentName("org.player", "org.player.Play");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(player);
		android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_VIEW);
		f.addDataScheme("http");
		f.addDataScheme("file");
		try {
			f.addDataType("video/*");
		} catch (android.content.IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(player, f);
	}

	static boolean playable(Intent i) {
		// True only for a VIEW intent that resolves to at least one installed activity.
		return Intent.ACTION_VIEW.equals(i.getAction()) && !RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(i, 0).isEmpty();
	}

	@Test
	public void boxVideosPlaySelectAllShare() throws Exception {
		installPlayer();
		File dir = new File(box.storage(), "Video");
		video(dir, "trip.mp4", 65000, 1700000000000L);
		video(dir, "party.mp4", 3725000, 1700000100000L);
		final Activity a = boxScreen(R.id.fenlei_video);
		final ListView list = (ListView) a.findViewById(R.id.fragment_image_listview);
		waitFor(() -> list.getChildCount() == 2);
		String seen = texts(list);
		assertTrue(seen, seen.contains("party.mp4\n01:02:05") && seen.contains("trip.mp4\n00:01:05"));
		// party.mp4 is newer and comes first, so position 1 is trip.mp4, and that is the file the
		// play intent must point at.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertTrue(play.toString(), playable(play) && play.getData().toString().endsWith("/Video/trip.mp4"));
		// nothing ticked: share is off
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		a.findViewById(R.id.tool_share).performClick();
		assertTrue(box.state().getJSONObject("shared").isEmpty());
		// title_right_text in select mode chooses every video, here 2.
		a.findViewById(R.id.title_right_text).performClick();
		assertTrue(texts(a.findViewById(R.id.top)).contains("已选中2个视频"));
		a.findViewById(R.id.tool_share).performClick();
		waitFor(() -> box.state().getJSONObject("shared").size() == 2 && a.findViewById(R.id.bottom_tool).getVisibility() == View.GONE);
		waitFor(() -> list.getChildAt(0).findViewById(R.id.is_share_mark).getVisibility() == View.VISIBLE);
		assertEquals("视频", ((TextView) a.findViewById(R.id.title_center)).getText().toString());
		// move hands the chosen video to the folder picker; download brings it to the phone
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		a.findViewById(R.id.move).performClick();
		Intent move = shadowOf(a).getNextStartedActivity();
		assertEquals("/Video/party.mp4", ((FileBean) ((List<?>) move.getSerializableExtra("beans")).get(0)).getPath());
		// Row 1, trip.mp4, is chosen for download. The copy appears under s2_android/video in
		// external storage, and the wait ends once its length matches.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		a.findViewById(R.id.download).performClick();
		assertEquals(FileFragment.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		File got = new File(Environment.getExternalStorageDirectory(), "s2_android/video/trip.mp4");
		waitFor(() -> got.length() == new File(dir, "trip.mp4").length());
	}
	@Test
	public void pagerActsOnTheImageSwipedTo() throws Exception {
		File pic = new File(box.storage(), "Picture");
		image(pic, "a.png", 1700000000000L);
		image(pic, "b.png", 1700000100000L);
		File c = image(pic, "c.png", 1700000200000L);
		final Activity list = boxScreen(R.id.fenlei_picture);
		final ListView lv = (ListView) list.findViewById(R.id.fragment_image_listview);
		// The three photos lie within 200 s of each other, so they form a single day row.
		waitFor(() -> lv.getChildCount() == 1);
		// Cell 0 is the newest photo, c.png, so the pager opens on it as page 1 of 3.
		cell(lv, 0, 0).performClick();
		final Activity a = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
		assertTrue(texts(a.getWindow().getDecorView()).contains("c.png\n1/3"));
		// the page it opens on shares, then unshares
		final String cId = box.state().getJSONObject("file_ids").getString("/Picture/c.png");
		a.findViewById(R.id.share_layout).performClick();
		waitFor(() -> box.state().getJSONObject("shared").containsKey(cId) && texts(a.findViewById(R.id.layout)).contains("取消共享"));
		a.findViewById(R.id.share_layout).performClick();
		waitFor(() -> !box.state().getJSONObject("shared").containsKey(cId) && !texts(a.findViewById(R.id.layout)).contains("取消共享"));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(texts(a.getWindow().getDecorView()).contains("b.png\n2/3"));
		a.findViewById(R.id.share_layout).performClick();
		waitFor(() -> texts(a.findViewById(R.id.layout)).contains("取消共享"));
		String bId = box.state().getJSONObject("file_ids").getString("/Picture/b.png");
		assertTrue(box.state().getJSONObject("shared").containsKey(bId));
		a.findViewById(R.id.down_or_up_load).performClick();
		File got = new File(Environment.getExternalStorageDirectory(), "s2_android/picture/b.png");
		waitFor(() -> got.length() == new File(pic, "b.png").length());
		// deleting the first page shows the one after it
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
		a.findViewById(R.id.delete_text).performClick();
		confirmDialog();
		waitFor(() -> !c.exists() && texts(a.getWindow().getDecorView()).contains("b.png\n1/2"));
		assertTrue(new File(pic, "b.png").exists());
	}

	/** The phone's MediaStore: rows for the photos and videos put in the phone's storage. */
	public static class Phone extends android.content.ContentProvider {
		/**
		 * Both lists are filled by phone() and tests. A query serves VIDEOS when the uri path
		 * contains "video", and IMAGES otherwise.
		 */
		static final List<File> IMAGES = new ArrayList<File>(), VIDEOS = new ArrayList<File>();
		/** While set and not counted down, a query waits (a phone still scanning its storage). */
		static java.util.concurrent.CountDownLatch slow;

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
			try {
				if (slow != null)
					slow.await();
			} catch (InterruptedException e) {
			}
			List<String> all = java.util.Arrays.asList("_id", "_data", "bucket_display_name", "date_modified");
			// A null projection returns all four columns.
			android.database.MatrixCursor c = new android.database.MatrixCursor(p != null ? p : all.toArray(new String[0]));
			List<File> l = uri.getPath().contains("video") ? VIDEOS : IMAGES;
			for (int i = 0; i < l.size(); i++) {
				// _id counts from 1, _data is the file path, bucket_display_name is the parent
				// folder name, and date_modified is in seconds, as MediaStore keeps it. Each
				// projected column is looked up by name in all, so a projection may only name
				// these four; any other name makes indexOf return -1 and the lookup throws.
				Object[] v = { i + 1, l.get(i).getPath(), l.get(i).getParentFile().getName(), l.get(i).lastModified() / 1000 }, row = new Object[c.getColumnCount()];
				for (int j = 0; j < row.length; j++)
					row[j] = v[all.indexOf(c.getColumnName(j))];
				c.addRow(row);
			}
			return c;
		}

		public boolean onCreate() {
			// Returning true lets the provider be used once it is built.
			return true;
		}

		public String getType(android.net.Uri uri) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Photos and videos in the phone's storage, listed by its MediaStore, and the home page that scans them. */
	TabMainActivity phone(String... names) throws Exception {
		// Both lists and the latch are static, so they are cleared before every scenario.
		Phone.IMAGES.clear();
		Phone.VIDEOS.clear();
		Phone.slow = null;
		File sd = Environment.getExternalStorageDirectory();
		// t goes up before each use, so the first file gets 1700000001000 and each one after it is
		// 1 s newer, in the order the names are given. Names starting with "s" go to
		// Pictures/Screenshots and all others to DCIM/Camera.
		long t = 1700000000000L;
		for (String n : names)
			if (n.endsWith(".mp4"))
				Phone.VIDEOS.add(video(new File(sd, "Movies"), n, 5000, t += 1000));
			else
				Phone.IMAGES.add(image(new File(sd, n.startsWith("s") ? "Pictures/Screenshots" : "DCIM/Camera"), n, t += 1000));
		// Registered under the "media" authority, which MediaStore uris use, so the app's queries
		// reach Phone.
		Robolectric.buildContentProvider(Phone.class).create("media");
		// Nulled so that the wait below is met by the new home page's scan and not by one left
		// from before.
		NewMainFragment.imgs = null;
		NewMainFragment.videos = null;
		TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> NewMainFragment.imgs != null && NewMainFragment.videos != null);
		return tab;
	}

	@Test
	public void phoneAlbumSelectAndUploadPhotosAndVideos() throws Exception {
		phone("p1.png", "p2.png", "v1.mp4");
		final Activity a = open(Robolectric.buildActivity(MainActivity.class).setup().visible().get(), R.id.xiangce);
		final ViewPager pager = (ViewPager) a.findViewById(R.id.image_viewpager);
		final GridView photos = (GridView) pager.getChildAt(0).findViewById(R.id.id_gridview);
		waitFor(() -> photos.getChildCount() == 2);
		// title_right_text enters select mode. The download button with nothing chosen only shows
		// the toast.
		a.findViewById(R.id.title_right_text).performClick();
		a.findViewById(R.id.image_download_btn).performClick();
		assertEquals("未选中照片或视频", toast());
		// Child 1 is p2.png, as the upload check below confirms.
		photos.getChildAt(1).findViewById(R.id.id_video).performClick();
		assertTrue(texts(a.findViewById(R.id.image_down_rela)).contains("已选中1个媒体文件"));
		a.findViewById(R.id.video_text).performClick();
		final GridView videos = (GridView) pager.getChildAt(1).findViewById(R.id.id_gridview);
		waitFor(() -> videos.getChildCount() == 1);
		// A long press then a tap chooses the video on the second page. The count now covers both
		// pages: 2 media files.
		videos.getChildAt(0).findViewById(R.id.id_video).performLongClick();
		videos.getChildAt(0).findViewById(R.id.id_video).performClick();
		assertTrue(texts(a.findViewById(R.id.image_down_rela)).contains("已选中2个媒体文件"));
		a.findViewById(R.id.image_download_btn).performClick();
		File boxPic = new File(box.storage(), "Picture");
		waitFor(() -> new File(box.storage(), "Video/v1.mp4").length() == Phone.VIDEOS.get(0).length()
				&& new File(boxPic, "p2.png").length() == Phone.IMAGES.get(1).length());
		// p1.png was never chosen, so it must not reach the box.
		assertTrue(!new File(boxPic, "p1.png").exists());
		// a second visit shows the same two pages afresh
		a.finish();
		Activity again = open(Robolectric.buildActivity(MainActivity.class).setup().visible().get(), R.id.xiangce);
		final ViewPager p2 = (ViewPager) again.findViewById(R.id.image_viewpager);
		// A fresh visit still has exactly the photo and video pages.
		assertEquals(2, p2.getAdapter().getCount());
		waitFor(() -> ((GridView) p2.getChildAt(0).findViewById(R.id.id_gridview)).getChildCount() == 2);
	}
	@Test
	public void albumFolderUploadThenBoxPhotos() throws Exception {
		// Two names go to Camera and s1.png to Screenshots, hence the folder rows "Camera\n2" and
		// "Screenshots\n1".
		phone("p1.png", "p2.png", "s1.png");
		// p1.png is already on the box with an older time, so only p2.png should be uploaded.
		image(new File(box.storage(), "Picture"), "p1.png", 1600000000000L);
		Activity boxPhotos = boxScreen(R.id.fenlei_picture);
		final Activity folders = open(boxPhotos, R.id.file_upload_picture);
		final ListView fl = (ListView) folders.findViewById(R.id.image_floder_listview);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(fl), texts(fl).contains("Camera\n2") && texts(fl).contains("Screenshots\n1"));
		// Folder row order is not fixed, so the Camera row is found by its text.
		fl.performItemClick(fl.getChildAt(texts(fl.getChildAt(0)).contains("Camera") ? 0 : 1), 0, 0);
		Intent i = shadowOf(folders).getNextStartedActivity();
		assertEquals("image", i.getStringExtra("from"));
		final Activity a = Robolectric.buildActivity(NewLocalImageActivity.class, i).setup().visible().get();
		assertTrue(texts(a.getWindow().getDecorView()).contains("未上传(2)\n已上传(0)"));
		a.findViewById(R.id.upload_btn).performClick();
		assertEquals("未选中照片或视频", toast());
		// the day's mark, select all, none, then the day's mark again
		ListView days = (ListView) ((ViewPager) a.findViewById(R.id.image_viewpager_new)).getChildAt(0).findViewById(R.id.image_listview);
		shadowOf(Looper.getMainLooper()).idle();
		// The day's mark chooses both photos of that day.
		days.getChildAt(0).findViewById(R.id.image_select).performClick();
		assertTrue(texts(a.findViewById(R.id.upload_layout)).contains("上传(2)"));
		a.findViewById(R.id.select_btn).performClick();
		a.findViewById(R.id.select_btn).performClick();
		assertTrue(texts(a.findViewById(R.id.upload_layout)).contains("上传(0)"));
		shadowOf(Looper.getMainLooper()).idle();
		days.getChildAt(0).findViewById(R.id.image_select).performClick();
		assertTrue(texts(a.findViewById(R.id.upload_layout)).contains("上传(2)"));
		a.findViewById(R.id.upload_btn).performClick();
		assertEquals("NewBoxImageFragmentActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", ""));
		// p1.png was already on the box: only p2 goes up, and the phone is told
		waitFor(() -> new File(box.storage(), "Picture/p2.png").exists() && "文件已存在".equals(toast()));
		// The unchanged modification time shows that the box copy of p1.png was not overwritten.
		assertEquals(1600000000000L, new File(box.storage(), "Picture/p1.png").lastModified());
		// the album now counts p2 as uploaded
		waitFor(() -> texts(Robolectric.buildActivity(NewLocalImageActivity.class, i).setup().get().getWindow().getDecorView()).contains("未上传(1)\n已上传(1)"));
	}
	@Test
	public void phoneVideosIntoAChosenFolderThenBoxVideos() throws Exception {
		phone("v1.mp4", "v2.mp4");
		final Activity a = open(boxScreen(R.id.fenlei_video), R.id.file_upload_video);
		final GridView grid = (GridView) a.findViewById(R.id.id_gridview);
		waitFor(() -> grid.getChildCount() == 2);
		android.widget.Button up = (android.widget.Button) a.findViewById(R.id.upload_btn);
		grid.getChildAt(0).findViewById(R.id.id_video).performLongClick();
		// The long press shows the upload bar with its button disabled and a count of 0.
		assertTrue(a.findViewById(R.id.upload_layout).isShown() && !up.isEnabled() && "上传(0)".equals(up.getText().toString()));
		grid.getChildAt(0).findViewById(R.id.id_video).performClick();
		grid.getChildAt(1).findViewById(R.id.id_video).performClick();
		assertEquals("上传(2)", up.getText().toString());
		a.findViewById(R.id.upload_path).performClick();
		// The folder picker's answer is handed back by hand: long_path "/Trips" and path "Trips",
		// and the label shows the short form.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("long_path", "/Trips").putExtra("path", "Trips"));
		assertTrue(texts(a.findViewById(R.id.upload_layout)).contains("上传至:Trips>"));
		up.performClick();
		assertEquals("NewBoxVideoFragmentActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", ""));
		// Both videos must land in the chosen Trips folder, not in Video.
		waitFor(() -> new File(box.storage(), "Trips/v1.mp4").length() == Phone.VIDEOS.get(0).length()
				&& new File(box.storage(), "Trips/v2.mp4").length() == Phone.VIDEOS.get(1).length());
	}
	@Test
	public void autoBackupWithMoreSwitchesOn() throws Exception {
		TabMainActivity tab = phone("p1.png", "v1.mp4");
		// The backup talks to the box, so the test waits until the phone is authorised.
		waitFor(() -> TabMainActivity.isAuth);
		tab.findViewById(R.id.gengduo).performClick();
		tab.findViewById(R.id.iv_backup_phone_on_off).performClick();
		tab.findViewById(R.id.iv_backup_video_on_off).performClick();
		assertTrue(tab.findViewById(R.id.iv_backup_phone_on_off).isSelected() && tab.findViewById(R.id.iv_backup_video_on_off).isSelected());
		// a new photo; the next start backs up everything not yet on the box
		File sd = Environment.getExternalStorageDirectory();
		// p2.png is added after the first scan, so only the next start's scan finds it.
		Phone.IMAGES.add(image(new File(sd, "DCIM/Camera"), "p2.png", 1700000500000L));
		tab.finish();
		TabMainActivity again = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> new File(box.storage(), "Picture/p1.png").length() > 0 && new File(box.storage(), "Picture/p2.png").length() > 0
				&& new File(box.storage(), "Video/v1.mp4").length() == new File(sd, "Movies/v1.mp4").length());
		// each is recorded as uploaded
		DbUtils db = DbUtils.create(context);
		// Three rows have success true: p1.png, p2.png and v1.mp4.
		waitFor(() -> db.findAll(Selector.from(UploadBean.class).where("success", "=", true)).size() == 3);
		// switched off (confirmed) while the next start still scans the phone: a further photo stays on the phone
		again.finish();
		Phone.IMAGES.add(image(new File(sd, "DCIM/Camera"), "p3.png", 1700000600000L));
		// With the latch set, every provider query blocks. The third start's scan is therefore
		// held while both switches are turned off and confirmed.
		Phone.slow = new java.util.concurrent.CountDownLatch(1);
		// Nulled so that the wait below ends only once the held scan has finished.
		NewMainFragment.imgs = null;
		NewMainFragment.videos = null;
		TabMainActivity third = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		third.findViewById(R.id.gengduo).performClick();
		third.findViewById(R.id.iv_backup_phone_on_off).performClick();
		confirmDialog();
		third.findViewById(R.id.iv_backup_video_on_off).performClick();
		confirmDialog();
		Phone.slow.countDown();
		waitFor(() -> NewMainFragment.imgs != null && NewMainFragment.videos != null);
		// Gives any upload the released scan might start a second to run before checking that
		// p3.png stayed off the box.
		Thread.sleep(1000);
		assertTrue(!third.findViewById(R.id.iv_backup_phone_on_off).isSelected() && !new File(box.storage(), "Picture/p3.png").exists());
	}
	@Test
	public void boxPhotosOfADayShareUnshareMoveDownload() throws Exception {
		File pic = new File(box.storage(), "Picture");
		image(pic, "a.png", 1700000000000L);
		image(pic, "b.png", 1700000100000L);
		// a and b share a day and c is on an older day, so the list has two rows.
		image(pic, "c.png", 1600000000000L);
		final Activity a = boxScreen(R.id.fenlei_picture);
		final ListView list = (ListView) a.findViewById(R.id.fragment_image_listview);
		waitFor(() -> list.getChildCount() == 2);
		// the day's select mark chooses both photos of that day
		list.getChildAt(0).findViewById(R.id.image_select).performClick();
		assertTrue(texts(a.findViewById(R.id.top)).contains("已选中2张图片"));
		a.findViewById(R.id.share).performClick();
		waitFor(() -> box.state().getJSONObject("shared").size() == 2 && cell(list, 0, 1).findViewById(R.id.is_share_mark).isShown());
		assertEquals("图片", ((TextView) a.findViewById(R.id.title_center)).getText().toString());
		// Choosing the same day again, now that both photos are shared, turns the button into
		// unshare.
		list.getChildAt(0).findViewById(R.id.image_select).performClick();
		assertEquals("取消共享", ((TextView) a.findViewById(R.id.share_text)).getText().toString());
		a.findViewById(R.id.share).performClick();
		waitFor(() -> box.state().getJSONObject("shared").isEmpty() && !a.findViewById(R.id.bottom_tool).isShown());
		// move hands the chosen photos to the folder picker
		list.getChildAt(1).findViewById(R.id.image_select).performClick();
		a.findViewById(R.id.move).performClick();
		Intent move = shadowOf(a).getNextStartedActivity();
		assertEquals("/Picture/c.png", ((FileBean) ((List<?>) move.getSerializableExtra("beans")).get(0)).getPath());
		// download puts them in the phone's s2_android folder and opens the file manager
		list.getChildAt(0).findViewById(R.id.image_select).performClick();
		a.findViewById(R.id.download_img).performClick();
		assertEquals(FileFragment.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		File got = new File(Environment.getExternalStorageDirectory(), "s2_android/picture");
		waitFor(() -> new File(got, "a.png").length() == new File(pic, "a.png").length() && new File(got, "b.png").length() == new File(pic, "b.png").length());
	}
	@Test
	public void albumPagerUploadsTheSwipedPhotoAndPullUploadSendsTheChosen() throws Exception {
		phone("p1.png", "p2.png", "p3.png");
		final Activity a = open(Robolectric.buildActivity(MainActivity.class).setup().visible().get(), R.id.xiangce);
		final GridView photos = (GridView) ((ViewPager) a.findViewById(R.id.image_viewpager)).getChildAt(0).findViewById(R.id.id_gridview);
		// All three photos are in the Camera folder, so the photo grid shows 3.
		waitFor(() -> photos.getChildCount() == 3);
		photos.getChildAt(0).findViewById(R.id.id_video).performClick();
		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
		final ViewPager vp = (ViewPager) pager.findViewById(R.id.pager);
		// Page 2 is p3.png. It is a phone photo, so the pager offers upload.
		vp.setCurrentItem(2);
		assertTrue(texts(pager.findViewById(R.id.title)).contains("p3.png") && texts(pager.findViewById(R.id.layout)).contains("上传"));
		// each page shows its photo from the phone's storage
		waitFor(() -> vp.getChildCount() == 3 && ((android.widget.ImageView) ((android.view.ViewGroup) vp.getChildAt(0)).getChildAt(0)).getDrawable() != null
				&& ((android.widget.ImageView) ((android.view.ViewGroup) vp.getChildAt(2)).getChildAt(0)).getDrawable() != null);
		pager.findViewById(R.id.down_or_up_load).performClick();
		waitFor(() -> new File(box.storage(), "Picture/p3.png").length() == Phone.IMAGES.get(2).length());
		// chosen in the album, a long press on a chosen photo opens the pull-up sheet
		a.findViewById(R.id.title_right_text).performClick();
		View p1 = photos.getChildAt(0).findViewById(R.id.id_video);
		p1.performClick();
		// A long press on a chosen photo opens PullUploadActivity with the current choice.
		p1.performLongClick();
		Activity pull = Robolectric.buildActivity(PullUploadActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
		assertTrue(texts(pull.getWindow().getDecorView()).contains("共选择1张照片或视频"));
		// ACTION_DOWN at y 900 and ACTION_UP at y 300, 100 ms later, make a 600-pixel upward
		// swipe, which sends the chosen photo.
		pull.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 200, 900, 0));
		pull.onTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 200, 300, 0));
		waitFor(() -> new File(box.storage(), "Picture/p1.png").length() == Phone.IMAGES.get(0).length());
		// Only p1.png was chosen on the sheet, so p2.png stays on the phone.
		assertTrue(!new File(box.storage(), "Picture/p2.png").exists());
	}
	@Test
	public void pagerInShareModeReturnsPicksAndShares() throws Exception {
		File pic = new File(box.storage(), "Picture");
		image(pic, "a.png", 1700000000000L);
		image(pic, "b.png", 1700000100000L);
		final ListView lv = (ListView) boxScreen(R.id.fenlei_picture).findViewById(R.id.fragment_image_listview);
		waitFor(() -> lv.getChildCount() == 1);
		// the beans the share screens hand over: the box's photos by id
		ArrayList<MediaBean> beans = new ArrayList<MediaBean>();
		for (String n : new String[] { "a.png", "b.png" }) {
			MediaBean b = new MediaBean();
			b.setName(n);
			b.setType(2);
			b.setMedia_id(box.state().getJSONObject("file_ids").getIntValue("/Picture/" + n));
			beans.add(b);
		}
		Intent i = new Intent(context, ImagePagerActivity.class).putExtra("beans", beans)
				.putExtra("image_urls", new ArrayList<String>()).putExtra("from", "add_share").putExtra("image_index", 0);
		final Activity a = Robolectric.buildActivity(ImagePagerActivity.class, i).setup().visible().get();
		// With nothing picked, share only shows the toast.
		a.findViewById(R.id.share_btn).performClick();
		assertEquals("还没有共享任何内容", toast());
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		a.findViewById(R.id.title_right_select).performClick();
		assertEquals("共享(1)", ((TextView) a.findViewById(R.id.share_btn)).getText().toString());
		a.findViewById(R.id.share_btn).performClick();
		waitFor(() -> "已添加共享".equals(toast()));
		// Only b.png's id, as a string key, may be in the shared map.
		assertTrue(box.state().getJSONObject("shared").containsKey("" + beans.get(1).getMedia_id()) && box.state().getJSONObject("shared").size() == 1);
		// a pick left when going back travels to the caller
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
		// a.png is picked and then the back button is pressed. The result intent carries the
		// beans, and the test expects a.png's getSelected to be 3 and b.png's getDate_share to be
		// 1.
		a.findViewById(R.id.title_right_select).performClick();
		a.findViewById(R.id.title_back).performClick();
		List<?> back = (List<?>) shadowOf(a).getResultIntent().getSerializableExtra("beans");
		assertEquals(3, ((MediaBean) back.get(0)).getSelected());
		assertEquals(1L, ((MediaBean) back.get(1)).getDate_share());
	}
	@Test
	public void albumWithNoPhotosShowsItsVideosAndPlaysOne() throws Exception {
		installPlayer();
		phone("v1.mp4");
		final Activity a = open(Robolectric.buildActivity(MainActivity.class).setup().visible().get(), R.id.xiangce);
		final ViewPager pager = (ViewPager) a.findViewById(R.id.image_viewpager);
		shadowOf(Looper.getMainLooper()).idle();
		// No photos exist, so the photo grid is empty while the video page still lists v1.mp4.
		assertEquals(0, ((GridView) pager.getChildAt(0).findViewById(R.id.id_gridview)).getChildCount());
		a.findViewById(R.id.video_text).performClick();
		final GridView videos = (GridView) pager.getChildAt(1).findViewById(R.id.id_gridview);
		waitFor(() -> videos.getChildCount() == 1);
		videos.getChildAt(0).findViewById(R.id.id_video).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		// The play intent must point at the phone's own file under Movies.
		assertTrue(play.toString(), playable(play) && play.getData().getPath().endsWith("Movies/v1.mp4"));
	}
	static void drag(View v, float from, float to) {
		// Action codes 0, 2, 2 and 1 are DOWN, MOVE, MOVE and UP at x 100. For drag(v, 300, 100)
		// the y values are 300, 280, 100 and 100.
		for (int[] e : new int[][] { { 0, (int) from }, { 2, (int) from - 20 }, { 2, (int) to }, { 1, (int) to } })
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
	}

	@Test
	public void boxPhotosLoadMoreKeepsTheChoice() throws Exception {
		File pic = new File(box.storage(), "Picture");
		// 51 photos 1 s apart fall on one day. The grid reaching 51 cells is what shows the next
		// page arrived.
		for (int n = 0; n < 51; n++)
			image(pic, "p" + n + ".png", 1700000000000L + n * 1000);
		final Activity a = boxScreen(R.id.fenlei_picture);
		final ListView list = (ListView) a.findViewById(R.id.fragment_image_listview);
		waitFor(() -> list.getChildCount() == 1);
		// Cell 0 is p50.png, the newest, which is the photo the share check at the end expects.
		cell(list, 0, 0).performLongClick();
		cell(list, 0, 0).performClick();
		assertTrue(texts(a.findViewById(R.id.top)).contains("已选中1张图片"));
		// pull up at the end of the list for the next page
		while (list.canScrollVertically(1)) {
			list.scrollListBy(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// An upward drag from 300 to 100 on the pull view asks for the next page.
		drag(a.findViewById(R.id.mPullRefreshView), 300, 100);
		waitFor(() -> ((GridView) list.getChildAt(0).findViewById(R.id.image_area)).getCount() == 51);
		a.findViewById(R.id.share).performClick();
		waitFor(() -> box.state().getJSONObject("shared").size() == 1);
		// The choice made before loading more survives: exactly p50.png is shared.
		assertTrue(box.state().getJSONObject("shared").containsKey(box.state().getJSONObject("file_ids").getString("/Picture/p50.png")));
	}

	@Test
	public void deletesAnswerWithTheBoxCodeAndLeaveTheUploadSummaryAlone() throws Exception {
		File photo = image(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "u.png", 1700000000000L);
		MediaBean up = new MediaBean();
		up.setUrl(photo.getPath());
		up.setName("u.png");
		up.setType(1);
		up.setUp_date(photo.lastModified());
		// Counts every s2_notice broadcast so far; exactly one such summary is expected for the
		// whole test.
		final java.util.concurrent.Callable<Long> summaries = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(b -> "s2_notice".equals(b.getAction())).count();
		MediaClient mc = new MediaClient(context);
		mc.sendMedia(java.util.Arrays.asList(up));
		// One upload gives one summary, and uploadCount returns to 0.
		waitFor(() -> summaries.call() == 1 && MediaClient.uploadCount == 0);
		// the box answers 1001 for a photo it does not have: no deletion, and no second summary
		MediaBean gone = new MediaBean();
		gone.setName("gone.png");
		gone.setType(1);
		// Id 999 is not in file_ids, so the box answers 1001 to this delete.
		gone.setMedia_id(999);
		mc.deleteMedia(gone);
		waitFor(() -> "删除失败".equals(toast()) && MediaClient.uploadCount == 0);
		new MediaSync(context).deleteMedia(gone);
		// An empty task is run to completion on MediaSync.pool so the delete queued there has had
		// its turn before the absence of a toast is checked.
		MediaSync.pool.submit(() -> {
		}).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!ShadowToast.showedToast("gone.png已删除"));
		MediaBean u = new MediaBean();
		u.setName("u.png");
		u.setType(1);
		u.setMedia_id(77);
		// file_ids is edited under box's lock so u.png's id 77 is in place before the delete is
		// sent.
		synchronized (box) {
			box.state().getJSONObject("file_ids").put("/Picture/u.png", 77);
		}
		mc.deleteMedia(u);
		waitFor(() -> "u.png已删除".equals(toast()) && MediaClient.uploadCount == 0);
		assertTrue(!new File(box.storage(), "Picture/u.png").exists());
		// a box that refuses the connection
		box.stop();
		mc.deleteMedia(gone);
		waitFor(() -> "删除失败".equals(toast()) && MediaClient.uploadCount == 0);
		// Deletes never send a summary, so the count is still the one from the upload.
		assertEquals(1L, (long) summaries.call());
	}
	@Test
	public void autoBackupBrokenOffIsMarkedFailed() throws Exception {
		File big = new File(Environment.getExternalStorageDirectory(), "Movies/big.mp4");
		big.getParentFile().mkdirs();
		// 20,000,000 zero bytes keep the upload running long enough for the box to be stopped in
		// the middle of it.
		java.nio.file.Files.write(big.toPath(), new byte[20000000]);
		cn.cyvavia.s2_android.tool.AbSharedUtil.putBoolean(context, "video_backup", true);
		MediaBean b = new MediaBean();
		b.setUrl(big.getPath());
		b.setName("big.mp4");
		b.setType(2);
		b.setUp_date(big.lastModified());
		new MediaSync(context).sendMedia(java.util.Arrays.asList(b), false);
		final DbUtils db = DbUtils.create(context);
		final java.util.concurrent.Callable<UploadBean> row = () -> (UploadBean) db.findFirst(Selector.from(UploadBean.class).where("name", "=", "big.mp4"));
		// A stored row with progress above 0 means the transfer is under way.
		waitFor(() -> row.call() != null && row.call().getProgress() > 0);
		box.stop();
		// Once the connection breaks, the row must stop being live and stay unsuccessful.
		waitFor(() -> !row.call().isLiveing());
		assertTrue(!row.call().isSuccess());
	}

	@Test
	public void phoneAlbumRefreshesOnReturnAndPullUploadSendsOnce() throws Exception {
		phone("p1.png", "p2.png", "v1.mp4");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		assertTrue(main.findViewById(R.id.xiangce).performClick());
		// The controller is kept so that the album can be paused and resumed.
		org.robolectric.android.controller.ActivityController<cn.cyvavia.s2_android.activity.image.LocalImageActivity> c = Robolectric
				.buildActivity(cn.cyvavia.s2_android.activity.image.LocalImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
		final Activity a = c.get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.image_viewpager);
		final GridView photos = (GridView) pager.getChildAt(0).findViewById(R.id.id_gridview);
		waitFor(() -> photos.getChildCount() == 2);
		// a photo sent from the pager, then back to the album before its video page ever loaded
		photos.getChildAt(0).findViewById(R.id.id_video).performClick();
		Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get().findViewById(R.id.down_or_up_load).performClick();
		waitFor(() -> new File(box.storage(), "Picture/p1.png").length() == Phone.IMAGES.get(0).length());
		// Awaiting an empty task on MediaClient.pool lets the upload's follow-up work there run
		// before the album resumes.
		cn.cyvavia.s2_android.tool.mina.MediaClient.pool.submit(() -> {}).get();
		c.pause().resume();
		// a video sent while the photo page is shown is seen as uploaded on the way back
		a.findViewById(R.id.video_text).performClick();
		final GridView videos = (GridView) pager.getChildAt(1).findViewById(R.id.id_gridview);
		waitFor(() -> videos.getChildCount() == 1);
		videos.getChildAt(0).findViewById(R.id.id_video).performLongClick();
		videos.getChildAt(0).findViewById(R.id.id_video).performClick();
		// The video is chosen on the video page, then the photo page is shown before sending, so
		// the sending happens while the photos are in view.
		a.findViewById(R.id.image_text).performClick();
		a.findViewById(R.id.image_download_btn).performClick();
		waitFor(() -> new File(box.storage(), "Video/v1.mp4").length() == Phone.VIDEOS.get(0).length());
		cn.cyvavia.s2_android.tool.mina.MediaClient.pool.submit(() -> {}).get();
		shadowOf(Looper.getMainLooper()).idle();
		c.pause().resume();
		// mFragments is static; index 1 is the video fragment, and its first item must read upload
		// state 2 after the resume.
		assertEquals(2, ((cn.cyvavia.s2_android.activity.image.LocalVideoFragment) cn.cyvavia.s2_android.activity.image.LocalImageActivity.mFragments.get(1)).getData().get(0).getUploadState());
		// a second swipe up before the cards have flown away sends nothing more
		a.findViewById(R.id.title_right_text).performClick();
		View p2 = photos.getChildAt(1).findViewById(R.id.id_video);
		p2.performClick();
		p2.performLongClick();
		Activity pull = Robolectric.buildActivity(PullUploadActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
		// Two swipes in a row: the sheet must send p2.png only once.
		for (int n = 0; n < 2; n++) {
			pull.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 200, 900, 0));
			pull.onTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, 200, 300, 0));
		}
		waitFor(() -> new File(box.storage(), "Picture/p2.png").length() == Phone.IMAGES.get(1).length());
		cn.cyvavia.s2_android.tool.mina.MediaClient.pool.submit(() -> {}).get();
		shadowOf(Looper.getMainLooper()).idle();
		// No toast saying the file already exists means the second swipe sent nothing.
		assertTrue(!ShadowToast.showedToast("文件已存在"));
	}

	static void scrollTo(ListView list, int position) {
		// Idling after setSelection lets the list lay out the rows at the new position.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void boxPhotosPinnedDayActsOnItsRowAfterScrolling() throws Exception {
		File pic = new File(box.storage(), "Picture");
		image(pic, "a.png", 1700000000000L);
		image(pic, "b.png", 1700000001000L);
		for (int n = 1; n < 15; n++)
			image(pic, "p" + n + ".png", 1700000000000L - n * 86400000L);
		final Activity a = boxScreen(R.id.fenlei_picture);
		final ListView list = (ListView) a.findViewById(R.id.fragment_image_listview);
		waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 15);
		// down to the last day and back: the pinned day's mark chooses the first day's two photos
		scrollTo(list, 14);
		scrollTo(list, 0);
		// After scrolling to the end and back, the pinned header stands for the first day, so its
		// mark chooses a.png and b.png.
		a.findViewById(R.id.pinned_item).findViewById(R.id.image_select).performClick();
		assertTrue(texts(a.findViewById(R.id.top)).contains("已选中2张图片"));
		// leaving select mode at the end of the list, then going a day back up
		scrollTo(list, 14);
		a.findViewById(R.id.title_cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Moves one row up from the end. The pinned header must then show the same date as the top
		// visible row.
		scrollTo(list, list.getFirstVisiblePosition() - 1);
		assertEquals(((TextView) list.getChildAt(0).findViewById(R.id.image_date)).getText().toString(),
				((TextView) a.findViewById(R.id.pinned_item).findViewById(R.id.image_date)).getText().toString());
	}

	/** The box screen behind the file page's shortcut, built by a controller: a pause and a resume fetch its list afresh. */
	org.robolectric.android.controller.ActivityController<? extends Activity> boxController(int id) throws Exception {
		TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> TabMainActivity.isAuth);
		Activity files = open(tab, R.id.file);
		assertTrue(files.findViewById(id).performClick());
		Intent i = shadowOf(files).getNextStartedActivity();
		// Same two hops as boxScreen, but the controller is returned so a test can pause and
		// resume the box screen.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().visible();
	}

	@Test
	public void boxPhotosAndVideosAfterAnEmptyList() throws Exception {
		File pic = new File(box.storage(), "Picture");
		File only = image(pic, "a.png", 1700000000000L);
		org.robolectric.android.controller.ActivityController<? extends Activity> c = boxController(R.id.fenlei_picture);
		final Activity a = c.get();
		final ListView list = (ListView) a.findViewById(R.id.fragment_image_listview);
		waitFor(() -> list.getChildCount() == 1);
		// deleting the last photo leaves the empty screen
		cell(list, 0, 0).performLongClick();
		cell(list, 0, 0).performClick();
		a.findViewById(R.id.delete).performClick();
		confirmDialog();
		// With the last photo deleted, the empty layout shows and the list is hidden.
		waitFor(() -> !only.exists() && a.findViewById(R.id.no_img_layout).isShown() && !list.isShown());
		// a new photo is listed when the screen comes back
		image(pic, "b.png", 1700000100000L);
		c.pause().resume();
		waitFor(() -> list.isShown() && list.getChildCount() == 1 && !a.findViewById(R.id.no_img_layout).isShown());
		// the same for videos
		File dir = new File(box.storage(), "Video");
		// An empty Video folder, so the video screen first opens on its empty layout.
		dir.mkdirs();
		c = boxController(R.id.fenlei_video);
		final Activity v = c.get();
		final ListView vl = (ListView) v.findViewById(R.id.fragment_image_listview);
		waitFor(() -> v.findViewById(R.id.no_video_layout).isShown() && !vl.isShown());
		video(dir, "trip.mp4", 65000, 1700000000000L);
		c.pause().resume();
		waitFor(() -> vl.isShown() && vl.getChildCount() == 1 && !v.findViewById(R.id.no_video_layout).isShown());
	}

	@Test
	public void boxVideosShareAfterARefreshInSelectMode() throws Exception {
		video(new File(box.storage(), "Video"), "trip.mp4", 65000, 1700000000000L);
		org.robolectric.android.controller.ActivityController<? extends Activity> c = boxController(R.id.fenlei_video);
		final Activity a = c.get();
		final ListView list = (ListView) a.findViewById(R.id.fragment_image_listview);
		waitFor(() -> list.getChildCount() == 1);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(texts(a.findViewById(R.id.top)).contains("已选中1个视频"));
		// back on the screen the list is fetched afresh and nothing is ticked: share sends nothing
		final Object old = list.getAdapter().getItem(0);
		c.pause().resume();
		waitFor(() -> list.getAdapter().getItem(0) != old);
		a.findViewById(R.id.tool_share).performClick();
		assertTrue(box.state().getJSONObject("shared").isEmpty());
	}

	@Test
	public void boxMediaScreensReportAFailedList() throws Exception {
		TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> TabMainActivity.isAuth);
		Activity files = open(tab, R.id.file);
		// Clearing the authorised phones after the file page is open makes the box refuse the
		// lists that follow.
		box.state().getJSONArray("authorized").clear();
		// 0 stands for building BoxImageFragmentActivity directly, without a shortcut.
		for (int id : new int[] { R.id.fenlei_picture, R.id.fenlei_video, 0 }) {
			// Reset so that each wait is met by that screen's own toast and not by the previous
			// one.
			ShadowToast.reset();
			if (id != 0)
				open(files, id);
			else
				Robolectric.buildActivity(cn.cyvavia.s2_android.activity.image.BoxImageFragmentActivity.class).setup().visible();
			waitFor(() -> "连接失败".equals(toast()));
			// No progress dialog may still be showing after the failure.
			for (android.app.Dialog d : ShadowDialog.getShownDialogs())
				assertTrue(!(d instanceof cn.cyvavia.s2_android.view.AbCommonProgressDialog) || !d.isShowing());
		}
	}

	@Test
	public void boxMediaMoveOpensTheFolderPicker() throws Exception {
		Activity a = Robolectric.buildActivity(cn.cyvavia.s2_android.activity.image.BoxImageFragmentActivity.class).setup().visible().get();
		a.findViewById(R.id.file_move).performClick();
		assertEquals("FileMoveActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", ""));
	}

	@Test
	public void pagerInShareModeAfterRemovingTheLastPage() throws Exception {
		// two shared photos, as the share list hands them over
		ArrayList<MediaBean> beans = new ArrayList<MediaBean>();
		for (int n = 1; n <= 2; n++) {
			beans.add(new MediaBean());
			beans.get(n - 1).setName(n == 1 ? "a.png" : "b.png");
			beans.get(n - 1).setType(2);
			beans.get(n - 1).setDate_share(1);
			// Ids 1 and 2 with date_share 1: both photos arrive as shared.
			beans.get(n - 1).setMedia_id(n);
		}
		Intent i = new Intent(context, ImagePagerActivity.class).putExtra("beans", beans)
				.putExtra("image_urls", new ArrayList<String>()).putExtra("from", "share").putExtra("image_index", 0);
		final Activity a = Robolectric.buildActivity(ImagePagerActivity.class, i).setup().visible().get();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1, b.png, is picked, and the button unshares it, leaving only a.png's page.
		a.findViewById(R.id.title_right_select).performClick();
		a.findViewById(R.id.share_btn).performClick();
		waitFor(() -> "已取消共享".equals(toast()));
		// the page left is a.png's, and it can be picked
		assertTrue(texts(a.findViewById(R.id.title)).contains("a.png"));
		a.findViewById(R.id.title_right_select).performClick();
		// The remaining page can still be picked, and the count reads 1.
		assertEquals("取消共享(1)", ((TextView) a.findViewById(R.id.share_btn)).getText().toString());
	}

	@Test
	public void pagerReportsAFailedDelete() throws Exception {
		File c = image(new File(box.storage(), "Picture"), "c.png", 1700000000000L);
		final Activity list = boxScreen(R.id.fenlei_picture);
		final ListView lv = (ListView) list.findViewById(R.id.fragment_image_listview);
		waitFor(() -> lv.getChildCount() == 1);
		cell(lv, 0, 0).performClick();
		Activity a = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
		// Cleared after the pager opened, so the delete is refused.
		box.state().getJSONArray("authorized").clear();
		a.findViewById(R.id.delete_text).performClick();
		confirmDialog();
		waitFor(() -> "删除失败".equals(toast()));
		// The refused delete leaves c.png on the box.
		assertTrue(c.exists());
	}
}
