package com.obvoza.sms;

import android.database.Cursor;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Reads rows of the SMS store (columns _id, thread_id, date, address, body, type) into messages,
 * with the links found in each body.
 */
public class SMSCursorParser {

    public static final String[] PROJECTION = {"_id", "thread_id", "date", "address", "body", "type"};

    /**
     * Reads at most limit rows from the cursor's current position.
     */
    public List<SMSMessage> parse(Cursor cursor, int limit) {
        List<SMSMessage> messages = new ArrayList<>();
        if (cursor == null) {
            return messages;
        }
        while (messages.size() < limit && cursor.moveToNext()) {
            String body = getString(cursor, "body");
            messages.add(new SMSMessage(getString(cursor, "_id"), getString(cursor, "thread_id"),
                    getString(cursor, "date"), getString(cursor, "address"), body, getString(cursor, "type"),
                    findUrls(body)));
        }
        return messages;
    }

    public List<String> findUrls(String body) {
        List<String> urls = new ArrayList<>();
        if (body != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(body);
            while (matcher.find()) {
                String url = matcher.group();
                if (!urls.contains(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    private String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
