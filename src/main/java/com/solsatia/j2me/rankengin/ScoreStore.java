/*
 * Keeps a high-score table per category in one record store, through a single shared instance that
 * filters records by category and sorts them by descending score. Callers must open the store
 * first. Each query sets the shared category field before enumerating, because matches reads that
 * field during the enumeration. qualifiesForRank and saveScore treat the given record's recordId
 * as the table's limit: below it a new score is appended, and at it a score only replaces the
 * lowest entry if it beats it.
 */
package com.solsatia.j2me.rankengin;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ScoreStore
  implements RecordFilter, RecordComparator
{

  private ScoreStore()
  {
  }

  public final boolean qualifiesForRank(ScoreRecord scorerecord)
    throws RecordStoreNotOpenException, InvalidRecordIDException, InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException
  {
    category = scorerecord.category;
    // The enumeration is not kept updated and lists matching records highest score first, so the
    // last id the loop reaches holds the lowest score.
    RecordEnumeration recordenumeration = store.enumerateRecords(this, this, false);
    if(recordenumeration.numRecords() < scorerecord.recordId)
      return true;
    int i = 0;
    for(int k = 0; k < recordenumeration.numRecords(); k++)
      i = recordenumeration.nextRecordId();

    ScoreRecord lastRecord = new ScoreRecord(-1, store.getRecord(i));
    // The comparison is strict: with a limit of 5, five entries and a lowest score of 120, a new
    // 150 qualifies but a new 120 does not.
    return scorerecord.score > lastRecord.score;
  }

  public final void closeStore()
  {
    try
    {
      store.closeRecordStore();
    }
    catch(RecordStoreNotOpenException e) { }
    catch(RecordStoreException e) { }
    finally
    {
      // The field is cleared even when closing fails, so openStore must be called again before the
      // store is used.
      store = null;
    }
  }

  public final int compare(byte[] first, byte[] second)
  {
    ScoreRecord firstRecord = new ScoreRecord(-1, first);
    ScoreRecord secondRecord = new ScoreRecord(-1, second);
    if(firstRecord.score > secondRecord.score)
      return -1;
    // A higher first score returns -1 (PRECEDES), equal scores 0 (EQUIVALENT) and a lower one 1
    // (FOLLOWS).
    return firstRecord.score != secondRecord.score ? 1 : 0;
  }

  public static ScoreStore getInstance()
  {
    return instance;
  }

  public final Vector loadByCategory(int i)
    throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException
  {
    category = i;
    Vector vector = new Vector();
    RecordEnumeration recordenumeration = store.enumerateRecords(this, this, false);
    for(int k = 0; k < recordenumeration.numRecords(); k++)
    {
      int j = recordenumeration.nextRecordId();
      vector.addElement(new ScoreRecord(-1, store.getRecord(j)));
    }

    return vector;
  }

  public final void openStore(String s)
    throws RecordStoreException
  {
    store = RecordStore.openRecordStore(s, true);
  }

  public final void saveScore(ScoreRecord scorerecord)
    throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException
  {
    category = scorerecord.category;
    byte data[] = scorerecord.toBytes();
    RecordEnumeration recordenumeration = store.enumerateRecords(this, this, false);
    if(recordenumeration.numRecords() < scorerecord.recordId)
    {
      store.addRecord(data, 0, data.length);
      return;
    }
    int i = 0;
    for(int k = 0; k < recordenumeration.numRecords(); k++)
      i = recordenumeration.nextRecordId();

    ScoreRecord lastRecord = new ScoreRecord(-1, store.getRecord(i));
    if(scorerecord.score > lastRecord.score)
      store.setRecord(i, data, 0, data.length);
  }

  public final boolean matches(byte[] data)
  {
    ScoreRecord scorerecord = new ScoreRecord(-1, data);
    return scorerecord.category == category;
  }

  private static ScoreStore instance = new ScoreStore();
  private RecordStore store;
  private int category;
}
