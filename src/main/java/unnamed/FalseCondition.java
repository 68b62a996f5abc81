package unnamed;

/**
 * Condition that always evaluates to false; one shared instance.
 */
final public class FalseCondition implements Condition
{
	/** A single instance of an always false condition. */
	private static final FalseCondition INSTANCE = new FalseCondition();


	/** Constructor simply makes sure no one constructs us. Access through
	static method. */

	private FalseCondition()
	{
		// Nothing to do
	}


	public final boolean evaluate()
	{
		return(false);
	}


	/** Returns a single instance of this condition. */

	public static Condition getInstance()
	{
		return(INSTANCE);
	}
}
