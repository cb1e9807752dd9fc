// Stand-in for the upgrade host's plug-in base class, which can't be had from a registry. Its
// logger prints each record's level, message key and parameters.
package oracle.ias.mrua.plugin;

import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.MRUAProperties;

public abstract class BasePlugin
{
  protected Logger m_logger = Logger.getAnonymousLogger();
  private String m_pluginType;

  public BasePlugin(String pluginName, String displayName, String pluginType,
    String logLevel, MRUAProperties env)
  {
    m_pluginType = pluginType;
    m_logger.setUseParentHandlers(false);
    // Naming ODLLevel first initialises it, so that parse finds its levels.
    m_logger.setLevel(ODLLevel.TRACE);
    m_logger.setLevel(Level.parse(logLevel));
    m_logger.addHandler(new Handler() {
      public void publish(LogRecord r) {
        Object[] p = r.getParameters();
        System.out.println(r.getLevel() + ": " + r.getMessage()
            + (p == null ? "" : " " + Arrays.toString(p)));
      }
      public void flush() {}
      public void close() {}
    });
  }

  public String getPluginType()
  {
    return m_pluginType;
  }

  public abstract int doPrecheck(MRUAProperties env);

  public abstract int doUpgrade(MRUAProperties env);
}
