/*
 * Shows a centered alarm editor popup over a dimmed activity and turns the user's choices into a
 * 9-byte command handed to an Alarm_Listener. show() first runs init(), which resets the day
 * marks, switches and times, then loads a timer stored in shared preferences for address unless
 * type is "all". Tapping a time label opens one reused dialog; the field on records which label it
 * edits, and saving the dialog turns the 12-hour entry into a 24-hour hour byte. The save button
 * builds the command with getCMD() from check, start, stop and the time bytes, so setType must be
 * called before show() and setListener before saving.
 */
package com.gallador.rgb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.rgb.Interface.Alarm_Listener;
import com.gallador.rgb.R;
import com.gallador.rgb.util.StringUtils;

public class Alarm_Popup implements View.OnTouchListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	Activity context;
	/**
	 * day[i] and check[i] share an index: check[i] is true while day i is marked, and day_byte[i]
	 * is that day's bit in the command.
	 */
	TextView[] day = new TextView[7];
	boolean[] check = new boolean[7];
	View mMenuView;
	LinearLayout dialog_view;
	EditText ed_h,ed_m;
	//设置闹钟
	Button btn_am,btn_pm,btn_save_dialog,btn_cancel_dialog;
	TextView txt_title;
	//设置闹钟
	Switch switch_on;
	Switch switch_off;
	TextView starttime,stoptime;
	Button btn_save,btn_cancel;
	TextView day0;
	TextView day1;
	TextView day2;
	TextView day3;
	TextView day4;
	TextView day5;
	TextView day6;
	
	
	
	PopupWindow popupWindow;
	Drawable btrue,bfalse;
	Dialog dialog;
	/**
	 * 1 while the time dialog edits the start time, 0 while it edits the stop time; set when a
	 * time label is tapped and read when the dialog is saved.
	 */
	int on = 0;
	/**
	 * One bit per day index: index 0 gets 0x40 and indexes 1 to 6 get 0x01 through 0x20, filled at
	 * the end of the constructor.
	 */
	byte[] day_byte = new byte[7];
	byte d1 = 0x01,d2 = 0x02,d3 = 0x04,d4 = 0x08,d5 = 0x10,d6 = 0x20,d7 = 0x40;
	String address,am_pm,type;
	/**
	 * Hours are 24-hour values as sent in the command; set by init(), by a stored timer, or by
	 * saving the time dialog.
	 */
	byte start_h,stop_h,start_m,stop_m;
	/**
	 * Follow switch_off and switch_on through onCheckedChanged and become the enable bytes cmd[5]
	 * and cmd[1].
	 */
	boolean stop,start;
	//语言
	String format,format_time;
	
	Alarm_Listener listener;
	public Alarm_Popup(Activity context) {
		this.context = context;
		format = context.getResources().getString(R.string.format);
		format_time = context.getResources().getString(R.string.format_time);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.activity_alarm, null);
		dialog_view = (LinearLayout) inflater.inflate(R.layout.dialog, null);
		ed_h = (EditText) dialog_view.findViewById(R.id.edit_h);
		ed_m = (EditText) dialog_view.findViewById(R.id.edit_m);
		// Caps hour and minute entry at two characters each.
		ed_h.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)}  );
		ed_m.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)}  );
		btn_am = (Button) dialog_view.findViewById(R.id.btn_am);
		btn_pm = (Button) dialog_view.findViewById(R.id.btn_pm);
		btn_save_dialog = (Button) dialog_view.findViewById(R.id.btn_save_dialog);
		btn_cancel_dialog = (Button) dialog_view.findViewById(R.id.btn_cancel_dialog);
		txt_title = (TextView) dialog_view.findViewById(R.id.txt_title);
		
		switch_on = (Switch) mMenuView.findViewById(R.id.switch_on);
		switch_off =  (Switch) mMenuView.findViewById(R.id.switch_off);
		starttime = (TextView) mMenuView.findViewById(R.id.starttime);
		stoptime = (TextView) mMenuView.findViewById(R.id.stoptime);
		btn_save = (Button) mMenuView.findViewById(R.id.btn_save_new);
		btn_cancel =   (Button) mMenuView.findViewById(R.id.btn_cancel_new);
		btn_save_dialog.setOnClickListener(this);
		btn_cancel_dialog.setOnClickListener(this);
		switch_on.setOnCheckedChangeListener(this);
		switch_off.setOnCheckedChangeListener(this);
		stoptime.setOnClickListener(this);
		starttime.setOnClickListener(this);
		btn_am.setOnClickListener(this);
		btn_pm .setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		
		day0 = (TextView) mMenuView.findViewById(R.id.txt_day0);
		day1 = (TextView) mMenuView.findViewById(R.id.txt_day1);
		day2 = (TextView) mMenuView.findViewById(R.id.txt_day2);
		day3 = (TextView) mMenuView.findViewById(R.id.txt_day3);
		day4 = (TextView) mMenuView.findViewById(R.id.txt_day4);
		day5 = (TextView) mMenuView.findViewById(R.id.txt_day5);
		day6 = (TextView) mMenuView.findViewById(R.id.txt_day6);
		
		day[0] = day0;
		day[1] = day1;
		day[2] = day2;
		day[3] = day3;
		day[4] = day4;
		day[5] = day5;
		day[6] = day6;
		
		for(int i = 0;i<7;i++){
			check[i] = false;
			day[i].setOnClickListener(this);
		}
		
		// The last argument makes the popup focusable, so it receives key events such as Back.
		popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// Back or a touch outside dismisses the popup without dismiss(): the alpha comes back here.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});
		 // 点击外部消失
		mMenuView.setOnTouchListener(this);
		
		btrue = context.getResources().getDrawable(R.mipmap.p2);
		bfalse = context.getResources().getDrawable(R.mipmap.p1);
		
		// setCompoundDrawables draws nothing for a drawable without bounds, so both get their
		// minimum size once here.
		btrue.setBounds(0, 0, btrue.getMinimumWidth(), btrue.getMinimumHeight());
		bfalse.setBounds(0, 0, bfalse.getMinimumWidth(), bfalse.getMinimumHeight());
		// Built once and reused, so dialog_view is attached to a single dialog that each time
		// label reopens.
		dialog = getDialog();
		
		day_byte[0] = d7;
		day_byte[1] = d1;
		day_byte[2] = d2;
		day_byte[3] = d3;
		day_byte[4] = d4;
		day_byte[5] = d5;
		day_byte[6] = d6;
	}
	
	public void show(){
		// init() runs before the popup appears, so each showing starts from defaults or the stored
		// timer, not from the last edit.
		init();
		// Anchored to the activity's root content view; with CENTER and zero offsets the popup
		// sits in the middle of the window.
		View rootview = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
		setBackgroundAlpha(0.5f); // 设置背景透明度
		popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Changes the alpha of the whole activity window. show() sets 0.5, and dismiss() or any other
	 * dismissal of the popup restores 1.
	 */
	private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // 此值在0.0到1.0之间,1.0完全不透明,0.0完全透明
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }
	
	public void setListener(Alarm_Listener l){
		this.listener = l;
	}
	//设置ID
	int id;
	public void setId(int id){
		this.id = id;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches in mMenuView above the top of the sertalarm view count as outside the panel and
		// close the popup on lift; every touch is consumed.
		int height = mMenuView.findViewById(R.id.sertalarm).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < height) {
				dismiss();// 弹出框
			}
		}
		return true;
	}
	
	public void dismiss(){
		setBackgroundAlpha(1f); // 设置背景透明度
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.starttime:
			// Targets the start time and preselects am or pm from the label, so saving without
			// tapping a button keeps the half of day shown.
			on = 1;
			if(starttime.getText().toString().contains("am")){
				am_pm = "am";
				btn_am.setBackgroundColor(context.getResources().getColor(R.color.black));
				btn_am.setTextColor(context.getResources().getColor(R.color.white));
				btn_pm.setBackgroundColor(context.getResources().getColor(R.color.white));
				btn_pm.setTextColor(context.getResources().getColor(R.color.black));
			}else{
				am_pm = "pm";
				btn_pm.setBackgroundColor(context.getResources().getColor(R.color.black));
				btn_pm.setTextColor(context.getResources().getColor(R.color.white));
				btn_am.setBackgroundColor(context.getResources().getColor(R.color.white));
				btn_am.setTextColor(context.getResources().getColor(R.color.black));
			}
			setTime((TextView)v);
			break;
		case R.id.stoptime:
			// Same as the start case but targets the stop time; any label without "am" counts as
			// pm.
			on = 0;
			if(stoptime.getText().toString().contains("am")){
				am_pm = "am";
				btn_am.setBackgroundColor(context.getResources().getColor(R.color.black));
				btn_am.setTextColor(context.getResources().getColor(R.color.white));
				btn_pm.setBackgroundColor(context.getResources().getColor(R.color.white));
				btn_pm.setTextColor(context.getResources().getColor(R.color.black));
			}else{
				am_pm = "pm";
				btn_pm.setBackgroundColor(context.getResources().getColor(R.color.black));
				btn_pm.setTextColor(context.getResources().getColor(R.color.white));
				btn_am.setBackgroundColor(context.getResources().getColor(R.color.white));
				btn_am.setTextColor(context.getResources().getColor(R.color.black));
			}
			setTime((TextView)v);
			break;
		case R.id.btn_save_dialog:
			String hour = ed_h.getText().toString(); 
			String min = ed_m.getText().toString();
			// Both fields must be non-empty; otherwise the format message shows and the dialog
			// stays open.
			if(hour != null && !hour.equals("") ){
				if(min != null && !min.equals("")){
					
				}else{
					Toast.makeText(context, format, Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				Toast.makeText(context, format, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String time = hour + ":" +min;
			// Text that splits into other than two parts, such as an hour field holding a colon,
			// is rejected with the format message.
			if(time != null && time.split(":").length == 2){
				String[] x = time.split(":");
				System.out.println("准确时间"+time+"长度"+x.length+"  时间1"+x[0]+"  时间2"+x[1]);
			}else{
				Toast.makeText(context, format, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Hours are entered 0 to 11 and minutes 0 to 59; pm adds 12, so 7:30 pm stores 19 and
			// 30 while the label shows the text as typed, "7:30pm". Noon is entered as 0 pm.
			if(on == 1){
				int a = Integer.parseInt(time.split(":")[0]);
				int b = Integer.parseInt(time.split(":")[1]);
				if(a >= 12){
					Toast.makeText(context, format_time, Toast.LENGTH_SHORT).show();
					return;
				}
				if(b >= 60){
					Toast.makeText(context, format_time, Toast.LENGTH_SHORT).show();
					return;
				}
				if(am_pm .equals("pm")){
					a = a + 12;
				}
				starttime.setText(time + am_pm);
				start_h = (byte) a;
				start_m = (byte) b;
				
			}else{
				// Same checks as the start branch, writing the stop label and stop bytes instead.
				int a = Integer.parseInt(time.split(":")[0]);
				int b = Integer.parseInt(time.split(":")[1]);
				if(a >= 12){
					Toast.makeText(context, format_time, Toast.LENGTH_SHORT).show();
					return;
				}
				if(b >= 60){
					Toast.makeText(context, format_time, Toast.LENGTH_SHORT).show();
					return;
				}
				if(am_pm .equals("pm")){
					a = a + 12;
				}
				stoptime.setText(time + am_pm);
				stop_h = (byte) a;
				stop_m = (byte) b;
				
			}
			
			// Reached only on valid input; each rejection above returns with the dialog still
			// showing.
			dialog.dismiss();
			break;
		case R.id.btn_cancel_dialog:
			dialog.dismiss();
			break;
		case R.id.btn_save_new:
			// listener must already be set; it receives the id, address and type given through the
			// setters along with the command.
			byte[] cmd = getCMD();
			listener.setAlarm(id, address, type, cmd);
			dismiss();
			break;
		case R.id.btn_cancel_new:
			dismiss();
			break;
		case R.id.txt_day0:
			// check() takes the state before the flip and draws the opposite mark, so it must run
			// before check[0] is toggled.
			this.check(check[0],(TextView)v);
			check[0] =  !check[0];
			break;
		case R.id.txt_day1:
			this.check(check[1],(TextView)v);
			check[1] =  !check[1];
			break;
		case R.id.txt_day2:
			this.check(check[2],(TextView)v);
			check[2] =  !check[2];
			break;
		case R.id.txt_day3:
			this.check(check[3],(TextView)v);
			check[3] =  !check[3];
			break;
		case R.id.txt_day4:
			this.check(check[4],(TextView)v);
			check[4] =  !check[4];
			break;
		case R.id.txt_day5:
			this.check(check[5],(TextView)v);
			check[5] =  !check[5];
			break;
		case R.id.txt_day6:
			this.check(check[6],(TextView)v);
			check[6] =  !check[6];
			break;
		// Only updates am_pm and the highlight; the hour is converted when the dialog is saved.
		case R.id.btn_am:
			am_pm = "am";
			btn_am.setBackgroundColor(context.getResources().getColor(R.color.black));
			btn_am.setTextColor(context.getResources().getColor(R.color.white));
			btn_pm.setBackgroundColor(context.getResources().getColor(R.color.white));
			btn_pm.setTextColor(context.getResources().getColor(R.color.black));
			break;
		case R.id.btn_pm:
			am_pm = "pm";
			btn_pm.setBackgroundColor(context.getResources().getColor(R.color.black));
			btn_pm.setTextColor(context.getResources().getColor(R.color.white));
			btn_am.setBackgroundColor(context.getResources().getColor(R.color.white));
			btn_am.setTextColor(context.getResources().getColor(R.color.black));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Draws the mark for the state the day is about to take: true (currently marked) shows bfalse,
	 * false shows btrue. It does not change check[]; callers flip the flag themselves.
	 */
	private void check(boolean check,TextView v){
		if(check){
			System.out.println("不不选中");
			v.setCompoundDrawables(null, bfalse, null,null);
		}else{
			System.out.println("选中");
			v.setCompoundDrawables(null, btrue, null,null);
		}
	}
	
	/**
	 * Fills the dialog from a label such as "08:00pm": the suffix is removed and the two colon
	 * parts go to the hour and minute fields; a label without exactly one colon leaves the fields
	 * as they were.
	 */
	private void setTime(TextView v){
		String time = v.getText().toString().replace("am", "").replace("pm", "");
		String[] times = time.split(":");
		if(times.length == 2){
			ed_h.setText(times[0]);
			ed_m.setText(times[1]);
		}
		dialog.show();
	}
	
	/**
	 * Wraps dialog_view in an AlertDialog without its own buttons; saving and cancelling go
	 * through btn_save_dialog and btn_cancel_dialog.
	 */
	private Dialog getDialog(){
		txt_title.setText(context.getResources().getString(R.string.enter_time));
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setView(dialog_view)
				.create();
		return alertDialog;
	}
	
	//获取定时信息(type发送过来的来解决是否为全部发命令)
	private byte[] getTimer(){
		// Returns null for type "all"; otherwise reads the hex string stored under address +
		// "timer" in the "led_info" preferences, drops spaces, and returns the bytes only when
		// there are exactly 9, the length getCMD produces.
		byte[] timer;
		if(type.equals("all")){
			return null;
		}else{
			System.out.println("进入这里s");
			String times = context.getSharedPreferences("led_info", Context.MODE_PRIVATE).getString(address+"timer", null);
			if(times != null && times.length() !=0){
				times = times.replaceAll(" ", "");
				System.out.println("定是信息："+times);
				timer = StringUtils.HexToByteArr(times);
				if(timer.length == 9){
					System.out.println("进入这里n");
					
					return timer;
				}else{
					System.out.println("进入这里u");
					return null;
				}
			}else{
				System.out.println("进入这里g");
				return null;
			}
			
		}
	}
	//闹钟初始化
	private void init(){
		// Clears all seven day marks and flags before any stored timer is applied.
		for (int i = 0; i < 7; i++) {
			day[i].setCompoundDrawables(null, bfalse, null,null);
			check[i] = false;
		}
		// setChecked fires onCheckedChanged only when the state changes, which keeps start and
		// stop in line with the switches.
		switch_on.setChecked(false);
		switch_off .setChecked(false);
		starttime.setText("08:00am");
		stoptime.setText("08:00pm");
		// The times sent match the labels until a stored timer or the user changes them.
		start_h = 8;
		start_m = 0;
		stop_h = 20;
		stop_m = 0;
		byte[] timer = getTimer();
		// Stored bytes use the getCMD positions: 0 day bits, 1 start on, 2 and 3 start hour and
		// minute, 5 stop on, 6 and 7 stop hour and minute.
		if(timer != null && timer.length == 9){
			char[] chars = StringUtils.binary2(timer[0]).toCharArray();
			// Character i maps to day 8 - i (i = 2 gives day 6, i = 7 gives day 1) and character 1
			// to day 0, pairing with day_byte when the characters run from the highest bit down.
			for (int i = 2; i <chars.length ; i++) {
				if('1' == chars[i]){
					// The flag is still false after the reset above, so check() draws the marked
					// drawable before the flag is set.
					check(check[6 - i + 2], day[6 - i + 2]);
					check[6 - i + 2] = true;
				}
			}
			if('1' == chars[1]){
				check(check[0], day[0]);
				check[0] = true;
			}
			if(timer[1] == 0x01){
				switch_on.setChecked(true);
				start = true;
			}else{
				switch_on.setChecked(false);
				start = false;
			}
			
			if(timer[5] == 0x01){
				switch_off .setChecked(true);
				stop = true;
			}else{
				switch_off .setChecked(false);
				stop = false;
			}
			
			int a_t = timer[2];
			int b_t = timer[3];
			String s1 = "",s2 = "";
			// Converts the 24-hour byte back to label form: 19 becomes pm with hour 7, shown as
			// "07"; 0 gives "00" am.
			if(a_t >= 12){
				am_pm = "pm";
				a_t = a_t - 12;
			}else{
				am_pm = "am";
			}
			
			if(a_t < 10 && a_t > 0){
				s1 = "0" + a_t;
			}else if(a_t >= 10){
				s1 = "" + a_t;
			}else if (a_t == 0) {
				s1 = "00";
			}
			
			if(b_t<10 && b_t>0){
				s2 = "0" + b_t;
			}else if(b_t >= 10){
				s2 = "" + b_t;
			}else if (b_t == 0) {
				s2 = "00";
			}
			String time = s1 + ":" + s2;
			starttime.setText(time + am_pm);
			// The stored bytes are kept as they are, so an unchanged alarm is sent back with the
			// same times.
			start_h = timer[2];
			start_m = timer[3];
			// A stored stop of 0 hours 0 minutes skips this block, so the label and bytes keep the
			// 08:00pm and 20:00 defaults.
			if(timer[6] != 0 || timer[7] != 0){
				int a = timer[6];
				int b = timer[7];
				String s = "",s3 = "";
				if(a >= 12){
					am_pm = "pm";
					a = a - 12;
				}else{
					am_pm = "am";
				}
				System.out.println("AAA="+a+"    A="+(timer[6] & 0xff) );
				if(a < 10 && a > 0){
					s = "0" + a;
				}else if(a >= 10){
					s = "" + a;
				}else if (a == 0) {
					s = "00";
				}
				
				if(b<10 && b>0){
					s3 = "0" + b;
				}else if(b >= 10){
					s3 = "" + b;
				}else if (b == 0) {
					s3 = "00";
				}
				
				String time2 = s + ":" + s3;
				stoptime.setText(time2 + am_pm);
				stop_h = timer[6];
				stop_m = timer[7];
			}
			
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// getCMD reads these flags, not the switches, so they must track every switch change.
		switch (buttonView.getId()) {
		case R.id.switch_on:
			System.out.println("状态="+isChecked);
			start = isChecked;
			break;
		case R.id.switch_off:
			stop = isChecked;
			System.out.println("状态="+isChecked);
			break;
		default:
			break;
		}
	}
	
	//解析出命令
	private byte[] getCMD(){
		// Example: days 0 and 1 marked, start on at 7:30 pm, stop off at 20:00 gives {0x41, 0x01,
		// 19, 30, 0x00, 0x00, 20, 0, 0x00}; bytes 4 and 8 are always zero.
		byte[] cmd = new byte[9];
		//开始
		if(start){
			System.out.println("第一这是开的");
			cmd[1] = 0x01;
		}else{
			System.out.println("第一这是关的");
			cmd[1] = 0x00;
		}
		
		//日期
		byte x = 0x00;
		// ORs the bit of each marked day; with none marked the byte stays 0x00.
		for(int i = 0;i<7;i++){
			if(check[i]){
				System.out.println("选中="+i);
				x =  (byte) (x | day_byte[i]); 
			}
		}
		cmd[0] = x;
		//开始时间
		cmd[2] = start_h;
		cmd[3] = start_m;
		cmd[4] = 0x00;
		//是否关闭
		if(stop){
			System.out.println("第二这是开的");
			cmd[5] = 0x01;
		}else{
			System.out.println("第二这是关的");
			cmd[5] = 0x00;
		}
		//结束时间
		cmd[6] = stop_h;
		cmd[7] = stop_m;
		cmd[8] = 0x00;
		
		return cmd;	
	}
}
