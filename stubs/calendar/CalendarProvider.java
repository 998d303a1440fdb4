// Stand-in for the Android host's calendar provider (authority com.android.calendar): keeps the rows inserted
// into calendars, events and reminders in memory and answers a query with every row of the table.
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarProvider extends ContentProvider {

    private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        String name = uri.getPathSegments().get(0);
        if (!tables.containsKey(name)) {
            tables.put(name, new ArrayList<ContentValues>());
        }
        return tables.get(name);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri);
        ContentValues row = new ContentValues(values);
        row.put("_id", (long) rows.size() + 1);
        rows.add(row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
    }

    /**
     * Returns every row of the table, ignoring selection, selectionArgs and sortOrder, where the
     * Android calendar provider filters and sorts.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = table(uri);
        Set<String> columns = new LinkedHashSet<String>();
        columns.add("_id");
        for (ContentValues row : rows) {
            columns.addAll(row.keySet());
        }
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (ContentValues row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(names[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Changes nothing and returns 0, where the Android calendar provider updates the matching
     * rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Deletes nothing and returns 0, unlike the Android calendar provider.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
