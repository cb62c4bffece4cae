package cc.ixvaVia.childTeacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The units and keys attendance, day comments and courses rely on. */
public class DateTimeUtilTest {

    private static long at(int y, int m, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min, s);
        return c.getTimeInMillis();
    }

    @Test
    public void dayKeysAreLocalMidnightAndComparableDates() {
        long afternoon = at(2026, 3, 5, 14, 30, 15);
        // Day comments are stored and looked up under getDayTime: every moment of a day maps to its midnight.
        assertEquals(at(2026, 3, 5, 0, 0, 0), DateTimeUtil.getDayTime(afternoon));
        assertEquals(DateTimeUtil.getDayTime(at(2026, 3, 5, 0, 0, 1)), DateTimeUtil.getDayTime(at(2026, 3, 5, 23, 59, 59)));
        // Attendance compares Integer.parseInt(parseTime(..)) across days and months.
        assertEquals(20260305, Integer.parseInt(DateTimeUtil.parseTime(afternoon)));
        assertTrue(Integer.parseInt(DateTimeUtil.parseTime(at(2026, 2, 28, 9, 0, 0)))
                < Integer.parseInt(DateTimeUtil.parseTime(at(2026, 3, 1, 9, 0, 0))));
        assertEquals(3, Integer.parseInt(DateTimeUtil.parseMonth(afternoon)));
    }

    @Test
    public void secondsAndMillisecondsAreNotMixed() {
        long ms = at(2026, 3, 5, 14, 30, 15);
        long seconds = ms / 1000;
        assertEquals("2026-03-05 14:30", DateTimeUtil.parseTimestampToDateTime(String.valueOf(seconds)));
        assertEquals("2026-03-05", DateTimeUtil.parseTimestampToDateTime(seconds));
        assertEquals("14:30", DateTimeUtil.formatToHHmm(seconds * 1000L));
        // Course sign-in is allowed only on the course's day; reservation only before it ends.
        assertTrue(DateTimeUtil.containDay(System.currentTimeMillis()));
        assertFalse(DateTimeUtil.containDay(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        assertTrue(DateTimeUtil.beforeDateTime(System.currentTimeMillis() + 60000));
        assertFalse(DateTimeUtil.beforeDateTime(System.currentTimeMillis() - 60000));
    }
}
