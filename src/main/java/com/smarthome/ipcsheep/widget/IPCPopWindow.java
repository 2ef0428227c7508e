/*
 * A dropdown popup built from item_popupwindow, with a camera entry that opens MyCameraActivity.
 * showPopupWindow toggles it, showing it below the anchor or dismissing it if it is already open,
 * and the click handler calls it to close the popup after starting the activity.
 */
package com.smarthome.ipcsheep.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.main.device.MyCameraActivity;

public class IPCPopWindow extends PopupWindow {
	private View contentView;

	public IPCPopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.item_popupwindow, null);
		LinearLayout ll_mycamera = (LinearLayout) contentView
				.findViewById(R.id.item_popupwindow_btn_mycamera);	
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// A background is set below; with focus and outside touches enabled, a tap outside the
		// popup closes it.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		ll_mycamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MyCameraActivity.class);
				context.startActivity(intent);
				// The button can only be clicked while the popup is showing, so this call always
				// dismisses it.
				IPCPopWindow.this.showPopupWindow(v);
			}
		});		
	}
	public void showPopupWindow(View parent) {	
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, parent.getWidth()/2, -25);
		} else {
			this.dismiss();
		}
	}
}
