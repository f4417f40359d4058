/*
 * Holds one ranking entry and converts it to and from bytes in this order: category as an int,
 * name as length-prefixed modified UTF-8, then score as an int, which is the order readFrom reads
 * back. recordId stays in memory only and is never written.
 */
package com.solsatia.j2me.rankengin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScoreRecord
{

  public ScoreRecord(int recordId, byte data[])
  {
    this.recordId = recordId;
    readFrom(data);
  }

  public ScoreRecord(int categories, int recordId, String name, int score)
  {
    this.category = categories;
    this.recordId = recordId;
    this.name = name;
    this.score = score;
  }

  /**
   * An IOException from short or malformed data is swallowed, leaving the later fields at their
   * defaults; for example, four bytes set category but leave name null and score 0.
   */
  private void readFrom(byte data[])
  {
    try
    {
      ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
      DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
      category = datainputstream.readInt();
      name = datainputstream.readUTF();
      score = datainputstream.readInt();
    }
    catch(IOException e) { }
  }

  /**
   * Returns null if writing fails, for example when writeUTF rejects a name whose encoding exceeds
   * 65535 bytes.
   */
  public final byte[] toBytes()
  {
    byte data[] = null;
    try
    {
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
      dataoutputstream.writeInt(category);
      dataoutputstream.writeUTF(name);
      dataoutputstream.writeInt(score);
      data = bytearrayoutputstream.toByteArray();
    }
    catch(IOException e) { }
    return data;
  }

  public String name;
  public int score;
  public int category;
  public int recordId;
}
