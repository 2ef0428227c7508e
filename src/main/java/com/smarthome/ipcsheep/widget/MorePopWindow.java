/*
 * Uses the same camera popup layout as the IPC popup, but places it at an absolute screen position
 * under the anchor instead of as a dropdown. showPopupWindow either dismisses the popup or shows
 * it, and to place it reads the anchor's screen position and the display width. The click handler
 * starts MyCameraActivity and then calls showPopupWindow, which closes the popup.
 */
package com.smarthome.ipcsheep.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.smarthome.ipcsheep.R;
import com.smarthome.ipcsheep.main.device.MyCameraActivity;

public class MorePopWindow extends PopupWindow {
	private View contentView;

	public MorePopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.item_popupwindow, null);
		LinearLayout ll = (LinearLayout) contentView
				.findViewById(R.id.item_popupwindow_btn_mycamera);	
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MyCameraActivity.class);
				context.startActivity(intent);
				// Clickable only while showing, so this call dismisses the popup.
				MorePopWindow.this.showPopupWindow(v,context);									
			}
		});		
	}
	public void showPopupWindow(View parent,Activity activity) {	
		if (!this.isShowing()) {
			// 显示在parent的下方
			int[]  location=new int[2];            
			// location[1] is the anchor's top edge in screen coordinates, which matches the
			// coordinates showAtLocation uses.
			parent.getLocationOnScreen(location);         
	        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);  
	        // Display width in pixels, from the activity's window manager.
	        float width = (float) wm.getDefaultDisplay().getWidth();
	        float ViewWidth = parent.getWidth();
	        // The screen width minus the anchor width, in pixels, as showAtLocation takes its x offset.
	        int w=(int) (width-ViewWidth);
			// The y offset puts the popup's top at the anchor's bottom, e.g. an anchor at y 100
			// that is 48 px tall gives y 148.
			this.showAtLocation(parent, Gravity.TOP,w,location[1]+parent.getHeight());
		} else {
			this.dismiss();
		}
	}
}
