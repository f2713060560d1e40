/*
 * Shows one alarm as a list row, with a collapsed summary and an expandable detail area, and saves
 * each edit straight back through AlarmDao. bind can run again with another alarm: it stores the
 * alarm, the activity and the caller's set of expanded ids, then fills every widget from the
 * alarm. The checked-change, click and day-selection handlers then change that same Alarm object
 * and save it. A tap on the row itself flips the alarm's id in the expanded set and redraws the
 * expand state.
 */
package com.mivolia.sbg.morningnews.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.AlarmTimePickerBean;
import com.mivolia.sbg.morningnews.dao.AlarmDao;
import com.mivolia.sbg.morningnews.font.FontHelper;
import com.mivolia.sbg.morningnews.model.Alarm;

import java.util.HashSet;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.format.DateTimeFormat;

@EViewGroup(R.layout.view_alarm_listview_item)
public class AlarmListViewItem extends FrameLayout implements View.OnClickListener {

    @ViewById(R.id.alarm_expand_contract_button)
    ImageView mExpandContractView;
    @ViewById(R.id.alarm_label_textview)
    TextView mLabelTextView;
    @ViewById(R.id.alarm_ringtone_button)
    Button mRingtoneButton;
    @ViewById(R.id.alarm_meridian_textview)
    TextView mMeridianTextView;
    @ViewById(R.id.alarm_vibrate_checkbox)
    CheckBox mVibrateCheckbox;
    @ViewById(R.id.alarm_repeat_checkbox)
    CheckBox mRepeatCheckBox;
    @ViewById(R.id.alarm_repeat_summary_textview)
    TextView mRepeatSummaryTextView;
    @ViewById(R.id.alarm_detail_container)
    View mDetailContainer;
    @ViewById(R.id.alarm_toggle)
    CompoundButton mAlarmToggle;
    @ViewById(R.id.alarm_repeat_container)
    ViewGroup mRepeatContainer;
    @ViewById(R.id.alarm_time_textview)
    TextView mTimeTextView;
    @ViewById(R.id.alarm_detail_toggle)
    View mDetailToggle;

    @Bean
    AlarmTimePickerBean mAlarmTimePickerBean;
    @Bean
    AlarmDao mAlarmDao;

    /**
     * The caller's set of ids whose detail area is open, kept by reference. The open state
     * therefore belongs to the alarm id rather than to this reusable row.
     */
    private HashSet<Integer> mExpandedIds;
    private Alarm mAlarm;
    private Activity mActivity;

    public AlarmListViewItem(Context context) {
        super(context);

        // view setup
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.translucent_with_white_stroke);
        // Children do not take focus, which leaves focus with the row itself. The row's click goes
        // to this object's onClick.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        FontHelper.setCustomFont(this, context.getAssets());

        // click handling
        setOnClickListener(this);
    }

    /**
     * Must run before any handler fires, because they all read mAlarm. The fields are assigned
     * before the widgets are set because setChecked calls the checked-change handlers. With mAlarm
     * already the new alarm, each handler sees an equal value and skips saving, so rebinding never
     * writes one alarm's state into another.
     */
    public void bind(final Activity activity, final Alarm alarm, final HashSet<Integer> expandedIds) {
        mExpandedIds = expandedIds;
        mAlarm = alarm;
        mActivity = activity;

        int id = alarm.id;
        mDetailContainer.setVisibility(expandedIds.contains(id) ? View.VISIBLE : View.GONE);
        mExpandContractView.setImageResource(expandedIds.contains(id)
                ? R.drawable.ic_action_contract : R.drawable.ic_action_expand);
        // The one-line repeat summary is hidden while the details are open. It is set INVISIBLE
        // rather than GONE, so it still keeps its space in the layout.
        mRepeatSummaryTextView.setVisibility(expandedIds.contains(id) ? View.INVISIBLE : View.VISIBLE);

        mRepeatSummaryTextView.setText(alarm.getRepeatString());
        // For an alarm at 19:05 the two formats give "7:05" and, in an English locale, "PM".
        mTimeTextView.setText(DateTimeFormat.forPattern("h:mm").print(alarm.alarmTime));
        mMeridianTextView.setText(DateTimeFormat.forPattern("a").print(alarm.alarmTime));
        mAlarmToggle.setChecked(alarm.enabled);
        mLabelTextView.setText(alarm.label);
        mRepeatContainer.setVisibility(alarm.repeatEnabled ? View.VISIBLE : View.GONE);
        mRepeatCheckBox.setChecked(alarm.repeatEnabled);
        mVibrateCheckbox.setChecked(alarm.vibrate);

        // A missing ringtone is stored back on the alarm as an empty string so that Uri.parse gets
        // a non-null argument. This change is not saved here.
        if (alarm.ringtone_uri == null) {
            alarm.ringtone_uri = "";
        }
        Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(alarm.ringtone_uri));
        // getRingtone can return null, in which case the button shows N/A.
        if (ringtone != null) {
            mRingtoneButton.setText(ringtone.getTitle(getContext()));
        } else {
            mRingtoneButton.setText("N/A");
        }

        // Every child of the repeat container is cast to DaySelectView, so the layout must hold
        // only those views.
        for (int i = 0; i < mRepeatContainer.getChildCount(); ++i) {
            final DaySelectView daySelectView = (DaySelectView) mRepeatContainer.getChildAt(i);
            // Drops the previous alarm's listener, then sets the box from repeatDaySet using the
            // view's day number.
            daySelectView.setOnClickListener(null);
            daySelectView.getCheckBox().setChecked(alarm.repeatDaySet.contains(daySelectView.getDay()));
            // DaySelectView toggles its box before calling this listener, so isChecked is already
            // the new state. Unticking the last day clears the repeat checkbox, which runs
            // onRepeatChanged(false) to turn repeat off and hide the days before this save.
            daySelectView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (daySelectView.getCheckBox().isChecked()) {
                        alarm.repeatDaySet.add(daySelectView.getDay());
                    } else {
                        alarm.repeatDaySet.remove(daySelectView.getDay());
                        if (alarm.repeatDaySet.size() == 0) {
                            mRepeatCheckBox.setChecked(false);
                        }
                    }
                    mAlarmDao.createOrUpdate(alarm);
                }
            });
        }
    }

    @CheckedChange(R.id.alarm_repeat_checkbox)
    void onRepeatChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the save when the change only comes from bind copying the stored value.
        if (mAlarm.repeatEnabled != isChecked) {
            mAlarm.repeatEnabled = isChecked;
            // With no days chosen, the set is filled with all seven days. So enabling repeat after
            // the last day was removed starts with a full week.
            if (mAlarm.repeatDaySet.size() == 0) {
                // default to every day of the week (1 = Monday ... 7 = Sunday)
                mAlarm.repeatDaySet.add(1);
                mAlarm.repeatDaySet.add(2);
                mAlarm.repeatDaySet.add(3);
                mAlarm.repeatDaySet.add(4);
                mAlarm.repeatDaySet.add(5);
                mAlarm.repeatDaySet.add(6);
                mAlarm.repeatDaySet.add(7);
            }
            mAlarmDao.createOrUpdate(mAlarm);
            mRepeatContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    @CheckedChange(R.id.alarm_vibrate_checkbox)
    void onVibrateChanged(CompoundButton buttonView, boolean isChecked) {
        // Same guard as onRepeatChanged: only a real change is saved.
        if (mAlarm.vibrate != isChecked) {
            mAlarm.vibrate = isChecked;
            mAlarmDao.createOrUpdate(mAlarm);
        }
    }

    @CheckedChange(R.id.alarm_toggle)
    void onEnabledChanged(CompoundButton button, boolean checked) {
        // A real toggle saves the new enabled flag; a setChecked from bind with the stored value
        // saves nothing.
        if (mAlarm.enabled != checked) {

            mAlarm.enabled = checked;
            mAlarmDao.createOrUpdate(mAlarm);
        }
    }

    @Click(R.id.alarm_time_textview)
    void onTimeClicked() {
        mAlarmTimePickerBean.showTimePicker(mAlarm);
    }

    @Click(R.id.alarm_label_textview)
    void onLabelClicked() {
        // The field starts with the current label. OK saves the typed text even if unchanged;
        // Cancel discards it.
        final EditText editText = new EditText(getContext());
        editText.setHint("Label");
        editText.setText(mAlarm.label);
        new AlertDialog.Builder(getContext())
                .setView(editText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlarm.label = editText.getText().toString();
                        mAlarmDao.createOrUpdate(mAlarm);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Click(R.id.alarm_ringtone_button)
    void onRingtoneClicked() {
        // The request code is the alarm id, so the activity's result handler receives the id of
        // the alarm whose ringtone was being picked. This row does not read the result itself.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Ringtones");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        mActivity.startActivityForResult(intent, mAlarm.id);
    }

    @Click(R.id.alarm_delete_button)
    void onDeleteClicked() {
        new AlertDialog.Builder(getContext())
                .setTitle("Confirm Delete")
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the stored alarm is deleted here; this view is neither cleared nor
                        // unbound.
                        mAlarmDao.delete(mAlarm);
                    }
                })
                .setNegativeButton("No", null)
                .create()
                .show();
    }

    /**
     * Tap on the row: flips this alarm's id in the shared expanded set. It then repeats the three
     * expand-dependent updates that bind makes, so the row changes at once.
     */
    @Override
    public void onClick(View v) {
        if (mExpandedIds.contains(mAlarm.id)) {
            mExpandedIds.remove(mAlarm.id);
        } else {
            mExpandedIds.add(mAlarm.id);
        }

        mExpandContractView.setImageResource(mExpandedIds.contains(mAlarm.id)
                ? R.drawable.ic_action_contract : R.drawable.ic_action_expand);
        mRepeatSummaryTextView.setVisibility(mExpandedIds.contains(mAlarm.id) ? View.INVISIBLE : View.VISIBLE);
        mDetailContainer.setVisibility(!mExpandedIds.contains(mAlarm.id) ? View.GONE : View.VISIBLE);
    }
}
