package unnamed;

/**
 * Display item that draws a loader's shapes and grows its bounds by a margin taken from the widest
 * line style.
 */
public final class SpriteBounds extends DisplayItem {

  public SpriteBounds(Loader loader) {
    this.loader = loader;

    /*
     * The widest line style plus a margin, snapped to the grid.
     */
    RecordTable lineStyles = this.loader.lineStyles;
    int count = lineStyles.count;
    // Entries are indexed from 1 to count inclusive.
    for (int i = 1; i <= count; i++) {
      extent = Math.max(extent, lineStyles.getEntry(i).size + 10);
    }
    // With entry sizes 20 and 35, extent is 45 before snapping.
    extent = GridUtil.snap(extent);
  }

  public final void draw(RenderContext context, Rect clip) {
    loader.renderer.render(context, loader.lineStyles, loader.fillStyles);
  }

  public final Rect getBounds() {
    Rect bounds = loader.bounds;
    // Only the max edges grow; the min corner stays at the loader's bounds.
    return new Rect(bounds.x, bounds.y, bounds.right + extent, bounds.bottom + extent);
  }

  /*
   * Margin added to the loader's bounds.
   */
  public int extent;

  public Loader loader;
}
