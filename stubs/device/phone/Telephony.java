package phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for Android's telephony provider: the SMS store (content://sms) and the MMS store
 * (content://mms, its inbox, content://mms/part and a message's addresses), in an SQLite database
 * as Android keeps them in mmssms.db. A message that arrives is inserted as the radio layer
 * inserts it, and the provider tells the content observers as Android's provider tells them.
 */
public class Telephony extends ContentProvider {

	/** Telephony.Sms.MESSAGE_TYPE_INBOX and Telephony.Mms.MESSAGE_BOX_INBOX. */
	private static final int INBOX = 1;
	/** PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF: a downloaded MMS. */
	private static final int RETRIEVE_CONF = 132;
	/** PduHeaders.FROM: the sender row of a message's addresses. */
	private static final int FROM = 137;

	private SQLiteDatabase db;

	/** The phone's telephony provider, registered for its authorities the first time it is asked for. */
	public static Telephony of(Context context) {
		ContentProvider known = ShadowContentResolver.getProvider(Uri.parse("content://sms"));
		if (known instanceof Telephony) {
			return (Telephony) known;
		}
		Telephony provider = new Telephony();
		ProviderInfo info = new ProviderInfo();
		info.authority = "sms;mms";
		provider.attachInfo(context, info);
		ShadowContentResolver.registerProviderInternal("sms", provider);
		ShadowContentResolver.registerProviderInternal("mms", provider);
		return provider;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipient TEXT)");
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
				+ " date_sent INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, type INTEGER, body TEXT)");
		db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
				+ " read INTEGER DEFAULT 0, m_type INTEGER, tr_id TEXT, ct_l TEXT, ct_t TEXT)");
		db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER, ct TEXT, name TEXT, text TEXT)");
		db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER)");
		return true;
	}

	/**
	 * A text message arrives from that address: it is written to the SMS inbox, and the
	 * observers of the message, of content://mms-sms/ and of the conversations are told.
	 */
	public Uri receiveSms(String from, String text) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", text);
		values.put("date", System.currentTimeMillis());
		values.put("date_sent", System.currentTimeMillis());
		return getContext().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	/**
	 * An MMS arrives from that address with one part of each content type: it is written to the
	 * MMS inbox with its sender and parts. Returns the WAP push that announced it, whose data is
	 * the M-Notification.ind PDU with the message's transaction id and content location.
	 */
	public Intent receiveMms(String from, String... contentTypes) {
		ContentResolver resolver = getContext().getContentResolver();
		String transactionId = "T" + Long.toHexString(System.currentTimeMillis());
		String location = "http://mmsc.invalid/" + transactionId;
		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis() / 1000);
		values.put("m_type", RETRIEVE_CONF);
		values.put("tr_id", transactionId);
		values.put("ct_l", location);
		values.put("ct_t", "application/vnd.wap.multipart.related");
		values.put("thread_id", threadId(from));
		Uri message = resolver.insert(Uri.parse("content://mms/inbox"), values);
		ContentValues sender = new ContentValues();
		sender.put("address", from);
		sender.put("type", FROM);
		resolver.insert(Uri.withAppendedPath(message, "addr"), sender);
		for (int seq = 0; seq < contentTypes.length; seq++) {
			ContentValues part = new ContentValues();
			part.put("seq", seq);
			part.put("ct", contentTypes[seq]);
			resolver.insert(Uri.withAppendedPath(message, "part"), part);
		}
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x8C); // X-Mms-Message-Type: m-notification-ind
		pdu.write(0x82);
		pdu.write(0x98); // X-Mms-Transaction-ID
		pdu.writeBytes(transactionId.getBytes(StandardCharsets.US_ASCII));
		pdu.write(0);
		pdu.write(0x8D); // X-Mms-MMS-Version 1.2
		pdu.write(0x92);
		pdu.write(0x89); // From: address-present-token, the address
		pdu.write(from.length() + 2);
		pdu.write(0x80);
		pdu.writeBytes(from.getBytes(StandardCharsets.US_ASCII));
		pdu.write(0);
		pdu.write(0x83); // X-Mms-Content-Location
		pdu.writeBytes(location.getBytes(StandardCharsets.US_ASCII));
		pdu.write(0);
		return new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").setType("application/vnd.wap.mms-message")
				.putExtra("data", pdu.toByteArray());
	}

	/** The conversation of that address, made on its first message (Threads.getOrCreateThreadId). */
	private long threadId(String address) {
		try (Cursor thread = db.query("threads", new String[] { "_id" }, "recipient = ?", new String[] { address }, null, null, null)) {
			if (thread.moveToFirst()) {
				return thread.getLong(0);
			}
		}
		ContentValues values = new ContentValues();
		values.put("recipient", address);
		return db.insert("threads", null, values);
	}

	/** The table a URI names and the rows of it that the URI's path selects. */
	private static String[] table(Uri uri) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		boolean id = first.matches("\\d+");
		if (uri.getAuthority().equals("sms")) {
			return new String[] { "sms", first.equals("inbox") ? "type = " + INBOX : id ? "_id = " + first : null };
		}
		if (first.equals("part")) {
			return new String[] { "part", path.size() > 1 ? "_id = " + path.get(1) : null };
		}
		if (id && path.size() > 1) {
			return new String[] { path.get(1), (path.get(1).equals("addr") ? "msg_id = " : "mid = ") + first };
		}
		return new String[] { "pdu", first.equals("inbox") ? "msg_box = " + INBOX : id ? "_id = " + first : null };
	}

	private static String where(String path, String selection) {
		return path == null ? selection : selection == null ? path : path + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] table = table(uri);
		return db.query(table[0], projection, where(table[1], selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] table = table(uri);
		boolean message = table[0].equals("sms") || table[0].equals("pdu");
		ContentValues row = new ContentValues(values);
		if (message && uri.getPathSegments().contains("inbox")) {
			row.put(table[0].equals("sms") ? "type" : "msg_box", INBOX);
		}
		if (message && !row.containsKey("thread_id") && row.containsKey("address")) {
			row.put("thread_id", threadId(row.getAsString("address")));
		}
		if (!message && table[1] != null) {
			// a part or an address of the message the URI names
			String[] parent = table[1].split(" = ");
			row.put(parent[0], Long.parseLong(parent[1]));
		}
		long id = db.insert(table[0], null, row);
		Uri inserted = ContentUris.withAppendedId(message ? Uri.parse("content://" + uri.getAuthority()) : uri, id);
		// As in MmsProvider, a message tells the observers; its parts and addresses do not.
		if (message) {
			changed(inserted);
		}
		return inserted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] table = table(uri);
		int count = db.update(table[0], values, where(table[1], selection), selectionArgs);
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] table = table(uri);
		int count = db.delete(table[0], where(table[1], selection), selectionArgs);
		changed(uri);
		return count;
	}

	/** Tells the observers of the changed message and of the conversations, as SmsProvider does. */
	private void changed(Uri uri) {
		ContentResolver resolver = getContext().getContentResolver();
		resolver.notifyChange(uri, null);
		resolver.notifyChange(Uri.parse("content://mms-sms/"), null);
		resolver.notifyChange(Uri.parse("content://mms-sms/conversations/"), null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
