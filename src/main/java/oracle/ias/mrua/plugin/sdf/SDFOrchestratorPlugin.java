/*
 * Runs a schema-update plugin that loads seed data for one component. doPrecheck and doUpgrade
 * each store the environment and derive the component id, then read that component's version and
 * status from the schema version registry and stop early if it already shows 11.1.1.7.0 as VALID.
 * doUpgrade then marks the component upgrading and loads a jar from the Oracle home's sdf
 * directory in a separate class loader. It calls that jar's static seed-data loader with
 * command-line style arguments, then marks the registry upgraded and valid, or invalid if the
 * loader fails. Results are int statuses: 0 for success, 1 when already applied, 13 for errors.
 */
package oracle.ias.mrua.plugin.sdf;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.SQLException;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.mrua.MRUAProperties;
import oracle.ias.mrua.plugin.BasePlugin;
import oracle.ias.version.SchemaVersion;

public class SDFOrchestratorPlugin extends BasePlugin
{
  /**
   * Both fields stay null until doPrecheck or doUpgrade assigns them, and every helper below reads
   * them, so the helpers must not run before one of those entry points.
   */
  MRUAProperties m_env = null;
  String         m_compId = null;

  public SDFOrchestratorPlugin(
    String pluginName, String displayName, String pluginType,
    String logLevel, MRUAProperties env)
  {
    super(pluginName, displayName, pluginType, logLevel, env);
  }

  @SuppressWarnings("serial")
  class PluginException extends Exception {
    private int status;

    PluginException(int status) {
      this.status = status;
    }

    int getStatus() {
      return status;
    }

  }

  public int doPrecheck(MRUAProperties env)
  {
    m_env = env;
    // getCompId reads m_env, so the assignment above has to come first.
    m_compId = getCompId();
    try {
      SchemaVersion sver = getSchemaVersion();
      checkVersion(sver);
      return 0;
    }
    catch (PluginException e) {
      // Status 1 comes from checkVersion and means the update is already applied.
      return e.getStatus();
    }
    catch (SQLException e) {
      m_logger.log(ODLLevel.INCIDENT_ERROR, "SDF_SQL_ERROR",
          new Object[] { e.toString() });
      // Registry read failures are logged and reported as status 13.
      return 13;
    }
  }

  public int doUpgrade(MRUAProperties env) {
    m_env = env;
    m_compId = getCompId();
    m_logger.log(ODLLevel.TRACE, "SDFOrchestratorPlugin.doUpgrade called");
    m_logger.log(ODLLevel.TRACE, "ComponentID: " + m_compId);
    if (env.getCmdEnv().isPatchMode()) {
      printHeaderMessage();
    }
    else {
      m_logger.log(ODLLevel.TRACE,
          "SDFOrchestratorPlugin.doUpgrade was called not in patch mode.");
    }
    try {
      SchemaVersion sver = getSchemaVersion();
      checkVersion(sver);
      upgradeSchema(sver);
      return 0;
    }
    catch (PluginException e) {
      return e.getStatus();
    }
    catch (Throwable e) {
      m_logger.log(ODLLevel.INCIDENT_ERROR,  "SDF_UPGRADE_ERROR",
          new Object[] { e.toString() });
      return 13;
    }
  }

  private void upgradeSchema(SchemaVersion sver) throws Throwable
  {
    String mySchema = m_env.getTargetUserName();

    // The registry is set to upgrading before any seed data is loaded; setComponentUpgraded records
    // success and setComponentInvalid records failure.
    sver.setComponentUpgrading(m_compId, mySchema);
    try {

      runSDFOrchestrator();

      // This version string must match the one checkVersion tests, so that a later run sees VALID
      // and is skipped with status 1.
      sver.setComponentUpgraded(m_compId, "11.1.1.7.0");
      sver.setComponentValid(m_compId);
      m_logger.log(ODLLevel.NOTIFICATION, "SDF_UPGRADED");
    }
    catch (Throwable e) {
      sver.setComponentInvalid(m_compId);
      // Rethrowing after the invalid mark lets doUpgrade log the original failure and return 13.
      throw e;
    }
  }

  /**
   * This method invokes SDFOrchestrator.loadSeedData to perform
   * the Seed data migration of the component.
   * @throws Throwable
   */
  private void runSDFOrchestrator()
    throws Throwable
  {
    String sdfDir = m_env.getOracleHome() + File.separator + "sdf";
    String sdfJar = "oracle.apps.fnd.applseed-orch.jar";
    String sdfMethod = "loadSeedData";
    String sdfClass = "oracle.apps.fnd.applseed.orch.SDFOrchestrator";
    String sdfComponentDir = sdfDir + File.separator + m_compId;
    String propertiesFile = sdfDir + File.separator + "orchestrator.properties";
    String tasksFile = sdfComponentDir + File.separator + "tasks.xml";
    // The arguments are flag/value pairs; with Oracle home H and component id C, the tasks file is
    // H/sdf/C/tasks.xml and the config is H/sdf/orchestrator.properties.
    String[] params = new String[] { "-tasks", tasksFile,
      "-dburl", m_env.getDBConnectString(),
      "-dbuser", m_env.getTargetUserName(),
      "-dbpassword", m_env.getTargetPassword(),
      "-dbdriver", m_env.getDriverName(),
      "-config", propertiesFile,
      "-log", m_env.getMainLogPath(),
      "-homedir", sdfDir
    };

    String jarUrl = "file:" + sdfDir + File.separator + sdfJar;
    // The jar is loaded with the plugin's own class loader as parent, so classes not found in the
    // jar resolve through the plugin's class path.
    URLClassLoader loader = new URLClassLoader(
            new URL[] { new URL(jarUrl) },
            this.getClass().getClassLoader());

    Class<?> sdfOrchClass = loader.loadClass(sdfClass);
    // The method is looked up by its single String[] parameter and invoked with a null target, so
    // it must be static; wrapping params in an Object[] passes the whole array as one argument.
    Method loadSeedData  = sdfOrchClass.getDeclaredMethod(
              sdfMethod, String[].class);

    // try-with-resources closes the jar's class loader once the call returns or throws.
    try (loader) {
      loadSeedData.invoke(null, new Object[] { params } );
    }
    catch (InvocationTargetException e) {
      // Reflection wraps the callee's exception, so it is unwrapped to let the real failure reach
      // upgradeSchema and the log.
      throw e.getCause();
    }
  }

  /**
   * The updateType is set by MRUA to PATCH.componentId
   * We need to strip PATCH to get the component Id
   */
  public String getCompId()
  {
    String updateType = m_env.getTypeOfUpgrade();
    // replaceFirst treats its pattern as a regex, so the dot matches any character; for example
    // "PATCH.abc" becomes "abc".
    return updateType.replaceFirst("PATCH.", "");
  }

  /**
   * Get a SchemaVersion object
   * @return the SchemaVersion for the target MRC namespace
   * @throws SQLException
   */
  SchemaVersion getSchemaVersion() throws SQLException
  {
    String connectString = m_env.getDBConnectString();
    String sysUsername = m_env.getSYSUserName();
    String type = m_env.getTargetType();
    // The registry is opened with the SYS credentials and the target type, then scoped to the
    // target MRC namespace.
    SchemaVersion sver = new SchemaVersion(sysUsername, m_env.getSYSPassword(),
        connectString, type);
    String mrcName = m_env.getTargetMrc();
    sver.setMRCNamespace(mrcName);
    sver.setMRNamespace("", "");
    return sver;
  }

  /*
   * This method checks the version and status in the schema version registry
   * and throws a PluginException with status 1 if the update has already
   * been applied
   */
  public void checkVersion(SchemaVersion sver)
    throws PluginException, SQLException
  {
    String versionString = sver.getVersionFromRegistry(m_compId);
    String statusString = sver.getStatusFromRegistry(m_compId);

    // Only an exact match on both version and status stops the run; any other version or status
    // returns normally, so the upgrade proceeds.
    if (versionString.equals("11.1.1.7.0") && statusString.equals("VALID")) {
      m_logger.log(ODLLevel.NOTIFICATION, "SDF_ALREADY_UPGRADED");
      throw new PluginException(1);
    }
  }

  public void printHeaderMessage()
  {
    // Logs the run's environment settings at notification level before the upgrade; no passwords
    // are included.
    m_logger.log(ODLLevel.NOTIFICATION,
        "Running in Schema Update Patch mode");
    m_logger.log(ODLLevel.NOTIFICATION,
        "PluginType: " + getPluginType());
    m_logger.log(ODLLevel.NOTIFICATION,
        "TypeOfUpgrade: " + m_env.getTypeOfUpgrade());
    m_logger.log(ODLLevel.NOTIFICATION,
        "OracleHome: " + m_env.getOracleHome());
    m_logger.log(ODLLevel.NOTIFICATION,
        "TmpDir: " + m_env.getTempDir());
    m_logger.log(ODLLevel.NOTIFICATION,
        "DBVersion: " + m_env.getDBVersion());
    m_logger.log(ODLLevel.NOTIFICATION,
        "MainLogPath: " + m_env.getMainLogPath());
    m_logger.log(ODLLevel.NOTIFICATION,
        "OutLogPath: " + m_env.getOutLogPath());
    m_logger.log(ODLLevel.NOTIFICATION,
        "TargetMRC: " + m_env.getTargetMrc());
    m_logger.log(ODLLevel.NOTIFICATION,
        "ErrorMode: " + m_env.getErrorMode());
    m_logger.log(ODLLevel.NOTIFICATION,
        "CheckMode: " + m_env.getCheckMode());
    m_logger.log(ODLLevel.NOTIFICATION,
        "UpgradeMode: " + m_env.getUpgradeMode());
    m_logger.log(ODLLevel.NOTIFICATION,
        "DatabaseProductName: " + m_env.getDatabaseProductName());
    m_logger.log(ODLLevel.NOTIFICATION,
        "DatabaseProductVersion: " + m_env.getDatabaseProductVersion());
    m_logger.log(ODLLevel.NOTIFICATION,
        "DriverName: " + m_env.getDriverName());
    m_logger.log(ODLLevel.NOTIFICATION,
        "DriverVersion: " + m_env.getDriverVersion());
    m_logger.log(ODLLevel.NOTIFICATION,
        "TargetUserName: " + m_env.getTargetUserName());
    m_logger.log(ODLLevel.NOTIFICATION,
        "SYSUserName: " + m_env.getSYSUserName());
    m_logger.log(ODLLevel.NOTIFICATION,
        "DBConnectString: " + m_env.getDBConnectString());
  }
}
