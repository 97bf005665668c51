package com.dorrorio.swd;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * A stand-in of the device's contacts: a small table of contacts with one phone number each, answering
 * a contact's uri and the phones of a contact id, with the columns of the platform's contacts provider.
 */
public class DeviceContacts extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY, " + Contacts.DISPLAY_NAME + " TEXT, "
				+ Contacts.HAS_PHONE_NUMBER + " INTEGER, " + Phone.NUMBER + " TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT " + Contacts._ID + " AS " + Phone.CONTACT_ID + ", " + Phone.DISPLAY_NAME + ", "
				+ Phone.NUMBER + " FROM contacts");
		return true;
	}

	/** The uri of the contact with that name and phone, which is added if the table lacks it. */
	public Uri contact(String name, String phone) {
		long id;
		try (Cursor found = db.query("contacts", new String[] { Contacts._ID }, Contacts.DISPLAY_NAME + "=? AND " + Phone.NUMBER + "=?",
				new String[] { name, phone }, null, null, null)) {
			if (found.moveToFirst()) {
				id = found.getLong(0);
			} else {
				ContentValues row = new ContentValues();
				row.put(Contacts.DISPLAY_NAME, name);
				row.put(Contacts.HAS_PHONE_NUMBER, 1);
				row.put(Phone.NUMBER, phone);
				id = db.insert("contacts", null, row);
			}
		}
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPath().startsWith(Phone.CONTENT_URI.getPath())) {
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		}
		return db.query("contacts", projection, Contacts._ID + "=?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
