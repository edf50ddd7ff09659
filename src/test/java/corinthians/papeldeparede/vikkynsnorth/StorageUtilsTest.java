/*
 * Checks that StorageUtils.elapsedSince turns a stored "yyyy-MM-dd HH:mm:ss" time into whole
 * minutes, and that an empty stored time counts as Long.MAX_VALUE minutes.
 */
package corinthians.papeldeparede.vikkynsnorth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtilsTest {

    /**
     * The extra second keeps the stamp just past the whole-minute mark; for example, minutesAgo(3)
     * is 3 min 1 s back and must still read as 3.
     */
    private static String minutesAgo(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L - 1000));
    }

    @Test
    public void countsWholeMinutesAndTakesANeverStoredTimeAsLongPast() {
        assertEquals(1, StorageUtils.elapsedSince(minutesAgo(1)));
        assertEquals(3, StorageUtils.elapsedSince(minutesAgo(3)));
        assertEquals(Long.MAX_VALUE, StorageUtils.elapsedSince(""));
    }
}
