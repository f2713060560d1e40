/*
 * Opens a time-picker dialog for an alarm. The alarm's id is set as the picker's reference, so the
 * picker can pass the chosen time back together with that id. The dialog is shown through the
 * injected host activity's fragment manager.
 */
package com.mivolia.sbg.morningnews.bean;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.doomonafireball.betterpickers.timepicker.TimePickerBuilder;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.model.Alarm;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class AlarmTimePickerBean {

    @RootContext
    SherlockFragmentActivity activity;

    /**
     * Needs activity to be set, which happens only when the bean was bound to a
     * SherlockFragmentActivity; otherwise getSupportFragmentManager is called on null and throws.
     */
    public void showTimePicker(Alarm alarm) {
        TimePickerBuilder tpb = new TimePickerBuilder()
                .setReference(alarm.id)
                .setFragmentManager(activity.getSupportFragmentManager())
                .setStyleResId(R.style.MyCustomBetterPickerTheme);
        tpb.show();
    }
}
