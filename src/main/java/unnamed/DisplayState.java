package unnamed;

/**
 * Per-frame list of token groups, used to find which area changed between two states.
 */
public final class DisplayState {

  public DisplayState(int i) {
    offset = i;
  }

  public final void release() {
    while (head != null) {
      TokenGroup next = head.next;
      head.release();
      head = next;
    }
  }

  /**
   * Consecutive records with the same style share one group; a style change starts a new group at
   * the tail, and the token chain restarts from it.
   */
  public final void addRecord(String text, int start, int length, Rect bounds, int line, boolean highlighted,
    boolean whitespace, FontSet colors) {
    Rect shifted = bounds.offset(origin.x, origin.y);
    // Hash of the covered substring text[start, start+length), stored with the token.
    int hash = hashString(text, start, length);
    // With highlighted set the color key is -1, so the color takes no part in it.
    int colorKey = highlighted ? -1 : ColorUtil.toKey(colors.color);
    // The token position is stored relative to this state's offset.
    Token token = Token.obtain(text, start, length, shifted, line - offset, highlighted,
      whitespace, colorKey, hash);
    if (head == null) {
      head = TokenGroup.obtain(token, colors, layer);
      tail = head;
      last = null;
    } else if (!tail.hasStyle(colors)) {
      tail.next = TokenGroup.obtain(token, colors, layer);
      tail = tail.next;
      last = null;
    }
    if (last == null) {
      last = token;
      return;
    }
    last.nextFree = token;
    last = last.nextFree;
  }

  public final void applyMatrix(Rect matrix) {
    origin.set(matrix);
  }

  public final Rect diff(DisplayState state) {
    TokenGroup myGroup = head;
    TokenGroup theirGroup = state.head;
    
    Token mine = null;
    Token theirs = null;
    Rect dirty = new Rect(Rect.EMPTY);
    // Both lists are walked in step, ordered by line and then by xMin; tokens are assumed sorted
    // in that order within and across groups.
    while (myGroup != null && theirGroup != null) {
      /*
       * The current token of each list; refilled from its group as soon as
       * it gets used up.
       */
      if (mine == null) {
        mine = myGroup.first;
      }
      if (theirs == null) {
        theirs = theirGroup.first;
      }
      while (mine != null && theirs != null) {
        if (mine.line < theirs.line
          || mine.line == theirs.line && mine.bounds.x < theirs.bounds.x) {
          /*
           * Token only present in this state.
           */
          dirty.include(mine.bounds);
          mine = mine.nextFree;
        } else if (mine.line > theirs.line
          || mine.line == theirs.line && mine.bounds.x > theirs.bounds.x) {
          /*
           * Token only present in the other state.
           */
          dirty.include(theirs.bounds);
          theirs = theirs.nextFree;
        } else {
          /*
           * Tokens are aligned. Compare them.
           */
          if (mine.bounds.x != theirs.bounds.x || mine.length != theirs.length
            || mine.flags != theirs.flags
            || !myGroup.sameStyle(theirGroup) || mine.hash != theirs.hash) {
            // Aligned tokens that differ mark both old and new areas dirty.
            dirty = dirty.union(theirs.bounds);
            dirty = dirty.union(mine.bounds);
          }
          mine = mine.nextFree;
          theirs = theirs.nextFree;
        }
      }
      /*
       * Move on to the next group of whichever list ran out of tokens.
       */
      if (mine == null) {
        myGroup = myGroup.next;
      }
      if (theirs == null) {
        theirGroup = theirGroup.next;
      }
    }
    // Whatever is left in either list has no partner and is wholly dirty.
    while (myGroup != null) {
      if (mine == null) {
        mine = myGroup.first;
      }
      while (mine != null) {
        dirty.include(mine.bounds);
        mine = mine.nextFree;
      }
      myGroup = myGroup.next;
    }
    while (theirGroup != null) {
      if (theirs == null) {
        theirs = theirGroup.first;
      }
      while (theirs != null) {
        dirty.include(theirs.bounds);
        theirs = theirs.nextFree;
      }
      theirGroup = theirGroup.next;
    }
    // A change of mask or blend state, or of its origin, depth or mode, adds the layer rect;
    // origin is compared by reference.
    boolean theirMask = state.isMask();
    boolean myMask = isMask();
    boolean theirBlend = state.hasBlendMode();
    boolean myBlend = hasBlendMode();
    if (theirMask != myMask) {
      if (theirMask) {
        dirty = dirty.union(state.origin);
      } else {
        dirty = dirty.union(origin);
      }
    } else if (myMask) {
      // Both are masks here; a changed origin or depth repaints both rects.
      if (state.origin != origin || state.getDepth() != getDepth()) {
        dirty = dirty.union(state.origin);
        dirty = dirty.union(origin);
      }
    } else if (theirBlend != myBlend) {
      if (theirBlend) {
        dirty = dirty.union(state.origin);
      } else {
        dirty = dirty.union(origin);
      }
    } else if (myBlend && (state.origin != origin
      || state.getBlendMode() != getBlendMode())) {
      dirty = dirty.union(state.origin);
      dirty = dirty.union(origin);
    }
    return dirty;

  }

  public final Rect collectPoints() {
    /*
     * Masked or blended states report their origin; otherwise the union of
     * the bounds of all tokens in all groups is returned.
     */
    if (isMask() || hasBlendMode()) {
      return origin;
    }
    Rect bounds = new Rect();
    for (TokenGroup group = head; group != null; group = group.next) {
      for (Token token = group.first; token != null; token = token.nextFree) {
        bounds.include(token.bounds);
      }
    }
    return bounds;
  }

  private boolean isMask() {
    return layer.isMask();
  }

  private int getDepth() {
    return layer.depth;
  }

  private boolean hasBlendMode() {
    return layer.hasBlendMode();
  }

  private int getBlendMode() {
    return layer.blendMode;
  }

  public final void render(RenderContext context) {
    Renderer renderer;
    Rect b;

    renderer = context.renderer;
    // Masked or blended layers first emit their own layer record so the groups draw into it.
    if (hasBlendMode() || isMask()) {
      writeRecord(context);
    }
    if (head != null) {
      TokenGroup group = head;
      boolean patternFill = layer.hasPatternFill();
      // Groups are clipped to the normalized origin rect.
      b = new Rect(RectUtil.normalize(origin));
      Rect deviceBounds = renderer.toDevice(b);
      if (patternFill) {
        /*
         * Mask to the full bounds, then draw every group clipped to the
         * device bounds mapped back through the inverse transform.
         */
        Compositor.INSTANCE.beginMask();
        Compositor.INSTANCE.drawLayer(context, new LayerRecord(b, 0, 0, null));
        Compositor.INSTANCE.applyMask();
        Compositor.INSTANCE.setBounds(deviceBounds);
        Rect groupClip = context.inverseTransform.map(deviceBounds);
        while (group != null) {
          group.clip.set(groupClip);
          Compositor.INSTANCE.drawGroup(context, group);
          group = group.next;
        }
        Compositor.INSTANCE.endMask();
      } else {
        while (group != null) {
          group.clip.set(b);
          Compositor.INSTANCE.drawGroup(context, group);
          group = group.next;
        }
      }
    }
  }

  private void writeRecord(RenderContext context) {
    BlendParams blend = new BlendParams();
    if (hasBlendMode()) {
      blend.kind = 1;
      blend.mode = getBlendMode();
    }
    // Masks use 0 and other layers 170 for this record value.
    int i = isMask() ? 0 : 170;
    int depth = getDepth();
    LayerRecord matrixRecord = new LayerRecord(origin, depth, i, blend);
    Compositor.INSTANCE.drawLayer(context, matrixRecord);
  }

  private static int hashString(String s, int start, int len) {
    int code = 0;
    int end = start + len;
    for (int i = start; i < end; i++) {
      // Each step computes code * 33 XOR char; overflow wraps silently. For "a" from 0 the result
      // is 97.
      code = ((code << 5) + code) ^ s.charAt(i);
    }
    return code;
  }

  /*
   * Current transformation origin.
   */
  private Rect origin = new Rect();

  public LayerFlags layer = new LayerFlags();

  /*
   * Subtracted from the position of every token added.
   */
  private int offset;

  /*
   * The arrangement and order of groups in the display state.
   */
  private TokenGroup head;
  private TokenGroup tail;

  /*
   * The last token added to the tail group.
   */
  private Token last;
}
