/*
 * Singleton that creates PimConnection objects for URLs and tells whether a URL uses the pim
 * scheme.
 */
package unnamed;

public class PimConnectionFactory implements ConnectionFactory
{

	private static PimConnectionFactory instance = null;

	private PimConnectionFactory() { }

	public final ResourceConnection createConnection(String url) throws IllegalArgumentException
	{
		return new PimConnection(url);
	}

	public static PimConnectionFactory getInstance()
	{
		// The lock makes concurrent first calls share one instance.
		synchronized (PimConnectionFactory.class)
		{
			if(instance == null)
			{
				instance = new PimConnectionFactory();
			}
		}

		return instance;
	}
	
	public final boolean isPimUrl(String url) {
	    
	    String protocol = "pim://";
	    int plen = protocol.length();
	    
	    if(url.length() >= plen && url.substring(0, plen).toLowerCase().equals(protocol))
	    {
	        return true;
	    }
	    
	    return false;
	}
}
