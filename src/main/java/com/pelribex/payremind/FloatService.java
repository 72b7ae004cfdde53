/*
 * Shows payment reminders in a full-screen overlay window while the service runs, and passes a tap
 * on the overlay to a refresh listener. onCreate inflates the overlay and sets the window
 * parameters taken from the application object. It then fills the list from the "TCSLSetting"
 * preferences through loadData and adds the view to the window manager; onDestroy removes it.
 * loadData turns semicolon-separated records under two preference keys into rows, moves the B
 * records into the A key, and binds or refreshes RemindAdapter, which colours each row by the key
 * it came from.
 */
package com.pelribex.payremind;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.utils.RemindHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class FloatService extends Service {
	private SharedPreferences prefs;
	/**
	 * Rows shown by the list. Each map holds "Info", the display text, and "Type", which is 1 for
	 * records from PayRemindDataB and 2 for PayRemindDataA. The adapter reads this same list.
	 */
	private ArrayList<HashMap<String, Object>> dataList;
	private RemindAdapter adapter;								
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;						
	private ListView listView;					
	private View floatView;
	private LinearLayout fatherLayout;
	/**
	 * Taken once from the RemindHolder singleton in onCreate, so later changes to the holder are
	 * not seen. It is called on each tap of the outer layout.
	 */
	private OnRefreshListener refreshListener;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		refreshListener = RemindHolder.getInstance().getReminder();
		dataList = new ArrayList<HashMap<String, Object>>();
		floatView = LayoutInflater.from(this).inflate(R.layout.float_service_view, null);
		listView = (ListView)floatView.findViewById(R.id.lvList);
		fatherLayout=(LinearLayout)floatView.findViewById(R.id.llFather);		
		prefs = getSharedPreferences("TCSLSetting", MODE_PRIVATE);
		
		windowManager = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
		// The params come from the application object and are overwritten field by field below.
		layoutParams = ((TCSLApplication) getApplicationContext()).getWindowParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// The overlay never takes key focus, and touches outside its bounds go to the windows
		// behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP; 
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;

		// Loading before addView lets the overlay appear already filled.
		loadData();									
		// The view stays on screen until the matching removeView in onDestroy.
		windowManager.addView(floatView, layoutParams);							
		
		fatherLayout.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View view) {		
					refreshListener.onRefresh();
				}
		});
		
	}
		
	@Override
	public void onDestroy() {
		windowManager.removeView(floatView);
		super.onDestroy();
	}
	
	
	/**
	 * Each stored value is a list of records separated by ';', and each record has at least five
	 * comma-separated fields. For example, "a,b,c,d,5" renders as "a(b)   c" above "d   5" plus a
	 * currency suffix. Empty segments, such as the one after a trailing ';', are skipped. dataList
	 * is not cleared first, so each call appends to the rows already shown.
	 */
	public void loadData()
	{	
		String al = prefs.getString("PayRemindDataB", "");
		if (!al.equals(""))
		{
			String[] array = al.split(";");
			for (int i = 0; i < array.length; i++) {
				if (array[i].length() > 0) {
					String[] array2 = array[i].split(",");
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					map.put("Info", array2[0] + "(" + array2[1] + ")   " + array2[2] + "\n"
							+ array2[3] + "   " + array2[4]+"元");
					map.put("Type", 1);
					dataList.add(map);
				}
			}
		}
		
		String al2 = prefs.getString("PayRemindDataA", "");
		if (!al2.equals(""))
		{
			String[] array = al2.split(";");
			for (int i = 0; i < array.length; i++) {
				if (array[i].length() > 0) {
					String[] array2 = array[i].split(",");
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("Info", array2[0] + "(" + array2[1] + ")   " + array2[2] + "\n"
							+ array2[3] + "   " + array2[4]+"元");		
					map.put("Type", 2);
					dataList.add(map);
				}
			}
		}
		
		// The B records are appended to the A value and B is emptied, so a later load shows them
		// with type 2 (gray) instead of type 1 (red). The two values are joined as they are, so
		// any separator between them comes from the stored strings.
		prefs.edit().putString("PayRemindDataB", "").commit();		
		prefs.edit().putString("PayRemindDataA", al+al2).commit();
		
		// Later calls only notify, because the adapter already holds this same dataList.
		if (adapter!=null) {
			adapter.notifyDataSetInvalidated();
		}else{
			adapter = new RemindAdapter(FloatService.this, dataList);
			listView.setAdapter(adapter);		
		}	
	}
	
	/**
	 * Keeps the row's TextView in the recycled view's tag, so a reused view skips findViewById.
	 */
	public final class ViewHolder {			
		public TextView infoView;		
	}

	public class RemindAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ArrayList<HashMap<String, Object>> data;

		public RemindAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;		
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.list_payremind_itemlist, null);
				holder.infoView = (TextView) convertView.findViewById(R.id.tvInfo);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
		
			holder.infoView.setText((String) data.get(position).get("Info"));
			// Type 1 rows (from PayRemindDataB) are red; any other type is gray.
			if((Integer)data.get(position).get("Type")==1){
				holder.infoView.setTextColor(getResources().getColor(R.color.red));
			}
			else
				holder.infoView.setTextColor(getResources().getColor(R.color.gray));
			
			return convertView;
		}
	}

}
