/*
 * Tracks a limited demo period, with a mode and a time left in milliseconds, read from a saved
 * record store or from application properties. The constructor settles the mode in steps. With the
 * DemoMode property ON it first restores mode and time from the demoMode record, then falls back
 * to the DemoTime property in minutes, and otherwise ends in mode 0, meaning no demo. tick
 * subtracts elapsed wall-clock time in mode 3, saveState writes mode and time back, and
 * isDemoActive and isTimeUp report the limit. The most recently constructed timer is published in
 * the static instance field.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class DemoTimer {

    private AppBase host;
    private long timeLeft;
    private long lastTick;
    private int mode;
    private boolean running;

    public static DemoTimer instance;

    public DemoTimer(AppBase owner) {
        host = owner;
        instance = this;
        // -1 marks the mode as undecided; each later lookup in the constructor runs only while it
        // is still -1.
        mode = -1;
        timeLeft = -1;
        lastTick = -1;
        running = false;
        readSetting("DemoURL");
        String demoSetting = readSetting("DemoMode");
        // readSetting returns an empty string for a missing property, so a missing DemoMode counts
        // as not ON and gives mode 0.
        if (demoSetting.toUpperCase().equals("ON")) {
            mode = -1;
        } else {
            mode = 0;
        }
        if (mode == -1) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("demoMode", false);
                RecordEnumeration rows = store.enumerateRecords(null, null, false);
                if (rows.hasNextElement()) {
                    byte[] data = store.getRecord(rows.nextRecordId());
                    // Record layout: byte 0 is the mode, and bytes 1 to 4 hold the time left in
                    // big-endian order, as written by saveState.
                    mode = data[0];
                    // assembled as an int, then widened
                    timeLeft = ((data[1] & 0xFF) << 24) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
                    System.out.println("RMS:" + mode + " " + timeLeft);
                }
            } catch (Exception e) {
            }
            // Closing is tried apart from the read, so it is attempted even after a failed read;
            // if the open itself failed, store is null and the catch absorbs the exception.
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        if (mode == -1) {
            long minutes = -1;
            try {
                minutes = Long.parseLong(readSetting("DemoTime"));
            } catch (Exception e) {
            }
            if (minutes > 0) {
                // Minutes become milliseconds: a DemoTime of 5 gives 5 * 60 * 1000 = 300000.
                timeLeft = minutes * 60L * 1000L;
                mode = 3;
                System.out.println("JAD:" + mode + " " + timeLeft);
            }
        }
        if (mode == -1) {
            mode = 0;
        }
        if (mode == 1) {
            tick();
        }
    }

    public final boolean saveState() {
        boolean success = false;
        if (mode == 3 || mode == 1) {
            RecordStore store = null;
            String recordKey = "demoMode";
            byte[] timeBytes = new byte[4];
            long timeValue = timeLeft;
            // The low 32 bits of the time are stored big-endian: 300000 becomes 00 04 93 E0, which
            // the constructor reassembles.
            timeBytes[0] = (byte) (timeValue >> 24);
            timeBytes[1] = (byte) (timeValue >> 16);
            timeBytes[2] = (byte) (timeValue >> 8);
            timeBytes[3] = (byte) timeValue;
            byte[] data = new byte[5];
            data[0] = (byte) mode;
            data[1] = timeBytes[0];
            data[2] = timeBytes[1];
            data[3] = timeBytes[2];
            data[4] = timeBytes[3];
            try {
                // Deleting the store first leaves exactly one record in it, which is the first one
                // the constructor reads back.
                RecordStore.deleteRecordStore(recordKey);
            } catch (Exception e) {
            }
            try {
                store = RecordStore.openRecordStore(recordKey, true);
                store.addRecord(data, 0, data.length);
                success = true;
                System.out.println("RMS Write: " + mode + " " + timeLeft);
            } catch (Exception e) {
            }
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        } else {
            // Outside modes 1 and 3 there is nothing to persist, and that counts as success.
            success = true;
        }
        return success;
    }

    public final void tick() {
        // The first call only starts the clock, so it subtracts nothing; time is counted from the
        // first tick onward.
        if (!running) {
            running = true;
            lastTick = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        switch (mode) {
            case 1: {
                if (lastTick == -1) {
                    timeLeft -= 1;
                    lastTick = now;
                    if (timeLeft < 0) {
                        timeLeft = 0;
                    }
                }
                break;
            }
            case 3: {
                if (lastTick == -1) {
                    lastTick = now;
                } else if (running) {
                    // Subtracts the real milliseconds since the previous call and clamps at 0, so
                    // the result depends on call timing, not on call count.
                    timeLeft -= now - lastTick;
                    lastTick = now;
                    if (timeLeft < 0) {
                        timeLeft = 0;
                    }
                }
                break;
            }
        }
    }

    public final boolean isDemoActive() {
        if (mode > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isTimeUp() {
        // With the demo off, timeLeft stays -1 and this reports true, so callers pair it with
        // isDemoActive.
        if (timeLeft <= 0) {
            return true;
        } else {
            return false;
        }
    }

    private String readSetting(String key) {
        String value = "";
        try {
            value = AppManager.readAppProperty(key).trim();
        } catch (Exception e) {
        }
        return value;
    }
}
