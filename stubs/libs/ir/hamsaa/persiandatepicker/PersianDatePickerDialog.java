// Stand-in for the PersianDatePicker library (ir.hamsaa.persiandatepicker): holds only the members the app calls.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.DatePicker;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * A date picker dialog, opening on today. The title shows the picked day as a Persian date. The
 * date given to the listener is the start (00:00) of the picked day. Years are Persian years;
 * -1 means this year and 0 means no limit.
 */
public class PersianDatePickerDialog {

    private static final int THIS_YEAR = -1;
    private static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");

    private final Context context;
    private String positiveButtonString = "تایید";
    private String negativeButtonString = "انصراف";
    private String todayButtonString = "امروز";
    private boolean todayButtonVisible;
    private int maxYear;
    private int minYear;
    private int actionTextColor;
    private boolean actionTextColorSet;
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
        this.todayButtonString = todayButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        this.actionTextColorSet = true;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        DatePicker datePicker = new DatePicker(context);
        int thisYear = Calendar.getInstance(PERSIAN).get(Calendar.YEAR);
        if (minYear != 0) {
            datePicker.setMinDate(startOfPersianYear(minYear == THIS_YEAR ? thisYear : minYear));
        }
        if (maxYear != 0) {
            datePicker.setMaxDate(startOfPersianYear((maxYear == THIS_YEAR ? thisYear : maxYear) + 1) - 1);
        }
        goToToday(datePicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(persianDate(datePicker))
                .setView(datePicker)
                .setPositiveButton(positiveButtonString, (dialog, which) -> {
                    if (listener != null) listener.onDateSelected(pickedDay(datePicker));
                })
                .setNegativeButton(negativeButtonString, (dialog, which) -> {
                    if (listener != null) listener.onDismissed();
                })
                .setOnCancelListener(dialog -> {
                    if (listener != null) listener.onDismissed();
                });
        if (todayButtonVisible) {
            builder.setNeutralButton(todayButtonString, null);
        }
        AlertDialog dialog = builder.create();

        datePicker.setOnDateChangedListener((view, year, month, day) -> dialog.setTitle(persianDate(view)));
        dialog.show();

        if (todayButtonVisible) {
            // Goes to today and leaves the dialog open.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> goToToday(datePicker));
        }
        if (actionTextColorSet) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                    DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) button.setTextColor(actionTextColor);
            }
        }
    }

    private static void goToToday(DatePicker datePicker) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        datePicker.updateDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH),
                today.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static long startOfPersianYear(int persianYear) {
        Calendar calendar = Calendar.getInstance(PERSIAN);
        calendar.clear();
        calendar.set(persianYear, 0, 1);
        return calendar.getTimeInMillis();
    }

    private static PersianCalendar pickedDay(DatePicker datePicker) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setTimeInMillis(day.getTimeInMillis());
        return persianCalendar;
    }

    private static String persianDate(DatePicker datePicker) {
        return pickedDay(datePicker).getPersianLongDate();
    }
}
