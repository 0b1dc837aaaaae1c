// Stand-in for the Bluetooth seal devices (the physical e-seals the seal SDK drives): BLE peripherals wired into
// Robolectric's Bluetooth shadows, switched on for every Robolectric run (src/test/resources/robolectric.properties).
// The seals near the phone are those the server stand-in's data names (seal.applications[].bluetooth in
// stubs/server/data.json), switched on: each LE scan the phone starts hears each of them under its Bluetooth name
// once its advertising interval has passed. A GATT connection to a seal finds one service with one write + notify
// characteristic (and its notification descriptor), and over it the seal speaks the SDK's own protocol
// (com.lorsalia.sdk.util.BluetoothConstants): "#FTVRC8F=<n>$" unlocks it for n stamps and is acknowledged with
// "#R1UTBNCM$", "#AHCF4A$" locks it, each stamp made while unlocked reports the count left as "#SOXEAG=<n>$", and a
// flat battery sends "#ERLOQS2G$". When the link drops the seal locks itself. Frames travel in packets of at most 20
// bytes, in both directions. What the user does with a seal (stamping, carrying it away) goes through named().
package com.lorsalia.sdk.standin;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SealDeviceStandIn {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHANNEL = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final int PACKET = 20;
    private static final String DATA = "stubs/server/data.json";
    private static final long ADVERTISING_INTERVAL = 500;

    private final String name;
    private final String address;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StringBuilder incoming = new StringBuilder();
    private final List<String> heard = new ArrayList<>();

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic channel;
    private boolean connected;
    private boolean notifying;
    private boolean locked = true;
    private int leftCount;

    private SealDeviceStandIn(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** The seal of that Bluetooth name near the phone; null when the data names none. */
    public static SealDeviceStandIn named(Context context, String name) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return ((Radio) Shadow.extract(adapter)).seals().get(name);
    }

    /** The seal's advertisement reaches a scan of the phone's. */
    private void advertise(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback scan) {
        if (device == null) {
            device = adapter.getRemoteDevice(address);
            shadowOf(device).setName(name);
            shadowOf(device).setGattConnectionInterceptor(this::accept);
        }
        scan.onLeScan(device, -60, new byte[0]);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt link = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        channel = new BluetoothGattCharacteristic(CHANNEL,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        channel.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(channel);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(channel);
        phone = link.getGattCallback();
        link.setGattCallback(new Ear(phone));
        notifying = false;
        incoming.setLength(0);
        // The link comes up a moment after the phone asks for it, not inside connectGatt.
        handler.post(() -> {
            if (gatt == newGatt) {
                link.notifyConnection(address);
            }
        });
    }

    /** The user presses the seal onto the paper. It stamps only while unlocked with uses left. */
    public boolean stamp() {
        if (!connected || locked || leftCount <= 0) {
            return false;
        }
        leftCount--;
        send("#SOXEAG=" + leftCount + "$");
        return true;
    }

    /** The seal's battery runs low. */
    public void batteryLow() {
        send("#ERLOQS2G$");
    }

    /** The seal is carried out of range (or switched off): the link drops. */
    public void goOutOfRange() {
        if (gatt != null && connected) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isLocked() {
        return locked;
    }

    public int leftCount() {
        return leftCount;
    }

    /** Every frame the phone has sent to the seal, in order. */
    public List<String> heard() {
        return heard;
    }

    private void send(String frame) {
        if (!connected || !notifying) {
            return;
        }
        byte[] bytes = frame.getBytes(ASCII);
        for (int i = 0; i < bytes.length; i += PACKET) {
            final byte[] packet = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PACKET));
            final BluetoothGatt link = gatt;
            handler.post(() -> {
                if (connected && link == gatt) {
                    channel.setValue(packet);
                    phone.onCharacteristicChanged(link, channel, packet);
                }
            });
        }
    }

    private void hear(byte[] packet) {
        incoming.append(new String(packet, ASCII));
        int end;
        while ((end = incoming.indexOf("$")) >= 0) {
            String frame = incoming.substring(0, end + 1);
            incoming.delete(0, end + 1);
            frame = frame.substring(Math.max(0, frame.lastIndexOf('#')));
            heard.add(frame);
            if (frame.startsWith("#FTVRC8F=")) {
                leftCount = Integer.parseInt(frame.substring("#FTVRC8F=".length(), frame.length() - 1));
                locked = false;
                send("#R1UTBNCM$");
            } else if (frame.equals("#AHCF4A$")) {
                locked = true;
            }
        }
    }

    /** Listens on the link for what the phone writes and passes every event on to the phone's own callback. */
    private final class Ear extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;

        Ear(BluetoothGattCallback phone) {
            this.phone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) {
                notifying = false;
                locked = true;
            }
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (NOTIFY_CONFIG.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
            }
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (CHANNEL.equals(characteristic.getUuid()) && characteristic.getValue() != null) {
                hear(characteristic.getValue());
            }
            phone.onCharacteristicWrite(g, characteristic, status);
        }
    }

    /** The phone's Bluetooth radio, with the seals the data names near it. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        @RealObject
        private BluetoothAdapter adapter;
        private Map<String, SealDeviceStandIn> seals;
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Implementation
        @Override
        protected boolean startLeScan(UUID[] serviceUuids, final BluetoothAdapter.LeScanCallback callback) {
            boolean started = super.startLeScan(serviceUuids, callback);
            for (final SealDeviceStandIn seal : started ? seals().values() : new ArrayList<SealDeviceStandIn>()) {
                handler.postDelayed(() -> {
                    if (getLeScanCallbacks().contains(callback)) {
                        seal.advertise(adapter, callback);
                    }
                }, ADVERTISING_INTERVAL);
            }
            return started;
        }

        synchronized Map<String, SealDeviceStandIn> seals() {
            if (seals == null) {
                seals = new LinkedHashMap<>();
                try {
                    String data = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
                    for (JsonElement a : new JsonParser().parse(data).getAsJsonObject().getAsJsonObject("seal").getAsJsonArray("applications")) {
                        String name = a.getAsJsonObject().get("bluetooth").getAsString();
                        if (!seals.containsKey(name)) {
                            seals.put(name, new SealDeviceStandIn(name, String.format("C0:FF:EE:00:00:%02X", seals.size() + 1)));
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("no seal data in " + DATA, e);
                }
            }
            return seals;
        }
    }
}
