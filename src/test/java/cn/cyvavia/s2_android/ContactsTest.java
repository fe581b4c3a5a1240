/*
 * Drives the contact backup screens end to end against the running box. Each test builds real
 * activities, either from the home page or directly, taps their views and waits for the toasts or
 * text the app shows when the box replies. The private helpers open the backup and history screens
 * and run one backup. Box state and the files in its storage confirm what reached the box.
 */
package cn.cyvavia.s2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.cyvavia.s2_android.activity.contactbackup.ContactBackUpActivity;
import cn.cyvavia.s2_android.activity.contactbackup.HistoryActivity;
import cn.cyvavia.s2_android.fragment.NewMainFragment;
import cn.cyvavia.s2_android.view.BaseDialog;
import cn.cyvavia.s2_android.view.HaveCancelBtnDialog;

/** F1 contact backup and F2 backup history, from the home page's tongbu tile. */
public class ContactsTest extends BoxSetup {
	private ContactBackUpActivity openBackup() throws Exception {
		final TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().visible().get();
		// The 80 appears once the home page has filled in the box's status.
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("80"));
		home.findViewById(R.id.tongbu).performClick();
		// Robolectric records the started intent instead of launching it, so the next activity is
		// built from that intent by hand.
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactBackUpActivity.class.getName(), i.getComponent().getClassName());
		final ContactBackUpActivity a = Robolectric.buildActivity(ContactBackUpActivity.class, i).setup().visible().get();
		// Digits in the box count show that the box's reply has been displayed.
		waitFor(() -> text(a, R.id.hezi_count).matches("\\d+"));
		return a;
	}

	private void backUp(final ContactBackUpActivity a, final String count) throws Exception {
		// Cleared first, so the wait below cannot match the success toast of an earlier backup.
		ShadowToast.reset();
		a.findViewById(R.id.begin_btn).performClick();
		waitFor(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count, text(a, R.id.hezi_count));
		// The start button is clickable again once the backup has ended.
		assertTrue(a.findViewById(R.id.begin_btn).isClickable());
	}

	private HistoryActivity openHistory(Activity a) throws Exception {
		a.findViewById(R.id.title_right_text).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		final HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, i).setup().visible().get();
		// The history list gets rows only after the box's records arrive.
		waitFor(() -> ((ListView) h.findViewById(R.id.history_list)).getChildCount() > 0);
		return h;
	}

	/** The inner list of the history's first group (this phone's). */
	private static ListView thisPhone(HistoryActivity h) {
		// Each group row holds its own ListView; child 0 of the outer list is this phone's group.
		return (ListView) ((ViewGroup) h.findViewById(R.id.history_list)).getChildAt(0).findViewById(R.id.contact_listview_item);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void backUpTwiceAndSeeBothInHistory() throws Exception {
		phone.add("Alice", "13800000001");
		phone.add("Bob", "13800000002");
		ContactBackUpActivity a = openBackup();
		assertEquals("2", text(a, R.id.bendi_count));
		assertEquals("0", text(a, R.id.hezi_count));
		// Before any backup the date line reads that nothing has been backed up yet.
		assertEquals("上次备份：尚未备份", text(a, R.id.backup_date));
		backUp(a, "2");
		assertTrue(text(a, R.id.backup_date).matches("上次备份：\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		// Each backup is one vCard file in the storage's Contact folder; after one backup it is
		// the only file there.
		String first = new String(Files.readAllBytes(new File(box.storage(), "Contact").listFiles()[0].toPath()), "UTF-8");
		assertTrue(first.contains("FN:Alice") && first.contains("FN:Bob"));

		// a second phone backs up three contacts to the same box; the history lists this phone first
		phone.add("Carol", "13800000003");
		// A different manufacturer and model make the next upload count as another phone's for the
		// box and the history; both are put back right after.
		ShadowBuild.setManufacturer("Google");
		ShadowBuild.setModel("Pixel 7");
		backUp(a, "3");
		ShadowBuild.setManufacturer("robolectric");
		ShadowBuild.setModel("robolectric");
		assertEquals(2, box.state().getJSONArray("contacts").size());

		HistoryActivity h = openHistory(a);
		String shown = texts(h.getWindow().getDecorView());
		assertTrue(shown, shown.contains("本机当前：3个联系人"));
		// Each group shows the device name, the 本机 mark for this phone, then the count, and this
		// phone's group comes first.
		assertTrue(shown, shown.matches("(?s).*Robolectric\n本机\n2个联系人\n.*Google Pixel 7\n3个联系人\n.*"));

		// a row recycled for the other phone's group gets that phone's header
		ListView groups = (ListView) h.findViewById(R.id.history_list);
		// Passing group 0's row as the convert view for group 1 checks that a recycled row is
		// rebound to the new group.
		View row = groups.getAdapter().getView(1, groups.getAdapter().getView(0, null, groups), groups);
		ListView inner = (ListView) row.findViewById(R.id.contact_listview_item);
		assertEquals("Google Pixel 7\n", texts(inner.getAdapter().getView(0, null, inner)));
	}

	@Test
	public void cancelButtonDialogCancelsRestoresAndShowsEachField() throws Exception {
		// The dialog is tested on its own, over a plain activity.
		HaveCancelBtnDialog d = new HaveCancelBtnDialog(Robolectric.buildActivity(Activity.class).setup().get());
		final StringBuilder taps = new StringBuilder();
		d.setClickListener(new BaseDialog.ButtonClickListener() {
			public void okClick() {
				taps.append("ok ");
			}

			public void cancleClick() {
				taps.append("cancel ");
			}
		});
		d.findViewById(R.id.btn_cancel).performClick();
		d.findViewById(R.id.btn_restore).performClick();
		// btn_cancel calls cancleClick and btn_restore calls okClick.
		assertEquals("cancel ok ", taps.toString());
		d.setContactNumber("3");
		d.setPhoneType("Pixel 7");
		d.setYear("2026");
		d.setTime("10:30");
		d.show();
		String shown = texts(d.getWindow().getDecorView());
		// The fields show in the order count, phone type, year, time.
		assertTrue(shown, shown.startsWith("3\nPixel 7\n2026\n10:30\n"));
	}

	@Test
	public void restoreOneAndDeleteAnother() throws Exception {
		phone.add("Alice", "13800000001");
		phone.add("Bob", "13800000002");
		ContactBackUpActivity a = openBackup();
		backUp(a, "2");
		phone.add("Carol", "13800000003");
		backUp(a, "3");
		final HistoryActivity h = openHistory(a);
		ListView rows = thisPhone(h);
		assertEquals(3, rows.getCount());

		// tap the older backup (newest first, after the header): restore it
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		String shown = texts(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains("2联系人\nRobolectric\n"));
		// On this dialog btn_cancel starts the restore, which ends in an ACTION_VIEW intent for a
		// vCard file.
		d.findViewById(R.id.btn_cancel).performClick();
		waitFor(() -> shadowOf(h).peekNextStartedActivity() != null);
		Intent view = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/x-vcard", view.getType());
		// The file handed over is the older backup's card: Alice and Bob, without Carol.
		String card = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8");
		assertTrue(card, card.contains("FN:Alice") && card.contains("FN:Bob") && !card.contains("Carol"));

		// long-press the newer one: delete it on the box
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
		// The long-click listener is called directly, then btn_right confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the older card is left on the box, and the list no longer shows a three-contact
		// row.
		assertEquals(1, new File(box.storage(), "Contact").listFiles().length);
		shown = texts(h.getWindow().getDecorView());
		assertTrue(shown, shown.contains("\n2个联系人") && !shown.contains("\n3个联系人"));
	}

	@Test
	public void noContactsOnThePhone() throws Exception {
		ContactBackUpActivity a = openBackup();
		assertEquals("0", text(a, R.id.bendi_count));
		a.findViewById(R.id.begin_btn).performClick();
		// With nothing to back up the app shows its toast, the button stays usable and no Contact
		// folder is created.
		waitFor(() -> "无联系人可备份".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.begin_btn).isClickable());
		assertFalse(new File(box.storage(), "Contact").exists());
	}

	@Test
	public void boxWithoutItsCard() throws Exception {
		// A zero card size makes the home state report no SD card, which both buttons check before
		// doing anything.
		box.state().put("sd_total", 0);
		phone.add("Alice", "13800000001");
		ContactBackUpActivity a = openBackup();
		waitFor(() -> !NewMainFragment.hasSDCard);
		a.findViewById(R.id.begin_btn).performClick();
		// There is no wait here: these toasts come straight from the taps.
		assertEquals("手由宝未插入SD卡,无法进行备份", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.title_right_text).performClick();
		assertEquals("手由宝未插入SD卡,无法查看备份数据", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failedUploadStopsTheSpinner() throws Exception {
		phone.add("Alice", "13800000001");
		final ContactBackUpActivity a = openBackup();
		// With the server stopped the upload fails; the button becoming clickable again marks the
		// end of the attempt.
		box.stop();
		a.findViewById(R.id.begin_btn).performClick();
		waitFor(() -> a.findViewById(R.id.begin_btn).isClickable());
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		// The spinning ring's animation is cleared on failure.
		assertNull(a.findViewById(R.id.begin_quan).getAnimation());
	}

	@Test
	public void failedHistoryClosesItsDialog() throws Exception {
		ContactBackUpActivity a = openBackup();
		// Clearing the authorized list makes the box refuse the history request.
		box.state().getJSONArray("authorized").clear();
		a.findViewById(R.id.title_right_text).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		Robolectric.buildActivity(HistoryActivity.class, i).setup().visible().get();
		waitFor(() -> "获取备份记录失败".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog the history screen opened is closed again after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
