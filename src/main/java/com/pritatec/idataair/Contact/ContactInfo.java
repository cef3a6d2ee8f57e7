/*
 * Moves contacts between the phone's contacts provider and vCard 3.0 files.
 * ContactHandler.getContactInfo collects each named contact with its numbers and addresses, and
 * backupContacts writes a list of them to one .vcf file. restoreContacts parses such a file back
 * into ContactInfo objects, and addContacts inserts them one at a time. escape and unescape, and
 * the kind mappings in phoneType, emailType and restoreContacts, must stay matched so that a
 * backup reads back with the same text and kinds. The handler holds no state apart from its single
 * instance.
 */
package com.pritatec.idataair.Contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One contact: a name with its phone numbers and e-mail addresses. ContactHandler reads the
 * phone's contacts, writes and reads them as vCard 3.0 files and adds them back.
 */
public class ContactInfo {
	/**
	 * Null for a contact parsed from a vCard that has no FN line.
	 */
	private String name;
	/**
	 * The getters return these lists themselves, not copies, so callers add numbers and addresses
	 * through them.
	 */
	private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
	private List<EmailInfo> emailList = new ArrayList<EmailInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PhoneInfo> getPhoneList() {
		return phoneList;
	}

	public List<EmailInfo> getEmailList() {
		return emailList;
	}

	/** A number with its ContactsContract Phone.TYPE_* kind. */
	public static class PhoneInfo {
		public String number;
		public int type;
	}

	/** An address with its ContactsContract Email.TYPE_* kind. */
	public static class EmailInfo {
		public String email;
		public int type;
	}

	public static class ContactHandler {
		/**
		 * Created by the first getInstance call and reused after that.
		 */
		private static ContactHandler instance;

		public static ContactHandler getInstance() {
			if (instance == null) {
				instance = new ContactHandler();
			}
			return instance;
		}

		/**
		 * All contacts on the phone that have a name, in name order, with their numbers and
		 * addresses.
		 */
		public List<ContactInfo> getContactInfo(Activity context) {
			ContentResolver resolver = context.getContentResolver();
			// Keyed by contact _ID so the phone and e-mail rows, which come in no set order, can
			// be attached to their contact. The linked map keeps the DISPLAY_NAME order of the
			// first query.
			LinkedHashMap<Long, ContactInfo> contacts = new LinkedHashMap<Long, ContactInfo>();
			Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null,
					ContactsContract.Contacts.DISPLAY_NAME);
			while (cursor.moveToNext()) {
				// Contacts with no display name get no entry, so their numbers and addresses are
				// skipped later too.
				if (cursor.getString(1) != null) {
					ContactInfo info = new ContactInfo();
					info.setName(cursor.getString(1));
					contacts.put(cursor.getLong(0), info);
				}
			}
			cursor.close();
			// One query covers every phone row. Rows whose contact was not kept above, or whose
			// number is null, are dropped.
			cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE },
					null, null, null);
			while (cursor.moveToNext()) {
				ContactInfo info = contacts.get(cursor.getLong(0));
				if (info != null && cursor.getString(1) != null) {
					PhoneInfo phone = new PhoneInfo();
					phone.number = cursor.getString(1);
					phone.type = cursor.getInt(2);
					info.getPhoneList().add(phone);
				}
			}
			cursor.close();
			cursor = resolver.query(Email.CONTENT_URI, new String[] { Email.CONTACT_ID, Email.ADDRESS, Email.TYPE },
					null, null, null);
			while (cursor.moveToNext()) {
				ContactInfo info = contacts.get(cursor.getLong(0));
				if (info != null && cursor.getString(1) != null) {
					EmailInfo email = new EmailInfo();
					email.email = cursor.getString(1);
					email.type = cursor.getInt(2);
					info.getEmailList().add(email);
				}
			}
			cursor.close();
			// The list follows the map's insertion order, which is the name order of the first
			// query.
			return new ArrayList<ContactInfo>(contacts.values());
		}

		/**
		 * Writes the contacts as one vCard 3.0 file in the external cache folder and returns its
		 * path, or "" when there is nothing to write.
		 */
		public String backupContacts(Activity context, List<ContactInfo> infos) throws IOException {
			if (infos == null || infos.size() == 0) {
				return "";
			}
			// The millisecond timestamp in the name gives each later backup a new file instead of
			// overwriting the last one.
			File file = new File(context.getExternalCacheDir(), "contacts-" + System.currentTimeMillis() + ".vcf");
			// UTF-8 matches the charset that getContactsSize and restoreContacts read with.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
			for (ContactInfo info : infos) {
				writer.write("BEGIN:VCARD\r\n");
				writer.write("VERSION:3.0\r\n");
				writer.write("FN:" + escape(info.getName()) + "\r\n");
				// The whole name goes into the given-name slot of N. Only FN is read back by
				// restoreContacts.
				writer.write("N:;" + escape(info.getName()) + ";;;\r\n");
				for (PhoneInfo phone : info.getPhoneList()) {
					// For example, a Phone.TYPE_MOBILE number 555 1234 is written as
					// TEL;TYPE=CELL:555 1234.
					writer.write("TEL;TYPE=" + phoneType(phone.type) + ":" + escape(phone.number) + "\r\n");
				}
				for (EmailInfo email : info.getEmailList()) {
					writer.write("EMAIL;TYPE=" + emailType(email.type) + ":" + escape(email.email) + "\r\n");
				}
				writer.write("END:VCARD\r\n");
			}
			} finally {
				writer.close();
			}
			return file.getAbsolutePath();
		}

		/**
		 * Number of vCards in a .vcf stream (its BEGIN:VCARD lines). Reads the stream to its end
		 * and closes it.
		 */
		public int getContactsSize(InputStream inputStream) throws IOException {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int size = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimming and the case-insensitive compare also count lines such as "
				// begin:vcard".
				if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
					size++;
				}
			}
			reader.close();
			return size;
		}

		/**
		 * Reads the contacts from a .vcf file as backupContacts writes it: the name from FN, the TEL
		 * and EMAIL lines with their TYPE.
		 */
		public List<ContactInfo> restoreContacts(String path) throws IOException {
			List<ContactInfo> infos = new ArrayList<ContactInfo>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			ContactInfo info = null;
			String l;
			while ((l = reader.readLine()) != null) {
				// Splits at the first colon only, so colons inside the value stay part of it.
				int colon = l.indexOf(":");
				if (colon < 0) {
					continue;
				}
				// params[0] is the property name, for example TEL from TEL;TYPE=CELL. The kind is
				// searched for in the full parameter text kept in types.
				String[] params = l.substring(0, colon).split(";");
				String property = params[0].toUpperCase();
				String value = l.substring(colon + 1);
				String types = l.substring(0, colon).toUpperCase();
				// A BEGIN starts a new contact and drops any unfinished one. Lines before the
				// first BEGIN or after an END are ignored until the next BEGIN.
				if (property.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
					info = new ContactInfo();
				} else if (info == null) {
					continue;
				} else if (property.equals("END")) {
					// A card is kept only if it has a name or at least one number, so a card with
					// only e-mail addresses is dropped.
					if (info.getName() != null || info.getPhoneList().size() > 0) {
						infos.add(info);
					}
					info = null;
				} else if (property.equals("FN")) {
					info.setName(unescape(value));
				} else if (property.equals("TEL")) {
					PhoneInfo phone = new PhoneInfo();
					phone.number = unescape(value);
					// CELL is checked first, so TYPE=WORK,CELL gives TYPE_MOBILE. VOICE, which
					// backupContacts writes for any other kind, falls through to TYPE_OTHER.
					phone.type = types.contains("CELL") ? Phone.TYPE_MOBILE : types.contains("HOME") ? Phone.TYPE_HOME
							: types.contains("WORK") ? Phone.TYPE_WORK : Phone.TYPE_OTHER;
					info.getPhoneList().add(phone);
				} else if (property.equals("EMAIL")) {
					EmailInfo email = new EmailInfo();
					email.email = unescape(value);
					// INTERNET, written by backupContacts for kinds other than home and work,
					// falls through to TYPE_OTHER.
					email.type = types.contains("HOME") ? Email.TYPE_HOME : types.contains("WORK") ? Email.TYPE_WORK
							: Email.TYPE_OTHER;
					info.getEmailList().add(email);
				}
			}
			reader.close();
			return infos;
		}

		/**
		 * Adds one contact to the phone, not bound to any account.
		 */
		public void addContacts(Activity context, ContactInfo info) throws Exception {
			// All rows are sent in one applyBatch call, so nothing reaches the provider before the
			// end of this method.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// The raw contact is operation 0. Each data row below takes that contact's new ID
			// through withValueBackReference(RAW_CONTACT_ID, 0).
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			if (info.getName() != null) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.DISPLAY_NAME, info.getName()).build());
			}
			for (PhoneInfo phone : info.getPhoneList()) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, phone.number).withValue(Phone.TYPE, phone.type).build());
			}
			for (EmailInfo email : info.getEmailList()) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
						.withValue(Email.ADDRESS, email.email).withValue(Email.TYPE, email.type).build());
			}
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}

		/**
		 * Only mobile, home and work keep their kind through a backup and restore. Any other code
		 * is written as VOICE and comes back as TYPE_OTHER.
		 */
		private static String phoneType(int type) {
			switch (type) {
			case Phone.TYPE_MOBILE:
				return "CELL";
			case Phone.TYPE_HOME:
				return "HOME";
			case Phone.TYPE_WORK:
				return "WORK";
			default:
				return "VOICE";
			}
		}

		/**
		 * Home and work round-trip. Any other code is written as INTERNET and comes back as
		 * TYPE_OTHER.
		 */
		private static String emailType(int type) {
			switch (type) {
			case Email.TYPE_HOME:
				return "HOME";
			case Email.TYPE_WORK:
				return "WORK";
			default:
				return "INTERNET";
			}
		}

		/** vCard 3.0 text escaping of backslash, comma, semicolon and line breaks. */
		private static String escape(String value) {
			// Backslashes are doubled first, so the backslashes added for commas, semicolons and
			// line breaks are not doubled again. CRLF is replaced before a lone LF, so it becomes
			// one \n with no stray CR. For example, a;b becomes a\;b.
			return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\r\n", "\\n")
					.replace("\n", "\\n");
		}

		/**
		 * Undoes escape: a backslash makes the next character literal, except n or N, which
		 * becomes a line break. So \, gives "," and \\ gives one backslash. A lone backslash at
		 * the end is kept as it is.
		 */
		private static String unescape(String value) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == '\\' && i + 1 < value.length()) {
					char next = value.charAt(++i);
					sb.append(next == 'n' || next == 'N' ? '\n' : next);
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}
}
