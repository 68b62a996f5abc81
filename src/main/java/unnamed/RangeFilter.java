/*
 * Forwards text elements to the next filter only when their characters touch [rangeStart,
 * rangeEnd). Action 2 character runs advance currentValue, action 1 tests the span since the
 * previous action 1, and action 0 always passes through.
 */
package unnamed;

public final class RangeFilter implements Filter {
  public int rangeStart;
  public int rangeEnd;
  public int currentValue;
  public int lastValue;
  public Filter next;

  public RangeFilter(int start, int end, Filter nextFilter) {
    this.rangeStart = start;
    this.rangeEnd = end;
    this.next = nextFilter;
  }

  public final boolean accept(TextElement element, int action) {
    boolean shouldProcess = true;
    switch (action) {
      case 0:
        shouldProcess = this.next.accept(element, action);
        break;
      case 1:
        if (this.overlaps(this.lastValue, this.currentValue)) {
          shouldProcess = this.next.accept(element, action);
        }
        this.lastValue = this.currentValue;
        break;
      case 2:
        CharElement charElement = (CharElement) element;
        int newValue = this.currentValue + charElement.getCharCount();
        // Example: range 5 to 10, currentValue 3 and a 4-character run test [3, 7); that span
        // overlaps, so the run is forwarded and currentValue becomes 7.
        if (this.overlaps(this.currentValue, newValue)) {
          shouldProcess = this.next.accept(element, action);
        }
        this.currentValue = newValue;
    }
    return shouldProcess;
  }

  // true when the span [a, b) intersects the filter's range
  private boolean overlaps(int a, int b) {
    return a < this.rangeEnd && b > this.rangeStart;
  }
}
