/*
 * Runs a bound Android service that connects to several Bluetooth LE lights, assigns each a small
 * numeric ID, and passes commands and status between the app and the devices. A connection moves
 * through a chain of GATT callbacks: connect, service discovery and ID assignment, notify enable,
 * a challenge read answered with an authentication write, then a clock write and a timer read.
 * Five maps link addresses, ID numbers and GATT clients, and a heartbeat thread walks the ID map
 * every two seconds. Characteristic fields are shared by all devices, so each synchronized write
 * or read first reloads them from the target GATT. Results go out as local broadcasts.
 */
package com.gallador.rgb.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clients bind, obtain the instance through LocalBinder, and must call initializeLeSerivce before
 * any connect or write, since that call creates the maps every lookup uses.
 */
public class LeService extends Service{
	
	private static final String TAG = "MyLog";

	/**UUID of gallador Service*/
	private static final UUID UUIDOfService = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

	/**UUID of write character*/
	private static final UUID UUIDOfWriteChar = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	
	/**UUID of notify character*/
	private static final UUID UUIDOfNotifyChar = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	
	/**UUID of auth character*/
	private static final UUID UUIDOfAuthChar = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	
	/**UUID of CCC it is a descriptor*/
	private static final UUID UUIDOfNotifyCCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**UUID of beatservice*/
	private static final UUID UUIDOfBeatService = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	/**UUID of beat  character*/
	private static final UUID UUIDOfBeatWriteChar = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
	
	/**UUID of set time character*/
	private static final UUID UUIDOfsetTime = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	
	/**UUID of settimer character*/
	private static final UUID UUIDOfsetTimer = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
	/**UUID of set password character*/
	private static final UUID UUIDOf_setpsw = UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb");
	
	/**UUID of set name character*/
	private static final UUID UUIDOf_setname = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
	
	/**
	 * These action strings are sent through LocalBroadcastManager, so only receivers inside this
	 * app get them.
	 */
	public static final String ACTION_DISCONNECTED = "com.gallador.rgb.LeService.ACTION_DISCONNECTED";
	public static final String ACTION_CONNECTED = "com.gallador.rgb.LeService.ACTION_CONNECTED";
	public static final String ACTION_CONNECTED_BY_ADDR = "com.gallador.rgb.LeService.ACTION_CONNECTED_BY_ADDR";
	public static final String ACTION_CONNECT_FAIL = "com.gallador.rgb.LeService.ACTION_CONNECT_FAIL";
	public static final String ACTION_NOTIFICATION = "com.gallador.rgb.LeService.ACTION_NOTIFICATION";
	public static final String ACTION_SETTIME = "com.gallador.rgb.LeService.ACTION_AETTIME";
	public static final String ACTION_UPDATE = "com.gallador.rgb.LeService.ACTION_UPDATE";
	public static final String ACTION_UPDATEPSWOK="com.gallador.rgb.LeService.ACTION_UPDATEPSWOK";
	public static final String ACTION_UPDATE_NAME_OK="com.gallador.rgb.LeService.ACTION_UPDATE_NAME_OK";
	
	public static final String ACTION_UPDATE_GB="com.gallador.rgb.LeService.ACTION_UPDATE_GB";
	public static final String ACTION_ERROR="com.gallador.rgb.LeService.ACTION_ERROR";

	/**
	 * EXTRA_DATA holds raw notify bytes and EXTRA_STATUS a GATT status. EXTRA_IMGVID holds a
	 * device ID for most actions, but for the password and name results it carries a 1/0 success
	 * flag instead.
	 */
	public static final String EXTRA_DATA = "com.gallador.rgb.LeService.EXTRA_DATA";
	public static final String EXTRA_IMGVID = "com.gallador.rgb.LeService.EXTRA_IMGVID";
	public static final String EXTRA_STATUS = "com.gallador.rgb.LeService.EXTRA_STATUS";
	
	/**连接蓝牙设备的管理*/
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**GalladorLE服务*/
	private BluetoothGattService mTargetService;
	/**GalladorLE服务 写属性*/
	private BluetoothGattCharacteristic mWriteChar;
	/**GalladorLE服务 Notify属性*/
	private BluetoothGattCharacteristic mNotifyChar;
	
	/**beat*/
	private BluetoothGattCharacteristic mbeatChar;	
	/**auth character*/
	private BluetoothGattCharacteristic mAuthChar;	
	/**GalladorLE服务 设置时间的写属性*/
	private BluetoothGattCharacteristic msetTimeChar;	
	/**GalladorLE服务 设置定时的写属性*/
	private BluetoothGattCharacteristic msetTimerChar;
	/**GalladorLE服务 设置密码的写属性*/
	private BluetoothGattCharacteristic msetPswChar;
	/**GalladorLE服务 设置名称的写属性*/
	private BluetoothGattCharacteristic msetNameChar;
	
	private BluetoothGattService mBeatService;
	/**
	 * Provides getType, checked on every notification, and the SharedPreferences where timer data
	 * is stored.
	 */
	MyApplication application;
	
	/** Also read by the heartbeat thread, so connects and disconnects may change it meanwhile. */
	ConcurrentHashMap<Integer, BluetoothGatt> mMapIdGatt; //id
	/**
	 * Reverse of mMapIdGatt, which lets callbacks find a device's ID from its GATT. Unboxing a
	 * missing entry throws NullPointerException, and the disconnect handler relies on catching
	 * this.
	 */
	HashMap<BluetoothGatt, Integer> mMapGattId; //gatt
	/**
	 * Keyed by the device's MAC string. The address overloads use it, and mGattClose and
	 * disConectedAll walk it.
	 */
	HashMap<String, BluetoothGatt> mMapAddrGatt; //address
	/**
	 * Paired with mMapAddrId. setmMapIdAddress fills both to hold ID assignments, and
	 * reMoveOperationGattImgVid frees them.
	 */
	HashMap<Integer,String> mMapIdAddress;//id
	HashMap<String,Integer> mMapAddrId;
	
	/**
	 * Static, so the last decoded state per device ID outlives the service instance. putInfo
	 * writes it and disConectedAll clears it.
	 */
	public static Map<Integer, Led_info> ledinfo = new HashMap<Integer, Led_info>();
	/**
	 * Scratch reference used only inside the synchronized putInfo.
	 */
	Led_info info;
	
	/**需要连接蓝牙的地址*/
	private String remoteDeviceAddress;
	/**心跳包数据*/
	byte[] beatData=new byte[1];
	/**
	 * Returned from every onBind, so all clients share this one service instance.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	/**用于发送心跳包的线程，生命周期伴随着service的运行周期*/
	boolean run=true;
	/**时间数组 第一个字节放周几（周一周二....），23(时)59（分）40（秒）*/
	byte[] time=new byte[4];

	private boolean isConnByDevAddress=false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Service onCreate");
		// The heartbeat thread sends this single byte to every registered device.
		beatData[0]=0x11;
		application = (MyApplication)getApplication();
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "Service onBind");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Clearing run first lets the heartbeat loop exit at its next check instead of writing to
		// GATTs that mGattClose is closing.
		run=false;
		mGattClose();
		Log.d(TAG, "Service onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "on Destory...");
		System.out.println("结束服务运行");
		super.onDestroy();
	}
	
	/**
	 * Replaces the array that getTime fills in place. The new array needs at least four bytes
	 * because getTime writes indices 0 to 3.
	 */
	public void setTime(byte[] time){
		this.time=time;
	}
	
	/**
	 * 初始化蓝牙卡
	 * @return 是否支持蓝牙
	 */
	public boolean initializeLeSerivce(){
		//通过获取蓝牙的管理卡，和连接蓝牙的管理卡，去获取当前手机的蓝牙设备
		if(mBluetoothManager == null){
			mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
			if(mBluetoothManager == null){
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if(mBluetoothAdapter == null){
			
			return false;
		}
		// Maps must exist before the heartbeat starts, because the thread iterates mMapIdGatt
		// right away.
		initMapGatt(); 
		// 每2秒向所有已连接设备发送心跳包
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(run){
					try {
							// Iterating a ConcurrentHashMap does not throw while callbacks add or
							// remove devices; changes made mid-loop may or may not be seen.
							for (Map.Entry<Integer, BluetoothGatt> entry : mMapIdGatt.entrySet()) {
									writeValueToBeat(entry.getKey(),beatData);
								}
						// The interrupt is only printed, so the loop keeps running until run turns
						// false.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		return true;
	}
	
	
	/**
	 * Clears three of the maps and the single-device fields. mMapIdAddress and mMapAddrId keep
	 * their ID assignments.
	 */
	private void mGattReset(){
		mMapAddrGatt.clear();
		mMapGattId.clear();
		mMapIdGatt.clear();
		
		mBluetoothGatt = null;
		mTargetService = null;
		mWriteChar = null;
		mNotifyChar = null;
	}
	
	private void initMapGatt() {
		mMapAddrGatt = new HashMap<String, BluetoothGatt>();
		
		mMapGattId = new HashMap<BluetoothGatt, Integer>();
		
		mMapIdGatt = new ConcurrentHashMap<Integer, BluetoothGatt>();
		
		mMapIdAddress=new HashMap<Integer, String>();
		
		mMapAddrId=new HashMap<String, Integer>();
	}
	
	/**
	 * Overwrites any earlier entry for the same address, GATT or ID. It returns false, changing
	 * nothing, when the device, GATT or address is null.
	 */
	private boolean addOperationGattImgVid(BluetoothDevice dev, BluetoothGatt gatt, int img_vid){
		if(dev == null || gatt == null){
			return false;
		}
		String address = dev.getAddress();
		if(address == null){
			return false;
		}
		
		mMapAddrGatt.put(address, gatt);
		mMapGattId.put(gatt, img_vid);
		mMapIdGatt.put(img_vid, gatt);
		return true;
	}
	
	/**
	 * Drops the device from all five maps, which frees its ID for setmMapIdAddress. It does not
	 * close the GATT.
	 */
	public boolean reMoveOperationGattImgVid(BluetoothDevice dev, BluetoothGatt gatt, int img_vid){
		if(dev == null || gatt == null){
			return false;
		}
		String address = dev.getAddress();
		if(address == null){
			return false;
		}
		
		mMapAddrGatt.remove(address);
		mMapGattId.remove(gatt);
		mMapIdGatt.remove(img_vid);
		mMapAddrId.remove(address);
		mMapIdAddress.remove(img_vid);
		
		return true;
	}
	
	public void addGattImgVid( BluetoothDevice dev,BluetoothGatt gatt, int img_vid){
		addOperationGattImgVid(dev, gatt, img_vid);
	}
	
	
	
	private BluetoothGatt getOperationGattByDevAddr(BluetoothDevice dev){
		if(dev == null){
			Log.d(TAG, "lE_Service-->getOperationGattByDevAddr dev is null");
			return null;
		}
		String address = dev.getAddress();
		if(address == null){
			Log.d(TAG, "lE_Service-->getOperationGattByDevAddr address is null");
			return null;
		}
		
		return mMapAddrGatt.get(address);
	}
	
	private BluetoothGatt getOperationGattByImgVid(int img_vid){
		return mMapIdGatt.get(img_vid);
	}
	
	/**
	 * 不自动连接,通过对方的mac地址去连接设备
	 * @param dev 设备
	 * @param img_vid 当前设备ID
	 * @return 是否成功
	 */
	public boolean connectPeripheral(BluetoothDevice dev,int img_vid){
		if(dev == null){
			return false;
		}
		String address = dev.getAddress();
		if(address == null){
			return false;
		}
		// Resolves a fresh BluetoothDevice from the adapter using only the address.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if(device == null){
			Log.d(TAG, "LeService->No found the device");
			return false;
		}
		BluetoothGatt gatt = device.connectGatt(LeService.this, false, mBluetoothGattCallback);
		// Registers the GATT under the caller's ID before any callback fires. onServicesDiscovered
		// later registers it again under the ID from setmMapIdAddress.
		addOperationGattImgVid(dev, gatt, img_vid);
		Log.d(TAG, "LeService->start connecting..");
		isConnByDevAddress = false;
		return true;
	}
	/**
	 * 自动连接,通过对方的mac地址去连接设备
	 * @param dev 设备
	 * @return 连接的gatt，失败时为null
	 */
	public BluetoothGatt connectPeripheral(BluetoothDevice dev){
		if(dev == null){
			return null;
		}
		String address = dev.getAddress();
		if(address == null){
			return null;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if(device == null){
			Log.d(TAG, "LeService->No found the device");
			return null;
		}
		BluetoothGatt gatt = device.connectGatt(LeService.this, true, mBluetoothGattCallback);
		Log.d(TAG, "LeService->start connecting by dev address..");
		isConnByDevAddress = true;
		return gatt;
	}
	
	/**
	 * Only asks for a disconnect. The STATE_DISCONNECTED callback does the map cleanup and close.
	 */
	public void disconnectPeripheral(BluetoothDevice dev){
		
		if(mBluetoothAdapter == null ){
			Log.d(TAG, "LeService-->disconnectPeripheral mBluetoothAdapter is null......");
			return ;
		}
		BluetoothGatt tempGatt = getOperationGattByDevAddr(dev);
		if(tempGatt == null){
			Log.d(TAG, "LeService-->disconnectPeripheral gatt is null......");
			return ;
		}
		Log.d(TAG, "disconecting......");
		tempGatt.disconnect();

	}
	
	public void disconnectPeripheral(BluetoothGatt gatt){
		
		if(mBluetoothAdapter == null || gatt == null){
			Log.d(TAG, "mBluetoothGatt || mBluetoothAdapter is null......");
			return ;
		}

		Log.d(TAG, "disconecting......");
		gatt.disconnect();

	}

	public void disconnectPeripheral(int img_vid){
		
		BluetoothGatt tempGatt = getOperationGattByImgVid(img_vid);
		if(mBluetoothAdapter == null || tempGatt == null){
			Log.d(TAG, "mBluetoothGatt || mBluetoothAdapter is null......");
			return ;
		}

		Log.d(TAG, "disconecting......");
		tempGatt.disconnect();

	}

	private void discoverPeripheralService(BluetoothGatt gatt){
		if(mBluetoothAdapter == null || gatt == null){
			Log.d(TAG, "mBluetoothGatt || mBluetoothAdapter is null......");
			return ;
		}
		Log.d(TAG, "discoverring......");
		gatt.discoverServices();
	}

	/**
	 * Reloads every shared characteristic field from this GATT: four characteristics of the main
	 * service, then five of the second. It returns false at the first one missing. Callers ignore
	 * the result and test only the field they need.
	 */
	private boolean getPeripheralSerivce(BluetoothGatt gatt){
		if(gatt == null){
			return false;
		}
		mTargetService = gatt.getService(UUIDOfService);
		if(mTargetService == null){
			Log.d(TAG, "Target service not found!");
			return false;
		}
		mWriteChar = mTargetService.getCharacteristic(UUIDOfWriteChar);
		if(mWriteChar == null){
			Log.d(TAG, "Write charateristic not found!");
			return false;
		}
		mNotifyChar = mTargetService.getCharacteristic(UUIDOfNotifyChar);
		if(mNotifyChar == null){
			Log.d(TAG, "Notify charateristic not found!");
			return false;
		}
		mAuthChar = mTargetService.getCharacteristic(UUIDOfAuthChar);
		if(mAuthChar == null){
			Log.d(TAG, "mAuthChar charateristic not found!");
			return false;
		}
		
		//////////////////BEAT service
		mBeatService = gatt.getService(UUIDOfBeatService);
		if(mBeatService==null){
			Log.d(TAG, "mBeatService mBeatService not found!");
			return false;
		}
		mbeatChar=mBeatService.getCharacteristic(UUIDOfBeatWriteChar);
		if(mbeatChar==null){
			Log.d(TAG, "mbeatChar charateristic not found!");
			return false;
		}
		msetTimeChar=mBeatService.getCharacteristic(UUIDOfsetTime);
		if(msetTimeChar==null){
			Log.d(TAG, "msetTimeChar charateristic not found!");
			return false;
		}
		msetTimerChar=mBeatService.getCharacteristic(UUIDOfsetTimer);
		if(msetTimerChar==null){
			Log.d(TAG, "msetTimerChar charateristic not found!");
			return false;
		}
		msetPswChar = mBeatService.getCharacteristic(UUIDOf_setpsw);
		if(msetPswChar==null){
			Log.d(TAG, "msetTimerChar charateristic not found!");
			return false;
		}
		msetNameChar = mBeatService.getCharacteristic(UUIDOf_setname);
		if(msetNameChar==null){
			Log.d(TAG, "msetTimerChar charateristic not found!");
			return false;
		}
		
		return true;
		
	}

	/**
	 * Notifications need both the local setCharacteristicNotification and a write of
	 * ENABLE_NOTIFICATION_VALUE to the notify characteristic's CCCD. The descriptor write
	 * completes in onDescriptorWrite, which continues the handshake.
	 */
	private synchronized boolean enablePeripheralNotify(BluetoothGatt gatt){
		if(gatt == null){
			return false;
		}
		getPeripheralSerivce(gatt);

		if(mNotifyChar == null){
			return false;
		}

		Log.d(TAG, "enable Notify operation....");
		gatt.setCharacteristicNotification(mNotifyChar, true);
		
		BluetoothGattDescriptor descriptor =  mNotifyChar.getDescriptor(UUIDOfNotifyCCCD);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		
		boolean success = gatt.writeDescriptor(descriptor);
		if(success){
			System.out.println("使能完成");
		}else{
			System.out.println("使能失败");
		}

		return success;
	}

/**
 * 根据对应的gatt写入消息
 * @param gatt 目标gatt
 * @param data 要写入的数据
 */
	public synchronized void writeValueToPeripheral(BluetoothGatt gatt ,byte[] data){
		if(gatt == null){
			return;
		}
		getPeripheralSerivce(gatt);

		if(mWriteChar == null){
			return ;
		}

		mWriteChar.setValue(data);
		boolean successData2 = gatt.writeCharacteristic(mWriteChar);
		Log.d(TAG, "mWriteChar data to device=" + successData2);

	}
	
	/**
	 * Looks up the target by MAC string in mMapAddrGatt and returns silently if none is
	 * registered.
	 */
	public synchronized void writeValueToPeripheral(String address,byte[] data){
		BluetoothGatt gatt = mMapAddrGatt.get(address);
		if(gatt == null){
			return;
		}
		getPeripheralSerivce(gatt);

		if(mWriteChar == null){
			return ;
		}

		mWriteChar.setValue(data);
		boolean successData2 = gatt.writeCharacteristic(mWriteChar);
		Log.d(TAG, "writeValueToPeripheral address device=" + successData2);

	}
	
	/**
	 * Looks up the target by device ID and logs only when the write cannot be queued.
	 */
	public synchronized void writeValueToPeripheral(int img_vid,byte[] data){
		
		BluetoothGatt gatt = getOperationGattByImgVid(img_vid);
		if(gatt == null){
			return;
		}
		getPeripheralSerivce(gatt);

		if(mWriteChar == null){
			return ;
		}

		mWriteChar.setValue(data);
		boolean successData2 = gatt.writeCharacteristic(mWriteChar);
		if (!successData2) {
			Log.d(TAG, "writeValueToPeripheral  id device=" + successData2);
		}

	}

/**
 * 根据id写入密码
 * @param img_vid ID标识
 * @param data 更新的密码
 * @return 是否写入成功
 */
	public synchronized boolean writeVpswToPeripheral(int img_vid,byte[] data){
		
		BluetoothGatt gatt = getOperationGattByImgVid(img_vid);
		if(gatt == null){
			return false;
		}
		getPeripheralSerivce(gatt);

		if(msetPswChar == null){
			return false;
		}

		msetPswChar.setValue(data);
		boolean successData2 = gatt.writeCharacteristic(msetPswChar);
		if (!successData2) {
			Log.d(TAG, "writeValueToPeripheral  id device=" + successData2);
		}
		return successData2;

	}
	
	/**
	 * 向目标地址写入密码
	 * @param address 目标地址
	 * @param data  更新的密码
	 */
	public synchronized void writeVpswToPeripheral(String address, byte[] data){
		BluetoothGatt gatt = mMapAddrGatt.get(address);
		if(gatt == null){
			return;
		}
		getPeripheralSerivce(gatt);

		if(msetPswChar == null){
			return ;
		}

		msetPswChar.setValue(data);
		boolean successData2 = gatt.writeCharacteristic(msetPswChar);
		if (!successData2) {
			Log.d(TAG, "writeValueToPeripheral  id device=" + successData2);
		}
		
	}
	/**
	 * 向目标地址写入名字
	 * @param address 目标地址
	 * @param data 更新的名字
	 */
	public synchronized void writeNameToPeripheral(String address, byte[] data){
		BluetoothGatt gatt = mMapAddrGatt.get(address);
		if(gatt == null){
			return;
		}
		getPeripheralSerivce(gatt);

		if(msetNameChar == null){
			return ;
		}

		msetNameChar.setValue(data);
		boolean successData2 = gatt.writeCharacteristic(msetNameChar);
		if (!successData2) {
			Log.d(TAG, "writeValueToPeripheral  id device=" + successData2);
		}
		
		
	}
/**往心跳的特征值写入消息*/
	public synchronized void writeValueToBeat(int img_vid,byte[] data){
		BluetoothGatt gatt = getOperationGattByImgVid(img_vid);
		if(gatt == null){
			return;
		}
		getPeripheralSerivce(gatt);

		if(mbeatChar == null){
			return ;
		}

		mbeatChar.setValue(data);
		gatt.writeCharacteristic(mbeatChar);
		
	}
	/**auth*/
	public synchronized void writeValueToAuth(int img_vid,byte[] data){
		BluetoothGatt gatt = getOperationGattByImgVid(img_vid);
		if(gatt == null){
			return;
		}
		getPeripheralSerivce(gatt);

		if(mAuthChar == null){
			return ;
		}

		mAuthChar.setValue(data);
		boolean successData2 = gatt.writeCharacteristic(mAuthChar);
		Log.e(TAG, "writeValueToAuth device=" + successData2);
		
	}
	
/**
 * 向设置时间的特征值写入消息
 * @param img_vid ID标识
 * @param data 写入的信息
 */
	public synchronized void writeValueTosetTime(int img_vid,byte[] data){
		BluetoothGatt gatt = getOperationGattByImgVid(img_vid);
		if(gatt == null){
			return;
		}
		getPeripheralSerivce(gatt);

		if(msetTimeChar == null){
			return ;
		}
		msetTimeChar.setValue(data);
		
		boolean successData2 = gatt.writeCharacteristic(msetTimeChar);
		Log.e(TAG, "write msetTimeChar to device=" + successData2);

	}
	
	/**
	 * 向定时的特征值写入消息
	 * @param img_vid ID标识
	 * @param data 写入的信息
	 * @return 是否写入成功
	 */
	public synchronized boolean writeValueTosetTimer(int img_vid,byte[] data){
		BluetoothGatt gatt = getOperationGattByImgVid(img_vid);
		
		if(gatt == null){
			return false;
		}
		getPeripheralSerivce(gatt);

		if(msetTimerChar == null){
			return false;
		}
		msetTimerChar.setValue(data);
		boolean successData2 = gatt.writeCharacteristic(msetTimerChar);
		Log.e(TAG, "write msetTimerChar to device=" + successData2);
		return successData2;

	}
	
	/**
	 * 向定时的特征值写入消息
	 * @param address  目标地址
	 * @param data 写入的信息
	 */
	public synchronized boolean writeValueTosetTimer(String address,byte[] data){
		BluetoothGatt gatt =  mMapAddrGatt.get(address);
		
		if(gatt == null){
			return false;
		}
		getPeripheralSerivce(gatt);

		if(msetTimerChar == null){
			return false;
		}
		msetTimerChar.setValue(data);
		boolean successData2 = gatt.writeCharacteristic(msetTimerChar);
		Log.e(TAG, "write msetTimerChar to device=" + successData2);
		return successData2;

	}
	
	/**
	 * Reads the authentication characteristic. The reply reaches the last branch of
	 * onCharacteristicRead, which answers it.
	 */
	public synchronized void readRandData(BluetoothGatt gatt){
		getPeripheralSerivce(gatt);
		gatt.readCharacteristic(mAuthChar);
	}
	/**
	 * The result lands in onCharacteristicRead and is saved to SharedPreferences.
	 */
	public synchronized void readTimer(BluetoothGatt gatt){
		getPeripheralSerivce(gatt);
		if(gatt==null||msetTimerChar==null)return;
		gatt.readCharacteristic(msetTimerChar);
	}

	/**
	 * The service lookup runs before the null check, so an unknown ID reaches getPeripheralSerivce
	 * with null, which returns false at once.
	 */
	public synchronized void readPsw_status(int img_vid){
		BluetoothGatt gatt = getOperationGattByImgVid(img_vid);
		getPeripheralSerivce(gatt);
		if(gatt==null||msetPswChar==null)return;
		gatt.readCharacteristic(msetPswChar);
	}
	
	public synchronized void readPsw_status(String address){
		BluetoothGatt gatt = mMapAddrGatt.get(address);
		getPeripheralSerivce(gatt);

		if(gatt==null||msetPswChar==null)return;
		gatt.readCharacteristic(msetPswChar);
	}
	
	public synchronized void readName_status(String address){
		BluetoothGatt gatt = mMapAddrGatt.get(address);
		getPeripheralSerivce(gatt);

		if(gatt==null||msetNameChar==null)return;
		gatt.readCharacteristic(msetNameChar);
	}
	
	
	
	/**
	 * 断开与当前连接的设备
	 */
	private void mGattClose(){
		if(mBluetoothGatt != null){
			mBluetoothGatt.close();
		}
		for (BluetoothGatt gatt : mMapAddrGatt.values()) {
			gatt.close();
		}

		mBluetoothGatt = null;
		remoteDeviceAddress = null;
		mGattReset();
	}
	
	public class LocalBinder extends Binder{
		public LeService getService(){
			return LeService.this;
		}
	}

	/**
	 * 连接状态，表示，连接成功，失败，断开，notifyI特征值的回调
	 */
	private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			
			if(newState == BluetoothProfile.STATE_CONNECTED){
				// Only a successful connect goes on to service discovery.
				if(status ==  BluetoothGatt.GATT_SUCCESS){
					Log.d(TAG, "LeService->Connected!");
					
					discoverPeripheralService(gatt);
				}
				else{
					Log.d(TAG, "LeService->Connect fail........................");
					System.out.println("成功后直接连接失败");
					serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
					// Disconnects and closes right away, so no STATE_DISCONNECTED cleanup is
					// expected for this GATT.
					disconnectPeripheral(gatt);
					gatt.close();
				}
			}
			else if(newState == BluetoothProfile.STATE_DISCONNECTED){
				System.out.println("旧的状态值"+status);
				// A closed client cannot connect again: 133 is cleaned up as any disconnect, and the
				// scan that ACTION_CONNECT_FAIL restarts finds the light again.
				if(status==133){
					System.out.println("直接连接失败");
					serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
				}
				Log.d(TAG, "LeService->Disconnected!");
				String address = gatt.getDevice().getAddress();
				try {
					// If the GATT was never registered, unboxing null throws. The catch then
					// reports ACTION_CONNECT_FAIL and closes the GATT.
					int id=mMapGattId.get(gatt);
					// An ID of 0 returns early, which skips the broadcast, the map removal and
					// close.
					if(id==0) return;
					
					serviceBroadcastUpdate(ACTION_DISCONNECTED,id,address);
					reMoveOperationGattImgVid(gatt.getDevice(), gatt, id);
					gatt.close();
				} catch (Exception e) {
					serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
					System.out.println("onConnectionStateChange在断开连接处"+e.getMessage());
					gatt.close();
				}
				
			}else{
				// Disconnecting reports STATE_DISCONNECTED, which cleans up above.
				serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
				gatt.disconnect();
				System.out.println("其他不知名状态失败");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			
			if(status == BluetoothGatt.GATT_SUCCESS){
					Log.d(TAG, "LeService->onServicesDiscovered Gatt = "+gatt);
					// Reuses the ID already linked to this address, or takes a new one. 0 means
					// none was available.
					int id = setmMapIdAddress(gatt.getDevice().getAddress());
					//设备过多
					if(id==0){
						return ;
					}
					// Registers under the assigned ID. This replaces the address and GATT entries
					// that connectPeripheral may have made with another ID.
					addGattImgVid(gatt.getDevice(), gatt, id);
					System.out.println("进行使能通知");
					enablePeripheralNotify(gatt);
			}else{
				System.out.println("onServicesDiscovered在断发现服务处失败");
				disconnectPeripheral(gatt);
				Log.d(TAG, "LeService->Disconnected!");
				serviceBroadcastUpdate(ACTION_CONNECT_FAIL);
				gatt.close();
			}
		}
/**增加id和地址的映射*/
		private int setmMapIdAddress(String adress){
			for(Map.Entry<Integer, String > entry:mMapIdAddress.entrySet()){
				if(entry.getValue().equals(adress)){
					return entry.getKey();
				}
			}
			int id=1;
			
			for ( id=1; id < 10; id++) {
				System.out.println("当前ID="+id);
				if(mMapIdAddress.get(id)==null){
					break;
				}
			}
				if(id==9){
					return 0;
				}
				mMapIdAddress.put(id, adress);
				mMapAddrId.put(adress, id);
				return id;
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			
			if(status == BluetoothGatt.GATT_SUCCESS){
				Log.d(TAG, "LeService->onDescriptorWrite Success");
				
				// Unboxing throws if the GATT has no ID, which stops the handshake here.
				int img_vid=mMapGattId.get(gatt);
				Log.e(TAG, "LeService->ImgVid:"+img_vid);
				System.out.println("获取数据");
				// Notifications are on, so the chain continues by reading the authentication
				// challenge.
				readRandData(gatt);
			}
			else{
				Log.d(TAG, "LeService->onDescriptorWrite fail.." + status);
				// Only a disconnect is requested; the STATE_DISCONNECTED branch handles cleanup.
				disconnectPeripheral(gatt);
			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Looked up before the UUID is known, so every write completion needs a registered
			// GATT.
			int img_vid=mMapGattId.get(gatt);
			
			
			if(characteristic.getUuid().toString().equals(UUIDOfsetTime.toString())){
				serviceBroadcastUpdate(LeService.ACTION_SETTIME, img_vid, status);
				System.out.println("设置时间的状态"+status);
				System.out.println("设置时间成功吗"
						+ StringUtils.ByteArrToHex(characteristic.getValue()));
				//设置时间后读取定时器的信息
				readTimer(gatt);
			}else if (characteristic.getUuid().toString().equals(UUIDOfAuthChar.toString())) {
				if (status ==  BluetoothGatt.GATT_SUCCESS) {
					System.out.println("处于读写回调中"+characteristic.getUuid().toString());
					// The clock is sent only after the authentication write succeeds. This makes
					// the time write the step after authentication.
					writeValueTosetTime(img_vid,getTime());
				}
			}
			
		}
		
/**
 * notify特征值
 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			int img_vid = 0;
			
			
			if (mMapGattId== null) {
				System.out.println("这是控制");
			}
			// Throws NullPointerException for an unregistered GATT, so the broadcast below never
			// happens.
			img_vid = mMapGattId.get(gatt);
			// When the application type is 0, the device is disconnected, but this notification is
			// still decoded and broadcast.
			if (application.getType()==0) {
				gatt.disconnect();
			}
			
			serviceBroadcastUpdate(ACTION_NOTIFICATION, characteristic, img_vid,gatt.getDevice().getAddress());
			
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if(characteristic.getUuid().toString().equals(UUIDOfsetTimer.toString())){
				SharedPreferences pref = application.getSharedPreferences(
						"led_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				// Stored under the key address plus "timer" as hex with spaces removed, for
				// example bytes 01 0A become "010A".
				edit.putString(gatt.getDevice().getAddress()+"timer",StringUtils.ByteArrToHex(
						characteristic.getValue()).replaceAll(" ", ""));
				edit.commit();
				System.out.println("输出当前时间定时信息"+StringUtils.ByteArrToHex(characteristic.getValue()));
			}else if(characteristic.getUuid().toString().equals(UUIDOf_setpsw.toString())){
				byte[] b = characteristic.getValue();
				// Reports 1 only for a successful read of exactly one byte equal to 0x01, and 0
				// for anything else.
				if (b!=null&&b.length==1&&b[0]==0x01&&status == BluetoothGatt.GATT_SUCCESS) {
					serviceBroadcastUpdate(ACTION_UPDATEPSWOK, 1,gatt.getDevice().getAddress());
				}else {
					serviceBroadcastUpdate(ACTION_UPDATEPSWOK, 0,gatt.getDevice().getAddress());
				}
				
			}else if (characteristic.getUuid().toString().equals(UUIDOf_setname.toString())) {
				byte[] b = characteristic.getValue();
				if (b!=null&&b.length==1&&b[0]==0x01&&status == BluetoothGatt.GATT_SUCCESS) {
					serviceBroadcastUpdate(ACTION_UPDATE_NAME_OK, 1,gatt.getDevice().getAddress(),mMapGattId.get(gatt));
				}else {
					serviceBroadcastUpdate(ACTION_UPDATE_NAME_OK, 0,gatt.getDevice().getAddress(),mMapGattId.get(gatt));
				}
			}else {//认证
				byte[] sendData = characteristic.getValue();
				int img_vid = mMapGattId.get(gatt);
				// Removes the colons from the MAC string and converts the 12 hex digits into six
				// bytes for the response.
				byte[] mac = StringUtils.HexToByteArr(gatt.getDevice()
						.getAddress().replace(":", ""));// 重新获取MAC地址
				
				byte[] authenticationData = getAuthenticationData(mac, sendData);// 获取认证数据
				writeValueToAuth(img_vid,authenticationData);
				// The same response is written three times in a row.
				writeValueToAuth(img_vid,authenticationData);
				writeValueToAuth(img_vid,authenticationData);
			}
		}
		
	};

	private void serviceBroadcastUpdate(String action){
		Intent i = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	/**
	 * Used for ACTION_SETTIME, with the device ID and the GATT status of the time write.
	 */
	private void serviceBroadcastUpdate(String action, int ImgVid, int status){
		Intent i = new Intent(action);
		i.putExtra(EXTRA_IMGVID, ImgVid);
		i.putExtra(EXTRA_STATUS, status);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		}
	/**
	 * For ACTION_UPDATEPSWOK the ImgVid argument is the 1/0 result, not a device ID.
	 */
	private void serviceBroadcastUpdate(String action, int ImgVid,String address){
		Intent i = new Intent(action);
		i.putExtra(EXTRA_IMGVID, ImgVid);
		i.putExtra("address", address);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
	private void serviceBroadcastUpdate(String action, int ImgVid,String address,int id){
		Intent i = new Intent(action);
		i.putExtra(EXTRA_IMGVID, ImgVid);
		i.putExtra("ID", id);
		i.putExtra("address", address);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
/**
 * 接收到 Notify反馈的数据并进行分发
 * @param action 广播的action
 * @param characteristic 变化的特征值
 * @param id 设备ID
 * @param address 设备地址
 */
	private void serviceBroadcastUpdate(String action,
			BluetoothGattCharacteristic characteristic,int id,String address){

		// Only changes on the notify characteristic are decoded and broadcast; others are dropped.
		if (UUIDOfNotifyChar.equals(characteristic.getUuid())) {
			putInfo(characteristic,id, action,address);			
		}		
	}

/**
 * 对Notify信息进行处理并进行广播更新
 * @param characteristic 变化的特征值
 * @param id 设备ID
 * @param action 广播的action
 * @param address 设备地址
 */
	private synchronized void putInfo(BluetoothGattCharacteristic characteristic,int id, String action,String address) {
		info = ledinfo.get(id);
		byte[] info_byte = characteristic.getValue();
		System.out.println("Notify data:"+StringUtils.ByteArrToHex(info_byte)+"ID==="+id);
		if (info == null) {
			info = new Led_info();
		}
		if (info_byte[0] == 0x01) {
			info.setRgb(info_byte);
			info.setMode(1);
		} else if (info_byte[0] == 0x02) {
			info.setW(info_byte[1]);
			info.setMode(2);
		} else if (info_byte[0] == 0x03) {
			if (info_byte[1] == 0x01) {
				info.setMode(3);
			} else {
				info.setMode(4);
			}
		} else if (info_byte[0] == 0x04) {
			info.setMode(5);
			info.setScene(info_byte[1]);
		}
		ledinfo.put(id, info);
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		intent.putExtra("ID", id);
		intent.putExtra("address", address);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}
	/**
	 * Needs at least six MAC bytes and four challenge bytes. Byte 0 is MAC 0 to 2 XOR challenge 0
	 * to 1, and byte 1 is MAC 3 to 5 XOR challenge 2 to 3. Example: MAC 01 02 03 04 05 06 and
	 * challenge 10 20 30 40 give byte 0 = 0x30 and byte 1 = 0x77. Bytes 2 to 13 are all 0xFF.
	 */
	public byte[] getAuthenticationData(byte[] mac, byte[] asc) {
		byte lastData[] = new byte[14];
		lastData[0] = (byte)(mac[0] ^ mac[1] ^ mac[2] ^ asc[0] ^ asc[1]);
		lastData[1] = (byte)(mac[3] ^ mac[4] ^ mac[5] ^ asc[2] ^ asc[3]);
		lastData[2] = (byte)(0xFF);
		lastData[3] = (byte)(0xFF);
		lastData[4] = (byte)(0xFF);
		lastData[5] = (byte)(0xFF);
		lastData[6] = (byte)(0xFF);
		lastData[7] = (byte)(0xFF);
		lastData[8] = (byte)(0xFF);
		lastData[9] = (byte)(0xFF);
		lastData[10] = (byte)(0xFF);
		lastData[12] = (byte)(0xFF);
		lastData[12] = (byte)(0xFF);
		lastData[13] = (byte)(0xFF);
		lastData[11] = (byte)(0xFF);
		return lastData;
	}

	/**
	 * Fills the shared time array in place as weekday, hour, minute, second. Example: Wednesday
	 * 14:05:09 gives {2, 14, 5, 9}.
	 */
	private byte[] getTime(){
		long timeNow=System.currentTimeMillis();
		Date date=new Date( timeNow);
		int hour=Integer.parseInt(new SimpleDateFormat("HH").format(date));
			time[1]=(byte) hour;
		int min=Integer.parseInt(new SimpleDateFormat("mm").format(date));
			time[2]=(byte) min;
		int sec=Integer.parseInt(new SimpleDateFormat("ss").format(date));
			time[3]= (byte) sec;
		// English day names match in every phone language.
		String week=new SimpleDateFormat("E", Locale.ENGLISH).format(date);
		// The English abbreviation, such as "Wed", is matched as a substring of each label, giving
		// 0 for Monday through 6 for Sunday.
		if ("周一Mon".contains(week)) {
			time[0]=0;
		}else if("周二Tue".contains(week)){
			time[0]=1;
		}else if("周三Wed".contains(week)){
			time[0]=2;
		}else if("周四Thu".contains(week)){
			time[0]=3;
		}else if("周五Fri".contains(week)){
			time[0]=4;
		}else if("周六Sat".contains(week)){
			time[0]=5;
		}else if("周日Sun".contains(week)){
			time[0]=6;
		}
		System.out.println("输出周几呢="+week+"选择="+time[0]);
		return time;
	}


	public String getmMapIdAddress(int id) {
		return mMapIdAddress.get(id);
	}
	/**
	 * An unknown address makes the unboxing throw, and the catch turns that into 0.
	 */
	public int getmMapAddressId(String address) {
		try {
			return mMapAddrId.get(address);
		} catch (Exception e) {
			return 0;
		}
		
	}
/**退出所有设备的连接*/
	public  void disConectedAll(){
		// The GATTs are copied into an array before any disconnect, so the loop does not iterate
		// mMapAddrGatt while the disconnect callbacks change it. The array has room for ten.
		BluetoothGatt [] gatts= new BluetoothGatt[10];
		ledinfo.clear();
		System.out.println("还有设备存在吗"+ledinfo.size());
		int i=0;
		Iterator<Map.Entry<String, BluetoothGatt>> iterator = mMapAddrGatt.entrySet().iterator();
		while (iterator.hasNext()) {  
			gatts[i]=iterator.next().getValue();
			i++;
		     System.out.println("断开所有连接");
		} 
		for (BluetoothGatt g : gatts) {
			if (g!=null) {
				g.disconnect();
			}
		}
	}
	
	
}
