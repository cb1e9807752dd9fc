// Stand-in for the upgrade host's environment, which can't be had from a registry: each getter
// reads the property named like it from a properties file.
package oracle.ias.mrua;

import java.util.Properties;

@SuppressWarnings("serial")
public class MRUAProperties extends Properties
{
  public class CmdEnv
  {
    public boolean isPatchMode() { return Boolean.parseBoolean(getProperty("patchMode")); }
  }

  public CmdEnv getCmdEnv() { return new CmdEnv(); }
  public String getTypeOfUpgrade() { return getProperty("typeOfUpgrade"); }
  public String getOracleHome() { return getProperty("oracleHome"); }
  public String getTempDir() { return getProperty("tempDir"); }
  public String getDBVersion() { return getProperty("dbVersion"); }
  public String getMainLogPath() { return getProperty("mainLogPath"); }
  public String getOutLogPath() { return getProperty("outLogPath"); }
  public String getTargetMrc() { return getProperty("targetMrc"); }
  public String getTargetType() { return getProperty("targetType"); }
  public String getErrorMode() { return getProperty("errorMode"); }
  public String getCheckMode() { return getProperty("checkMode"); }
  public String getUpgradeMode() { return getProperty("upgradeMode"); }
  public String getDatabaseProductName() { return getProperty("databaseProductName"); }
  public String getDatabaseProductVersion() { return getProperty("databaseProductVersion"); }
  public String getDriverName() { return getProperty("driverName"); }
  public String getDriverVersion() { return getProperty("driverVersion"); }
  public String getDBConnectString() { return getProperty("dbConnectString"); }
  public String getTargetUserName() { return getProperty("targetUserName"); }
  public String getTargetPassword() { return getProperty("targetPassword"); }
  public String getSYSUserName() { return getProperty("sysUserName"); }
  public String getSYSPassword() { return getProperty("sysPassword"); }
}
