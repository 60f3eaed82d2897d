// Stand-in for the car's OBD box, a device that is not rebuilt here. Through Robolectric's Bluetooth
// shadows it answers the app's LE scan, accepts its GATT connection on service 0xFFE0 with the serial
// characteristic 0xFFE1, collects the app's writes into frames (5A A5 LEN CMD P.. CS) and answers
// them: 0x6A with 0x6A and its 0xF3 version, each 0x3F firmware packet with 0x4F. It sends engine,
// trip and TPMS frames from values that its caller gives, only while connected.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class CarBox {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final String version;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = new ArrayList<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private boolean connected, notifying;
    // the firmware image being received: its announced size and XOR, and the next packet expected
    private ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int imageSize, imageCheck, nextPacket;
    private byte[] finishedImage;

    /** A box that advertises under name and address, and reports version (e.g. T1-170301). */
    public CarBox(String name, String address, String version) {
        this.address = address;
        this.version = version;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.post(this::advertise);
    }

    private void advertise() {
        if (!connected) {
            for (BluetoothAdapter.LeScanCallback scan
                    : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, new byte[0]);
            }
        }
        handler.postDelayed(this::advertise, 500);
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        handler.postDelayed(() -> shadow.notifyConnection(address), 100);
    }

    /** The GATT callback between the app and the box: the box sees what the app writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            notifying = false;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            received(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void received(byte[] bytes) {
        incoming.write(bytes, 0, bytes.length);
        byte[] all = incoming.toByteArray();
        int pos = 0;
        while (pos + 3 <= all.length) {
            if (all[pos] != (byte) 0x5A || all[pos + 1] != (byte) 0xA5) {
                pos++;
                continue;
            }
            int end = pos + (all[pos + 2] & 0xff) + 5;
            if (end > all.length) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(all, pos, end);
            pos = end;
            if (checksum(frame, 2, frame.length - 3) == frame[frame.length - 1]) {
                received.add(frame);
                answer(frame);
            }
        }
        incoming.reset();
        incoming.write(all, pos, all.length - pos);
    }

    private void answer(byte[] frame) {
        int cmd = frame[3] & 0xff;
        if (cmd == 0x6A) {
            send(3, 0x6A, frame[4], frame[5], frame[6]);
            byte[] text = version.getBytes();
            byte[] body = new byte[text.length + 2];
            body[0] = (byte) text.length;
            body[1] = (byte) 0xF3;
            System.arraycopy(text, 0, body, 2, text.length);
            send(body);
        } else if (cmd == 0x3F) {
            firmwarePacket(frame);
        }
    }

    /** A packet: number (2), 122 bytes, their XOR; packet 0 holds the image size (3) and its XOR. */
    private void firmwarePacket(byte[] frame) {
        int number = ((frame[4] & 0xff) << 8) | (frame[5] & 0xff);
        byte[] payload = Arrays.copyOfRange(frame, 6, 128);
        if (xor(payload, payload.length) != frame[128] || number > nextPacket) {
            acknowledge(0xFFFE);
            return;
        }
        if (number == 0) {
            imageSize = ((payload[0] & 0xff) << 16) | ((payload[1] & 0xff) << 8) | (payload[2] & 0xff);
            imageCheck = payload[3];
            image = new ByteArrayOutputStream();
            nextPacket = 1;
        } else if (number == nextPacket) {
            image.write(payload, 0, Math.min(122, imageSize - image.size()));
            nextPacket++;
            if (image.size() == imageSize) {
                byte[] bytes = image.toByteArray();
                boolean good = xor(bytes, bytes.length) == (byte) imageCheck;
                finishedImage = good ? bytes : null;
                nextPacket = 0;
                acknowledge(good ? 0xFFFF : 0xFFFE);
                return;
            }
        }
        acknowledge(number);
    }

    private void acknowledge(int number) {
        send(0x06, 0x4F, number >> 8, number, 0, 0, 0, 0);
    }

    /** Sends 0xD3: speed, rpm, coolant, battery volts x10, fuel %, valid bits. */
    public void sendEngine(int speed, int rpm, int coolant, int batteryTenths, int fuel, int valid) {
        send(7, 0xD3, speed, rpm >> 8, rpm, coolant, batteryTenths, fuel, valid);
    }

    /** Sends 0xD8: minutes, km since start, average km/h, total km, valid. */
    public void sendTrip(int minutes, int km, int average, int totalKm, int valid) {
        send(9, 0xD8, minutes >> 8, minutes, km >> 8, km, average, totalKm >> 16, totalKm >> 8, totalKm, valid);
    }

    /** Sends 0x48: the seven state bytes, then the wheel speeds x100 of LF, RF, LR, RR. */
    public void sendTpms(int support, int dataOff, int link1, int link2, int warnLevel, int tyres, int saved,
            int lf, int rf, int lr, int rr) {
        send(15, 0x48, support, dataOff, link1, link2, warnLevel, tyres, saved,
                lf >> 8, lf, rf >> 8, rf, lr >> 8, lr, rr >> 8, rr);
    }

    private void send(int... body) {
        byte[] bytes = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            bytes[i] = (byte) body[i];
        }
        send(bytes);
    }

    /** Frames LEN CMD P.. and notifies it in pieces of 20 bytes, as the module does. */
    public void send(byte[] body) {
        byte[] frame = new byte[body.length + 3];
        frame[0] = 0x5A;
        frame[1] = (byte) 0xA5;
        System.arraycopy(body, 0, frame, 2, body.length);
        frame[frame.length - 1] = checksum(frame, 2, body.length);
        notifyApp(frame);
    }

    /** Hands raw bytes to the app as notifications, as they would arrive over the air. */
    public void notifyApp(byte[] bytes) {
        for (int pos = 0; pos < bytes.length; pos += 20) {
            byte[] piece = Arrays.copyOfRange(bytes, pos, Math.min(bytes.length, pos + 20));
            handler.post(() -> {
                if (connected && notifying) {
                    characteristic.setValue(piece);
                    app.onCharacteristicChanged(gatt, characteristic);
                }
            });
        }
    }

    /** The box drops the link, as when the car is switched off. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    public boolean isConnected() {
        return connected;
    }

    /** Frames that the app sent with this command. */
    public List<byte[]> received(int cmd) {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : received) {
            if ((frame[3] & 0xff) == cmd) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /** The last firmware image received whole, with its size and XOR as announced. */
    public byte[] image() {
        return finishedImage;
    }

    private static byte checksum(byte[] bytes, int from, int count) {
        int sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += bytes[i] & 0xff;
        }
        return (byte) sum;
    }

    private static byte xor(byte[] bytes, int count) {
        byte value = 0;
        for (int i = 0; i < count; i++) {
            value ^= bytes[i];
        }
        return value;
    }
}
