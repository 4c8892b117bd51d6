/*
 * Tests RecordDatabase on a plain Application, covering both the recording rows and the category
 * and channel lock sets. The first test writes two rows, then updates duration and state in
 * separate calls. It reads them back through a new RecordDatabase, so the values come from
 * storage; rows come back in the order inserted. The second test checks that each toggle flips one
 * lock and returns the new locked state.
 */
package com.cylenex.iptv.core;

import android.app.Application;

import com.cylenex.iptv.models.channel.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The plain Application replaces the app's own application class, so nothing that class does on
 * create runs here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordDatabaseTest {

    /** The recording job: a row is stored when the download starts, finished, read back and removed. */
    @Test
    public void recordIsStoredFinishedReadBackAndDeleted() {
        RecordDatabase db = new RecordDatabase(RuntimeEnvironment.getApplication());
        Record record = new Record(1700000000000L, "Match", "Sport 1", "http://127.0.0.1/live/1.ts",
                "http://127.0.0.1/logo.png", 0, 1700000000000L, 0);
        db.insertRecord(record);
        db.insertRecord(new Record(1700000001000L, "News", "Info", "http://127.0.0.1/live/2.ts", "", 0, 1700000001000L, 0));

        record.setDuration(5400000L);
        record.setState(1);
        // Duration and state are written by separate calls. The stored row shows 5400000 and 1
        // only if each call wrote its own field.
        db.updateRecordDuration(record);
        db.updateRecordState(record);

        // A second instance reads what the first wrote, so the assertions see stored data.
        List<Record> records = new RecordDatabase(RuntimeEnvironment.getApplication()).getAllRecords();
        assertEquals(2, records.size());
        Record stored = records.get(0);
        assertEquals(1700000000000L, stored.getId());
        assertEquals("Match", stored.getName());
        assertEquals("Sport 1", stored.getDescription());
        assertEquals("http://127.0.0.1/live/1.ts", stored.getUrl());
        assertEquals("http://127.0.0.1/logo.png", stored.getImgUrl());
        assertEquals(5400000L, stored.getDuration());
        assertEquals(1, stored.getState());
        // The second row keeps state 0, so the updates reached only the row with the record's id.
        assertEquals(0, records.get(1).getState());

        // Only the Match row goes, and News remains as the single row.
        db.deleteRecord(record);
        records = db.getAllRecords();
        assertEquals(1, records.size());
        assertEquals("News", records.get(0).getName());
    }

    /** A long press locks a category or a channel; a second one opens it again. */
    @Test
    public void locksToggleOnAndOff() {
        RecordDatabase db = new RecordDatabase(RuntimeEnvironment.getApplication());
        // Toggle returns true when it locks and false when it unlocks. A category never toggled,
        // like Sport, reads as unlocked.
        assertTrue(db.toggleCategoryLock("PopCorn"));
        assertTrue(db.isCategoryLocked("PopCorn"));
        assertFalse(db.isCategoryLocked("Sport"));
        assertFalse(db.toggleCategoryLock("PopCorn"));
        assertFalse(db.isCategoryLocked("PopCorn"));

        assertTrue(db.toggleChannelLock("12"));
        assertTrue(db.toggleChannelLock("7"));
        assertTrue(db.isChannelLocked("12"));
        String[] locked = db.getLockedChannelIds();
        // The order of getLockedChannelIds is not relied on, hence the sort. As strings, "12"
        // sorts before "7".
        Arrays.sort(locked);
        assertArrayEquals(new String[]{"12", "7"}, locked);
        assertFalse(db.toggleChannelLock("12"));
        assertFalse(db.isChannelLocked("12"));
        // After "12" is toggled off, only "7" is left, so no sort is needed.
        assertArrayEquals(new String[]{"7"}, db.getLockedChannelIds());
    }
}
