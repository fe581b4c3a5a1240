// Stand-in for the phone's contacts provider (ContactsContract.AUTHORITY), which the Robolectric host lacks: written
// from this app's calls (ContactBackUpActivity, HistoryActivity). It answers the contact count (projection
// "_count"), each contact's lookup key, and each contact's vCard through openAssetFileDescriptor. The host
// registers it: Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY).
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.Contacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhoneContactsProvider extends ContentProvider {
	private final List<String[]> contacts = new ArrayList<String[]>();

	/** A contact on the phone: its name and one mobile number. */
	public synchronized void add(String name, String phone) {
		contacts.add(new String[] { name, phone });
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (projection != null && projection.length == 1 && "_count".equals(projection[0])) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { contacts.size() });
			return c;
		}
		MatrixCursor c = new MatrixCursor(new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME });
		for (int i = 0; i < contacts.size(); i++)
			c.addRow(new Object[] { i + 1, "key" + i, contacts.get(i)[0] });
		return c;
	}

	/** content://com.android.contacts/contacts/as_vcard/keyN: that contact as one vCard 3.0 entry. */
	@Override
	public synchronized AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String key = uri.getLastPathSegment();
		int i = key.startsWith("key") ? Integer.parseInt(key.substring(3)) : -1;
		if (!uri.toString().startsWith(Contacts.CONTENT_VCARD_URI.toString()) || i < 0 || i >= contacts.size())
			throw new FileNotFoundException(uri.toString());
		String[] c = contacts.get(i);
		File f = new File(getContext().getCacheDir(), "vcard-" + key + ".vcf");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nN:" + c[0] + ";;;;\r\nFN:" + c[0] + "\r\nTEL;TYPE=CELL:" + c[1]
					+ "\r\nEND:VCARD\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
