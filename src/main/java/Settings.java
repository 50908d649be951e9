import javax.microedition.rms.RecordStore;

/**
 * The player's settings, kept in a record store between runs.
 */
final class Settings {

	private static final String STORE_NAME = "JointsSettings";

	boolean soundOff;

	/** Raised while the MIDlet is ending. */
	boolean closing;

	/** Reads the saved settings; the defaults stay if nothing was saved. */
	void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				// Record 1 holds one byte, nonzero meaning sound off; RMS numbers the first added
				// record 1.
				byte[] record = store.getRecord(1);
				soundOff = record[0] != 0;
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	void save() {
		byte[] record = { (byte) (soundOff ? 1 : 0) };
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// Overwrites record 1 once it exists, so the store keeps a single record.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, record, 0, record.length);
			} else {
				store.addRecord(record, 0, record.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Stores the settings as they stand. */
	void applyChoice() {
		save();
	}
}
