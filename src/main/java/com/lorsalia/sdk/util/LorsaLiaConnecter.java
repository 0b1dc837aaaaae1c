package com.lorsalia.sdk.util;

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
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 智能印章蓝牙连接：扫描印章、建立 BLE 连接、收发印章指令（BluetoothConstants）。
 * <p>
 * The seal is found by the Bluetooth id the server gives for it (its address or its advertised
 * name). Once connected, the first characteristic that can both notify and be written is the
 * message channel. Messages are ASCII frames from "#" to "$"; a frame may arrive split over
 * several notifications. Every OnDevicesCallback call is made on the main thread.
 */
public class LorsaLiaConnecter {

    private static final String TAG = "LorsaLiaConnecter";

    /** One scan round; each round without the seal is reported through onDevicesNotFind. */
    private static final long SCAN_PERIOD = 10 * 1000;
    /** Longest wait for pending writes (such as the lock command) before a disconnect. */
    private static final long DISCONNECT_WAIT = 1000;
    /** BLE writes without a negotiated MTU carry at most 20 bytes. */
    private static final int MAX_PACKET = 20;
    /** The standard Client Characteristic Configuration descriptor, used to turn notifications on. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private static LorsaLiaConnecter sInstance;

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mChannel;
    private OnDevicesCallback mCallback;
    private String mBluetoothNo;
    private boolean isScanning;

    private final StringBuilder mReceived = new StringBuilder();
    private final LinkedList<byte[]> mWriteQueue = new LinkedList<>();
    private boolean isWriting;
    private boolean mCloseAfterWrite;

    public interface OnDevicesCallback {
        /** 已连接上印章 */
        void onDevicesConnect();

        /** 本轮扫描未找到印章（扫描继续） */
        void onDevicesNotFind();

        /** 与印章的连接已断开 */
        void onDevicesDisConnect();

        /** 指令通道已就绪，可以收发指令 */
        void onChannelAttached();

        /** 印章盖了一次章，上报剩余次数 */
        void onReceiveLeftCount(int leftCount);

        /** 印章电量低 */
        void onReceiveBatteryLow();
    }

    private LorsaLiaConnecter(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LorsaLiaConnecter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LorsaLiaConnecter(context);
        }
        return sInstance;
    }

    /**
     * @return false when the phone has no Bluetooth LE
     */
    public boolean initBLE() {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
        return mBluetoothAdapter != null;
    }

    public boolean isBleOpen() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Scans until the seal with this Bluetooth id is found, then connects to it. The search goes on
     * round after round until the seal is found or disConnect is called.
     */
    public void startScanBLE(String bluetoothNo, OnDevicesCallback callback) {
        mBluetoothNo = bluetoothNo;
        mCallback = callback;
        startScan();
    }

    private void startScan() {
        if (mBluetoothAdapter == null || isScanning) {
            return;
        }
        isScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
        if (isScanning) {
            mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
        } else {
            Log.e(TAG, "start scan failed");
        }
    }

    private void stopScan() {
        mHandler.removeCallbacks(mScanTimeout);
        if (isScanning && mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        isScanning = false;
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (mCallback != null) {
                mCallback.onDevicesNotFind();
                startScan();
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isScanning && mGatt == null && isTargetDevice(device)) {
                        stopScan();
                        Log.i(TAG, "found seal " + device.getAddress());
                        mGatt = device.connectGatt(mContext, false, mGattCallback);
                    }
                }
            });
        }
    };

    private boolean isTargetDevice(BluetoothDevice device) {
        if (TextUtils.isEmpty(mBluetoothNo)) {
            return false;
        }
        return mBluetoothNo.equalsIgnoreCase(device.getAddress()) || mBluetoothNo.equals(device.getName());
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onDevicesConnect();
                        }
                    }
                });
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gatt != mGatt) {
                            return;
                        }
                        closeGatt();
                        if (mCallback != null) {
                            mCallback.onDevicesDisConnect();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mGatt) {
                        attachChannel(gatt);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChannelReady();
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            final String text = new String(value, ASCII);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onReceive(text);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    isWriting = false;
                    writeNext();
                }
            });
        }
    };

    private void attachChannel(BluetoothGatt gatt) {
        mChannel = findChannel(gatt);
        if (mChannel == null) {
            Log.e(TAG, "no message channel on the seal");
            gatt.disconnect();
            return;
        }
        gatt.setCharacteristicNotification(mChannel, true);
        BluetoothGattDescriptor descriptor = mChannel.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            onChannelReady();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            onChannelReady();
        }
    }

    private BluetoothGattCharacteristic findChannel(BluetoothGatt gatt) {
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                if ((properties & notify) != 0 && (properties & write) != 0) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    private void onChannelReady() {
        if (mCallback != null) {
            mCallback.onChannelAttached();
        }
    }

    /**
     * Collects notification text and handles each complete "#...$" frame.
     */
    private void onReceive(String text) {
        mReceived.append(text);
        int end;
        while ((end = mReceived.indexOf("$")) >= 0) {
            String frame = mReceived.substring(0, end + 1);
            mReceived.delete(0, end + 1);
            int start = frame.lastIndexOf('#');
            if (start >= 0) {
                handleMessage(frame.substring(start));
            }
        }
    }

    private void handleMessage(String message) {
        Log.d(TAG, "receive " + message);
        if (mCallback == null) {
            return;
        }
        if (message.startsWith(BluetoothConstants.USE_DEVICE_LEFT_HEAD)) {
            mCallback.onReceiveLeftCount(BluetoothConstants.getLeftCount(message));
        } else if (BluetoothConstants.BATTERY_LOW.equals(message)) {
            mCallback.onReceiveBatteryLow();
        }
    }

    /**
     * 将剩余可用次数下发给印章
     */
    public void setLeftCount(int leftCount) {
        send(String.format(BluetoothConstants.USE_FORMAT, leftCount));
    }

    /**
     * 锁定印章
     */
    public void lock() {
        send(BluetoothConstants.LOCK);
    }

    private void send(String message) {
        if (mGatt == null || mChannel == null) {
            return;
        }
        byte[] bytes = message.getBytes(ASCII);
        for (int i = 0; i < bytes.length; i += MAX_PACKET) {
            mWriteQueue.add(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + MAX_PACKET)));
        }
        writeNext();
    }

    /**
     * GATT allows one write at a time; the next packet goes out when the previous one is
     * confirmed.
     */
    private void writeNext() {
        if (isWriting) {
            return;
        }
        while (!mWriteQueue.isEmpty() && mGatt != null && mChannel != null) {
            mChannel.setValue(mWriteQueue.poll());
            if (mGatt.writeCharacteristic(mChannel)) {
                isWriting = true;
                return;
            }
            Log.e(TAG, "write failed");
        }
        if (mCloseAfterWrite) {
            closeGatt();
        }
    }

    /**
     * Stops scanning and closes the connection. Commands still being written (such as the lock
     * sent just before) are given a moment to reach the seal first. Nothing more is reported to
     * the callback.
     */
    public void disConnect() {
        mCallback = null;
        stopScan();
        mReceived.setLength(0);
        if (mGatt == null) {
            return;
        }
        if (isWriting || !mWriteQueue.isEmpty()) {
            mCloseAfterWrite = true;
            mHandler.postDelayed(mCloseRunnable, DISCONNECT_WAIT);
        } else {
            closeGatt();
        }
    }

    private final Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            closeGatt();
        }
    };

    private void closeGatt() {
        mHandler.removeCallbacks(mCloseRunnable);
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
        mChannel = null;
        mWriteQueue.clear();
        isWriting = false;
        mCloseAfterWrite = false;
    }
}
