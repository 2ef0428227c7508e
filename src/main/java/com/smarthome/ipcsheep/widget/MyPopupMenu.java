/*
 * Shows a list of menu entries in a drop-down PopupWindow anchored to a view. One shared instance
 * is built on the first getInstance call. Its constructor inflates the list layout and routes item
 * taps to the registered listener before dismissing. inflate parses a menu XML resource into
 * MyMenuItem objects and passes them through MyMenuAdapter to setAdapter. Only setAdapter gives
 * the window its content view, so it must run before show.
 */
package com.smarthome.ipcsheep.widget;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.smarthome.ipcsheep.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class MyPopupMenu {

	public interface OnMenuClickListener{
		public void onMenuClick(View v, int position);
	}

	/**
	 * Tag and attribute names matched while parsing; attributes are looked up in the Android
	 * namespace.
	 */
	private final static String XML_MENU = "menu";
	private final static String XML_ITEM = "item";
	private final static String NAMESPACE = "http://schemas.android.com/apk/res/android";
	private final static String ATTRIBUTE_ID = "id";
	private final static String ATTRIBUTE_TITLE = "title";
	private final static String ATTRIBUTE_ICON = "icon";

	private View mContent;
	private ListView mLv;
	private PopupWindow mPopWind;
	private static MyPopupMenu mPopupMenu = null;
	private OnMenuClickListener mListener = null;
	private Context mContext = null;

	private MyPopupMenu(Context context){

		this.mContext = context;

		mPopWind =new PopupWindow(this.mContext);
		// Width is fixed at 500 pixels while height wraps the list.
		mPopWind.setWidth(500);
		mPopWind.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWind.setOutsideTouchable(true);
		mPopWind.setFocusable(true);

		mContent = LayoutInflater.from(this.mContext).inflate(R.layout.menu_default, null);
		mLv = (ListView)mContent.findViewById(R.id.menu_default_lv);


		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener may be unset; the popup still dismisses after any tap.
				if(mListener != null){
					mListener.onMenuClick(view, position);
				}
				mPopWind.dismiss();
			}

		});
	}

	/**
	 * Lazily creates the single instance, so the context passed on later calls is ignored and the
	 * window stays tied to the first caller's context.
	 */
	public final static MyPopupMenu getInstance(Context context){
		if(null == mPopupMenu){
			mPopupMenu = new MyPopupMenu(context);
		}

		return mPopupMenu;
	}

	public void inflate(int menusource){
		// menusource must be an XML resource id; getLayout returns a pull parser over it.
		XmlResourceParser xmlparser = mContext.getResources().getLayout(menusource);

		int eventType;
		try {
			eventType = xmlparser.getEventType();

			// skip ahead to the root <menu> tag
			do {
				// The first start tag must be menu; anything else throws, the surrounding catch
				// takes it, and no adapter is set.
				if(eventType == XmlPullParser.START_TAG){
					String tag = xmlparser.getName();
					if(!tag.equals(XML_MENU))
						throw new RuntimeException("Expecting menu, got " + tag);
					// Step past the menu start tag before breaking so the item loop begins at its
					// first child event.
					eventType = xmlparser.next();
					break;
				}
				eventType = xmlparser.next();
			} while(eventType != XmlPullParser.END_DOCUMENT);

			ArrayList<MyMenuItem> menuitem = new ArrayList<MyMenuItem>();
			Boolean isEndOfMenu = false;

			// Each item start tag adds one MyMenuItem in document order, so list position matches
			// item order; other tags are ignored.
			while(!isEndOfMenu){
				switch(eventType){
				case XmlPullParser.START_TAG:
					if(xmlparser.getName().equals(XML_ITEM)){
						// A missing id or icon yields 0.
						int id = xmlparser.getAttributeResourceValue(NAMESPACE, ATTRIBUTE_ID, 0);
						String title;
						// A title can be a string resource reference or literal text; a resource
						// value of 0 means literal, read as plain text and null if absent.
						int titleres = xmlparser.getAttributeResourceValue(NAMESPACE, ATTRIBUTE_TITLE, 0);
						if(titleres == 0){
							title = xmlparser.getAttributeValue(NAMESPACE, ATTRIBUTE_TITLE);
						}else{
							title = mContext.getString(titleres);
						}
						int icon = xmlparser.getAttributeResourceValue(NAMESPACE, ATTRIBUTE_ICON, 0);

						MyMenuItem item = new MyMenuItem(id,title,icon);
						menuitem.add(item);
					}
				break;
				case XmlPullParser.END_TAG:
					String tag = xmlparser.getName();
					// Only the closing menu tag ends the loop; closing item tags are passed over.
					if(!tag.equals(XML_ITEM) && tag.equals(XML_MENU))
						isEndOfMenu = true;
				default:
					break;
				}

				eventType = xmlparser.next();
			}

			MyMenuAdapter adapter = new MyMenuAdapter(mContext, menuitem);
			setAdapter(adapter);

		} catch (Exception e) {
		}
		// Reached whether parsing succeeded or threw, since exceptions are caught above.
		xmlparser.close();

	}

	public void setAdapter(ListAdapter adapter){
		mLv.setAdapter(adapter);
		mPopWind.setContentView(mContent);
	}

	public void show(View anchor){
		show(anchor, 0, 0);
	}

	public void show(View anchor, int offsetX, int offsetY){
		// Offsets are in pixels relative to the anchor's bottom-left corner.
		mPopWind.showAsDropDown(anchor, offsetX, offsetY);
	}

	public void dismiss(){
		mPopWind.dismiss();
	}

	public Boolean isShowing(){
		return mPopWind.isShowing();
	}

	public void setOnMenuClickListener(OnMenuClickListener listener){
		mListener = listener;
	}
}
