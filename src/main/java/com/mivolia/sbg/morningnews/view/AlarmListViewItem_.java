/*
 * Builds the alarm row. It inflates the row layout, looks up each child view by id into the
 * parent's fields, obtains the AlarmTimePickerBean and AlarmDao instances, and attaches click and
 * checked-change listeners that forward to the parent's handlers. Construction runs init_, which
 * registers this object with its own OnViewChangedNotifier. onFinishInflate then inflates once and
 * fires that notifier, which calls onViewChanged to bind fields and listeners. Until
 * onFinishInflate has run, every view field is null, so the parent's bind must come after build.
 */
package com.mivolia.sbg.morningnews.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.AlarmTimePickerBean_;
import com.mivolia.sbg.morningnews.dao.AlarmDao_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmListViewItem_
    extends AlarmListViewItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Set by the first onFinishInflate, so a later call does not inflate the layout again and add
     * duplicate children.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier: init_ registers onViewChanged here, and onFinishInflate fires it
     * after inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AlarmListViewItem_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view made in code is not inflated from XML, so the framework does not call onFinishInflate
     * for it. build calls it directly, so the returned row already has its views and listeners in
     * place.
     */
    public static AlarmListViewItem build(Context context) {
        AlarmListViewItem_ instance = new AlarmListViewItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root adds the layout's views as children of this frame.
            inflate(getContext(), R.layout.view_alarm_listview_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // OnViewChangedNotifier keeps a static current notifier. Swapping in this instance's
        // notifier makes registerOnViewChangedListener attach to it. Putting the previous one back
        // restores the static state that existed before this constructor ran.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both bean instances are obtained with this view's context.
        mAlarmTimePickerBean = AlarmTimePickerBean_.getInstance_(getContext());
        mAlarmDao = AlarmDao_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are filled by id lookups in the inflated layout, and a missing id leaves the
        // field null. A cast fails with ClassCastException if a view of another type carries that
        // id.
        mExpandContractView = ((ImageView) hasViews.findViewById(R.id.alarm_expand_contract_button));
        mLabelTextView = ((TextView) hasViews.findViewById(R.id.alarm_label_textview));
        mRingtoneButton = ((Button) hasViews.findViewById(R.id.alarm_ringtone_button));
        mMeridianTextView = ((TextView) hasViews.findViewById(R.id.alarm_meridian_textview));
        mVibrateCheckbox = ((CheckBox) hasViews.findViewById(R.id.alarm_vibrate_checkbox));
        mRepeatCheckBox = ((CheckBox) hasViews.findViewById(R.id.alarm_repeat_checkbox));
        mRepeatSummaryTextView = ((TextView) hasViews.findViewById(R.id.alarm_repeat_summary_textview));
        mDetailContainer = hasViews.findViewById(R.id.alarm_detail_container);
        mAlarmToggle = ((CompoundButton) hasViews.findViewById(R.id.alarm_toggle));
        mRepeatContainer = ((ViewGroup) hasViews.findViewById(R.id.alarm_repeat_container));
        mTimeTextView = ((TextView) hasViews.findViewById(R.id.alarm_time_textview));
        mDetailToggle = hasViews.findViewById(R.id.alarm_detail_toggle);
        {
            // Each listener is attached only when its view exists. A layout without, for example,
            // a delete button simply gets no delete handler.
            View view = hasViews.findViewById(R.id.alarm_time_textview);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmListViewItem_.this.onTimeClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.alarm_label_textview);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmListViewItem_.this.onLabelClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.alarm_delete_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmListViewItem_.this.onDeleteClicked();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.alarm_ringtone_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AlarmListViewItem_.this.onRingtoneClicked();
                    }

                }
                );
            }
        }
        {
            // Checked-change listeners also fire on setChecked from code, which is why the
            // parent's handlers compare with the alarm before saving. The handlers read mAlarm, so
            // these buttons must not change before bind has set the alarm.
            CompoundButton compoundButton = ((CompoundButton) hasViews.findViewById(R.id.alarm_toggle));
            if (compoundButton!= null) {
                compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        AlarmListViewItem_.this.onEnabledChanged(compoundButton, isChecked);
                    }

                }
                );
            }
        }
        {
            CompoundButton compoundButton = ((CompoundButton) hasViews.findViewById(R.id.alarm_vibrate_checkbox));
            if (compoundButton!= null) {
                compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        AlarmListViewItem_.this.onVibrateChanged(compoundButton, isChecked);
                    }

                }
                );
            }
        }
        {
            CompoundButton compoundButton = ((CompoundButton) hasViews.findViewById(R.id.alarm_repeat_checkbox));
            if (compoundButton!= null) {
                compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        AlarmListViewItem_.this.onRepeatChanged(compoundButton, isChecked);
                    }

                }
                );
            }
        }
    }

}
