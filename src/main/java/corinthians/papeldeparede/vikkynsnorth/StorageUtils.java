package corinthians.papeldeparede.vikkynsnorth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtils {

    /**
     * Whole minutes from the given yyyy-MM-dd HH:mm:ss time to now, read in the device's default
     * time zone. A time never stored (empty) or unreadable counts as long past.
     */
    public static long elapsedSince(String dateTime) {
        try {
            Date then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
            return (new Date().getTime() - then.getTime()) / 60000;
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }
}
