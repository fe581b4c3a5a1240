/*
 * Drives the box file manager end to end under Robolectric. Each test writes files into the box's
 * storage folder or the phone's external storage, opens screens through activity controllers,
 * clicks views, then polls until the UI, the box folder or the transfer database reach the
 * expected state. The helpers find list rows by their leading text, tick or tap them, answer the
 * latest dialog and read the latest toast, so they assume each row's text begins with the file
 * name and a newline. NewMainFragment.IS_HAVE_SDCARD is static state shared by all tests, and
 * files() resets it before entering the file manager. Transfer results are checked on disk and
 * through UploadBean rows split by isDownload.
 */
package cn.cyvavia.s2_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import cn.cyvavia.s2_android.activity.ChooseSDcardActivity;
import cn.cyvavia.s2_android.activity.NewLocalVideoActivity;
import cn.cyvavia.s2_android.activity.fileexplore.BoxFileExplorerActivity;
import cn.cyvavia.s2_android.activity.fileexplore.FileFragment;
import cn.cyvavia.s2_android.activity.fileexplore.FileMoveActivity;
import cn.cyvavia.s2_android.activity.fileexplore.LocalFileActivity;
import cn.cyvavia.s2_android.activity.fileexplore.TransferFragmentActivity;
import cn.cyvavia.s2_android.activity.fileexplore.UploadToActivity;
import cn.cyvavia.s2_android.activity.image.ImageFloderListActivity;
import cn.cyvavia.s2_android.adapter.DownloadAdapter;
import cn.cyvavia.s2_android.activity.image.NewBoxImageFragmentActivity;
import cn.cyvavia.s2_android.activity.image.NewBoxVideoFragmentActivity;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.db.FirstContentProvider;
import cn.cyvavia.s2_android.db.FirstProviderMetaData;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.tool.download.DownLoadUtil;
import cn.cyvavia.s2_android.tool.mina.FileClient;
import cn.cyvavia.s2_android.tool.mina.IoStreamThreadWork;
import cn.cyvavia.s2_android.tool.mina.MediaClient;
import cn.cyvavia.s2_android.tool.mina.UploadListener;
import cn.cyvavia.s2_android.view.GeneralDialog;
import cn.cyvavia.s2_android.view.imagedisplay.ImagePagerActivity;

/** Box files (B1-B12): the file manager opened from the home page, its dialogs, move, upload and the transfer list. */
public class FilesTest extends BoxSetup {

	/**
	 * Before each check, the main looper's clock moves forward 50 ms so that posted runnables and
	 * delayed messages run. Without this, a condition that waits on a UI update from background
	 * work would see no main-thread progress between checks.
	 */
	static void until(Callable<Boolean> c) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return c.call();
		});
	}

	/**
	 * The parents are created first so nested paths such as "docs/f00.txt" work. The content is
	 * that many zero bytes, and an existing file is overwritten. The file is returned so a caller
	 * can set its modification time.
	 */
	File put(String path, int bytes) throws Exception {
		File f = new File(box.storage(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[bytes]);
		return f;
	}

	/** Home page, then its wenjian entry: the file manager, once its first page shows. */
	FileFragment files() throws Exception {
		// -1 is the "not yet known" mark that the wait below watches for. A 0 or 1 left from an
		// earlier test would let the wait pass before the home page has checked storage.
		NewMainFragment.IS_HAVE_SDCARD = -1;
		final TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		waitFor(() -> NewMainFragment.IS_HAVE_SDCARD != -1);
		home.findViewById(R.id.wenjian).performClick();
		// Under Robolectric the click only records the started intent. The file manager is built
		// from that same intent, so any extras the home page set reach it.
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(FileFragment.class.getName(), i.getComponent().getClassName());
		final FileFragment f = Robolectric.buildActivity(FileFragment.class, i).setup().visible().get();
		// Rows or the empty-folder layout only appear when storage was found (1). With 0 the wait
		// would never end, so it is skipped.
		if (NewMainFragment.IS_HAVE_SDCARD == 1)
			until(() -> list(f).getChildCount() > 0 || f.findViewById(R.id.no_file_layout).isShown());
		return f;
	}

	/**
	 * The file manager, the move screen and the upload-target screen all use this list id, so any
	 * activity is accepted.
	 */
	static ListView list(Activity a) {
		return a.findViewById(R.id.all_net_files);
	}

	/**
	 * Every text in the window, used for contains checks on titles and path labels.
	 */
	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The row showing this name among the list's rows on screen. */
	static View row(ListView lv, String name) {
		// Only attached child views are searched, so a row scrolled off screen is not found. The
		// first match wins, so with two rows of the same name the upper one is returned. The name
		// is followed by a newline, so a row for "a.txt2" does not match "a.txt".
		for (int i = 0; i < lv.getChildCount(); i++)
			if (texts(lv.getChildAt(i)).startsWith(name + "\n"))
				return lv.getChildAt(i);
		// The message dumps the whole list's text so a missing row can be diagnosed.
		throw new AssertionError("no row " + name + " in\n" + texts(lv));
	}

	static void tap(ListView lv, String name) {
		View r = row(lv, name);
		// performItemClick needs the adapter position and id. Taking the position from the row
		// view accounts for how far the list is scrolled.
		int p = lv.getPositionForView(r);
		lv.performItemClick(r, p, lv.getItemIdAtPosition(p));
	}

	/**
	 * box is the id of the checkbox inside each row, not a count. Each click toggles it, so naming
	 * a row twice leaves it unticked, and deleteSelectedAfterConfirming relies on this.
	 */
	static void check(ListView lv, int box, String... names) {
		for (String n : names)
			row(lv, n).findViewById(box).performClick();
	}

	/**
	 * This is the last dialog shown anywhere, still returned after it is dismissed, and it is null
	 * if none was shown.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The latest dialog stays the latest after a refused name, so a second call types into the
	 * same dialog as long as no other dialog opened in between.
	 */
	static void answer(String text) {
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.edittext)).setText(text);
		d.findViewById(R.id.btn_right).performClick();
	}

	/**
	 * The text persists until ShadowToast.reset, so a check can pass on a toast left by an earlier
	 * step.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * getNextStartedActivity consumes the intent, so each started screen can be taken only once.
	 * The new activity is built from that intent to keep its extras.
	 */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	/** A finger drag on the view from its middle by dy pixels. */
	static void drag(View v, int dy) {
		// All events share one timestamp. A first 30 px move in dy's direction takes the gesture
		// past the touch slop before the full jump. Negative dy drags up, as for loading more at
		// the list's end; positive dy pulls down to refresh. For example, on a view 200 px high,
		// drag(v, -400) presses at y 100, moves to 70 and then to -300, and lifts at -300.
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + Integer.signum(dy) * 30, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/**
	 * A fresh DbUtils is opened on each call, so each call sees the current rows. true selects
	 * download records and false selects upload records.
	 */
	List<UploadBean> records(boolean download) throws Exception {
		return DbUtils.create(context).findAll(Selector.from(UploadBean.class).where("isDownload", "=", download));
	}

	/** The transfer records' provider builds its table on first use and keeps a row. */
	@Test
	public void transferProviderKeepsARecord() throws Exception {
		// The provider is registered under its authority so the resolver below reaches it. Every
		// listed numeric column is set to 1.
		Robolectric.setupContentProvider(FirstContentProvider.class, FirstProviderMetaData.AUTHORITY);
		ContentValues v = new ContentValues();
		for (String column : new String[] { "size", "time", "type", "isDownload", "isLiveing", "isSelected", "success" })
			v.put(column, 1);
		v.put("name", "a.txt");
		// The insert returns the new row's URI, which is queried directly, so lookup of a single
		// row is also covered.
		Uri row = context.getContentResolver().insert(FirstProviderMetaData.TableMetaData.CONTENT_URI, v);
		Cursor c = context.getContentResolver().query(row, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("a.txt", c.getString(c.getColumnIndex("name")));
		c.close();
	}

	@Test
	public void browseFoldersPagesBackAndRefresh() throws Exception {
		// f00 to f54 are padded to two digits so names sort in numeric order. 55 files are more
		// than the first page of 50, leaving 5 for load-more.
		for (int i = 0; i < 55; i++)
			put("docs/f" + (i < 10 ? "0" : "") + i + ".txt", 3);
		new File(box.storage(), "empty").mkdirs();
		// 1536 bytes is 1.5 × 1024, which the row shows as "1.5 KB".
		put("a.txt", 1536);
		final FileFragment f = files();
		final ListView lv = list(f);
		assertTrue(shown(f).contains("云匣文件\n"));
		// The root lists "Picture" first. The root count of 6 below is 3 stored entries (docs,
		// empty, a.txt) plus 3 more rows, the same as in anEmptyFolderEmptiesTheList, where 1
		// folder gives 4.
		assertTrue(texts(lv).startsWith("Picture\n"));
		assertTrue(texts(row(lv, "a.txt")).contains("1.5 KB"));
		tap(lv, "docs");
		// The path label confirms the list is inside docs and not still at the root.
		until(() -> lv.getCount() == 50 && "docs".equals(((TextView) f.findViewById(R.id.folder_path)).getText().toString()));
		// Load-more only starts with the last loaded row on screen, so the list is scrolled there
		// before the upward drag.
		lv.setSelection(49);
		until(() -> lv.getLastVisiblePosition() == 49);
		drag(f.findViewById(R.id.mPullRefreshView), -400);
		until(() -> lv.getCount() == 55);
		// Back inside a folder returns to the root rather than closing. The category button shows
		// again only at the root.
		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(() -> lv.getCount() == 6 && f.findViewById(R.id.fenlei).isShown());
		tap(lv, "empty");
		until(() -> f.findViewById(R.id.no_file_layout).isShown());
		assertTrue(shown(f).contains("这里还没有文件"));
		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(() -> lv.isShown() && lv.getCount() == 6);
		// b.txt is written after the root was listed, so it only appears after a pull-down
		// refresh, making 7 rows.
		put("b.txt", 2);
		drag(f.findViewById(R.id.mPullRefreshView), 400);
		until(() -> lv.getCount() == 7);
		// Back at the root closes the file manager.
		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(f.isFinishing());
	}

	@Test
	public void withoutSdCardTheListIsNotAsked() throws Exception {
		// Saved before the home page asks the box, a total of 0 makes IS_HAVE_SDCARD 0. files()
		// then skips its wait, and no adapter is ever set.
		box.state().put("sd_total", 0);
		box.save();
		FileFragment f = files();
		assertEquals(0, NewMainFragment.IS_HAVE_SDCARD);
		assertTrue(f.findViewById(R.id.no_sdcard_rel).isShown());
		assertTrue(shown(f).contains("未检测到存储卡"));
		assertEquals(null, list(f).getAdapter());
	}

	@Test
	public void openImageVideoAndOtherFiles() throws Exception {
		// A real 20×10 JPEG is written because the zero-filled files from put cannot decode as
		// images. A TransitionDrawable in the row icon shows the thumbnail finished loading.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", new File(box.storage(), "p.jpg"));
		put("v.mp4", 10);
		put("s.mp3", 10);
		put("x.dat", 10);
		FileFragment f = files();
		ListView lv = list(f);
		final ImageView thumb = row(lv, "p.jpg").findViewById(R.id.file_left_icon);
		until(() -> thumb.getDrawable() instanceof TransitionDrawable);
		tap(lv, "p.jpg");
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), i.getComponent().getClassName());
		// Images open in the pager with an HTTP URL on the box's port. Video and audio go out as
		// ACTION_VIEW on their URL. An unknown extension starts nothing and only shows a toast.
		assertTrue(i.getStringArrayListExtra("image_urls").get(0).endsWith(":" + box.httpPort() + "/p.jpg"));
		tap(lv, "v.mp4");
		i = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString().endsWith("/v.mp4"));
		tap(lv, "s.mp3");
		assertTrue(shadowOf(f).getNextStartedActivity().getDataString().endsWith("/s.mp3"));
		tap(lv, "x.dat");
		assertNull(shadowOf(f).getNextStartedActivity());
		assertEquals("不支持打开此类文件", toast());
	}

	@Test
	public void newFolderFollowsTheNameRules() throws Exception {
		new File(box.storage(), "docs").mkdirs();
		final FileFragment f = files();
		final ListView lv = list(f);
		// Each pair holds an input and its expected toast. The input is also the assertion
		// message, so a failure names the case. "DOCS" against the existing "docs" shows the
		// same-name check ignores case.
		String[][] tries = { { "", "文件夹名不能为空!" }, { "   ", "文件名不能为空!" }, { ".x", "文件名不能以\".\"开头!" }, { "a b", "文件夹名称不正确" },
				{ "a..b", "文件夹名称不正确" }, { "DOCS", "已有同名文件夹" } };
		for (String[] t : tries) {
			f.findViewById(R.id.new_folder).performClick();
			answer(t[0]);
			assertEquals(t[0], t[1], toast());
			// A refused name leaves the dialog open. It is dismissed so the next click opens a
			// fresh one.
			assertTrue(dialog().isShowing());
			dialog().dismiss();
		}
		// Accepted names include non-ASCII letters, digits and an underscore, and a single inner
		// dot. Each closes the dialog and creates a real folder.
		for (String name : new String[] { "照片_2024", "new.folder" }) {
			f.findViewById(R.id.new_folder).performClick();
			answer(name);
			assertFalse(dialog().isShowing());
			until(() -> texts(lv).contains(name + "\n"));
			assertTrue(new File(box.storage(), name).isDirectory());
		}
		// "late" is created on disk after the listing, so the screen does not know it. The refusal
		// then comes back from the box later and with a different toast, hence the wait.
		new File(box.storage(), "late").mkdirs();
		f.findViewById(R.id.new_folder).performClick();
		answer("late");
		until(() -> "文件夹已存在".equals(toast()));
	}

	@Test
	public void renameKeepsTheExtension() throws Exception {
		put("x.v1.txt", 4);
		put("y.jpg", 4);
		new File(box.storage(), "docs").mkdirs();
		final FileFragment f = files();
		final ListView lv = list(f);
		// With two ticked, rename is disabled. Unticking y.jpg leaves a single file, which enables
		// it.
		check(lv, R.id.file_left_checkbox, "x.v1.txt", "y.jpg");
		assertEquals("已选中2个文件", ((TextView) f.findViewById(R.id.select_number)).getText().toString());
		assertFalse(f.findViewById(R.id.rename_text).isEnabled());
		check(lv, R.id.file_left_checkbox, "y.jpg");
		assertTrue(f.findViewById(R.id.tool_rename).isClickable());
		f.findViewById(R.id.tool_rename).performClick();
		// The dialog is filled with the name up to its last dot, so "x.v1.txt" gives "x.v1". On
		// saving, the extension is added back, so "notes" becomes "notes.txt".
		assertEquals("x.v1", ((EditText) dialog().findViewById(R.id.edittext)).getText().toString());
		answer("docs");
		assertEquals("重命名失败", toast());
		// After the refused name the dialog is still the latest one, so this answer goes into it.
		answer("notes");
		until(() -> texts(lv).contains("notes.txt\n"));
		assertTrue(new File(box.storage(), "notes.txt").isFile());
		assertFalse(new File(box.storage(), "x.v1.txt").exists());
		// A folder is renamed to exactly the typed name, with no extension added.
		check(lv, R.id.file_left_checkbox, "docs");
		f.findViewById(R.id.tool_rename).performClick();
		answer("papers");
		until(() -> texts(lv).contains("papers\n"));
		assertTrue(new File(box.storage(), "papers").isDirectory());
	}

	@Test
	public void deleteSelectedAfterConfirming() throws Exception {
		put("a.txt", 1);
		put("b.txt", 1);
		put("docs/c.txt", 1);
		put("keep.txt", 1);
		final FileFragment f = files();
		final ListView lv = list(f);
		// Ticking a.txt and unticking it again leaves nothing selected. Delete is then disabled,
		// and its click opens no confirmation dialog.
		check(lv, R.id.file_left_checkbox, "a.txt");
		check(lv, R.id.file_left_checkbox, "a.txt");
		assertFalse(f.findViewById(R.id.delete_text).isEnabled());
		f.findViewById(R.id.tool_delete).performClick();
		assertFalse(dialog() instanceof GeneralDialog);
		check(lv, R.id.file_left_checkbox, "a.txt", "b.txt", "docs");
		f.findViewById(R.id.tool_delete).performClick();
		assertEquals("被删除文件将无法恢复,请确认是否删除?", ((TextView) dialog().findViewById(R.id.tv_dialog_content)).getText().toString());
		// The left button cancels, so nothing is removed.
		dialog().findViewById(R.id.btn_left).performClick();
		assertTrue(new File(box.storage(), "a.txt").exists());
		f.findViewById(R.id.tool_delete).performClick();
		// b.txt is removed from the box behind the list's back, so its delete fails and shows a
		// toast. a.txt and the non-empty docs are still deleted, keep.txt stays, and the tool bar
		// hides.
		new File(box.storage(), "b.txt").delete();
		dialog().findViewById(R.id.btn_right).performClick();
		until(() -> "删除失败".equals(toast()));
		until(() -> !texts(lv).contains("a.txt") && !texts(lv).contains("docs") && !texts(lv).contains("b.txt"));
		assertFalse(new File(box.storage(), "docs").exists());
		assertTrue(new File(box.storage(), "keep.txt").exists());
		assertFalse(f.findViewById(R.id.bottom_tool).isShown());
	}

	@Test
	public void shareAndUnshareSelected() throws Exception {
		put("a.txt", 1);
		put("docs/c.txt", 1);
		final FileFragment f = files();
		final ListView lv = list(f);
		// For unshared items the button reads share. Sharing marks each row and records two
		// entries in the box state. Ticking the same rows again flips the label to unshare.
		check(lv, R.id.file_left_checkbox, "a.txt", "docs");
		assertEquals("共享", ((TextView) f.findViewById(R.id.share_text)).getText().toString());
		f.findViewById(R.id.tool_share).performClick();
		until(() -> row(lv, "a.txt").findViewById(R.id.is_share_img).isShown() && row(lv, "docs").findViewById(R.id.is_share_img).isShown());
		assertEquals(2, box.state().getJSONObject("shared").size());
		check(lv, R.id.file_left_checkbox, "a.txt", "docs");
		assertEquals("取消共享", ((TextView) f.findViewById(R.id.share_text)).getText().toString());
		f.findViewById(R.id.tool_share).performClick();
		until(() -> !row(lv, "a.txt").findViewById(R.id.is_share_img).isShown() && !row(lv, "docs").findViewById(R.id.is_share_img).isShown());
		assertEquals(0, box.state().getJSONObject("shared").size());
	}

	@Test
	public void moveSelectedIntoAFolder() throws Exception {
		put("a.txt", 1);
		put("b.txt", 1);
		put("docs/old.txt", 1);
		final FileFragment f = files();
		check(list(f), R.id.file_left_checkbox, "a.txt", "b.txt");
		f.findViewById(R.id.tool_move).performClick();
		// The move target lists no ticked files, only 4 rows at the root.
		final FileMoveActivity m = next(f, FileMoveActivity.class);
		final ListView lv = list(m);
		until(() -> lv.getChildCount() == 4);
		assertFalse(texts(lv).contains("a.txt"));
		// Moving into the folder the files already sit in is refused with a toast.
		m.findViewById(R.id.move_bt).performClick();
		assertEquals("您所要的移动的文件已处于目录文件夹", toast());
		m.findViewById(R.id.create_folder).performClick();
		// Creating a folder here follows the same same-name rule as the file manager. An accepted
		// name opens the new folder as the target, as the label shows.
		answer("docs");
		assertEquals("已有同名文件夹", toast());
		answer("new");
		until(() -> shown(m).contains("移动至:new"));
		// Back returns to the root, which now lists new, so 5 rows.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(() -> lv.getChildCount() == 5 && shown(m).contains("移动至:SD卡根目录"));
		tap(lv, "docs");
		until(() -> shown(m).contains("移动至:docs"));
		// Moving into docs closes the screen, and the files land in docs and leave the root.
		m.findViewById(R.id.move_bt).performClick();
		until(() -> m.isFinishing());
		assertEquals("移动成功", toast());
		until(() -> new File(box.storage(), "docs/a.txt").isFile() && new File(box.storage(), "docs/b.txt").isFile());
		assertTrue(new File(box.storage(), "new").isDirectory());
		assertFalse(new File(box.storage(), "a.txt").exists());
	}

	@Test
	public void downloadSelectedThenTheTransferList() throws Exception {
		put("p.jpg", 3000);
		put("docs/big.bin", 200000);
		final FileFragment f = files();
		final ListView lv = list(f);
		// With a folder ticked, download cannot be clicked. Unticking docs leaves only the image.
		check(lv, R.id.file_left_checkbox, "p.jpg", "docs");
		assertFalse(f.findViewById(R.id.tool_download).isClickable());
		check(lv, R.id.file_left_checkbox, "docs");
		f.findViewById(R.id.tool_download).performClick();
		// The list is entered while the first download may still run. Its record and the one for
		// big.bin together make the 2 records awaited below.
		tap(lv, "docs");
		until(() -> texts(lv).contains("big.bin\n"));
		check(lv, R.id.file_left_checkbox, "big.bin");
		f.findViewById(R.id.tool_download).performClick();
		// Downloads land under s2_android in external storage and keep the box folder path, as
		// with docs/big.bin. The toast names the last batch's folder.
		final File got = new File(Environment.getExternalStorageDirectory(), "s2_android");
		until(() -> records(true).size() == 2 && records(true).stream().allMatch(UploadBean::isSuccess));
		assertEquals(3000, new File(got, "p.jpg").length());
		assertEquals(200000, new File(got, "docs/big.bin").length());
		assertEquals("文件已下载至:s2_android/docs", toast());

		f.findViewById(R.id.shuaxin).performClick();
		final TransferFragmentActivity t = next(f, TransferFragmentActivity.class);
		t.findViewById(R.id.tab_xiazai).performClick();
		// Both transfer lists share one id, so the download list is found under the same parent as
		// its empty-state layout.
		final ListView dl = (ListView) ((View) t.findViewById(R.id.no_down_layout).getParent()).findViewById(R.id.download_listview);
		until(() -> dl.getChildCount() == 2);
		// 200000 / 1024 = 195.3, shown as "195KB".
		assertTrue(texts(row(dl, "big.bin")).contains("195KB"));
		// Tapping a finished image row opens the image pager.
		row(dl, "p.jpg").findViewById(R.id.rela).performClick();
		Intent open = shadowOf(t).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
		check(dl, R.id.left_checkbox, "p.jpg");
		assertEquals("已选中1个文件", ((TextView) t.findViewById(R.id.select_count)).getText().toString());
		// Cancel hides the delete bar and unticks the row.
		t.findViewById(R.id.cancle).performClick();
		until(() -> !t.findViewById(R.id.bottom_delete).isShown() && !((android.widget.CheckBox) row(dl, "p.jpg").findViewById(R.id.left_checkbox)).isChecked());
		check(dl, R.id.left_checkbox, "p.jpg");
		// Deleting the row removes only its record. The downloaded file stays on the phone.
		t.findViewById(R.id.delete).performClick();
		dialog().findViewById(R.id.btn_right).performClick();
		until(() -> dl.getChildCount() == 1);
		assertEquals(1, records(true).size());
		assertTrue(new File(got, "p.jpg").exists());
	}

	@Test
	public void uploadPhoneFilesIntoAChosenFolder() throws Exception {
		// The box already holds a 3-byte docs/a.txt, so uploading the phone's 5-byte a.txt into
		// docs is refused with "文件已存在". Only b.txt and c.txt become records, and the box copy of
		// a.txt stays 3 bytes.
		put("docs/a.txt", 3);
		File phone = new File(Environment.getExternalStorageDirectory(), "up");
		phone.mkdirs();
		Files.write(new File(phone, "a.txt").toPath(), "alpha".getBytes());
		Files.write(new File(phone, "b.txt").toPath(), new byte[30000]);
		Files.write(new File(phone, "c.txt").toPath(), "gamma".getBytes());
		final FileFragment f = files();
		f.findViewById(R.id.file_add_btn).performClick();
		f.findViewById(R.id.file_upload_file).performClick();
		final LocalFileActivity l = next(f, LocalFileActivity.class);
		final ListView lv = l.findViewById(R.id.all_local_files);
		until(() -> lv.getChildCount() > 0);
		tap(lv, "up");
		until(() -> texts(lv).contains("b.txt\n"));
		// Upload with nothing ticked only shows a toast.
		l.findViewById(R.id.upload).performClick();
		assertEquals("您没有选中任何文件", toast());
		check(lv, R.id.file_left_checkbox, "a.txt");
		assertEquals("上传(1)", ((TextView) l.findViewById(R.id.bottom_upload)).getText().toString());
		// Select-all ticks all three files, and the count in the button follows.
		l.findViewById(R.id.quanxuan).performClick();
		until(() -> "上传(3)".equals(((TextView) l.findViewById(R.id.bottom_upload)).getText().toString()));

		l.findViewById(R.id.change_path).performClick();
		// The target screen is opened for a result. Robolectric does not deliver results, so the
		// test builds the screen from the same intent and hands its result back through
		// receiveResult.
		Intent pick = shadowOf(l).getNextStartedActivityForResult().intent;
		ActivityController<UploadToActivity> uc = Robolectric.buildActivity(UploadToActivity.class, pick).setup();
		final UploadToActivity u = uc.get();
		until(() -> list(u).getChildCount() == 4);
		// Confirming at the root sets the root as the upload path.
		u.findViewById(R.id.move_button).performClick();
		shadowOf(l).receiveResult(pick, Activity.RESULT_OK, shadowOf(u).getResultIntent());
		assertEquals("上传至:SD卡根目录>>", ((TextView) l.findViewById(R.id.upload_path)).getText().toString());
		// A second target screen from the same request. docs holds only a file yet shows no rows,
		// so this screen lists folders.
		final UploadToActivity u2 = Robolectric.buildActivity(UploadToActivity.class, pick).setup().get();
		until(() -> list(u2).getChildCount() == 4);
		tap(list(u2), "docs");
		until(() -> list(u2).getChildCount() == 0 && shown(u2).contains("docs"));
		u2.findViewById(R.id.move_button).performClick();
		shadowOf(l).receiveResult(pick, Activity.RESULT_OK, shadowOf(u2).getResultIntent());
		assertEquals("上传至:docs>", ((TextView) l.findViewById(R.id.upload_path)).getText().toString());

		// Upload queues the files, shows a toast and goes back to the file manager.
		// MediaClient.uploadCount falling to 0 means no upload is still running.
		l.findViewById(R.id.upload).performClick();
		assertEquals("已添加到传输列表", toast());
		assertEquals(FileFragment.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		until(() -> new File(box.storage(), "docs/b.txt").length() == 30000 && records(false).size() == 2
				&& records(false).stream().allMatch(UploadBean::isSuccess) && MediaClient.uploadCount == 0);
		assertEquals("gamma", new String(Files.readAllBytes(new File(box.storage(), "docs/c.txt").toPath())));
		assertEquals(3, new File(box.storage(), "docs/a.txt").length());
		assertTrue(ShadowToast.showedToast("文件已存在"));
	}

	@Test
	public void aBrokenUploadIsMarkedFailed() throws Exception {
		File phone = new File(Environment.getExternalStorageDirectory(), "big.bin");
		// At 20,000,000 bytes the upload is still sending when the box stops. The test first waits
		// for some progress.
		Files.write(phone.toPath(), new byte[20000000]);
		final FileFragment f = files();
		f.findViewById(R.id.file_add_btn).performClick();
		f.findViewById(R.id.file_upload_file).performClick();
		final LocalFileActivity l = next(f, LocalFileActivity.class);
		final ListView lv = l.findViewById(R.id.all_local_files);
		until(() -> lv.getChildCount() > 0);
		check(lv, R.id.file_left_checkbox, "big.bin");
		l.findViewById(R.id.upload).performClick();
		until(() -> records(false).size() == 1 && records(false).get(0).getProgress() > 0);
		f.findViewById(R.id.shuaxin).performClick();
		TransferFragmentActivity t = next(f, TransferFragmentActivity.class);
		final ListView ul = (ListView) ((View) t.findViewById(R.id.no_up_layout).getParent()).findViewById(R.id.download_listview);
		until(() -> ul.getChildCount() == 1 && row(ul, "big.bin").findViewById(R.id.relative_progress).isShown());
		// The box stops mid-transfer. The record ends not live and not successful, a toast reports
		// it, and the row hides its progress and shows the failure.
		box.stop();
		until(() -> MediaClient.uploadCount == 0 && !records(false).get(0).isLiveing());
		assertFalse(records(false).get(0).isSuccess());
		assertEquals("上传失败", toast());
		until(() -> texts(ul).contains("上传失败"));
		assertFalse(row(ul, "big.bin").findViewById(R.id.relative_progress).isShown());
	}

	@Test
	public void theDownloadBannerOpensTheDownloadListToSelectAndDelete() throws Exception {
		put("a.txt", 5);
		put("b.txt", 6);
		// a row is keyed by name and modification time, so docs/a.txt needs a time of its own
		put("docs/a.txt", 7).setLastModified(1000000000000L);
		// The download extra opens the transfer screen on its download list. It is built before
		// any download, so it shows the empty layout.
		Intent i = new Intent(context, TransferFragmentActivity.class).putExtra("download", true);
		ActivityController<TransferFragmentActivity> tc = Robolectric.buildActivity(TransferFragmentActivity.class, i).setup().visible();
		final TransferFragmentActivity t = tc.get();
		final ListView dl = (ListView) ((View) t.findViewById(R.id.no_down_layout).getParent()).findViewById(R.id.download_listview);
		until(() -> t.findViewById(R.id.no_down_layout).isShown());
		assertTrue(shown(t).contains("暂无下载记录"));
		final FileFragment f = files();
		check(list(f), R.id.file_left_checkbox, "a.txt", "b.txt");
		f.findViewById(R.id.tool_download).performClick();
		until(() -> records(true).size() == 2 && records(true).stream().allMatch(UploadBean::isSuccess));
		// a later batch of docs/a.txt alone counts that file once, beside the first batch's a.txt
		tap(list(f), "docs");
		// b.txt leaving the list confirms the file manager is inside docs before a.txt is ticked.
		until(() -> !texts(list(f)).contains("b.txt"));
		check(list(f), R.id.file_left_checkbox, "a.txt");
		f.findViewById(R.id.tool_download).performClick();
		until(() -> records(true).size() == 3 && records(true).stream().allMatch(UploadBean::isSuccess));
		// The notice counts only the last batch, so it reads one success even though the root
		// batch finished earlier.
		until(() -> "1个成功".equals(((TextView) f.findViewById(R.id.notice_message)).getText().toString()));
		// The transfer screen was created before these downloads. Pausing and resuming reloads it,
		// so it lists all 3 records.
		tc.pause().resume();
		until(() -> dl.getChildCount() == 3);
		// Only the upper a.txt row is ticked, and select-all then ticks every row. Confirming
		// deletes all records and brings back the empty layout.
		check(dl, R.id.left_checkbox, "a.txt");
		t.findViewById(R.id.quanxuan).performClick();
		t.findViewById(R.id.delete).performClick();
		dialog().findViewById(R.id.btn_right).performClick();
		until(() -> t.findViewById(R.id.no_down_layout).isShown());
		assertEquals(0, records(true).size());
	}

	@Test
	public void categoryAndUploadMenuOpenTheirScreens() throws Exception {
		FileFragment f = files();
		f.findViewById(R.id.fenlei).performClick();
		until(() -> f.findViewById(R.id.fenlei_layout).isShown());
		f.findViewById(R.id.fenlei_picture).performClick();
		assertEquals(NewBoxImageFragmentActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		f.findViewById(R.id.fenlei_video).performClick();
		assertEquals(NewBoxVideoFragmentActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		// The entries of the upload menu and the screens they open, in the same order as ids.
		Class<?>[] menu = { ImageFloderListActivity.class, NewLocalVideoActivity.class, LocalFileActivity.class };
		int[] ids = { R.id.file_upload_picture, R.id.file_upload_video, R.id.file_upload_file };
		f.findViewById(R.id.file_add_btn).performClick();
		assertTrue(f.findViewById(R.id.file_add_btn_lay).isShown());
		for (int k = 0; k < 3; k++) {
			// One second of looper time before each click lets the menu finish appearing, so
			// isShown holds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(f.findViewById(ids[k]).isShown());
			f.findViewById(ids[k]).performClick();
			assertEquals(menu[k].getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void chooseStorageOpensTheLocalFiles() throws Exception {
		ChooseSDcardActivity c = Robolectric.buildActivity(ChooseSDcardActivity.class).setup().visible().get();
		assertTrue(shown(c).contains("选择存储卡"));
		c.findViewById(R.id.sdcard_one_rely).performClick();
		// The first card starts local files with no "from" extra. The second passes "sd".
		assertNull(shadowOf(c).getNextStartedActivity().getStringExtra("from"));
		c.findViewById(R.id.sdcard_two_rely).performClick();
		assertEquals("sd", shadowOf(c).getNextStartedActivity().getStringExtra("from"));
		// The title's left button closes the screen.
		c.findViewById(R.id.title_left).performClick();
		assertTrue(c.isFinishing());
	}

	/** The "from" upload or download summaries broadcast so far, as {successNum, failNum}. */
	List<int[]> transferSummaries(String from) {
		List<int[]> l = new java.util.ArrayList<int[]>();
		// Every broadcast sent so far in the test is scanned, in the order sent, so index k is the
		// kth summary. -1 marks a missing count extra.
		for (Intent b : shadowOf((android.app.Application) context).getBroadcastIntents())
			if ("s2_notice".equals(b.getAction()) && from.equals(b.getStringExtra("from")))
				l.add(new int[] { b.getIntExtra("successNum", -1), b.getIntExtra("failNum", -1) });
		return l;
	}

	/**
	 * Type 2 and size 5 are fixed. The time is the file's modification time as a string, and is 0
	 * for a missing file. url stays null for uploads.
	 */
	static FileBean fileBean(File f, String path, String url) {
		FileBean b = new FileBean();
		b.setName(f.getName());
		b.setPath(path);
		b.setType(2);
		b.setSize(5);
		b.setLast_modified("" + f.lastModified());
		b.setUrl(url);
		return b;
	}

	@Test
	public void fileClientSummaryCountsThisBatchsFilesAndARefusedUpload() throws Exception {
		// Two files both named a.txt in different folders. The second gets its own modification
		// time so the two are kept as separate transfers.
		File one = new File(Environment.getExternalStorageDirectory(), "one/a.txt"), two = new File(Environment.getExternalStorageDirectory(), "two/a.txt");
		for (File f : new File[] { one, two }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), "alpha".getBytes());
		}
		two.setLastModified(1000000000000L);
		FileClient c = new FileClient(context);
		// The first upload to the root succeeds, so its summary is one success and no failure.
		c.sendFile(java.util.Arrays.asList(fileBean(one, one.getPath(), null)), "/");
		until(() -> transferSummaries("upload").size() == 1);
		assertArrayEquals(new int[] { 1, 0 }, transferSummaries("upload").get(0));
		// another a.txt: the box has one already, and the first file's row is no success of this one
		c.sendFile(java.util.Arrays.asList(fileBean(two, two.getPath(), null)), "/");
		until(() -> transferSummaries("upload").size() == 2);
		assertArrayEquals(new int[] { 0, 1 }, transferSummaries("upload").get(1));
		// a box that refuses the connection: the file counts as failed
		box.stop();
		c.sendFile(java.util.Arrays.asList(fileBean(two, two.getPath(), null)), "/docs");
		// FileClient.uploadFileCount falling to 0 means the refused upload has finished.
		until(() -> transferSummaries("upload").size() == 3 && FileClient.uploadFileCount == 0);
		assertArrayEquals(new int[] { 0, 1 }, transferSummaries("upload").get(2));
	}

	@Test
	public void downloadSummaryCountsAFailedFileBesideAnEarlierNamesake() throws Exception {
		// put returns the file, so its modification time feeds the bean.
		File a = put("a.txt", 5);
		DownLoadUtil d = new DownLoadUtil(context);
		d.downloadFile(fileBean(a, "/a.txt", "http://127.0.0.1:" + box.httpPort() + "/a.txt"));
		until(() -> transferSummaries("download").size() == 1);
		assertArrayEquals(new int[] { 1, 0 }, transferSummaries("download").get(0));
		// docs/a.txt is not on the box: its download fails, whatever the earlier a.txt's row says
		File gone = new File(box.storage(), "docs/a.txt");
		d.downloadFile(fileBean(gone, "/docs/a.txt", "http://127.0.0.1:" + box.httpPort() + "/docs/a.txt"));
		until(() -> transferSummaries("download").size() == 2);
		assertArrayEquals(new int[] { 0, 1 }, transferSummaries("download").get(1));
	}

	@Test
	public void aStreamOfAMissingFileReportsItsFailure() throws Exception {
		final Exception[] failed = new Exception[1];
		// run() is called on the test thread, so failure is already recorded when the assertion
		// checks it.
		new IoStreamThreadWork(new File(tmp.getRoot(), "gone.txt"), new java.io.ByteArrayOutputStream(), new UploadListener() {
			public void progress(double percent) {
			}

			public void success() {
			}

			public void failure(Exception e) {
				failed[0] = e;
			}
		}).run();
		assertNotNull(failed[0]);
	}

	@Test
	public void transferListWithAnotherFromShowsTheDownloadsOnly() throws Exception {
		// With "from" set and no download extra, only the downloaded list shows, under its own
		// title and without the tab bar.
		Intent i = new Intent(context, TransferFragmentActivity.class).putExtra("from", "upload");
		final TransferFragmentActivity t = Robolectric.buildActivity(TransferFragmentActivity.class, i).setup().visible().get();
		until(() -> t.findViewById(R.id.no_down_layout).isShown());
		assertEquals("已下载", ((TextView) t.findViewById(R.id.title_center)).getText().toString());
		assertFalse(t.findViewById(R.id.tab).isShown());
		// Cancel after select-all resets the button's label.
		t.findViewById(R.id.quanxuan).performClick();
		t.findViewById(R.id.cancle).performClick();
		assertEquals("全选", ((TextView) t.findViewById(R.id.quanxuan)).getText().toString());
	}

	@Test
	public void anEmptyFolderEmptiesTheList() throws Exception {
		new File(box.storage(), "empty").mkdirs();
		final FileFragment f = files();
		final ListView lv = list(f);
		assertEquals(4, lv.getCount());
		tap(lv, "empty");
		until(() -> f.findViewById(R.id.no_file_layout).isShown());
		assertEquals(0, lv.getCount());
	}

	@Test
	public void videoAndAudioOpenInAPlayer() throws Exception {
		put("v.mp4", 10);
		put("s.mp3", 10);
		// A player activity is registered for viewing audio over http or file, so resolveActivity
		// finds a handler for the audio intent. The video intent is checked by its type alone.
		ComponentName player = new ComponentName(context, "Player");
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		pm.addActivityIfNotPresent(player);
		IntentFilter music = new IntentFilter(Intent.ACTION_VIEW);
		music.addCategory(Intent.CATEGORY_DEFAULT);
		music.addDataScheme("http");
		music.addDataScheme("file");
		music.addDataType("audio/*");
		pm.addIntentFilterForActivity(player, music);
		FileFragment f = files();
		tap(list(f), "s.mp3");
		assertNotNull(context.getPackageManager().resolveActivity(shadowOf(f).getNextStartedActivity(), 0));
		tap(list(f), "v.mp4");
		assertEquals("video/*", shadowOf(f).getNextStartedActivity().getType());
		// A finished download row opens the same audio intent from the transfer screen.
		transferred("s.mp3", true);
		TransferFragmentActivity t = downloads();
		final ListView dl = (ListView) ((View) t.findViewById(R.id.no_down_layout).getParent()).findViewById(R.id.download_listview);
		until(() -> dl.getChildCount() == 1);
		row(dl, "s.mp3").findViewById(R.id.rela).performClick();
		assertNotNull(context.getPackageManager().resolveActivity(shadowOf(t).getNextStartedActivity(), 0));
		transferred("s.mp3", false);
		// With no extras the transfer screen shows the upload list, where a finished row opens the
		// file as well.
		TransferFragmentActivity u = Robolectric.buildActivity(TransferFragmentActivity.class).setup().visible().get();
		final ListView ul = (ListView) ((View) u.findViewById(R.id.no_up_layout).getParent()).findViewById(R.id.download_listview);
		until(() -> ul.getChildCount() == 1);
		row(ul, "s.mp3").findViewById(R.id.rela).performClick();
		assertNotNull(context.getPackageManager().resolveActivity(shadowOf(u).getNextStartedActivity(), 0));
	}

	/** A finished download or upload row in the phone's database. */
	void transferred(String name, boolean download) throws Exception {
		// The path is "/" plus the name and the time is now. saveOrUpdate writes the row, so the
		// transfer screens list it.
		UploadBean b = new UploadBean();
		b.setName(name);
		b.setPath("/" + name);
		b.setDownload(download);
		b.setSuccess(true);
		b.setTime(System.currentTimeMillis());
		DbUtils.create(context).saveOrUpdate(b);
	}

	TransferFragmentActivity downloads() {
		// The download extra opens the transfer screen on its download list.
		Intent i = new Intent(context, TransferFragmentActivity.class).putExtra("download", true);
		return Robolectric.buildActivity(TransferFragmentActivity.class, i).setup().visible().get();
	}

	static void deleteAll(File f) {
		// listFiles is null for a plain or missing file, so the recursion stops there and only the
		// delete runs.
		File[] in = f.listFiles();
		if (in != null)
			for (File c : in)
				deleteAll(c);
		f.delete();
	}

	@Test
	public void aFailedListingClosesTheDialogAndTellsTheUser() throws Exception {
		for (int i = 0; i < 55; i++)
			put("docs/f" + (i < 10 ? "0" : "") + i + ".txt", 3);
		// Setting the flag to 1 directly and building the file manager without the home page
		// requests the listing at once. The wait then covers the progress dialog closing.
		NewMainFragment.IS_HAVE_SDCARD = 1;
		ActivityController<FileFragment> c = Robolectric.buildActivity(FileFragment.class).setup().visible();
		final FileFragment f = c.get();
		final ListView lv = list(f);
		until(() -> lv.getChildCount() > 0 && !dialog().isShowing());
		tap(lv, "docs");
		until(() -> lv.getCount() == 50);
		// a failed load-more tells the user and lets the next one ask again
		deleteAll(new File(box.storage(), "docs"));
		lv.setSelection(49);
		until(() -> lv.getLastVisiblePosition() == 49);
		drag(f.findViewById(R.id.mPullRefreshView), -400);
		until(() -> "连接失败".equals(toast()));
		for (int i = 0; i < 55; i++)
			put("docs/f" + (i < 10 ? "0" : "") + i + ".txt", 3);
		// Three seconds of looper time let the delayed work left by the failed pull run before the
		// second drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		drag(f.findViewById(R.id.mPullRefreshView), -400);
		until(() -> lv.getCount() == 55);
		// a failed first page closes the progress dialog
		ShadowToast.reset();
		deleteAll(new File(box.storage(), "docs"));
		// Pausing and resuming reloads the current folder, which first shows the progress dialog
		// and then the failure.
		c.pause().resume();
		assertTrue(dialog().isShowing());
		until(() -> !dialog().isShowing() && "连接失败".equals(toast()));
	}

	@Test
	public void moveAndUploadTargetsTellAFailedListing() throws Exception {
		// With the storage root itself gone, both target screens fail their first listing. The
		// move screen stays open.
		deleteAll(box.storage());
		final FileMoveActivity m = Robolectric.buildActivity(FileMoveActivity.class).setup().get();
		until(() -> !dialog().isShowing() && "连接失败".equals(toast()));
		assertFalse(m.isFinishing());
		ShadowToast.reset();
		Robolectric.buildActivity(UploadToActivity.class).setup().get();
		until(() -> !dialog().isShowing() && "连接失败".equals(toast()));
	}

	@Test
	public void aMissingStorageRootListsNothing() throws Exception {
		// "sd" asks for a second storage root, which is absent. Select-all then ticks nothing, and
		// upload refuses with a toast.
		Intent i = new Intent(context, LocalFileActivity.class).putExtra("from", "sd");
		LocalFileActivity l = Robolectric.buildActivity(LocalFileActivity.class, i).setup().visible().get();
		l.findViewById(R.id.quanxuan).performClick();
		l.findViewById(R.id.upload).performClick();
		assertEquals("您没有选中任何文件", toast());
		// Back with nothing listed closes the screen.
		l.onBackPressed();
		assertTrue(l.isFinishing());
	}

	@Test
	public void cancelUnchecksTheDownloadRows() throws Exception {
		transferred("a.txt", true);
		final TransferFragmentActivity t = downloads();
		final ListView dl = (ListView) ((View) t.findViewById(R.id.no_down_layout).getParent()).findViewById(R.id.download_listview);
		until(() -> dl.getChildCount() == 1);
		// the refresh timer stops once no row is in progress
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Real time passes as well as looper time, for a timer that does not run on the looper's
		// clock.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		final CheckBox cb = row(dl, "a.txt").findViewById(R.id.left_checkbox);
		cb.performClick();
		assertTrue(cb.isChecked());
		t.findViewById(R.id.cancle).performClick();
		// The looper runs the rebuild after cancel. The row is looked up again because its view
		// may have been replaced.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBox) row(dl, "a.txt").findViewById(R.id.left_checkbox)).isChecked());
	}

	@Test
	public void downloadRowsShowTheirCheckboxOnlyWhenAsked() throws Exception {
		UploadBean b = new UploadBean();
		b.setName("a.txt");
		// A null convertView makes each getView inflate a fresh row, so the checkbox's visibility
		// reflects the flag at that call.
		DownloadAdapter a = new DownloadAdapter(context, new ArrayList<>(Collections.singletonList(b)), R.layout.item_transfer_list);
		ListView parent = new ListView(context);
		a.setShowCheckBox(true);
		assertEquals(View.VISIBLE, a.getView(0, null, parent).findViewById(R.id.left_checkbox).getVisibility());
		a.setShowCheckBox(false);
		assertEquals(View.GONE, a.getView(0, null, parent).findViewById(R.id.left_checkbox).getVisibility());
	}

	@Test
	public void theFileExplorerTitleButtonWithoutAList() throws Exception {
		BoxFileExplorerActivity e = Robolectric.buildActivity(BoxFileExplorerActivity.class).setup().visible().get();
		// Without a loaded list, the title's right button keeps its multi-select label after a
		// click.
		e.findViewById(R.id.title_right_text).performClick();
		assertEquals("多选", ((TextView) e.findViewById(R.id.title_right_text)).getText().toString());
	}
}
