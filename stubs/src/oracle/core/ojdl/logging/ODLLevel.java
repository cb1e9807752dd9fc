// Stand-in for the host's logging levels, which can't be had from a registry.
package oracle.core.ojdl.logging;

import java.util.logging.Level;

@SuppressWarnings("serial")
public class ODLLevel extends Level
{
  public static final Level INCIDENT_ERROR = new ODLLevel("INCIDENT_ERROR", 1100);
  public static final Level NOTIFICATION = new ODLLevel("NOTIFICATION", 800);
  public static final Level TRACE = new ODLLevel("TRACE", 400);

  protected ODLLevel(String name, int value)
  {
    super(name, value);
  }
}
