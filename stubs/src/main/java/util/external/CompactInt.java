// Replacement for the maker's library class, written from this project's callers.
package util.external;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

// Zigzag varint: 7 bits a byte, low bits first; small values of either sign take few bytes.
public class CompactInt {
  public static void writeInt(DataOutput out, int v) throws IOException {
    writeLong(out, v);
  }

  public static void writeLong(DataOutput out, long v) throws IOException {
    long u = (v << 1) ^ (v >> 63);
    while ((u & ~0x7FL) != 0) {
      out.writeByte((int)(u & 0x7F) | 0x80);
      u >>>= 7;
    }
    out.writeByte((int)u);
  }

  public static int readInt(DataInput in) throws IOException {
    long v = readLong(in);
    if (v != (int)v)
      throw new IOException("int " + v);
    return (int)v;
  }

  public static long readLong(DataInput in) throws IOException {
    long u = 0;
    for (int shift = 0; shift < 64; shift += 7) {
      int b = in.readUnsignedByte();
      u |= (long)(b & 0x7F) << shift;
      if ((b & 0x80) == 0)
        return (u >>> 1) ^ -(u & 1);
    }
    throw new IOException("long too long");
  }
}
