/*
 * Builds and manages the on-screen row for one alarm inside the medication editing screen: the
 * constructor stores the container, alarm and activity, then init adds a horizontal row holding
 * one button labelled with the alarm's time and dosis. Tapping the button opens a dialog whose
 * choices delete the alarm through the activity and drop the row, open an AlarmCreationDialog to
 * edit it, or cancel. The alarm's index doubles as the button's view id.
 */
package com.cyrorio.medicijncontrole.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorio.medicijncontrole.MedicationAddActivity;
import com.cyrorio.medicijncontrole.R;
import com.cyrorio.medicijncontrole.helper.ScreenTools;

import java.util.Locale;

public class MedicineDataAlarmView {
    private LinearLayout linearLayout;
    private LinearLayout mainContainer;
    private Context context;
    private MedicationAddActivity medicationAddActivity;

    private MedicineDataAlarm medicineDataAlarm;

    private View clickedView;

    private int index;

    public MedicineDataAlarmView(MedicationAddActivity medicationAddActivity, LinearLayout layout, MedicineDataAlarm medicineDataAlarm){
        this.mainContainer = layout;
        this.mainContainer.setOrientation(LinearLayout.VERTICAL);
        // The base context is used to build views and load resources, while the activity itself is
        // kept for the dialog, the fragment manager and alarm removal.
        this.context = medicationAddActivity.getBaseContext();
        this.medicineDataAlarm = medicineDataAlarm;
        this.medicationAddActivity = medicationAddActivity;

        // init must run after the fields above are set, since it reads the alarm and adds to
        // mainContainer; calling init again adds a second row.
        init();
    }

    public void init() {

        this.index = this.medicineDataAlarm.getIndex();

        this.linearLayout = new LinearLayout(this.context);
        this.linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button button = new Button(this.context, null, R.style.buttonFontNormal);
        button.setTextSize(18);
        button.setTextColor(Color.WHITE);
        button.setClickable(true);
        // The view id is the alarm index, so two rows share an id only if their alarms share an
        // index.
        button.setId(index);
        button.setBackground(context.getResources().getDrawable(R.drawable.alarm_button_selector));

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setLayoutParams(params);
        button.setPadding(10, 5, 5, 10);
        button.setMinHeight((int)ScreenTools.getRelativeSize(this.context, 26));
        setFont(this.context, MedicationAddActivity.FONT_SINKIN_SANS, button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedView = view;
                timeClicked();
            }
        });

        // Parses the stored hour and minute strings and pads each to two digits, so hours "7" and
        // minutes "5" give "07:05"; non-numeric text makes Integer.parseInt throw.
        String time = String.format(Locale.getDefault(), "%02d:%02d", Integer.parseInt(this.medicineDataAlarm.getParcelableTime().getHours()), Integer.parseInt(this.medicineDataAlarm.getParcelableTime().getMinutes()));
        // A non-empty dosis goes on a second line under the time; an empty one leaves the button
        // showing only the time.
        if (!this.medicineDataAlarm.getDosisContent().equals("")) {
            button.setText(time + "\n" + this.medicineDataAlarm.getDosisContent());
        } else {
            button.setText(time);
        }

        this.linearLayout.addView(button);

        this.mainContainer.addView(linearLayout);
    }

    /**
     * Linear scan returning true once any element equals value; an empty array gives false.
     */
    private boolean inArray(int[] series, int value) {
        for (int i : series) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }

    public void timeClicked() {
        // The dialog is built on the activity, since a dialog window needs an activity context
        // rather than the base context kept in context.
        new AlertDialog.Builder(medicationAddActivity)
                .setMessage(R.string.what_to_do_with_alarm)
                .setPositiveButton(R.string.delete2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity drops the alarm from its data first; the row is then
                        // removed from the container so the screen matches.
                        medicationAddActivity.removeAlarm(medicineDataAlarm);
                        mainContainer.removeView(linearLayout);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlarmCreationDialog cd = new AlarmCreationDialog();
                        Bundle args = new Bundle();
                        // Hands the alarm and the activity's MedicineData to the edit dialog as
                        // Parcelables under these two keys, which the reading side must use
                        // unchanged.
                        args.putParcelable("medicineDataAlarmParcel", medicineDataAlarm);
                        args.putParcelable("medicineDataParcel", medicationAddActivity.getMedicineData());
                        cd.setArguments(args);
                        // Shown through the activity's fragment manager under the tag
                        // "alarmDialog".
                        cd.show(medicationAddActivity.getFragmentManager(), "alarmDialog");
                    }
                })
                .show();
    }

    /**
     * Remove listener interface
     */
    public interface IOnAlarmRemoveListener {
        /**
         * Single-method callback for handing over an alarm that is to be removed.
         */
        void removeAlarm(MedicineDataAlarm medicineDataAlarm);
    }

    /**
     * Sets the font for the given text fields
     *
     * @param context  Context parent activity
     * @param fontName The font wanted
     * @param tv       The TextView with the font
     */
    private void setFont(Context context, String fontName, TextView tv) {
        // Loads the typeface from the app's assets by file name on every call and applies it to
        // the given view; a name not found there makes createFromAsset throw.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName);
        tv.setTypeface(tf);
    }
}
