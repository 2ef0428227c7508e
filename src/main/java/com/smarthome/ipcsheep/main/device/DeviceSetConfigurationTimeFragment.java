/*
 * Lets the user pick a daily start and end time for a device configuration, and saves both as
 * seconds since midnight in the static fields of GlobalConfigure. One shared 24-hour TimePicker
 * panel serves both times. Tapping a row shows the panel and records which time it edits.
 * Confirming turns the picked hour and minute into seconds, stores the result in tstart or tend,
 * and shows it in that row's label. The back button checks the labels and the order of the two
 * times before saving and updating the static summary label on DeviceSetConfigurationFragment,
 * then leaves through the activity's back handling.
 */
package com.smarthome.ipcsheep.main.device;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.pubs.PublicFuns;

public class DeviceSetConfigurationTimeFragment extends Fragment implements
		View.OnClickListener {

	private ImageButton ib_back, ib_del;
	private RelativeLayout rl_begintime, rl_finishtime;
	private TextView tv_concel, tv_confirm, tv_begintime, tv_finishtime;
	private LinearLayout ll_timepicker, ll;
	private TimePicker tp_picker;
	/**
	 * Chooses which time the shared picker's confirm writes to, and is set by the row that opened
	 * the picker.
	 */
	private boolean isBeginTime = false;
	/**
	 * tstart and tend hold seconds since midnight; they are loaded from GlobalConfigure when the
	 * view is created and replaced on each confirm, while the hour and minute fields only keep the
	 * last picked values.
	 */
	private int begin_hour, begin_minute, finish_hour, finish_minute,tstart,tend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflating through a cloned inflater with this wrapper gives the layout the Holo Light
		// theme, whatever theme the host activity uses.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_NoActionBar);
		LayoutInflater localinflater = inflater
				.cloneInContext(contextThemeWrapper);

		View view = localinflater.inflate(
				R.layout.fragment_device_set_configuration_time, container,
				false);

		ib_back = (ImageButton) view
				.findViewById(R.id.fragment_device_set_configuration_time_ib_back);

		ib_del = (ImageButton) view
				.findViewById(R.id.fragment_device_set_configuration_time_ib_del);

		rl_begintime = (RelativeLayout) view
				.findViewById(R.id.fragment_device_set_configuration_time_rl_begintime);

		rl_finishtime = (RelativeLayout) view
				.findViewById(R.id.fragment_device_set_configuration_time_rl_finishtime);

		tp_picker = (TimePicker) view
				.findViewById(R.id.fragment_device_set_configuration_time_tp_picker);

		tv_concel = (TextView) view
				.findViewById(R.id.fragment_device_set_configuration_time_tv_cancel);

		tv_confirm = (TextView) view
				.findViewById(R.id.fragment_device_set_configuration_time_tv_confirm);

		tv_begintime = (TextView) view
				.findViewById(R.id.fragment_device_set_configuration_time_tv_begintime);

		tv_finishtime = (TextView) view
				.findViewById(R.id.fragment_device_set_configuration_time_tv_finishtime);

		ll_timepicker = (LinearLayout) view
				.findViewById(R.id.fragment_device_set_configuration_time_ll_timepicker);

		ll = (LinearLayout) view
				.findViewById(R.id.fragment_device_set_configuration_time_ll);

		// Passing null still marks the layout clickable, so taps on it are consumed here rather
		// than reaching views behind it.
		ll.setOnClickListener(null);
		rl_begintime.setOnClickListener(this);
		rl_finishtime.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		ib_del.setOnClickListener(this);
		tv_concel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);

		tp_picker.setIs24HourView(true);

		// Both zero stands for "not set", so the labels are filled unless both stored values are
		// zero; a start of 0 is midnight.
		if (GlobalConfigure.Configuration_begintime != 0
				|| GlobalConfigure.Configuration_finishtime != 0) {
		tv_begintime.setText(intToTime(GlobalConfigure.Configuration_begintime));
		tv_finishtime.setText(intToTime(GlobalConfigure.Configuration_finishtime));
		}
		tstart= GlobalConfigure.Configuration_begintime;
		tend= GlobalConfigure.Configuration_finishtime;
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Every registered view shares this one handler, and the view id tells them apart.
		switch (v.getId()) {

		case R.id.fragment_device_set_configuration_time_ib_back:
			// The two labels decide the outcome: both empty clears the stored times and the
			// summary, exactly one empty shows a toast and stays, and both filled goes on to the
			// order check.
			if (tv_begintime.getText().toString().equals("")
					&& tv_finishtime.getText().toString().equals("")) {
				GlobalConfigure.Configuration_begintime = 0;
				GlobalConfigure.Configuration_finishtime = 0;
				DeviceSetConfigurationFragment.tv_time.setText("");
				getActivity().onBackPressed();
			} else if (!tv_begintime.getText().toString().equals("")
					&& tv_finishtime.getText().toString().equals("")) {
				PublicFuns
						.showToast(
								getActivity(),
								getString(R.string.Device_set_ConfigurationTime_toast_finishtime));
			} else if (tv_begintime.getText().toString().equals("")
					&& !tv_finishtime.getText().toString().equals("")) {
				PublicFuns
						.showToast(
								getActivity(),
								getString(R.string.Device_set_ConfigurationTime_toast_begintime));
			} else {
				// compare the stored seconds, which also cover times loaded from GlobalConfigure
				if (tstart > tend) {
					PublicFuns.showToast(getActivity(), getString(R.string.Device_set_ConfigurationTime_toast_bigbegintime));
				} else {
					GlobalConfigure.Configuration_begintime = tstart;
					GlobalConfigure.Configuration_finishtime = tend;
					// The summary shows both times joined by " - ", in the same format as this
					// screen's labels.
					DeviceSetConfigurationFragment.tv_time.setText(intToTime(tstart)+" - "+intToTime(tend));
					getActivity().onBackPressed();
				}
			}
			break;

		case R.id.fragment_device_set_configuration_time_ib_del:
			// After clearing, a back press takes the both-empty branch unless new times are
			// confirmed first.
			tv_begintime.setText("");
			tv_finishtime.setText("");
			GlobalConfigure.Configuration_begintime = 0;
			GlobalConfigure.Configuration_finishtime = 0;
			break;

		case R.id.fragment_device_set_configuration_time_rl_begintime:
			isBeginTime = true;
			// The panel stays visible until cancel or confirm hides it.
			ll_timepicker.setVisibility(View.VISIBLE);
			break;

		case R.id.fragment_device_set_configuration_time_rl_finishtime:
			isBeginTime = false;
			ll_timepicker.setVisibility(View.VISIBLE);
			break;

		case R.id.fragment_device_set_configuration_time_tv_cancel:
			// Cancel only hides the panel, so tstart, tend and both labels keep their values.
			ll_timepicker.setVisibility(View.GONE);
			break;

		case R.id.fragment_device_set_configuration_time_tv_confirm:
			if (isBeginTime) {
				begin_hour = tp_picker.getCurrentHour();
				begin_minute = tp_picker.getCurrentMinute();
				// Picking 08:30, for example, gives 8 * 3600 + 30 * 60 = 30600.
				tstart= begin_hour * 3600 + begin_minute * 60;
				tv_begintime.setText(intToTime(tstart));
				
			} else {
				finish_hour = tp_picker.getCurrentHour();
				finish_minute = tp_picker.getCurrentMinute();
				tend= finish_hour * 3600 + finish_minute * 60;
				tv_finishtime
						.setText(intToTime(tend));
			}
			ll_timepicker.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	/**
	 * 转换时间  
	 */
	private String intToTime(int val) {
		// Seconds beyond whole minutes are dropped, so 3900 gives hour 1 and minute 5; a one-digit
		// hour or minute gets a leading '0', and 3900 renders as 01, the Hour string, ':', 05, the
		// Minute string, while 45000 (12 and 30) takes the last branch unpadded.
		int hour = val / 3600;
		int min = val % 3600 / 60;
		if (hour < 10 && min >= 10) {
			// '0' is a char, but adding it to the String from valueOf concatenates instead of
			// summing, giving "01" for hour 1.
			return '0' + String.valueOf(hour) + getString(R.string.Hour) + ':'
					+ String.valueOf(min) + getString(R.string.Minute);
		} else if (min < 10 && hour >= 10) {
			return String.valueOf(hour) + getString(R.string.Hour) + ':' + '0'
					+ String.valueOf(min) + getString(R.string.Minute);
		} else if (min < 10 && hour < 10) {
			return '0' + String.valueOf(hour) + getString(R.string.Hour) + ':' + '0'
					+ String.valueOf(min) + getString(R.string.Minute);
		} else {
			return String.valueOf(hour) + getString(R.string.Hour) + ':'
					+ String.valueOf(min) + getString(R.string.Minute);
		}
	}

}
