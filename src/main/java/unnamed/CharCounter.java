package unnamed;

/**
 * Counts the occurrences of a character in a string from a given index on.
 */
public final class CharCounter {

  public static int countChar(String s, char c, int i) {
    int count;
    int len;
    // Returns 0 when i is at or past the length; a negative i throws.
    for (count = 0, len = s.length(); i < len; i++) {
      if (s.charAt(i) == c) {
        ++count;
      }
    }
    return count;
  }
}
