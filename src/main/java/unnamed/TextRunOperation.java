package unnamed;

/**
 * A step that builds a chain of text runs: given the current run and the next one, it returns
 * the run to continue from.
 */
public interface TextRunOperation {
    TextRun apply(TextRun current, TextRun next);
}
