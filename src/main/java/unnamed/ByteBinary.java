/*
 * Offers a byte-to-string helper and a second helper that cuts a range out of that string, reached
 * through the shared INSTANCE; the class holds no state.
 */
package unnamed;

import kotlin.UInt;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt__StringsKt;
import kotlin.text.UStringsKt;

public final class ByteBinary {

  public static final ByteBinary INSTANCE = new ByteBinary();

  public ByteBinary() {
  }

  public final String toBinaryString(byte $this$toBinaryString) {
    return StringsKt__StringsKt.n0(UStringsKt.a(UInt.e($this$toBinaryString), 2), 8, '0');
  }

  /**
   * IntRange includes both ends, so startIndex 0 and endIndex 3 cover four positions of the
   * string.
   */
  public final String toBinarySubstring(byte $this$toBinarySubstring, int startIndex, int endIndex) {
    return StringsKt__StringsKt.M0(toBinaryString($this$toBinarySubstring), new IntRange(startIndex, endIndex));
  }
}
