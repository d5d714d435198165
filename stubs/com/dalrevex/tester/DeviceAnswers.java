/*
 * Part of the tester stand-in (see TesterStandIn): the optical power meter and the device
 * commands (plain text lines such as "get power" or "cal point 3 -10.5", one line answered), and
 * the boot loader's YModem receiver, entered with the line "upgrade".
 */
package com.dalrevex.tester;

import com.dalrevex.sdk.util.CalculationUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceAnswers {
    public String model = "FHP2";
    public String version = "1.0.3";
    public volatile boolean buzzer;
    public volatile int wavelength = 1310;
    /**
     * The light at the meter's port, as the uncalibrated meter reads it (dBm).
     */
    public volatile double input = -10.37;
    public volatile boolean calibrating;
    public volatile int level = 1;
    /**
     * Correction of each calibration level: the dBm written by "cal point" less the input then.
     */
    public final Map<Integer, Double> offsets = new ConcurrentHashMap<>();
    /**
     * Every reading taken, "wavelength dBm", oldest first.
     */
    public final List<String> history = new CopyOnWriteArrayList<>();
    public volatile boolean poweredOff;
    public volatile int reboots;
    public final Upgrade upgrade = new Upgrade();

    void answer(String line, TesterStandIn.Link link) {
        if (poweredOff) return;
        String reply;
        try {
            reply = reply(line.split(" +"), link);
        } catch (RuntimeException e) {
            reply = "error: bad command " + line;
        }
        if (reply != null) link.sendLine(reply);
    }

    private String reply(String[] w, TesterStandIn.Link link) {
        switch (w.length > 1 ? w[0] + " " + w[1] : w[0]) {
            case "get version":
                return "MODEL:" + model + ",VERSION:" + version;
            case "get wavelength":
                return String.valueOf(wavelength);
            case "get power":
                String value = String.format(Locale.US, "%.2f", input + offsets.getOrDefault(level, 0.0));
                history.add(wavelength + " " + value);
                return value;
            case "get history":
                return w.length > 2 ? history.get(Integer.parseInt(w[2])) : String.valueOf(history.size());
            case "cal start":
                calibrating = true;
                return "OK";
            case "cal stop":
                calibrating = false;
                return "OK";
            case "cal level":
                if (!calibrating) return "error: not calibrating";
                level = Integer.parseInt(w[2]);
                return "OK";
            case "cal point":
                if (!calibrating) return "error: not calibrating";
                offsets.put(Integer.parseInt(w[2]), Double.parseDouble(w[3]) - input);
                return "OK";
            case "set buzzer":
                if (!w[2].matches("[01]")) return "error: bad argument " + w[2];
                buzzer = w[2].equals("1");
                return "OK";
            case "reset":
                buzzer = false;
                wavelength = 1310;
                calibrating = false;
                level = 1;
                offsets.clear();
                history.clear();
                return "OK";
            case "poweroff":
                poweredOff = true;
                link.later(100, link::close);
                return "OK";
            case "reboot":
                // the main board restarts; the Bluetooth module keeps the link
                reboots++;
                calibrating = false;
                return "OK";
            case "upgrade":
                upgrade.start(link);
                return null;
            default:
                return "error: unknown command " + String.join(" ", w);
        }
    }

    /**
     * YModem (CRC-16) receiver. It keeps the file of the last finished session.
     */
    public static class Upgrade implements TesterStandIn.ByteSink {
        public volatile String fileName;
        public volatile byte[] file;
        private final ByteArrayOutputStream block = new ByteArrayOutputStream();
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();
        private int size;
        private int expected;
        private boolean eot;

        void start(TesterStandIn.Link link) {
            block.reset();
            data.reset();
            expected = 0;
            eot = false;
            link.rawSink = this;
            link.send(new byte[]{'C'});
        }

        @Override
        public void accept(int b, TesterStandIn.Link link) {
            if (block.size() == 0 && b == 0x04) {
                // EOT: the first is refused, as receivers do, the second taken
                link.send(eot ? new byte[]{0x06, 'C'} : new byte[]{0x15});
                expected = eot ? 0 : expected;
                eot = !eot;
                return;
            }
            if (block.size() == 0 && b != 0x01 && b != 0x02) return;
            block.write(b);
            byte[] k = block.toByteArray();
            int length = k[0] == 0x01 ? 128 : 1024;
            if (k.length < length + 5) return;
            block.reset();
            int crc = ((k[length + 3] & 0xff) << 8) | (k[length + 4] & 0xff);
            if ((k[1] & 0xff) != (~k[2] & 0xff) || crc != CalculationUtil.crc16(k, 3, length + 3)) {
                link.send(new byte[]{0x15});
            } else if ((k[1] & 0xff) == ((expected - 1) & 0xff)) {
                link.send(new byte[]{0x06});
            } else if ((k[1] & 0xff) != (expected & 0xff)) {
                link.rawSink = null;
                link.send(new byte[]{0x18, 0x18});
            } else if (expected > 0) {
                data.write(k, 3, length);
                expected++;
                link.send(new byte[]{0x06});
            } else if (k[3] != 0) {
                String[] header = new String(k, 3, length).split("\0");
                fileName = header[0];
                size = Integer.parseInt(header[1].split(" ")[0]);
                expected = 1;
                link.send(new byte[]{0x06, 'C'});
            } else {
                file = Arrays.copyOf(data.toByteArray(), size);
                link.rawSink = null;
                link.send(new byte[]{0x06});
            }
        }
    }
}
