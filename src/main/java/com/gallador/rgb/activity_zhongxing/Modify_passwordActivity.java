/*
 * Lists saved devices in a ListView, one row per String array from the static Main2Activity.list.
 * init keeps a reference to that list, not a copy, and MyAdapter reads it on every count and row
 * request, so rows show what the list holds when the ListView asks. Each array is read by index: 0
 * is shown as the MAC, 1 as the name, 2 as the password.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallador.rgb.R;

import java.util.List;

public class Modify_passwordActivity extends Activity {
	ListView listView;
	private MyAdapter adapter;
	private LayoutInflater mInflater;
	List<String[]> list;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The title bar is removed before any content is set, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifypassword_layout);
       init();
    }
	private void init(){
		list = Main2Activity.list;
        System.out.println("数据长度" + list.size());
        mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new MyAdapter();
        listView = (ListView) findViewById(R.id.list_ble);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(true);
	}
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in the tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_tem, null);
				convertView.setTag(holder);
				holder.txt_name = (TextView) convertView.findViewById(R.id.name);
				holder.txt_psw = (TextView) convertView.findViewById(R.id.psw);
				holder.txt_mac = (TextView) convertView.findViewById(R.id.mac);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			System.out.println("当前位置"+position+"-----------"+list.get(position)[1]);
			// Every array must hold at least three entries, or reading index 2 throws.
			holder.txt_psw.setText(list.get(position)[2]);
			holder.txt_name.setText(list.get(position)[1]);
			holder.txt_mac.setText(list.get(position)[0]);
			return convertView;
		}

		class ViewHolder {
			TextView txt_name;// Device name
			TextView txt_psw;// Password
			TextView txt_mac;// Mac address
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override   
	protected void onResume() {
		super.onResume();    	
		System.out.println("Modify----------------------------------回调的名字");

	}
}
