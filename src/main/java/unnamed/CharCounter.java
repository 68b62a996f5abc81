package unnamed;

/**
 * Counts the occurrences of a character in a string from a given index on.
 */
public final class CharCounter {

  public static int countChar(String s, char c, int i) {
    int j;
    int len;
    // Returns 0 when i is at or past the length; a negative i throws.
    for (j = 0, len = s.length(), i = i; i < len; i++) {
      if (s.charAt(i) == c) {
        ++j;
      }
    }
    return j;
  }
}
