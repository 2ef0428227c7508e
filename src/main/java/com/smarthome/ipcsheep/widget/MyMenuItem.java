/*
 * Read-only holder for one popup menu entry, pairing an id with a title and an icon resource id.
 */
package com.smarthome.ipcsheep.widget;

public class MyMenuItem {
		private int mID;
		private int mIcon;
		private String mTitle;

		public MyMenuItem(int id, String title, int icon){
			mID = id;
			mTitle = title;
			mIcon = icon;
		}

		public int getID(){
			return this.mID;
		}

		public String getTitle(){
			return this.mTitle;
		}

		public int getIcon(){
			return this.mIcon;
		}
	}
