package unnamed;

import javax.microedition.rms.RecordStore;

public final class SettingsStore {
    /**
     * Static, so every instance shares one store; it stays null until openStore succeeds.
     */
    private static RecordStore recordStore = null;
    
    // Writes n into the first 4 bytes, least significant byte first
    private final void packInt(byte [] idst, int n) {
        try {
            if (idst != null) {
                for (int i=0; i<4; i++) {
                    // For example, n = 0x01020304 gives bytes 04, 03, 02, 01.
                    idst[i] = (byte)((n >> (i*8)) & 0xff);
                }
            }
        } catch (Exception ex) { }
    }
    
    // Reads a little-endian int from the first 4 bytes
    private final int unpackInt(byte [] idst) {
        int n = 0;
        
        try {
            if (idst != null) {
                for (int i=0; i<4; i++) {
                    // Masking with 0xff stops sign extension, so byte -1 adds 255 rather than -1.
                    n += ((int)(idst[i] & 0xff) << (i*8));
                }
            }
        } catch (Exception ex) { }
        
        return n;
    }
    
    // Opens the store once; a new empty store is seeded with 10 zero-valued records
    private final void openStore() {
        if (recordStore == null) {
            try {
                recordStore = RecordStore.openRecordStore("Settings", true);
                if (recordStore != null && recordStore.getNumRecords() == 0) {
                    System.out.println("No recs in recstore!");
                    byte preparebuf[] = new byte [4];
                    int offset = 0;
                    
                    // In a newly created store, MIDP numbers these records 1 to 10, so those are
                    // the valid indexes.
                    for (int i=0; i<10; i++) {
                        packInt(preparebuf, 0);
                        recordStore.addRecord(preparebuf, offset, 4);
                    }
                }
            } catch (Exception e) {
                // Resetting to null lets the next call try opening again.
                recordStore = null;
            }
        }
    }
    
    /**
     * Returns 0 on any failure, such as a store that won't open or a missing record ID, so a
     * failure reads the same as a stored zero.
     */
    public final int getRecordValue(int recindex) {
        int result = 0;
        
        try {
            openStore();
            byte [] rec = new byte[4];
            recordStore.getRecord(recindex, rec, 0);
            result = unpackInt(rec);        
        } catch (Exception ex) { }
        
        return result;
    }
    
    public final void setRecordValue(int recindex, int value) {
        try {
            openStore();
            byte [] rec = new byte[4];
            packInt(rec, value);
            // Replaces the whole record with the four packed bytes; any failure is silently
            // dropped.
            recordStore.setRecord(recindex, rec, 0, 4);
        } catch (Exception ex) { }
    }
}
