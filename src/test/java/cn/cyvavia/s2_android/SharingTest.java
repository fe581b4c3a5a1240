/*
 * Tests sharing against the simulated box: the overview and its on/off switch, the shared-file and
 * shared-link managers, adding files and links, link mode, the share Wi-Fi screen and device
 * icons. Helpers seed box.state() directly: files in storage with file ids and shared entries, and
 * links with their own id counter. Tests then tap through real activities. tap() clicks a view,
 * keeps the started intent in started and the controller in last, and builds the next activity
 * from that intent so results can be fed back by hand. failing makes the box answer chosen request
 * keys with errors, and told checks the error toast with the dialog closed.
 */
package cn.cyvavia.s2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.cyvavia.s2_android.activity.DeviceDetailActivity;
import cn.cyvavia.s2_android.activity.ShareWiFiActivity;
import cn.cyvavia.s2_android.activity.sharefile.AddShareFileActivity;
import cn.cyvavia.s2_android.activity.sharefile.AddShareFileInfoActivity;
import cn.cyvavia.s2_android.activity.sharefile.AddShareHttpActivity;
import cn.cyvavia.s2_android.activity.sharefile.LinkModeActivity;
import cn.cyvavia.s2_android.activity.sharefile.ShareFileFragmentActivity;
import cn.cyvavia.s2_android.bean.DevicesInfoBean;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.LinkBean;
import cn.cyvavia.s2_android.fragment.GongXiangFragment;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.view.DeviceView;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;

/** D1-D9: the share overview and switch, shared files and links, link mode, share Wi-Fi, device icons. */
public class SharingTest extends BoxSetup {
	/**
	 * Set by home(); taps that start from the home screen use it.
	 */
	private TabMainActivity home;
	/**
	 * Controller of the activity tap() built most recently, kept so a test can pause or resume it.
	 */
	private ActivityController<?> last;
	/**
	 * Intent of the most recent tap, reused when a result is delivered back to the activity that
	 * started it.
	 */
	private Intent started;

	@Before
	public void freshHome() throws Exception {
		// mDevicesInfoReturnData is a private static that outlives each test. Setting it to null
		// by reflection makes home() wait for this box's device list instead of returning on stale
		// data; ssid is emptied for the same reason.
		java.lang.reflect.Field f = NewMainFragment.class.getDeclaredField("mDevicesInfoReturnData");
		f.setAccessible(true);
		f.set(null, null);
		NewMainFragment.ssid = "";
	}

	// ---- helpers ----

	/** A file in the box's storage; shared (as its owner would) when asked. */
	private void file(String rel, boolean shared) throws Exception {
		File f = new File(box.storage(), rel);
		f.getParentFile().mkdirs();
		// A name ending in / becomes a folder; any other name becomes a file whose content is
		// derived from the name. Parent folders are always created first.
		if (!rel.endsWith("/"))
			Files.write(f.toPath(), ("data of " + rel).getBytes());
		else
			f.mkdirs();
		// The shared entry is keyed without the trailing slash, so docs/ is shared as docs.
		if (shared)
			share(rel.endsWith("/") ? rel.substring(0, rel.length() - 1) : rel);
	}

	private void share(String rel) {
		JSONObject st = box.state();
		// Takes the next file id, maps the path with a leading slash to it in file_ids, and marks
		// that id in shared. For example, with next_file_id at 5, sharing Picture stores /Picture
		// -> 5 and shared["5"] = 1L.
		int id = st.getIntValue("next_file_id");
		st.put("next_file_id", id + 1);
		st.getJSONObject("file_ids").put("/" + rel, id);
		st.getJSONObject("shared").put("" + id, 1L);
	}

	private void link(String title, String link) {
		JSONObject st = box.state();
		// Links take ids from next_link_id in order. The tests expect the first link added to get
		// 1 and the second 2, which is why default_link 2 picks the second.
		int id = st.getIntValue("next_link_id");
		st.put("next_link_id", id + 1);
		JSONObject l = new JSONObject();
		l.put("link_id", id);
		l.put("title", title);
		l.put("link", link);
		st.getJSONArray("links").add(l);
	}

	private TabMainActivity home() throws Exception {
		home = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		// Waits for all three statics (authorisation, device list, SSID), so later taps act on
		// complete data from this box.
		waitFor(() -> TabMainActivity.isAuth && NewMainFragment.getDevicesInfoReturnData() != null && NewMainFragment.ssid.length() > 0);
		return home;
	}

	/** Taps the view and builds the Activity the tap started. */
	private <T extends Activity> ActivityController<T> tap(Activity from, View v, Class<T> expected) throws Exception {
		v.performClick();
		// Idling lets the start request be recorded before it is read from the shadow.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent i = started = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(expected, i).setup().visible();
		last = c;
		return c;
	}

	private GongXiangFragment overview() throws Exception {
		GongXiangFragment g = tap(home(), home.findViewById(R.id.gongxiang), GongXiangFragment.class).get();
		// The link count label appears only once the box has answered, which marks the overview as
		// loaded.
		waitFor(() -> text(g, R.id.link_text).startsWith("链接("));
		return g;
	}

	private ShareFileFragmentActivity manager() throws Exception {
		GongXiangFragment g = overview();
		ShareFileFragmentActivity s = tap(g, g.findViewById(2131362148), ShareFileFragmentActivity.class).get();
		return s;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ListView l, int i) {
		// Binds a fresh row from the adapter instead of the on-screen child, so indexes do not
		// depend on scrolling or layout.
		return l.getAdapter().getView(i, null, l);
	}

	/** The texts of every row of the list, as its adapter binds them. */
	private static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		// The null-adapter check makes an unset or empty list yield an empty string.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			b.append(texts(row(l, i)));
		return b.toString();
	}

	/** What the list holds (cheaper than binding rows, which asks the box for thumbnails): names, or titles and links. */
	private static String items(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			// Every item that is not a FileBean is read as a LinkBean, so a list mixing other
			// types would throw.
			b.append(o instanceof FileBean ? ((FileBean) o).getName() : ((LinkBean) o).getTitle() + " " + ((LinkBean) o).getLink()).append('\n');
		}
		return b.toString();
	}

	/** The position of the row showing the name. */
	private static int at(ListView l, String name) {
		// Gives -1 when no line equals the name exactly, as List.indexOf does.
		return java.util.Arrays.asList(items(l).split("\n")).indexOf(name);
	}

	private static void check(ListView l, int i) {
		// Clicks the row's left checkbox, toggling the selection, rather than the row itself,
		// which would open the item.
		row(l, i).findViewById(R.id.file_left_checkbox).performClick();
	}

	private static void touch(View v) {
		// A down followed by an up, so a touch listener sees one complete tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void dialogYes() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private JSONObject st() {
		return box.state();
	}

	private static int online() {
		int n = 0;
		// Counts devices whose is_online is "1" in the list the home fragment fetched; tests
		// compare icon counts against it.
		for (DevicesInfoBean d : NewMainFragment.getDevicesInfoReturnData().getData())
			n += "1".equals(d.getIs_online()) ? 1 : 0;
		return n;
	}

	// ---- D1, D2: overview and switch ----

	@Test
	public void overviewCountsEachKindAndShowsTheDefaultLink() throws Exception {
		file("Picture/a.jpg", true);
		file("Picture/b.png", true);
		file("Video/v.mp4", true);
		// Documents count 2 although only the docs folder is shared, because the two files inside
		// it count. song.mp3 is unshared, so music stays 0.
		file("docs/", true);
		file("docs/x.txt", false);
		file("docs/y.pdf", false);
		file("song.mp3", false);
		link("One", "http://one.example");
		link("Two", "http://two.example");
		// link_type 1 with default_link 2 puts the overview into link mode, showing the second
		// link's address.
		st().put("link_type", 1);
		st().put("default_link", 2);
		GongXiangFragment g = overview();
		waitFor(() -> texts(g.getWindow().getDecorView()).contains("http://two.example"));
		String t = texts(g.getWindow().getDecorView());
		assertTrue(t, t.contains("图片(2)") && t.contains("视频(1)") && t.contains("文档(2)") && t.contains("音乐(0)") && t.contains("链接(2)"));
		assertTrue(t, t.contains("将网址共享给已连接设备") && t.contains("开启共享"));
		// Clearing shared and link_type in the box, then pausing and resuming, makes the overview
		// reload. The counts drop to zero and the file-sharing text returns.
		st().put("link_type", 0);
		st().put("shared", new JSONObject());
		last.pause().resume();
		waitFor(() -> texts(g.getWindow().getDecorView()).contains("图片(0)"));
		waitFor(() -> texts(g.getWindow().getDecorView()).contains("将文件共享给已连接设备"));
	}

	@Test
	public void switchTurnsSharingOnWithDeviceIconsAndOff() throws Exception {
		file("Picture/a.jpg", true);
		GongXiangFragment g = overview();
		View button = g.findViewById(R.id.stop_share_wifi);
		ViewGroup pool = (ViewGroup) g.findViewById(R.id.device_pool);
		touch(button);
		// Touching the switch sets share_switch to 1 in the box, and the label turns into the off
		// action.
		waitFor(() -> st().getIntValue("share_switch") == 1 && text(g, R.id.share_text).equals("关闭共享"));
		final int n = online();
		assertTrue(n >= 1);
		// One icon per online device; turning sharing off removes them all.
		waitFor(() -> pool.getChildCount() == n);
		assertTrue(texts(pool).contains("MacBook"));
		touch(button);
		waitFor(() -> st().getIntValue("share_switch") == 0 && text(g, R.id.share_text).equals("开启共享"));
		assertEquals(0, pool.getChildCount());
	}

	@Test
	public void switchWithNothingSharedOffersToAddFiles() throws Exception {
		GongXiangFragment g = overview();
		// With nothing shared the switch stays off. It shows a dialog whose confirm button is
		// blue, and share_switch stays 0.
		touch(g.findViewById(R.id.stop_share_wifi));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("现在还没有共享文件"));
		TextView yes = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_right);
		assertEquals(g.getResources().getColor(R.color.blue), yes.getCurrentTextColor());
		assertEquals(0, st().getIntValue("share_switch"));
		dialogYes();
		// Confirming leads to the shared-file manager so files can be added.
		assertEquals(ShareFileFragmentActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- D3, D4: shared files ----

	@Test
	public void managerBrowsesOpensAndRemovesSharedFiles() throws Exception {
		file("Picture/a.jpg", false);
		file("Picture/b.jpg", false);
		// The Picture folder is shared while its files are not shared one by one, so the top level
		// shows Picture and doc.txt.
		share("Picture");
		file("doc.txt", true);
		ShareFileFragmentActivity s = manager();
		ListView list = (ListView) s.findViewById(R.id.all_net_files);
		waitFor(() -> items(list).contains("doc.txt"));
		assertTrue(rows(list).contains("Picture"));
		// Row 0 is the folder. Opening it lists its two files, and back returns to the top level.
		list.performItemClick(row(list, 0), 0, 0);
		waitFor(() -> items(list).contains("a.jpg") && items(list).contains("b.jpg"));
		s.onBackPressed();
		waitFor(() -> items(list).contains("doc.txt"));
		// Row 1 is doc.txt. The click starts ImagePagerActivity with from "share" and image_index
		// 1, its position in the list.
		list.performItemClick(row(list, 1), 1, 1);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("share", open.getStringExtra("from"));
		assertEquals(1, open.getIntExtra("image_index", -1));
		check(list, 1);
		assertEquals("已选择1项", text(s, R.id.title_text));
		s.findViewById(R.id.cancel_share_file_btn).performClick();
		waitFor(() -> !items(list).contains("doc.txt"));
		assertEquals("已取消共享", toast());
		// Unsharing doc.txt leaves one shared entry, the folder.
		assertEquals(1, st().getJSONObject("shared").size());
		// the last one, then straight to the links tab
		check(list, 0);
		s.findViewById(R.id.cancel_share_file_btn).performClick();
		s.findViewById(R.id.share_http_btn).performClick();
		// The links tab is opened right after removing the last entry; the files list must still
		// end with its empty view shown and no items.
		waitFor(() -> s.findViewById(R.id.share_file_nothing).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void removingInsideAFolderReturnsToTheTop() throws Exception {
		file("Picture/a.jpg", true);
		// Both the file and its folder are shared, so removing the file from inside the folder
		// still leaves one shared entry.
		share("Picture");
		ShareFileFragmentActivity s = manager();
		ListView list = (ListView) s.findViewById(R.id.all_net_files);
		waitFor(() -> items(list).contains("Picture"));
		int folder = at(list, "Picture");
		list.performItemClick(row(list, folder), folder, folder);
		waitFor(() -> !items(list).contains("Picture"));
		check(list, 0);
		s.findViewById(R.id.cancel_share_file_btn).performClick();
		// Removing inside the folder returns the list to the top level, where Picture shows again.
		waitFor(() -> items(list).contains("Picture") && st().getJSONObject("shared").size() == 1);
		s.onBackPressed();
		// At the top level, back finishes the activity instead of moving up a folder.
		assertTrue(s.isFinishing());
	}

	@Test
	public void removeNeedsOneKindSelected() throws Exception {
		file("Picture/a.jpg", false);
		share("Picture");
		file("doc.txt", true);
		ShareFileFragmentActivity s = manager();
		ListView list = (ListView) s.findViewById(R.id.all_net_files);
		waitFor(() -> items(list).contains("doc.txt"));
		s.findViewById(R.id.cancel_share_file_btn).performClick();
		// Remove with nothing checked only toasts and sends nothing.
		assertEquals("还没有共享任何内容", toast());
		check(list, 0);
		check(list, 1);
		s.findViewById(R.id.cancel_share_file_btn).performClick();
		// A folder and a file checked together count as different kinds and are refused; both
		// entries stay shared.
		assertEquals("只能选择同一类型", toast());
		assertEquals(2, st().getJSONObject("shared").size());
	}

	@Test
	public void addShareFilesAndFolders() throws Exception {
		file("notes.txt", false);
		file("song.mp3", false);
		ShareFileFragmentActivity s = manager();
		ListView shared = (ListView) s.findViewById(R.id.all_net_files);
		// Nothing is shared yet, so the manager shows its empty view.
		waitFor(() -> s.findViewById(R.id.share_file_nothing).getVisibility() == View.VISIBLE);
		ActivityController<AddShareFileActivity> c = tap(s, s.findViewById(R.id.add_share_file_btn), AddShareFileActivity.class);
		AddShareFileActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.all_net_files);
		waitFor(() -> items(list).contains("song.mp3"));
		assertEquals("共享(0)", text(a, R.id.share_btn));
		assertFalse(a.findViewById(R.id.share_btn).isEnabled());
		// The button counts checked items and stays disabled at 0. performClick still reaches its
		// handler, which only toasts.
		a.findViewById(R.id.share_btn).performClick();
		assertEquals("还没有共享任何内容", toast());
		check(list, at(list, "notes.txt"));
		check(list, at(list, "song.mp3"));
		assertEquals("共享(2)", text(a, R.id.share_btn));
		a.findViewById(R.id.share_btn).performClick();
		waitFor(() -> st().getJSONObject("shared").size() == 2 && "已添加共享".equals(toast()));
		// Once redrawn, each newly shared row shows its shared marker.
		waitFor(() -> row(list, at(list, "song.mp3")).findViewById(R.id.is_share_img).getVisibility() == View.VISIBLE);
		check(list, at(list, "Picture"));
		// Checking Picture reveals the select-all action in the title.
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_right_text).getVisibility());
		a.findViewById(R.id.title_right_text).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the rows redraw
		assertEquals("共享(5)", text(a, R.id.share_btn));
		a.findViewById(R.id.share_btn).performClick();
		waitFor(() -> st().getJSONObject("shared").size() == 5);
		a.onBackPressed();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		ShadowActivity sa = shadowOf(s);
		// started still holds the intent from the tap that opened AddShareFileActivity. Delivering
		// the result by hand makes the manager reload its shared list.
		sa.receiveResult(started, shadowOf(a).getResultCode(), null);
		waitFor(() -> items(shared).contains("Picture") && items(shared).contains("notes.txt") && items(shared).contains("song.mp3"));
	}

	@Test
	public void shareInfoTabsSwitchAndSelectionDoesNotCrash() throws Exception {
		// Built on its own, outside the box flow. The clicks cover both tabs, toggling selection
		// and delete with nothing selected. The current tab's button ends up disabled.
		AddShareFileInfoActivity a = Robolectric.buildActivity(AddShareFileInfoActivity.class).setup().get();
		a.findViewById(R.id.choose_text).performClick();
		a.findViewById(R.id.choose_text).performClick();
		a.findViewById(R.id.cancel_btn).performClick();
		a.onPageSelected(1);
		a.findViewById(R.id.delete_btn).performClick();
		assertEquals("选择", text(a, R.id.choose_text));
		a.findViewById(R.id.share_file_btn).performClick();
		a.findViewById(R.id.share_http_btn).performClick();
		assertTrue(a.findViewById(R.id.share_file_btn).isEnabled());
		assertFalse(a.findViewById(R.id.share_http_btn).isEnabled());
	}

	@Test
	public void addShareEmptyFolderEmptiesTheList() throws Exception {
		file("empty/", false);
		ShareFileFragmentActivity s = manager();
		AddShareFileActivity a = tap(s, s.findViewById(R.id.add_share_file_btn), AddShareFileActivity.class).get();
		ListView list = (ListView) a.findViewById(R.id.all_net_files);
		waitFor(() -> items(list).contains("empty"));
		int folder = at(list, "empty");
		list.performItemClick(row(list, folder), folder, folder);
		// A folder with nothing inside shows the no-data view and leaves the list with no items.
		waitFor(() -> a.findViewById(R.id.no_data_rel).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
	}

	/** The box answers these keys with a failure. */
	private void failing(String... keys) {
		// Stored in the box state under failing, replacing any earlier list.
		st().put("failing", new com.alibaba.fastjson.JSONArray(java.util.Arrays.asList((Object[]) keys)));
		// Clears old toasts so an earlier message cannot satisfy the next check.
		ShadowToast.reset();
	}

	private static boolean told(String text) {
		// Requires both the toast text and a closed latest dialog, so a failure that leaves the
		// progress dialog open fails the check.
		return text.equals(toast()) && !ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void failedListsAndAddsCloseTheProgressAndSaySo() throws Exception {
		file("notes.txt", false);
		// Fails the file list, the link list and adding, so each path reports its own error.
		failing("g_share_file_info", "g_share_link_info", "o_share_file_add");
		ShareFileFragmentActivity s = manager();
		waitFor(() -> told("连接失败"));
		ShadowToast.reset();
		linksPage(s);
		waitFor(() -> told("连接失败"));
		AddShareFileActivity a = tap(s, s.findViewById(R.id.add_share_file_btn), AddShareFileActivity.class).get();
		ListView list = (ListView) a.findViewById(R.id.all_net_files);
		waitFor(() -> items(list).contains("notes.txt"));
		check(list, at(list, "notes.txt"));
		a.findViewById(R.id.share_btn).performClick();
		waitFor(() -> told("添加共享失败"));
		// failing replaces the list, so from here only g_file_item fails, and opening a folder in
		// the add screen reports the connection failure.
		failing("g_file_item");
		check(list, at(list, "notes.txt"));
		int folder = at(list, "Picture");
		list.performItemClick(row(list, folder), folder, folder);
		waitFor(() -> told("连接失败"));
	}

	// ---- D5, D6: shared links ----

	private ListView linksPage(ShareFileFragmentActivity s) throws Exception {
		s.findViewById(R.id.share_http_btn).performClick();
		// The links page reuses the id all_net_files for its list. It is found through the parent
		// of the links empty view, because the id alone is ambiguous on the activity.
		return (ListView) ((View) s.findViewById(R.id.share_http_nothing).getParent()).findViewById(R.id.all_net_files);
	}

	@Test
	public void linksListEditAndRemove() throws Exception {
		link("One", "http://one.example");
		link("Two", "http://two.example");
		ShareFileFragmentActivity s = manager();
		ListView list = linksPage(s);
		waitFor(() -> items(list).contains("http://two.example"));
		assertTrue(rows(list).contains("One") && rows(list).contains("http://two.example"));
		list.performItemClick(row(list, 0), 0, 0);
		ShadowActivity.IntentForResult edit = shadowOf(s).getNextStartedActivityForResult();
		// Clicking a link opens it for editing with request code 1, its fields prefilled.
		assertEquals(1, edit.requestCode);
		AddShareHttpActivity e = Robolectric.buildActivity(AddShareHttpActivity.class, edit.intent).setup().get();
		assertEquals("One", ((EditText) e.findViewById(R.id.input_title)).getText().toString());
		((EditText) e.findViewById(R.id.input_title)).setText("First");
		e.findViewById(R.id.title_right_text).performClick();
		waitFor(e::isFinishing);
		assertEquals("First", st().getJSONArray("links").getJSONObject(0).getString("title"));
		// The edit result is fed back by hand, so the list reloads with the new title.
		shadowOf(s).receiveResult(edit.intent, shadowOf(e).getResultCode(), null);
		waitFor(() -> items(list).contains("First"));
		row(list, 1).findViewById(R.id.http_left_checkbox).performClick();
		// Checking a link reveals the remove button.
		assertEquals(View.VISIBLE, s.findViewById(R.id.cancel_share_http_btn).getVisibility());
		s.findViewById(R.id.cancel_share_http_btn).performClick();
		waitFor(() -> !items(list).contains("Two"));
		assertEquals(1, st().getJSONArray("links").size());
		s.findViewById(R.id.cancel_share_http_btn).performClick();
		// After a removal the selection is empty, so a second click changes nothing in the box.
		assertEquals(1, st().getJSONArray("links").size());
		row(list, 0).findViewById(R.id.http_left_checkbox).performClick();
		s.findViewById(R.id.cancel_share_http_btn).performClick();
		s.findViewById(R.id.share_file_btn).performClick();
		// Switching to the files tab straight after removing the last link still leaves the links
		// empty view shown and the list empty.
		waitFor(() -> s.findViewById(R.id.share_http_nothing).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void addLinkChecksTitleAndAddress() throws Exception {
		ShareFileFragmentActivity s = manager();
		ListView list = linksPage(s);
		waitFor(() -> s.findViewById(R.id.share_http_nothing).getVisibility() == View.VISIBLE);
		AddShareHttpActivity a = tap(s, s.findViewById(R.id.add_share_http_btn), AddShareHttpActivity.class).get();
		View save = a.findViewById(R.id.title_right_text);
		save.performClick();
		// The title is checked before the address.
		assertEquals("请输入链接标题", toast());
		((EditText) a.findViewById(R.id.input_title)).setText("Example");
		save.performClick();
		assertEquals("请输入链接地址", toast());
		((EditText) a.findViewById(R.id.input_address)).setText("example.org");
		save.performClick();
		waitFor(a::isFinishing);
		assertEquals("http://example.org", st().getJSONArray("links").getJSONObject(0).getString("link"));
		shadowOf(s).receiveResult(started, shadowOf(a).getResultCode(), null);
		waitFor(() -> items(list).contains("http://example.org"));
		AddShareHttpActivity b = tap(s, s.findViewById(R.id.add_share_http_btn), AddShareHttpActivity.class).get();
		((EditText) b.findViewById(R.id.input_title)).setText("Secure");
		((EditText) b.findViewById(R.id.input_address)).setText("https://secure.example");
		b.findViewById(R.id.title_right_text).performClick();
		waitFor(() -> st().getJSONArray("links").size() == 2);
		assertEquals("https://secure.example", st().getJSONArray("links").getJSONObject(1).getString("link"));
	}

	// ---- D7: link mode ----

	@Test
	public void linkModeOnChoosesTheDefaultLinkAndOff() throws Exception {
		link("One", "http://one.example");
		link("Two", "http://two.example");
		GongXiangFragment g = overview();
		LinkModeActivity m = tap(g, g.findViewById(R.id.link_mode), LinkModeActivity.class).get();
		ListView list = (ListView) m.findViewById(R.id.link_choose_listview);
		waitFor(() -> items(list).contains("http://two.example"));
		View sw = m.findViewById(R.id.link_text_switcher);
		assertFalse(sw.isSelected());
		// The switch starts off with the link list hidden.
		assertEquals(View.GONE, m.findViewById(R.id.link_listview_layout).getVisibility());
		sw.performClick();
		assertTrue(sw.isSelected());
		assertEquals(View.VISIBLE, m.findViewById(R.id.link_listview_layout).getVisibility());
		// Turning it on sets link_type 1 and takes the first link, id 1, as the default.
		waitFor(() -> st().getIntValue("link_type") == 1 && st().getIntValue("default_link") == 1);
		list.performItemClick(row(list, 1), 1, 1);
		waitFor(() -> st().getIntValue("default_link") == 2);
		// The second row becomes the default and its checkbox alone is ticked.
		assertTrue(((android.widget.CheckBox) row(list, 1).findViewById(R.id.link_checkbox)).isChecked());
		assertFalse(((android.widget.CheckBox) row(list, 0).findViewById(R.id.link_checkbox)).isChecked());
		sw.performClick();
		waitFor(() -> st().getIntValue("link_type") == 0);
		assertEquals(View.GONE, m.findViewById(R.id.link_listview_layout).getVisibility());
	}

	@Test
	public void linkModeWithoutLinksOffersToAddOne() throws Exception {
		GongXiangFragment g = overview();
		LinkModeActivity m = tap(g, g.findViewById(R.id.link_mode), LinkModeActivity.class).get();
		m.findViewById(R.id.link_text_switcher).performClick();
		// With no links, turning link mode on is refused. The switch stays off, and link_type
		// stays 0 even after the dialog leads to adding a link.
		assertFalse(m.findViewById(R.id.link_text_switcher).isSelected());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("没有任何指定网址"));
		dialogYes();
		assertEquals(AddShareHttpActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, st().getIntValue("link_type"));
	}

	@Test
	public void linkModeSaysWhenTheLinksFail() throws Exception {
		link("One", "http://one.example");
		GongXiangFragment g = overview();
		// Set after the overview has loaded, so only the link mode page's own request fails.
		failing("g_share_link_info");
		tap(g, g.findViewById(R.id.link_mode), LinkModeActivity.class);
		waitFor(() -> told("连接失败"));
	}

	// ---- D8, D9: share Wi-Fi and device icons ----

	private ShareWiFiActivity shareWifi(int mode) throws Exception {
		st().put("wifi_mode", mode);
		// isPassword is first set opposite to what the box will report, so the wait proves home()
		// fetched this box's value: mode 0 expects false, mode 1 expects true.
		NewMainFragment.isPassword = mode == 0;
		home();
		waitFor(() -> NewMainFragment.isPassword == (mode != 0));
		return tap(home, home.findViewById(R.id.button_share_wifi), ShareWiFiActivity.class).get();
	}

	@Test
	public void quickModeShowsDevicesAndOpensTheBoxShare() throws Exception {
		ShareWiFiActivity w = shareWifi(0);
		final int n = online();
		ViewGroup pool = (ViewGroup) w.findViewById(R.id.device_pool);
		assertTrue(texts(w.findViewById(R.id.share_layout)).contains("Box-5G2A"));
		assertEquals("当前连接设备: " + n, text(w, R.id.devices_num));
		assertEquals(View.GONE, w.findViewById(R.id.tradition_layout).getVisibility());
		// Quick mode turns box_share on in the box while the screen is open, and adds one icon per
		// online device.
		waitFor(() -> st().getIntValue("box_share") == 1 && pool.getChildCount() == n);
		assertTrue(texts(pool).contains("MacBook"));
		w.findViewById(R.id.change_connect_way).performClick();
		dialogYes();
		// Confirming the switch changes wifi_mode to 1 and asks the user to reconnect.
		waitFor(() -> st().getIntValue("wifi_mode") == 1 && "修改连接模式成功,请重新连接WiFi".equals(toast()));
		last.pause();
		// Pausing the screen turns box_share back off.
		waitFor(() -> st().getIntValue("box_share") == 0);
	}

	@Test
	public void passwordModeShowsNameAndPassword() throws Exception {
		ShareWiFiActivity w = shareWifi(1);
		String t = texts(w.getWindow().getDecorView());
		assertTrue(t, t.contains("WiFi名称: Box-5G2A") && t.contains("WiFi密码: 12345678") && t.contains("切换至快速连接"));
		// Password mode hides the quick share layout.
		assertEquals(View.GONE, w.findViewById(R.id.share_layout).getVisibility());
		w.findViewById(R.id.change_connect_way).performClick();
		dialogYes();
		waitFor(() -> st().getIntValue("wifi_mode") == 0);
		// Switching back sets wifi_mode 0, yet box_share stays 0.
		assertEquals(0, st().getIntValue("box_share"));
	}

	@Test
	public void deviceIconShowsDetailsAndBlocksInEditMode() throws Exception {
		ShareWiFiActivity w = shareWifi(0);
		final int n = online();
		ViewGroup pool = (ViewGroup) w.findViewById(R.id.device_pool);
		waitFor(() -> pool.getChildCount() == n);
		DeviceView mac = null, self = null;
		for (int i = 0; i < pool.getChildCount(); i++) {
			DeviceView d = (DeviceView) pool.getChildAt(i);
			// Picks out the icon whose device name the test names, and this phone's own icon by
			// PHONE_MAC.
			if ("MacBook".equals(d.getDeviceInfo().getDevice_name()))
				mac = d;
			if (PHONE_MAC.equals(d.getDeviceInfo().getMac()))
				self = d;
		}
		// this phone's own icon does not enter edit mode
		self.findViewById(R.id.icon).performLongClick();
		// A long press on the phone's own icon does not enter edit mode.
		assertFalse(self.isEdit());
		View icon = mac.findViewById(R.id.icon);
		icon.performClick();
		Intent detail = shadowOf(w).getNextStartedActivity();
		assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A click on the named device opens its details and carries its DevicesInfoBean in the
		// "bean" extra.
		assertEquals("a4:5e:60:11:22:33", ((DevicesInfoBean) detail.getSerializableExtra("bean")).getMac());
		icon.performLongClick();
		assertTrue(mac.isEdit());
		// A long press on another device enters edit mode and shows its delete button.
		assertEquals(View.VISIBLE, mac.findViewById(R.id.del).getVisibility());
		// the box refuses a device it no longer lists: the card stays and says so
		JSONObject gone = null;
		for (Object d : st().getJSONArray("devices"))
			gone = "MacBook".equals(((JSONObject) d).getString("device_name")) ? (JSONObject) d : gone;
		// Taking the entry out of the box's devices makes the kick request fail.
		st().getJSONArray("devices").remove(gone);
		mac.findViewById(R.id.del).performClick();
		waitFor(() -> "连接失败".equals(toast()));
		// Idling a second gives any delayed removal time to run; the icon must still be in the
		// pool, with the blacklist empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(mac.getParent() == pool && st().getJSONArray("blacklist").isEmpty());
		st().getJSONArray("devices").add(gone);
		mac.findViewById(R.id.del).performClick();
		// With the entry restored, the same delete succeeds: the device's MAC goes into the
		// blacklist, and the count shown drops by one.
		waitFor(() -> st().getJSONArray("blacklist").size() == 1 && "踢出成功!".equals(toast()));
		assertEquals("a4:5e:60:11:22:33", st().getJSONArray("blacklist").getJSONObject(0).getString("mac"));
		assertEquals("当前连接设备: " + (n - 1), text(w, R.id.devices_num));
		// Back is consumed, onKeyDown returning true, to leave edit mode instead of closing the
		// screen.
		assertTrue(w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(mac.isEdit());
	}
}
