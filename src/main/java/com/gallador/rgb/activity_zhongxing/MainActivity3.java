/*
 * Scans for BLE advertisements carrying one service UUID, keeps a map from device address to a
 * type byte, and shows how many devices of each type 1 to 4 were seen as badges on four icons. A
 * result counts only if its name field reads "SKLight" and its manufacturer data has the expected
 * length. After Bluetooth is switched on through onActivityResult, appAutoConnScannerCall starts a
 * loop that stops and restarts the scan every 10 seconds; onResume also starts a single scan when
 * location permission is held. While resumed, show_runable redraws from the map and clears it
 * every 6 seconds, and the scan callbacks redraw on their own counters. Tapping an icon whose
 * badge is nonzero opens Main2Activity with that type number and label.
 */
package com.gallador.rgb.activity_zhongxing;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.util.ParseLeAdvData;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class MainActivity3 extends Activity implements View.OnClickListener {

    private static final String TAG = "MyLog";


    public final String IMGVIEW_ID = "com.gallador.rgb.MainActivity.IMGVIEW_ID";
    /**
     * Request code matched in onActivityResult for the enable-Bluetooth prompt.
     */
    private final int REQUEST_ENABLE_BT = 1;
    /**
     * Length of each scan window before the stop-and-restart runnable fires.
     */
    private final long SCAN_LE_PERIOD = 10 * 1000;//扫描10秒

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Keyed by address, so a device heard again overwrites its entry and is counted once per
     * window. It is cleared by show_runable, by every sixth batch callback and by a scan failure.
     */
    public HashMap<String, Integer> devAddrTotype = new HashMap<String, Integer>();
    /**
     * Created during field initialisation, so its runnables run on the looper of the thread that
     * builds the activity.
     */
    Handler mHandler = new Handler();


    ImageButton btn_menu;
    //显示类型1-4定义
    ImageView imav1, imav2, imav3, imav4;

    /**
     * Both are replaced on each setIconDimmed call and hold only the last icon's drawing objects.
     */
    Paint paint;
    Canvas canvas;
    TextView txt_type1, txt_type2, txt_type3, txt_type4;

    /**
     * 刷新显示图标
     */
    private Runnable show_runable = new Runnable() {
        public void run() {
            // Redraws before clearing, so the badges reflect devices heard during the last 6
            // seconds; the repost keeps it going until onPause removes it.
            RefreshView();
            devAddrTotype.clear();
            mHandler.postDelayed(this, 6000);
        }
    };
    /**
     * handler消息类型 停止搜索BLE后重新开始扫描
     */
    private Runnable appAutoConnStopScanLeThread = new Runnable() {
        public void run() {
            // Stops the current scan, then appAutoConnScannerCall(true) starts a new one and
            // reposts this runnable, which forms the 10 second loop.
            stopScan();
            Log.d(TAG, "MainActivity->appAutoConnStopScanLeThread.....");

            appAutoConnScannerCall(true);
        }
    };
    /**
     * 角标显示
     */
    BadgeView badgev1, badgev2, badgev3, badgev4;
    /**
     * Set once appAutoConnScannerCall(true) has started the restart loop; onPause stops the loop
     * and onResume starts it again.
     */
    private boolean autoConnScanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.led_type);
        int version = getSystemVersion();


        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // finish() does not end onCreate, so the adapter lookup and init below still run.
            showDebugMsgOnScreen("Your Phone not supports BLE..");
            finish();//没有ble的直接退出吧
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();


        if (mBluetoothAdapter == null) {
            showDebugMsgOnScreen("mBluetoothAdapter error..");
            // With no adapter the process is ended at once.
            System.exit(0);
            return;
        } else if (!mBluetoothAdapter.isEnabled()) {
            // The user's answer arrives in onActivityResult, which is where the scan loop is
            // started.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {

            System.out.println("系统版本号" + getSystemVersion());
            // Runtime permissions apply from API 23. In this branch Bluetooth is already on, and
            // no scan is started here; onResume starts a single scan once the permission is
            // granted.
            if (version >= 23) {
                System.out.println("输出日志");
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permission == PackageManager.PERMISSION_DENIED) {
                    Log.d("AAAAAAAAAAA", "请求权限code=" + permission);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            100);

                }
            }

        }

        // Reached on every path except the System.exit one, including after finish().
        init();
        Log.d(TAG, "MainActivity->Start Activity..");
    }


    public static int getSystemVersion() {

        return Build.VERSION.SDK_INT;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 100 matches both permission requests in this class. Each denied entry shows a hint,
        // opens this app's system settings page and finishes the activity.
        if (requestCode == 100) {

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//权限未授予
                    //提示语
                    Toast.makeText(MainActivity3.this, getResources().getString(R.string.location), Toast.LENGTH_LONG).show();
                    //引导用户到设置中去进行设置
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    finish();

                }
            }
        }
    }

    /**
     * Binds the four icons, their badges and labels, and registers click handling. Icons start
     * bright, with no badge count, until the first RefreshView sets the real state.
     */
    private void init() {
        imav1 = (ImageView) findViewById(R.id.type1);
        imav2 = (ImageView) findViewById(R.id.type2);
        imav3 = (ImageView) findViewById(R.id.type3);
        imav4 = (ImageView) findViewById(R.id.type4);

        //设置彩色和黑白图形
        setIconDimmed(imav1, false);
        setIconDimmed(imav2, false);
        setIconDimmed(imav3, false);
        setIconDimmed(imav4, false);

        badgev1 = new BadgeView(this);
        badgev1.setTargetView(imav1);
        badgev1.setTextSize(15);
        badgev1.setPadding(0, 0, 30, 30);
        badgev1.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // Clears the badge background so only the count text is drawn over the icon.
        badgev1.setBackground(null);

        badgev2 = new BadgeView(this);
        badgev2.setTargetView(imav2);
        badgev2.setTextSize(15);
        badgev2.setPadding(0, 0, 30, 30);
        badgev2.setBackground(null);
        badgev2.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);

        badgev3 = new BadgeView(this);
        badgev3.setTextSize(15);
        badgev3.setPadding(0, 0, 30, 30);
        badgev3.setTargetView(imav3);
        badgev3.setBackground(null);
        badgev3.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);

        badgev4 = new BadgeView(this);
        badgev4.setTargetView(imav4);
        badgev4.setTextSize(15);
        badgev4.setPadding(0, 0, 30, 30);
        badgev4.setBackground(null);
        badgev4.setBadgeGravity(Gravity.BOTTOM | Gravity.RIGHT);

        txt_type1 = (TextView) findViewById(R.id.txt_type1);
        txt_type2 = (TextView) findViewById(R.id.txt_type2);
        txt_type3 = (TextView) findViewById(R.id.txt_type3);
        txt_type4 = (TextView) findViewById(R.id.txt_type4);

        imav4.setOnClickListener(this);
        imav3.setOnClickListener(this);
        imav2.setOnClickListener(this);
        imav1.setOnClickListener(this);

        btn_menu = (ImageButton) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        System.out.println("回调函数");
        // On RESULT_OK the permission is requested without checking the current state, and the
        // scan loop starts without waiting for the answer. A refusal is then handled in
        // onRequestPermissionsResult, which finishes the activity; any other result finishes it at
        // once.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                System.out.println("系统版本号" + getSystemVersion());
                if (getSystemVersion() >= 23) {
                    System.out.println("输出日志");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            100);
                }
                appAutoConnScannerCall(true);
            } else {
                finish();
            }
        }
    }


    /**
     * true marks the loop as started, starts a scan and schedules the stop-and-restart runnable.
     * false only stops the current scan and leaves any pending runnable posted.
     */
    private void appAutoConnScannerCall(boolean enable) {

        if (enable) {
            autoConnScanning = true;
            startScan();
            mHandler.postDelayed(appAutoConnStopScanLeThread, SCAN_LE_PERIOD);
            Log.d(TAG, "MainActivity->scanning BLE......");
        } else {
            stopScan();
        }
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        // Does nothing while the adapter is disabled.
        if (mBluetoothAdapter.isEnabled()) {
            System.out.println("执行这里");
            BluetoothLeScannerCompat mLEScaner = BluetoothLeScannerCompat.getScanner();

            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setUseHardwareFilteringIfSupported(false)
                    .build();
            List<ScanFilter> filters = new ArrayList<>();

            ParcelUuid serviceUuid = ParcelUuid.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
            filters.add(new ScanFilter.Builder().setServiceUuid(serviceUuid).build());
            // Any exception from startScan is caught and only printed, not rethrown.
            try {
                mLEScaner.startScan(filters, settings, scanCallback);
            } catch (Exception e) {
                System.out.println("已经运行");
            }
        }
    }

    /**
     * Shared by both scan callbacks; each resets it to 0 when it reaches its own threshold.
     */
    int count = 0;

    public void stopScan() {

        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
    }

    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Counted before any checks, so rejected results also advance the redraw counter.
            count++;
            // Reads the advertised field selected by 0x09 as a string in the platform default
            // charset; it must equal "SKLight" exactly.
            String s = new String(ParseLeAdvData.adv_report_parse((short) 0x09, result.getScanRecord().getBytes()));
            byte[] data = result.getScanRecord().getManufacturerSpecificData(0x3111);
            // Single results need exactly 12 bytes of manufacturer data under id 0x3111; any other
            // length or absent data drops the result.
            if (null == data || data.length != 12) {
                System.out.print("数据类型不符合");
                return;
            } else {
                if (!s.equals("SKLight")) {
                    return;
                }

                // The seventh byte is stored as the type. The byte cast sign-extends, so 0x82
                // becomes -126, which matches no case in RefreshView and is never counted.
                devAddrTotype.put(result.getDevice().getAddress(), (int) data[6]);
                // Single results redraw from the third callback on, rejected ones counted, without
                // clearing the map; clearing is left to show_runable.
                if (count >= 3) {
                    RefreshView();
                    count = 0;
                }


            }
        }

        // Batched results must carry exactly 8 bytes of manufacturer data, unlike the 12 required
        // for single results.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            count++;
            System.out.println("第几次" + count);

             /* 这种扫描模式会存在数据的汇总，一次拿到很多数据*/
            for (ScanResult result : results) {
                String s = new String(ParseLeAdvData.adv_report_parse((short) 0x09, result.getScanRecord().getBytes()));
                System.out.println("名字" + s);


                byte[] data = result.getScanRecord().getManufacturerSpecificData(0x3111);
                System.out.println("输出数据" + result.getTimestampNanos());
                /**
                 * 这是包含了一次数据的解析
                 * */
                if (null == data || data.length != 8) {
                    System.out.print("数据类型不符合");
                    return;
                } else {

                    if (!s.equals("SKLight")) {
                        return;
                    }
                    System.out.println("扫描到新设备");
                    devAddrTotype.put(result.getDevice().getAddress(), (int) data[6]);
                }

            }

            // Every sixth batch callback redraws and then clears the map, just as show_runable
            // does.
            if (count == 6) {
                RefreshView();
                devAddrTotype.clear();
                count = 0;
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Clearing before the redraw zeroes every badge and dims all four icons.
            devAddrTotype.clear();

            Toast.makeText(MainActivity3.this, "Cannot start Bluetooth scan", Toast.LENGTH_SHORT).show();
            RefreshView();

        }
    };


    /**
     * 列表刷新
     */
    public void RefreshView() {
        int type1count = 0, type2count = 0, type3count = 0, type4count = 0;
        for (Map.Entry<String, Integer> item : devAddrTotype.entrySet()) {
            int type = item.getValue();
            switch (type) {
                case 1:
                    type1count++;
                    break;
                case 2:
                    type2count++;
                    break;
                case 3:
                    type3count++;
                    break;
                case 4:
                    type4count++;
                    break;
            }

        }
        badgev1.setBadgeCount(type1count);
        badgev2.setBadgeCount(type2count);
        badgev3.setBadgeCount(type3count);
        badgev4.setBadgeCount(type4count);

        show(imav1, type1count);
        show(imav2, type2count);
        show(imav3, type3count);
        show(imav4, type4count);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning resumes only with location permission already granted; the 6 s refresh is
        // posted either way, and the restart loop once it has been started.
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // No permission request is made here; onCreate and onActivityResult handle that.
        if (locationPermission == PackageManager.PERMISSION_GRANTED) {
            System.out.println("准备扫描");
            startScan();
        }
        // onPause removes this runnable, so each resume leaves exactly one posted.
        mHandler.postDelayed(show_runable, 6000);
        if (autoConnScanning) {
            // The runnable is removed before reposting so the restart loop never has two runs
            // pending.
            mHandler.removeCallbacks(appAutoConnStopScanLeThread);
            mHandler.postDelayed(appAutoConnStopScanLeThread, SCAN_LE_PERIOD);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Stops the scan, its restart loop and the periodic refresh while the screen is hidden.
        stopScan();
        mHandler.removeCallbacks(show_runable);
        mHandler.removeCallbacks(appAutoConnStopScanLeThread);

    }

    private void showDebugMsgOnScreen(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Taps on an icon whose badge is zero do nothing. After an icon opens Main2Activity its badge
     * is zeroed, but the map keeps its entries, so the next RefreshView can show the count again.
     */
    @Override
    public void onClick(View v) {

        int show = 0;
        // Built before the switch and replaced in the menu case; it is only started when a badge
        // count is above zero.
        Intent intent = new Intent(MainActivity3.this, Main2Activity.class);
        switch (v.getId()) {
            case R.id.type1:
                // 如果有连接设备
                if (badgev1.getBadgeCount() > 0) {

                    intent.putExtra("type", 1);
                    intent.putExtra("type_name", txt_type1.getText().toString());
                    startActivity(intent);
                    show = 1;
                }
                break;
            case R.id.type2:
                if (badgev2.getBadgeCount() > 0) {
                    intent.putExtra("type", 2);
                    intent.putExtra("type_name", txt_type2.getText().toString());
                    startActivity(intent);
                    show = 2;
                }
                break;

            case R.id.type3:
                if (badgev3.getBadgeCount() > 0) {
                    intent.putExtra("type", 3);
                    intent.putExtra("type_name", txt_type3.getText().toString());
                    startActivity(intent);
                    show = 3;
                }
                break;
            case R.id.type4:
                if (badgev4.getBadgeCount() > 0) {
                    intent.putExtra("type", 4);
                    intent.putExtra("type_name", txt_type4.getText().toString());
                    startActivity(intent);
                    show = 4;
                }
                break;


            case R.id.btn_menu:
                intent = new Intent(MainActivity3.this, MenuActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

        if (show != 0) {
            if (show == 1)
                badgev1.setBadgeCount(0);
            if (show == 2)
                badgev2.setBadgeCount(0);
            if (show == 3)
                badgev3.setBadgeCount(0);
            if (show == 4)
                badgev4.setBadgeCount(0);
        }
    }

    /**
     * 根据传入值显示彩色和黑白图形
     */
    public void setIconDimmed(ImageView iv, boolean dimmed) {

        // 定义颜色变换矩阵
        float colorMatrix[] = new float[20];
        float r, g, b;
        if (!dimmed) {// false显示彩色图形
            r = 200f;
            g = 200f;
            b = 200f;
        } else {
            r = 100f;
            g = 100f;
            b = 100f;
        }
        colorMatrix[0] = r / 127;
        colorMatrix[1] = 0;
        colorMatrix[2] = 0;
        colorMatrix[3] = 0;
        colorMatrix[4] = 0;
        colorMatrix[5] = 0;
        colorMatrix[6] = g / 127;
        colorMatrix[7] = 0;
        colorMatrix[8] = 0;
        colorMatrix[9] = 0;
        colorMatrix[10] = 0;
        colorMatrix[11] = 0;
        colorMatrix[12] = b / 127;
        colorMatrix[13] = 0;
        colorMatrix[14] = 0;
        colorMatrix[15] = 0;
        colorMatrix[16] = 0;
        colorMatrix[17] = 0;
        colorMatrix[18] = 1;
        colorMatrix[19] = 0;
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(
                colorMatrix));


        // The first call caches the unfiltered bitmap in the view tag, and later calls filter that
        // cached original, so brightening or dimming never compounds. On the first call the
        // drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap mBitmap = (Bitmap) iv.getTag();
        if (mBitmap == null) {
            mBitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            iv.setTag(mBitmap);
        }
        // The filtered original is drawn onto a mutable ARGB_8888 copy, which then replaces the
        // view's image.
        Bitmap bitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(mBitmap, new Matrix(), paint);
        iv.setImageBitmap(bitmap);

    }

    /**
     * Any positive count shows the icon bright; zero shows it dimmed.
     */
    private void show(ImageView iv, int count) {
        if (count > 0) {

            setIconDimmed(iv, false);
        } else {
            setIconDimmed(iv, true);
        }
    }

}
