// Stand-in for the PersianDatePicker library (ir.hamsaa.persiandatepicker): holds only the members the app calls.
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public interface Listener {
    void onDateSelected(PersianCalendar persianCalendar);

    void onDismissed();
}
