/*
 * Holds app-wide Bluetooth LE state. At startup it records the locale language, opens the led_info
 * preferences and binds LeService; with no Bluetooth adapter, it exits the process. Screens call
 * its onResume and onPause to start or stop a scan loop that restarts every 10 seconds. Each
 * result is filtered by service UUID, name and manufacturer data, and a 4-character password is
 * derived from it. A device whose password matches the one stored for its address is connected
 * through LeService; one that differs is announced once by an ACTION_UPDATE broadcast.
 * appAutoConnRgbwDevStepState gates this: results are ignored while connecting, and a LeService
 * broadcast returns it to scanning.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.gallador.rgb.service.LeService;
import com.gallador.rgb.util.ParseLeAdvData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class MyApplication extends Application{
	
	public final String	IMGVIEW_ID = "com.gallador.rgb.MainActivity.IMGVIEW_ID";
	private static final String TAG = "MyLog";
	private BluetoothAdapter mBluetoothAdapter;
		private boolean	bServiceConnected = false;	  	
	private final long SCAN_LE_PERIOD = (10000);	// Stops scanning after 10 seconds.
	SharedPreferences sp;
	 /**
	  * Counts resends of the set-time write after a failed status; it goes back to 0 on success or
	  * once 4 resends have been spent.
	  */
	 int send_count=0;
	public  void onCreate(){
		super.onCreate();
		language = Locale.getDefault().getLanguage();
		System.out.println("创建语言="+language);
		final BluetoothManager bluetoothManager;
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		sp = this.getSharedPreferences("led_info", Context.MODE_PRIVATE);//获取已经存储信息
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			showDebugMsgOnScreen("mBluetoothAdapter error..");
			System.exit(0);
			return;
		}
		leService_Init();			//setting up la service
		Log.d(TAG, "MainActivity->Start Activity..");
	}
	
	/**
	 * Scan results are acted on only while this equals APP_AUTOCONN_STATE_SCANNING; it switches to
	 * connecting just before a connection attempt.
	 */
	private int	appAutoConnRgbwDevStepState = 1;
	private final int APP_AUTOCONN_STATE_SCANNING = 1;
	private final int APP_AUTOCONN_STATE_CONNECTING = 2;
	byte[] time=new byte[4];
	/**
	 * Enabling starts a scan and schedules appAutoConnStopScanLeThread one SCAN_LE_PERIOD later;
	 * that runnable stops and re-enables, so scanning runs in repeated 10-second windows.
	 * Disabling stops the scan and removes the pending runnable, which ends the cycle.
	 */
	private void appAutoConnScannerCall(boolean enable)//enable  true--》开启扫描  false--》关闭扫描
	{
		if(enable)
		{
			startScan();
			mHandler.postDelayed(appAutoConnStopScanLeThread, SCAN_LE_PERIOD);
		}
		else
		{
			stopScan();
			mHandler.removeCallbacks(appAutoConnStopScanLeThread);
		}
	}
	Handler mHandler = new Handler();
	
	/**
	 * Restarts the scan when the scan period has elapsed
	 */
	private Runnable appAutoConnStopScanLeThread = new Runnable() {
		@Override
		public void run() {
			stopScan();	//Stops scanning after 10 seconds
			Log.d(TAG, "MainActivity->appAutoConnStopScanLeThread.....");
			appAutoConnScannerCall(true);
		}
	};
	
	public void startScan() {
				// 根据uuid,仅仅获取特定uuid的gatt
				ParcelUuid parcelUuid = ParcelUuid.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
				// 所有scan的入口
				BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
				// after method setReportDelay(millis), scan results are delivered via  callback onBatchScanResults(List<ScanResult>), otherwise callback onScanResult(int, ScanResult) is used.
				ScanSettings scanSettings = new ScanSettings.Builder()
						.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
						.setUseHardwareFilteringIfSupported(false)
						.build();
				List<ScanFilter> filters = new ArrayList<>();
				// Scan only for the service UUID
				ScanFilter filter = new ScanFilter.Builder().setServiceUuid(parcelUuid).build();
				filters.add(filter);
				// Any exception from startScan is printed and swallowed, so the caller carries on
				// as if the scan had started.
				try{
					scanner.startScan(filters, scanSettings, scanCallback);
				}catch (Exception e)
				{
					System.out.println("已经处于扫描状态哦");
				}
	}
	public void stopScan(){
		BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
	}
	int type=0;
	
	/**
	 * Sends LeService.ACTION_UPDATE through LocalBroadcastManager, so only receivers in this
	 * process get it, with the address, view id, derived password and current type as extras.
	 */
	public void RefreshView(int	imgViewId,String	device_address,String psw)
	{
		Log.d(TAG, "MyApplication->psw update");
		Intent intent = new Intent(LeService.ACTION_UPDATE);
		intent.putExtra("address", device_address);
		intent.putExtra("id", imgViewId);
		intent.putExtra("psw", psw);
		intent.putExtra("type", type);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		System.out.println("发送广播包");
	}
	private void leService_Init()
	{
		Intent gattServiceIntent = new Intent(this, LeService.class);
		// BIND_AUTO_CREATE creates LeService if needed; mLeService stays null until
		// onServiceConnected runs later.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		Log.d(TAG, "MainActivity->Service Init...");
	}
	
	private BluetoothGatt	connectDevGattTmp=null;//temp gatt
	private List<BluetoothGatt> gattlist;
	/**
	 * Hands the device to LeService.connectPeripheral and returns its BluetoothGatt, or null if
	 * the service returns none; if the service is not yet bound, the process exits.
	 */
	private  BluetoothGatt leStartConnByAddr(BluetoothDevice device)
	{
		System.out.println("在这里连接");
		if(mLeService==null)
		{
			System.out.println("死机了");
			System.exit(0);
		}
		BluetoothGatt gatt = mLeService.connectPeripheral(device);
		if(gatt!=null)
		{
			Log.e(TAG, "MainActivity-> Connecting to " + device.getAddress());
		}
		else
		{
			Log.d(TAG, "MainActivity->connection fail to" + device.getAddress());
		}
		return gatt;
	}
	
	public LeService	mLeService = null;
	private ServiceConnection mServiceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			Log.d(TAG, "MainActivity->onServiceConnected");
			
			mLeService = ((LeService.LocalBinder) service).getService();
			// The bound service must initialize its Bluetooth handling or the process exits; on
			// success bServiceConnected records the binding for onDestroy.
			if (!mLeService.initializeLeSerivce()) {
				Log.e(TAG, "MainActivity->Unable to initialize Bluetooth");
				System.exit(0);
			}
			bServiceConnected = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "MainActivity->onServiceDisconnected");
			mLeService = null;
			bServiceConnected = false;
			System.out.println("断开连接");
		}
		
	};
	
	public MyApplication()
	{
		gattlist =new ArrayList<BluetoothGatt>();
	}
	private BroadcastReceiver leSerivceBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();			
			String address = null;
			if (action.equals(LeService.ACTION_CONNECT_FAIL)
					|| action.equals(LeService.ACTION_CONNECTED)) 
			{
				// 连接结果在下面统一处理
			}
			else if((action.equals(LeService.ACTION_CONNECTED_BY_ADDR))) 
			{
				address = intent.getStringExtra("address");
			}
			else if(action.equals(LeService.ACTION_DISCONNECTED))
			{
				address = intent.getStringExtra("address");
			}else if(action.equals(LeService.ACTION_SETTIME))
			{
				System.out.println("设置时间回调");
				int stats=intent.getIntExtra(LeService.EXTRA_STATUS, 0);
				int id = intent.getIntExtra(LeService.EXTRA_IMGVID, 0);
				// A status of 0 counts as success and clears the counter. Otherwise the write is
				// resent while send_count is below 4: from 0, four failures each resend and raise
				// it to 4, and the fifth failure resets it to 0 without resending.
				if(stats==0){
					send_count=0;
				}else{
					if(send_count<4){
						send_count++;
						mLeService.writeValueTosetTime(id, time);
					}else {
						send_count=0;
					}
				}

			}

			
			System.out.println("当前状态"+appAutoConnRgbwDevStepState);
			// Any registered action that arrives while connecting, success or failure, puts the
			// state back to scanning and restarts the loop 1000 ms later.
			if(appAutoConnRgbwDevStepState==APP_AUTOCONN_STATE_CONNECTING){
				mHandler.postDelayed(new Runnable(){//连接成功后延时发送信息不然会进行密码修正信息就发送不过去
					@Override
					public void run() {
						appAutoConnRgbwDevStepState=APP_AUTOCONN_STATE_SCANNING;
						appAutoConnScannerCall(true);//连接不上就在开启广播
					}
				}, 1000);

			}
		}
	};


	Map<String,String> address_name=new HashMap<String,String>();// 根据mac获取名称
	Map<String,String> address_psw=new HashMap<String,String>();// 根据mac获取密码
	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(final int callbackType, final ScanResult result) {
			// Locks on the callback object so results are handled one at a time, since each may
			// update the maps and the connection state.
			synchronized (this) {
				final BluetoothDevice device = result.getDevice();
				// Addresses already announced through RefreshView stay in map and are skipped
				// until removeMap or removeMapAll clears them.
				if(map.get(device.getAddress())!=null){
					return;
				}
				if(appAutoConnRgbwDevStepState !=APP_AUTOCONN_STATE_SCANNING){
					return;
				}
				byte[] b1 = result.getScanRecord().getBytes();// 获取原始数据包，校验数据
				String str = new String(ParseLeAdvData.adv_report_parse((short) 9, b1));// 解析出设备名称 (9: complete local name)
				if(!str.equals("SKLight")){//如果名称不是SKLight则不提取
					return ;
				}
				byte[] str_1 = result.getScanRecord().getManufacturerSpecificData(12561);//获取出密码
				byte[] str_name = result.getScanRecord().getManufacturerSpecificData(17248);//获取出名称
				if (str_name == null || str_name.length==0) {
					return ;//没有名字直接取消
				}
				// The name is cached and committed to led_info under address + "_name" before the
				// password data is checked, so it is kept even if the result is dropped below.
				address_name.put(device.getAddress(), new String(str_name));//根据mac获取名字
				sp.edit().putString(device.getAddress()+"_name",new String(str_name)).commit();
				// Exactly 12 bytes are required, since getPsw reads indexes 2 to 5 and 8 to 11 and
				// the type check reads index 6.
				if (str_1 == null || str_1.length != 12) {
					System.out.print("数据类型不符合");//取消上报
					return;
				}
				address_psw.put(device.getAddress(), getPsw(str_1));//根据mac获取密码
				// Byte 6 must equal the value set through setType, 0 by default; results of other
				// types are ignored.
				if (str_1[6] != type) {
					return;//针对不同的软件设备类型不同
				}

				String address = result.getDevice().getAddress();//获取当前mac地址
				SharedPreferences sp = getSharedPreferences("led_info", Context.MODE_PRIVATE);//获取已经存储信息
				// A device's stored password lives in led_info under address + "psw"; a missing
				// key reads as an empty string.
				this_psw = sp.getString(address + "psw", "");
				System.out.println("当前设备" + address);
				if (getPsw(str_1).equals(this_psw)) { // 判断如果这个设备已经改过密码调用方法连接
					System.out.println("连接当前设备" + address);
					// The state becomes connecting and scanning stops before the attempt, so later
					// results are ignored; a null gatt reverts both at once.
					appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_CONNECTING;
					appAutoConnScannerCall(false);//暂停搜索
					connectDevGattTmp = leStartConnByAddr(result.getDevice());//连接
					if (connectDevGattTmp == null) {
						appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_SCANNING; //连接不上就在开启广播
						appAutoConnScannerCall(true);
					}else{
						gattlist.add(connectDevGattTmp);
					}
				} else {//设备密码与已存储的不同，发送广播包进行密码修正
					RefreshView(100, result.getDevice().getAddress(), getPsw(str_1));//发送广播包
					map.put(result.getDevice().getAddress(), "1");//放入map内防止重复上报
				}
			}
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {

		}

		@Override
		public void onScanFailed(int errorCode) {

		}
	};

	private void registerLeSerivceBroadcastReceiver()
	{
		LocalBroadcastManager.getInstance(this).registerReceiver(leSerivceBroadcastReceiver, makeLeServiceUpdateIntentFilter());	
	}
	
	private  IntentFilter makeLeServiceUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LeService.ACTION_CONNECTED);
		intentFilter.addAction(LeService.ACTION_DISCONNECTED);
		intentFilter.addAction(LeService.ACTION_CONNECT_FAIL);
		intentFilter.addAction(LeService.ACTION_NOTIFICATION);	
		intentFilter.addAction(LeService.ACTION_CONNECTED_BY_ADDR);
		intentFilter.addAction(LeService.ACTION_SETTIME);
		return intentFilter;
	}
	private void unregisterLeSerivceBroadcastReceiver()
	{
		try{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(leSerivceBroadcastReceiver);
			System.out.println("进行注销广播");
		}catch (Exception e){
			Log.e(TAG, e.toString());
		}
	}
	 /**
	  * 得到密码
	  */
	  private String getPsw(byte[] b){
		// Decodes the password: bytes 8 to 11 are XORed in turn with bytes 2 to 5, and the result
		// is decoded with the default charset. For example, b[2]=0x05 and b[8]=0x34 give 0x31, the
		// character '1'.
		byte []a =new byte[4] ;
		a[0]=b[8];
		a[1]=b[9];
		a[2]=b[10];
		a[3]=b[11];
		byte []c =new byte[4] ;
		for (int i = 0; i < 4; i++) {
			c[i]= ((byte) (a[i] ^ b[i+2]));
		}
		return new String(c);
	  }
	Map<String,String> map=new HashMap<String,String>();
	

	/**
	 * 程序在onPause中的时候
	 */
	public void  onPause(){
		appAutoConnScannerCall(false);//暂停扫描
		unregisterLeSerivceBroadcastReceiver();//注销广播
	}



	public void removeMap(String mac){
		map.remove(mac);
	}
	/**
	 * 移除当前map中全部内容
	 */
	public void removeMapAll(){
		map.clear();
	}

	public void onResume() {
		// Must be paired with onPause: this registers the receiver and starts the scan loop, while
		// onPause stops the loop and unregisters the receiver.
		registerLeSerivceBroadcastReceiver();
		appAutoConnScannerCall(true);
	}
	/**
	 * 程序退出停止所有广播和连接
	 */
	public void onDestroy()
	{
		// The service is unbound and stopped only if the binding completed; mLeService is cleared
		// either way.
		if(bServiceConnected)
		{
			unbindService(mServiceConnection);
			mLeService.stopSelf();
		}
		mLeService = null;
		Log.d(TAG, "mLeService.stopSelf....");		
		Log.d(TAG, "onDestroy");
	}	
	private void showDebugMsgOnScreen(String msg)
	{
		Toast mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public  void setType(int type){
		this.type=type;
	}
	public int getType(){
		return type;
	}
	 String this_psw="";
	 public String language="";


	/**
	 * 停止扫描并断开所有连接
	 */
	public void stopscan() {
		// The state is reset to scanning and the loop turned off, so the receiver will not restart
		// it; every tracked gatt is disconnected and gattlist emptied.
		appAutoConnRgbwDevStepState = APP_AUTOCONN_STATE_SCANNING;
		appAutoConnScannerCall(false);
		mLeService.disConectedAll();
		for (BluetoothGatt bluetoothGatt : gattlist) {
			bluetoothGatt.disconnect();
		}
		gattlist.clear();
	}
}
