package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots MicroEmulator headless once per JVM, so Font, Image and (memory) RecordStore work in tests. */
public final class Emu {
    private static boolean booted;

    private Emu() {
    }

    public static synchronized void boot() {
        if (booted) {
            return;
        }
        Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "--rms", "memory"});
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        booted = true;
    }
}
