/*
 * Edits a 9-byte light timer for one device or a list of devices and writes it through
 * application.mLeService. onCreate reads the target from the intent. init binds the views and, if
 * a 9-byte timer for device_mac is stored in the "led_info" preferences, restores the day buttons,
 * switches and times from it. Day buttons toggle is_select, the switches set start and stop, and
 * the time pickers set the hour and minute bytes. Saving asks for confirmation, then getCMD builds
 * the command and sendCMD writes it, storing it as hex under the address plus "timer" on success.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.util.StringUtils;

import java.util.ArrayList;

public class Alarm_clockActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	MyApplication application;
	// /默认二进什制 00000001
	byte d1 = 1;
	/**
	 * d1 through d7 hold one bit each, from 1 up to 64, so any set of days fits in the low 7 bits
	 * of one byte.
	 */
	byte d2 = 2;
	byte d3 = 4;
	byte d4 = 8;
	byte d5 = 16;
	byte d6 = 32;
	byte d7 = 64;

	/**
	 * The "ID" intent extra, passed to writeValueTosetTimer when action is "one"; it is 0 when the
	 * extra is absent.
	 */
	int imgVid;

	RelativeLayout relat_start, relat_stop;
	Button btn_day1, btn_day2, btn_day3, btn_day4, btn_day5, btn_day6, btn_day7;
	TextView txt_stop, txt_start;
	Switch switch_start, switch_stop;
	Button btn_save;
	ImageView btn_back;

	// 开始闹钟的时，分秒的 16进制

	byte start_h = 0;
	byte start_m = 0;

	// 结束闹钟的时，分秒的 16进制

	byte stop_h = 0;
	byte stop_m = 0;

	// 星期的 16进制
	byte[] day = new byte[7];

	/**
	 * START and STOP double as the enable values 1 and 0 written in bytes 1 and 5 of the command;
	 * with SAVE they are also the dialog ids passed to showDialog.
	 */
	final int START = 0x0001;
	final int STOP = 0x0000;
	final int SAVE = 0x0002;

	/**
	 * These mirror switch_start and switch_stop; both init and onCheckedChanged set them.
	 */
	boolean start = false;
	boolean stop = false;

	/**
	 * is_select[i] tracks whether day i is chosen; only setBackground flips it.
	 */
	boolean is_select[] = new boolean[7];

	ArrayList<String> address = null;
	String action = "";
	String device_mac = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_clock);
		application = (MyApplication) getApplication();
		device_mac = this.getIntent().getStringExtra("device_mac");
		System.out.println("设备哦地址" + device_mac);
		imgVid = this.getIntent().getIntExtra("ID", 0);
		address = this.getIntent().getStringArrayListExtra("Address");
		action = this.getIntent().getStringExtra("Action");
		// Without an ID or an Action extra the activity closes.
		if (imgVid == 0 && action == null) {
			this.finish();
		}
		// day[i] is the bit for btns[i], so index 0 is 1 and index 6 is 64.
		day[0] = d1;
		day[1] = d2;
		day[2] = d3;
		day[3] = d4;
		day[4] = d5;
		day[5] = d6;
		day[6] = d7;

		for (int i = 0; i < 7; i++) {
			is_select[i] = false;
		}

		init();
	}

	/**
	 * Day buttons in the same index order as day and is_select.
	 */
	Button[] btns = new Button[7];

	private void init() {
		relat_start = (RelativeLayout) findViewById(R.id.relat_start);
		relat_stop = (RelativeLayout) findViewById(R.id.relat_stop);

		btn_day1 = (Button) findViewById(R.id.btn_day1);
		btn_day2 = (Button) findViewById(R.id.btn_day2);
		btn_day3 = (Button) findViewById(R.id.btn_day3);
		btn_day4 = (Button) findViewById(R.id.btn_day4);
		btn_day5 = (Button) findViewById(R.id.btn_day5);
		btn_day6 = (Button) findViewById(R.id.btn_day6);
		btn_day7 = (Button) findViewById(R.id.btn_day7);
		btns[0]= btn_day1;
		btns[1]= btn_day2;
		btns[2]= btn_day3;
		btns[3]= btn_day4;
		btns[4]= btn_day5;
		btns[5]= btn_day6;
		btns[6]= btn_day7;
		txt_stop = (TextView) findViewById(R.id.txt_stoptime);
		txt_start = (TextView) findViewById(R.id.txt_starttime);
		switch_start = (Switch) findViewById(R.id.switch_start);
		switch_stop = (Switch) findViewById(R.id.switch_stop);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_back = (ImageView) findViewById(R.id.backImgBtn);

		btn_back.setOnClickListener(this);

		relat_start.setOnClickListener(this);
		relat_stop.setOnClickListener(this);

		btn_day1.setOnClickListener(this);
		btn_day2.setOnClickListener(this);
		btn_day3.setOnClickListener(this);
		btn_day4.setOnClickListener(this);
		btn_day5.setOnClickListener(this);
		btn_day6.setOnClickListener(this);
		btn_day7.setOnClickListener(this);
		txt_stop.setOnClickListener(this);
		txt_start.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		// Listeners are attached before the stored state is applied below, so setChecked there
		// also reaches onCheckedChanged when the state changes; init also sets start and stop
		// directly.
		switch_stop.setOnCheckedChangeListener(this);
		switch_start.setOnCheckedChangeListener(this);

		// The stored layout matches getCMD: byte 0 holds the days, 1 start enabled, 2 and 3 start
		// hour and minute, 5 stop enabled, 6 and 7 stop hour and minute.
		byte[] timer = getTimer();
		if (timer != null && timer.length == 9) {
			// 设置星期
			String week = StringUtils.binary2(timer[0]);
			char[] wk = week.toCharArray();
			
			// Character i, counting from 1, selects day index 7 - i: position 1 marks the seventh
			// button and position 7 the first; wk[0] is skipped. The buttons are still unselected
			// here, so setBackground turns them on.
			for (int i = 1; i < wk.length; i++) {
				if (wk[i] == '1') {
					setBackground(6 - i + 1, btns[6-i+1]);
				}
			}

			// 设置开状态
			if (timer[1] == 1) {
				this.switch_start.setChecked(true);
				this.start = true;
			} else {
				this.switch_start.setChecked(false);
				this.start = false;
			}
			if (timer[5] == 1) {
				this.switch_stop.setChecked(true);
				this.stop = true;
			} else {
				this.switch_stop.setChecked(false);
				this.stop = false;
			}
			// 设置开灯时间
			byte h = timer[2];
			byte m = timer[3];
			String str1 = "";
			String str2 = "";
			// Pads to two digits: 7 becomes "07", 0 becomes "00", and 15 stays "15".
			if (h < 10 && h > 0) {
				str1 = "0" + h;
			} else if (h >= 10) {
				str1 = h + "";
			}else if (h == 0){
				str1 = "00";
			}
			if (m < 10 && m > 0) {
				str2 = "0" + m;
			} else if (m >= 10) {
				str2 = m + "";
			}else if (m == 0){
				str2 = "00";
			}
			String str = str1 + ":" + str2;
			this.txt_start.setText(str);
			// Keeping the bytes means saving without opening the picker resends the stored start
			// time.
			this.start_h = timer[2];
			this.start_m = timer[3];
			

			// 设置关灯时间
			if (timer[6] != 0 || timer[7] != 0) {
				byte dh = timer[6];
				byte dm = timer[7];
				String strr1 = "";
				String strr2 = "";
				System.out.println("AAA="+dh+"    A="+(timer[6]&0xff));
				if (dh < 10 && dh > 0) {
					strr1 = "0" + dh;
				} else if (dh >= 10) {
					strr1 = dh + "";
				}else if (dh == 0){
					strr1 = "00";
				}
				if (dm < 10 && dm > 0) {
					strr2 = "0" + dm;
				} else if (dm >= 10) {
					strr2 = dm + "";
				}else if (dm == 0){
					strr2 = "00";
				}
				
				String dd = strr1 + ":" + strr2;
				this.txt_stop.setText(dd);
				this.stop_h = timer[6];
				this.stop_m = timer[7];
			}
		}
	}

	/**
	 * Reads the hex string that sendCMD writes under device_mac + "timer", removes spaces and
	 * decodes it. It returns null when nothing is stored or the decoded length is not 9.
	 */
	private byte[] getTimer() {
		System.out.println("进入这里s");
		SharedPreferences userInfo = application.getSharedPreferences(
				"led_info", Activity.MODE_PRIVATE);
		String str = userInfo.getString(device_mac + "timer", null);
		if (str != null && str.length() != 0) {
			String timer = str.replaceAll(" ", "");
			System.out.println("定是信息：" + timer);
			byte[] timers = StringUtils.HexToByteArr(timer);
			if (timers.length == 9) {
				System.out.println("进入这里n");
				return timers;
			} else {
				System.out.println("进入这里u");
				return null;
			}
		} else {
			System.out.println("进入这里g");
			return null;
		}
	}

	/**
	 * Day buttons toggle their own index; the time rows and labels open the pickers, save opens
	 * the confirm dialog and back closes the activity.
	 */
	@Override
	public void onClick(View v) {
		Button btn;
		switch (v.getId()) {
		case R.id.btn_day1:
			btn = (Button) v;
			setBackground(0, btn);
			break;
		case R.id.btn_day2:
			btn = (Button) v;
			setBackground(1, btn);
			break;
		case R.id.btn_day3:
			btn = (Button) v;
			setBackground(2, btn);
			break;
		case R.id.btn_day4:
			btn = (Button) v;
			setBackground(3, btn);
			break;
		case R.id.btn_day5:
			btn = (Button) v;
			setBackground(4, btn);
			break;
		case R.id.btn_day6:
			btn = (Button) v;
			setBackground(5, btn);
			break;
		case R.id.btn_day7:
			btn = (Button) v;
			setBackground(6, btn);
			break;
		case R.id.relat_start:
		case R.id.txt_starttime:
			showDialog(START);
			break;
		case R.id.relat_stop:
		case R.id.txt_stoptime:
			showDialog(STOP);
			break;
		case R.id.btn_save:
			showDialog(SAVE);
			break;
		case R.id.backImgBtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the picked time as the start bytes. The label is not zero-padded (e.g. 7:5), which
	 * onCreateDialog still parses as 7 and 5.
	 */
	private TimePickerDialog.OnTimeSetListener timeStart = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker picker, int hour, int minute) {
			String str = hour + ":" + minute;
			start_h = (byte) hour;
			start_m = (byte) minute;
			txt_start.setText(str);
		}
	};

	/**
	 * Same as timeStart, but for the stop bytes and txt_stop.
	 */
	private TimePickerDialog.OnTimeSetListener timeStop = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker picker, int hour, int minute) {
			String str = hour + ":" + minute;
			stop_h = (byte) hour;
			stop_m = (byte) minute;
			txt_stop.setText(str);

		}
	};

	/**
	 * Activity.showDialog calls this only the first time an id is shown and reuses the dialog
	 * afterwards, so each picker opens at the time in its label on first use. The labels must hold
	 * "h:m" text for parseInt to succeed.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case START:
			String[] timea = txt_start.getText().toString().split(":");
			TimePickerDialog startTimeDialog = new TimePickerDialog(this,
					timeStart, Integer.parseInt(timea[0]),
					Integer.parseInt(timea[1]), true);
			return startTimeDialog;
		case STOP:
			String[] timeb = txt_stop.getText().toString().split(":");
			TimePickerDialog stopTimeDialog = new TimePickerDialog(this,
					timeStop, Integer.parseInt(timeb[0]),
					Integer.parseInt(timeb[1]), true);
			return stopTimeDialog;
		case SAVE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.set_timing);
			builder.setMessage(R.string.set_context);
			// 确实保存
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The command is built from the current state only once the user
							// confirms.
							byte[] cmd = getCMD();
							sendCMD(cmd);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					});
			AlertDialog dialog = builder.create();
			return dialog;
		}
		return null;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.switch_start:
			System.out.println("状态=" + isChecked);
			start = isChecked;
			break;
		case R.id.switch_stop:
			stop = isChecked;
			System.out.println("状态=" + isChecked);
			break;
		default:
			break;

		}
	}

	/**
	 * Flips the day: a selected day gets day_off and becomes unselected, and an unselected one
	 * gets day_on and becomes selected.
	 */
	private void setBackground(int position, Button btn) {
		if (is_select[position]) {
			btn.setBackgroundResource(R.drawable.day_off);
		} else {
			btn.setBackgroundResource(R.drawable.day_on);
		}
		is_select[position] = !is_select[position];
	}

	private byte[] getCMD() {

		byte[] cmds = new byte[9];
		if (start) {
			cmds[1] = (byte) START;
		} else {
			cmds[1] = (byte) STOP;
		}

		// 星期几
		byte change = 0x00;
		for (int i = 0; i < 7; i++) {
			if (is_select[i])
				change = (byte) (change | day[i]);
		}
		cmds[0] = change;

		// 开灯时分
		cmds[2] = start_h;
		cmds[3] = start_m;
		// 占位
		cmds[4] = 0x00;
		if (stop) {
			// 启用关灯定时
			cmds[5] = (byte) START;
		} else {
			cmds[5] = (byte) STOP;
		}
		// 关灯时分
		cmds[6] = stop_h;
		cmds[7] = stop_m;
		// 占位
		cmds[8] = 0x00;
		return cmds;
	}

	/**
	 * Writes cmds to the target or targets and saves them as hex so getTimer can restore them; a
	 * failed write stores nothing.
	 */
	public void sendCMD(byte[] cmds) {
		SharedPreferences.Editor editor = application.getSharedPreferences(
				"led_info", Activity.MODE_PRIVATE).edit();
		boolean write = false;
		if (action.equals("all")) {
			// Sends the whole list three times, pausing 100 ms after each address. For example, 4
			// addresses take about 1.2 s. The pauses run on a worker thread and each write on the
			// UI thread. Each success rewrites that address's stored timer and shows a toast.
			new Thread(new Runnable() {

				@Override
				public void run() {
					for (int ii = 0; ii < 3; ii++) {
						for (int i = 0; i < address.size(); i++) {
							final String add = address.get(i);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (application.mLeService.writeValueTosetTimer(add, cmds)) {
										Toast.makeText(Alarm_clockActivity.this, "succeed", Toast.LENGTH_SHORT)
												.show();
										editor.putString(add + "timer", StringUtils.ByteArrToHex(cmds));
										editor.commit();
									} else {
										Toast.makeText(Alarm_clockActivity.this, "failed", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		} else if (action.equals("one")) {
			// A single target is written by imgVid but stored under device_mac, the key getTimer
			// reads.
			write = application.mLeService.writeValueTosetTimer(imgVid, cmds);
			if (write) {
				editor.putString(device_mac + "timer", StringUtils.ByteArrToHex(cmds));
				editor.commit();
				Toast.makeText(Alarm_clockActivity.this, "succeed", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(Alarm_clockActivity.this, "failed", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
}
