/*
 * Stores single-value records in a MIDP record store that is opened, or created, under the given
 * name. writeByte and writeBoolean append values, and setByte and setBoolean place them at a
 * record id; values are read back by id. Failures are printed or mapped to defaults rather than
 * thrown.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RmsStore {
    private RecordStore store;

    public RmsStore(String storeName) {
        this.openStore(storeName);
    }

    private void openStore(String storeName) {
        try {
            // The true argument creates the store when it does not exist; if opening fails, store
            // stays null and the other methods end in their catch blocks.
            this.store = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addIntRecord(int value) {
        // Writes the value as decimal text.
        this.addRecord(String.valueOf(value).getBytes());
    }

    public final void writeByte(byte value) {
        byte[] encoded = new byte[1];
        encoded[0] = value;
        this.addRecord(encoded);
    }

    public final void writeBoolean(boolean value) {
        if (value) {
            this.addRecord(new byte[]{1});
        } else {
            // A fresh one-byte array is zero, so false is stored as {0}.
            this.addRecord(new byte[1]);
        }

    }

    private void addRecord(byte[] record) {
        try {
            this.store.addRecord(record, 0, record.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void close() {
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final int getRecordCount() {
        try {
            return this.store.getNumRecords();
        } catch (Exception e) {
            // Any failure, such as a call after close, reports 0 records.
            return 0;
        }
    }

    public final boolean readBoolean(int recordId) {
        byte[] record = this.readRecord(recordId);
        // A missing record or a failed read gives false; otherwise any non-zero first byte reads
        // as true.
        return record != null && record[0] != 0;
    }

    private byte[] readRecord(int recordId) {
        try {
            return this.store.getRecord(recordId);
        } catch (Exception e) {
            return null;
        }
    }

    public final byte readByte(int recordId) {
        try {
            // A missing id or an empty record ends in the catch, which returns -1.
            return this.store.getRecord(recordId)[0];
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final void setByte(int recordId, byte value) {
        byte[] encoded = new byte[1];
        encoded[0] = value;
        this.setRecord(recordId, encoded);
    }

    public final void setBoolean(int recordId, boolean value) {
        if (value) {
            this.setByte(recordId, (byte) 1);
        } else {
            this.setByte(recordId, (byte) 0);
        }

    }

    private void setRecord(int recordId, byte[] record) {
        try {
            // Pad the store with empty placeholder records until the target id exists; they read
            // as missing.
            for (int numRecords = this.store.getNumRecords(); numRecords < recordId; numRecords++) {
                this.addRecord(new byte[0]);
            }
            this.store.setRecord(recordId, record, 0, record.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
