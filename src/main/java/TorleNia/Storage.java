/*
 * Keeps strings in one record store that is opened on first use and shared through a static field.
 * save pads the store with placeholder records until the slot exists, then overwrites record slot
 * + 1. get reads that record back as a String.
 */
package TorleNia;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Numbered string slots kept in a record store; slot n is record n + 1
public final class Storage
{
    private static RecordStore store;

    public Storage()
    {
        open();
    }

    private static RecordStore open()
    {
        try
        {
            if (store == null)
            {
                store = RecordStore.openRecordStore("PhotoManager", true);
            }
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        return store;
    }

    public static void save(int slot, String value)
    {
        byte[] data = value.getBytes();
        try
        {
            // Record ids start at 1, so slot 3 needs four records. Missing records are filled with
            // the text null, so slots that were never set read as null.
            while (open().getNumRecords() <= slot)
            {
                store.addRecord("null".getBytes(), 0, 4);
            }
            store.setRecord(slot + 1, data, 0, data.length);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    public static String get(int slot)
    {
        try
        {
            if (open().getNumRecords() > slot)
            {
                return new String(store.getRecord(slot + 1));
            }
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        // A slot beyond the stored records also reads as the text null, the same as the padding
        // records.
        return "null";
    }
}
