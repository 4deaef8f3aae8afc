// Stand-in for the PersianDatePicker library (ir.hamsaa.persiandatepicker): holds only the members the app calls.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;

/**
 * A date picker dialog opening on today, its title the picked day as a Persian date. The date
 * given to the listener is the start (00:00) of the picked day. Year limits, the today button and
 * the button colour are accepted and left to the platform's picker.
 */
public class PersianDatePickerDialog {

    private final Context context;
    private String positiveButtonString = "تایید";
    private String negativeButtonString = "انصراف";
    private Listener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButtonString) {
        this.negativeButtonString = negativeButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayButtonString) {
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        return this;
    }

    /**
     * Ignored here, unlike the library, whose picker keeps to the given year range.
     */
    public PersianDatePickerDialog setMaxYear(int maxYear) {
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // The library's dialog picks Persian calendar days; this stub uses the platform's
        // Gregorian picker.
        DatePicker datePicker = new DatePicker(context);
        Calendar today = Calendar.getInstance();
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(pickedDay(datePicker).getPersianLongDate())
                .setView(datePicker)
                .setPositiveButton(positiveButtonString, (d, which) -> listener.onDateSelected(pickedDay(datePicker)))
                .setNegativeButton(negativeButtonString, (d, which) -> listener.onDismissed())
                .setOnCancelListener(d -> listener.onDismissed())
                .create();
        datePicker.setOnDateChangedListener((view, year, month, day) -> dialog.setTitle(pickedDay(view).getPersianLongDate()));
        dialog.show();
    }

    private static PersianCalendar pickedDay(DatePicker datePicker) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setTimeInMillis(day.getTimeInMillis());
        return persianCalendar;
    }
}
