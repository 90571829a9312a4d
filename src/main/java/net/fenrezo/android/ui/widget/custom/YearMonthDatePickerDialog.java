/*
 * Restricts the platform DatePickerDialog to year and month. It always starts on day 1 with the
 * holo light theme, keeps the title in the form year年month月, and hides the calendar and the day
 * column. DatePicker months start at 0, so the title adds 1: month 0 shows as 1月. The date
 * listener still receives a full date, including whatever day the picker holds.
 */
package net.fenrezo.android.ui.widget.custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;

public class YearMonthDatePickerDialog extends DatePickerDialog {

    public YearMonthDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear) {
        this(context, callBack, year, monthOfYear, 1);
    }

    private YearMonthDatePickerDialog(Context context, OnDateSetListener callBack,
                                      int year, int monthOfYear, int dayOfMonth) {
        super(context, DatePickerDialog.THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth);

        setTitle(year + "年" + (monthOfYear + 1) + "月");

        hideDayPicker();
    }

    /**
     * Re-titles on every change so the title follows the spinners.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        setTitle(year + "年" + (month + 1) + "月");
    }

    /**
     * On API 21 and later, the day column is looked up by the system id name day; getIdentifier
     * returns 0 when it is absent. On older versions, reflection scans only the fields declared by
     * the picker's own runtime class for either day-field name and hides the view held there.
     */
    public void hideDayPicker() {
        DatePicker pickerDlg = getDatePicker();

        pickerDlg.setCalendarViewShown(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int daySpinnerId = Resources.getSystem()
                    .getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = pickerDlg.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
        } else {

            Field[] pickerFields = pickerDlg.getClass().getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mDayPicker") || pf.getName().equals("mDaySpinner")) {
                    pf.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = pf.get(pickerDlg);

                        ((View) dayPicker).setVisibility(View.GONE);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
