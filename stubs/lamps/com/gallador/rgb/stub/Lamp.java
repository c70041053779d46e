// Stand-in for one SKLight lamp, a Bluetooth LE device these machines lack. It plays the lamp
// through Robolectric's Bluetooth shadows: it advertises to the system LE scanner, answers
// connectGatt with the lamp's services, keeps its state, password, name and timer, and notifies
// its state to the app.
package com.gallador.rgb.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Lamp {
    static final UUID CONTROL = uuid(0xfff0), COMMAND = uuid(0xfff1), STATE = uuid(0xfff2),
            AUTH = uuid(0xfff3), SETTINGS = uuid(0xfff4), HEARTBEAT = uuid(0xfff5),
            CLOCK = uuid(0xfff6), TIMER = uuid(0xfff7), PASSWORD = uuid(0xfff8), NAME = uuid(0xfff9),
            CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** How often the lamp advertises while no app is connected. */
    static final long ADVERTISING_MS = 1000;

    public final String address;
    public final int type;
    private String name;
    private String password;
    /** The last command without its 0xFA head: 01 R G B colour, 02 W white, 03 01/02 on/off, 04 n scene. */
    private byte[] state = {0x01, (byte) 0xff, 0x00, 0x00};
    private byte[] timer = new byte[9];
    /** The last clock the app set: weekday (0 Monday), hour, minute, second. */
    private byte[] clock = new byte[4];
    private int heartbeats;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic stateChar;
    private byte[] challenge;
    private boolean connected, answered, clockSet;

    public Lamp(String address, int type, String name) {
        this(address, type, name, "1234");
    }

    public Lamp(String address, int type, String name, String password) {
        this.address = address;
        this.type = type;
        this.name = name;
        this.password = password;
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /** Switches the lamp on: it answers connections and advertises until an app connects. */
    public Lamp advertise() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    sendAdvertisement();
                }
                main.postDelayed(this, ADVERTISING_MS);
            }
        });
        return this;
    }

    /** The lamp drops the connection, as when it is switched off at the wall or goes out of range. */
    public void disconnect() {
        if (connected) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** The link drops with this GATT status, e.g. 133 (GATT_ERROR) as an unstable link reports. */
    public void disconnect(int status) {
        if (connected) {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** The advertisement: flags, service 0xFFF4, name "SKLight", maker data 0x3111 and 0x4360. */
    byte[] advertisement() {
        byte[] key = new byte[4];
        random.nextBytes(key);
        byte[] data = new byte[12];
        System.arraycopy(key, 0, data, 2, 4);
        data[6] = (byte) type;
        byte[] psw = password.getBytes();
        for (int i = 0; i < 4; i++) {
            data[8 + i] = (byte) (psw[i] ^ key[i]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        structure(out, 0x01, new byte[] {0x06});
        structure(out, 0x03, new byte[] {(byte) 0xf4, (byte) 0xff});
        structure(out, 0x09, "SKLight".getBytes());
        structure(out, 0xff, concat(new byte[] {0x11, 0x31}, data));
        structure(out, 0xff, concat(new byte[] {0x60, 0x43}, name.getBytes()));
        return out.toByteArray();
    }

    private static void structure(ByteArrayOutputStream out, int adType, byte[] data) {
        out.write(data.length + 1);
        out.write(adType);
        out.write(data, 0, data.length);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** Hands the advertisement to every running scan of the system LE scanner whose filters match. */
    private void sendAdvertisement() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && (scan.scanFilters().isEmpty() || matches(scan.scanFilters(), result))) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** connectGatt reached this lamp: offer its services and report the connection. */
    private void onConnectGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new LampSide());
        BluetoothGattService control = new BluetoothGattService(CONTROL, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        control.addCharacteristic(characteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE));
        stateChar = characteristic(STATE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        stateChar.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        control.addCharacteristic(stateChar);
        challenge = new byte[4];
        random.nextBytes(challenge);
        control.addCharacteristic(readWrite(AUTH, challenge));
        BluetoothGattService settings = new BluetoothGattService(SETTINGS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        settings.addCharacteristic(characteristic(HEARTBEAT, BluetoothGattCharacteristic.PROPERTY_WRITE));
        settings.addCharacteristic(characteristic(CLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE));
        settings.addCharacteristic(readWrite(TIMER, timer.clone()));
        settings.addCharacteristic(readWrite(PASSWORD, new byte[] {0x00}));
        settings.addCharacteristic(readWrite(NAME, new byte[] {0x00}));
        shadow.addDiscoverableService(control);
        shadow.addDiscoverableService(settings);
        connected = true;
        answered = false;
        clockSet = false;
        main.post(() -> shadow.notifyConnection(address));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        return new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static BluetoothGattCharacteristic readWrite(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
        c.setValue(value);
        return c;
    }

    /** What a write from the app does to the lamp. */
    private synchronized void onWrite(BluetoothGattCharacteristic c, byte[] value) {
        UUID uuid = c.getUuid();
        if (COMMAND.equals(uuid) && value.length > 1 && value[0] == (byte) 0xfa) {
            state = Arrays.copyOfRange(value, 1, value.length);
            notifyState();
        } else if (AUTH.equals(uuid)) {
            answered = Arrays.equals(Arrays.copyOf(value, 2), expectedAnswer());
        } else if (HEARTBEAT.equals(uuid)) {
            heartbeats++;
        } else if (CLOCK.equals(uuid)) {
            clock = value.clone();
            clockSet = true;
            notifyState();
        } else if (TIMER.equals(uuid)) {
            timer = value.clone();
        } else if (PASSWORD.equals(uuid)) {
            boolean accepted = value.length == 12 && password.equals(new String(value, 0, 4))
                    && new String(value, 4, 4).equals(new String(value, 8, 4));
            if (accepted) {
                password = new String(value, 4, 4);
            }
            c.setValue(new byte[] {(byte) (accepted ? 0x01 : 0x00)});
        } else if (NAME.equals(uuid)) {
            name = new String(value);
            c.setValue(new byte[] {0x01});
        }
    }

    /** The first two bytes of the answer to the challenge: MAC and challenge bytes folded by XOR. */
    private byte[] expectedAnswer() {
        String[] mac = address.split(":");
        byte[] m = new byte[6];
        for (int i = 0; i < 6; i++) {
            m[i] = (byte) Integer.parseInt(mac[i], 16);
        }
        return new byte[] {(byte) (m[0] ^ m[1] ^ m[2] ^ challenge[0] ^ challenge[1]),
                (byte) (m[3] ^ m[4] ^ m[5] ^ challenge[2] ^ challenge[3])};
    }

    /** Once the app has answered the challenge and set the clock, each clock set and command sends the state on fff2. */
    private void notifyState() {
        if (!answered || !clockSet) {
            return;
        }
        final byte[] value = state.clone();
        final BluetoothGatt target = gatt;
        main.post(() -> {
            if (connected && target == gatt) {
                stateChar.setValue(value);
                app.onCharacteristicChanged(target, stateChar, value);
            }
        });
    }

    /** The lamp's end of the connection: it sees each write before the app hears of it. */
    private class LampSide extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWrite(c, c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }
    }

    public synchronized String name() {
        return name;
    }

    public synchronized String password() {
        return password;
    }

    /** The lamp's state, as it notifies it: 01 R G B, 02 W, 03 01/02, 04 n. */
    public synchronized byte[] state() {
        return state.clone();
    }

    public synchronized byte[] timer() {
        return timer.clone();
    }

    public synchronized byte[] clock() {
        return clock.clone();
    }

    /** The app has closed its end of the last connection. */
    public boolean isReleased() {
        return gatt != null && shadowOf(gatt).isClosed();
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    public boolean isConnected() {
        return connected;
    }
}
