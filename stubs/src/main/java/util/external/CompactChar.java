// Replacement for the maker's library class, written from this project's callers.
package util.external;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

// Length + 1 (0 for null), then each char: one byte below 0x80, else 0x80 and the two-byte char.
public class CompactChar {
  public static void writeString(DataOutput out, String s) throws IOException {
    CompactInt.writeInt(out, s == null ? 0 : s.length() + 1);
    if (s == null)
      return;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c < 0x80) {
        out.writeByte(c);
      } else {
        out.writeByte(0x80);
        out.writeChar(c);
      }
    }
  }

  public static String readString(DataInput in) throws IOException {
    int n = CompactInt.readInt(in) - 1;
    if (n < 0) {
      if (n == -1)
        return null;
      throw new IOException("length " + n);
    }
    StringBuilder r = new StringBuilder();
    for (int i = 0; i < n; i++) {
      int b = in.readUnsignedByte();
      if (b < 0x80)
        r.append((char)b);
      else if (b == 0x80)
        r.append(in.readChar());
      else
        throw new IOException("char " + b);
    }
    return r.toString();
  }
}
