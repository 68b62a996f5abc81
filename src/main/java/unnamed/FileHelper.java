package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final public class FileHelper
{
  /**
   * make sure the directory containing the given path exists
   *
   * @return true if the directory exists
   *
   * @param str the path whose directory is checked
   */

  public static boolean ensureDirectory(String str)
  {
    boolean retval;

    int slash;

    slash = str.lastIndexOf('/');
    str = str.substring(0, slash);
    retval = true;

    FileConnection fileconnection = null;

    try
    {
      fileconnection = (FileConnection)Connector.open("" + str + '/');

      if (!fileconnection.exists())
      {
        // The child is created only after its parent exists.
        retval = ensureDirectory(str);
        if (retval)
        {
          fileconnection.mkdir();
        }
      }
    }
    catch (IOException e)
    {
      retval = false;
    }
    finally
    {
      try
      {
        if (fileconnection != null)
        {
          fileconnection.close();
        }
      }
      catch (IOException ignored) { }
    }

    return retval;
  }
}
