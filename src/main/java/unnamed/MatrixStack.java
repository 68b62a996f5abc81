/*
 * Keeps a base rectangle and a linked stack of clip entries. A push intersects the new rectangle
 * with the current top clip, so nested pushes can only narrow the clip. Peek returns the top clip,
 * or a copy of the base when the stack is empty.
 */
package unnamed;

public final class MatrixStack {

  public MatrixStack() {
    base = new Rect();
  }

  public final void clear() {
    while (top != null) {
      ClipEntry s = top;
      top = top.next;
      s.release();
    }
    base.clear();
  }

  public final void setBase(Rect matrix) {
    base.set(matrix);
  }

  public final void push(Rect matrix) {
    Rect m = new Rect(matrix);
    if (top != null) {
      m = new Rect(matrix.intersect(top.clip));
    }
    ClipEntry s = ClipEntry.obtain(base, m);
    s.next = top;
    top = s;
  }

  public final void pop() {
    if (top != null) {
      ClipEntry s = top;
      top = top.next;
      s.release();
    }
  }

  public final Rect peek() {
    Rect rect = new Rect(base);
    if (top != null) {
      // This returns the entry's own clip object, not a copy.
      rect = top.clip;
    }
    return rect;
  }

  /*
   * The current state information.
   */
  private Rect base;
  private ClipEntry top;
}
