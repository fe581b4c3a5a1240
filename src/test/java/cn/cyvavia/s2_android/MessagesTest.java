/*
 * Drives the message screens through Robolectric against the simulated box. messages() appends two
 * messages to box.state() beside the one already there, saves, and opens MessageActivity only once
 * its list shows all three rows. Each test then clicks through list selection and deletion, the
 * detail screen, pushed messages and the home banner. Assertions read both the rendered view texts
 * and box.state(), so every step checks that screen and box agree. Box exchanges are asynchronous,
 * so each action is followed by waitFor on its visible effect. The row, open, started, toast and
 * home helpers are borrowed from DevicesTest.
 */
package cn.cyvavia.s2_android;

import static cn.cyvavia.s2_android.DevicesTest.home;
import static cn.cyvavia.s2_android.DevicesTest.open;
import static cn.cyvavia.s2_android.DevicesTest.row;
import static cn.cyvavia.s2_android.DevicesTest.started;
import static cn.cyvavia.s2_android.DevicesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.cyvavia.s2_android.activity.fileexplore.TransferFragmentActivity;
import cn.cyvavia.s2_android.activity.message.MessageActivity;
import cn.cyvavia.s2_android.activity.message.MessageDetailActivity;
import cn.cyvavia.s2_android.activity.more.SaoMaActivity;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.MessageBean;
import cn.cyvavia.s2_android.tool.mina.FileClient;

/** Messages: list, selection and delete, detail, pushed messages; the transfer summary banner. */
public class MessagesTest extends BoxSetup {

	/** Beside the box's unread welcome (1, an hour old): an unread top-up (2, newest) and a read notice (3, oldest). */
	MessageActivity messages() throws Exception {
		// Both timestamps come from one now, so the order is fixed. Id 2 at now is the newest, and
		// id 3 at now - 7200000 (two hours back) is the oldest. With the welcome an hour old, they
		// land at rows 0 and 2.
		long now = System.currentTimeMillis();
		// The detail holds an escaped \r\n. The list row shows it with the break removed (see the
		// regex below), while the detail screen shows it verbatim. Status 0 is what leaves the red
		// point visible on this row.
		box.state().getJSONArray("messages").add(JSON.parseObject("{\"message_id\":2,\"title\":\"充值提醒\",\"detail\":\"流量已用90%+，\\r\\n请充值\",\"status\":0,\"type\":2,\"time\":" + now + "}"));
		box.state().getJSONArray("messages").add(JSON.parseObject("{\"message_id\":3,\"title\":\"系统通知\",\"detail\":\"已升级\",\"status\":1,\"type\":1,\"time\":" + (now - 7200000) + "}"));
		// Keeps the counter one above the highest id now in use, so a message the box creates
		// later does not reuse 2 or 3.
		box.state().put("next_message_id", 4);
		// Called before the activity is built, so the activity's first load already includes both
		// messages.
		box.save();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.messagelist);
		// Three rows means the asynchronous load has finished, so tests may index rows 0 to 2
		// safely.
		waitFor(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 3);
		return a;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void messageListShowsUnreadSelectsAndDeletes() throws Exception {
		final MessageActivity a = messages();
		final ListView lv = (ListView) a.findViewById(R.id.messagelist);
		// Row 0 is the newest, unread top-up; row 2 is the read notice. Together they cover both
		// red-point states and both button states.
		View top = row(lv, 0), read = row(lv, 2);
		// The second line accepts any digits, dashes, spaces and colons, so the check does not
		// depend on the clock. The third line proves the \r\n in the detail is dropped in the row.
		assertTrue(texts(top), texts(top).matches("充值提醒\n[-0-9 :]+\n流量已用90%\\+，请充值\n立即充值\n"));
		assertEquals(View.VISIBLE, top.findViewById(R.id.red_point).getVisibility());
		assertEquals(View.INVISIBLE, read.findViewById(R.id.red_point).getVisibility());
		assertFalse(texts(read).contains("立即充值"));
		top.findViewById(R.id.recharge_btn).performClick();
		started(a, SaoMaActivity.class);

		// selection mode: nothing selected leaves delete disabled
		a.findViewById(R.id.title_right_text).performClick();
		assertEquals("已选择0条消息", text(a, R.id.title_center));
		assertFalse(a.findViewById(R.id.message_delete_btn).isEnabled());
		// In selection mode an item click toggles that row's checkbox instead of opening the
		// detail, and the title counts the selection.
		lv.performItemClick(top, 0, 0);
		assertEquals("已选择1条消息", text(a, R.id.title_center));
		assertTrue(row(lv, 0).findViewById(R.id.checkbox).isSelected());
		// With one row selected, tapping the right title text selects all three and relabels
		// itself; the next tap clears everything and restores the label.
		a.findViewById(R.id.title_right_text).performClick();
		assertEquals("已选择3条消息 全不选", text(a, R.id.title_center) + " " + text(a, R.id.title_right_text));
		a.findViewById(R.id.title_right_text).performClick();
		assertEquals("已选择0条消息 全选", text(a, R.id.title_center) + " " + text(a, R.id.title_right_text));
		// The newest and the oldest are picked, so deleting leaves only the welcome message.
		lv.performItemClick(top, 0, 0);
		lv.performItemClick(read, 2, 2);
		assertTrue(a.findViewById(R.id.message_delete_btn).isEnabled());
		a.findViewById(R.id.message_delete_btn).performClick();
		// Deletion goes through the box, so the test waits for the single remaining row before
		// reading the toast. The screen then leaves selection mode, and the box state holds one
		// message.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("删除成功!", toast());
		assertEquals("消息 选择", text(a, R.id.title_center) + " " + text(a, R.id.title_right_text));
		assertEquals(1, box.state().getJSONArray("messages").size());

		// Outside selection mode an item click opens the detail and passes the MessageBean in the
		// "bean" extra; the one left is the box's welcome.
		lv.performItemClick(row(lv, 0), 0, 0);
		assertEquals("欢迎使用", ((MessageBean) started(a, MessageDetailActivity.class).getSerializableExtra("bean")).getTitle());
	}

	@Test
	public void messageDetailShowsTheBodyTopsUpAndDeletes() throws Exception {
		MessageActivity list = messages();
		ListView lv = (ListView) list.findViewById(R.id.messagelist);
		// Row 1 is the welcome, a plain message, so its detail hides the recharge button.
		lv.performItemClick(row(lv, 1), 1, 1);
		MessageDetailActivity plain = open(list, MessageDetailActivity.class);
		waitFor(() -> texts(plain.getWindow().getDecorView()).contains("您的设备已准备就绪。"));
		assertEquals(View.GONE, plain.findViewById(R.id.recharge_button).getVisibility());

		lv.performItemClick(row(lv, 0), 0, 0);
		final MessageDetailActivity d = open(list, MessageDetailActivity.class);
		waitFor(() -> texts(d.getWindow().getDecorView()).contains("请充值"));
		// Unlike the list row, the detail screen keeps the \r\n of the body as it is, and shows
		// the recharge button for this message.
		assertEquals("返回\n充值提醒\n删除\n流量已用90%+，\r\n请充值\n立即充值\n", texts(d.getWindow().getDecorView()));
		// Opening the unread top-up marks it read in the box. It sits at index 1 of the messages
		// array (the welcome is first, then id 2), and its status goes from 0 to 1.
		assertEquals(1, box.state().getJSONArray("messages").getJSONObject(1).getIntValue("status"));
		d.findViewById(R.id.recharge_button).performClick();
		started(d, SaoMaActivity.class);

		// Delete on the detail screen asks for confirmation first; btn_right confirms, after which
		// the screen finishes and the box no longer holds the message.
		d.findViewById(R.id.title_right_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor(() -> d.isFinishing());
		assertEquals("删除成功", toast());
		assertFalse(box.state().getJSONArray("messages").toString().contains("充值提醒"));
	}

	@Test
	public void pushedMessageGivesABannerInFrontOrANotification() throws Exception {
		TabMainActivity home = home();
		// The banner is taken as the parent of notice_title, so its visibility and texts cover the
		// whole notice.
		final View banner = (View) home.findViewById(R.id.notice_title).getParent();
		// With the home screen in front, a pushed message shows in the banner rather than as a
		// notification; tapping the banner opens its detail.
		box.pushMessage("充值提醒", "流量即将用完", 2);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("消息\n流量即将用完\n", texts(banner));
		banner.performClick();
		assertEquals("充值提醒", ((MessageBean) started(home, MessageDetailActivity.class).getSerializableExtra("bean")).getTitle());

		// with the app in the background the push becomes a system notification
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
		// Robolectric's ActivityManager is given only this package's process, at background
		// importance, so any foreground check sees the app as not in front.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		box.pushMessage("系统通知", "已为您升级", 1);
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously, so the test waits until at least one exists
		// before reading the first.
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The content text joins a label and the body with two spaces.
		assertEquals("消息  已为您升级", shadowOf(n).getContentText().toString());
		// Replaying the notification's saved content intent into a fresh MessageDetailActivity
		// shows the intent alone carries enough to display the pushed message.
		MessageDetailActivity d = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		waitFor(() -> texts(d.getWindow().getDecorView()).contains("系统通知\n删除\n已为您升级\n"));
	}

	@Test
	public void transferSummaryBannerOpensTheTransferList() throws Exception {
		TabMainActivity home = home();
		final View banner = (View) home.findViewById(R.id.notice_title).getParent();
		File f = tmp.newFile("note.txt");
		Files.write(f.toPath(), "hello box".getBytes());
		// The FileBean's path, name and last-modified time are all taken from the real file, with
		// last_modified as a decimal string of its millis.
		FileBean b = new FileBean();
		b.setPath(f.getPath());
		b.setName(f.getName());
		b.setType(2);
		b.setLast_modified("" + f.lastModified());
		// Sends the file to the box's root "/". The upload both raises the home banner with a
		// transfer summary and writes the file into box.storage().
		new FileClient(home).sendFile(Arrays.asList(b), "/");
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertTrue(texts(banner), texts(banner).startsWith("上传\n"));
		assertTrue(new File(box.storage(), "note.txt").isFile());
		// A click on the transfer summary banner leads to the transfer list rather than a message.
		banner.performClick();
		started(home, TransferFragmentActivity.class);
	}
}
