/*
 * A date dialog that opens on today's date and returns the picked day as "day-monthName-year". The
 * text goes back in an Intent under DATE through the target fragment's onActivityResult, with the
 * target request code and RESULT_FIRST_USER.
 */
package com.rentero.hitesh1bhutani.mypg_tenant.features.complaint.newcomplaint;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.DatePicker;

import com.rentero.hitesh1bhutani.mypg_tenant.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String DATE = "date";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Calendar current = Calendar.getInstance();

        int year = current.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and onDateSet uses that same index to pick the month's
        // name from the months array.
        int month = current.get(Calendar.MONTH);
        int day = current.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // For day 5 and month index 2 the result is "5-" + months[2] + "-" + year; the day has no
        // leading zero.
        String date = day + "-" + getResources().getStringArray(R.array.months)[month] + "-" + year;
        Log.d(DATE, date);
        Intent intent = new Intent();
        intent.putExtra(DATE, date);
        // hand the picked date back to the fragment that opened this dialog
        Fragment target = getTargetFragment();
        // With no target fragment the picked date is dropped.
        if (target != null)
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER, intent);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }
}
