// Stand-in for the PersianDatePicker library (ir.hamsaa.persiandatepicker): holds only the members the app calls.
package ir.hamsaa.persiandatepicker.util;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;

import java.util.Date;

/**
 * A moment in time, written out as a Persian (Jalali) date. ICU4J's Persian calendar does the
 * conversion.
 */
public class PersianCalendar {

    /** Persian language, Iran, Persian calendar. */
    private static final ULocale LOCALE = new ULocale("fa_IR@calendar=persian");

    private long timeInMillis = System.currentTimeMillis();

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public Date getTime() {
        return new Date(timeInMillis);
    }

    /**
     * The date as weekday, day, month name and year, e.g. "شنبه  ۲۲ آذر ۱۴۰۵".
     */
    public String getPersianLongDate() {
        return new SimpleDateFormat("EEEE  d MMMM y", LOCALE).format(getTime());
    }
}
