/*
 * Runs the SDF seed data plug-in against its own in-memory H2 database for each test, each one set
 * up from the demo properties and SQL script. Precheck is tried for a registered component and an
 * unregistered one. Upgrade is checked for the registry version, the registry status and the rows
 * it loads. A dropped target table drives the failure path, whose log is read from System.out,
 * where the stub logger prints each record.
 */
package oracle.ias.mrua.plugin.sdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import oracle.ias.mrua.MRUAProperties;
import oracle.ias.version.SchemaVersion;

import org.junit.Test;

public class SDFOrchestratorPluginTest
{
  private static MRUAProperties demoEnv(String db) throws Exception
  {
    MRUAProperties env = new MRUAProperties();
    try (FileReader r = new FileReader("stubs/demo/demo.properties")) {
      env.load(r);
    }
    // A database name per test keeps the tests apart; DB_CLOSE_DELAY=-1 keeps the data while no
    // connection is open, and INIT runs the demo script each time a connection opens.
    env.setProperty("dbConnectString", "jdbc:h2:mem:" + db
        + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/demo/demo.sql'");
    env.setProperty("mainLogPath", "target/" + db + ".log");
    return env;
  }

  private static SDFOrchestratorPlugin plugin(MRUAProperties env)
  {
    return new SDFOrchestratorPlugin("SDF", "Seed Data", "SDF", "TRACE", env);
  }

  @Test
  public void precheckGoesOnForTheDemoComponentAndFailsForOneNotInTheRegistry() throws Exception
  {
    MRUAProperties env = demoEnv("precheck");
    assertEquals(0, plugin(env).doPrecheck(env));
    // Names a component the registry has no row for, so precheck gives 13 where the demo component
    // gave 0.
    env.setProperty("typeOfUpgrade", "PATCH.NOPE");
    assertEquals(13, plugin(env).doPrecheck(env));
  }

  @Test
  public void upgradeLoadsSeedDataAndMarksTheComponentValidOnce() throws Exception
  {
    MRUAProperties env = demoEnv("upgrade");
    SDFOrchestratorPlugin plugin = plugin(env);
    assertEquals(0, plugin.doUpgrade(env));
    SchemaVersion sver = plugin.getSchemaVersion();
    assertEquals("11.1.1.7.0", sver.getVersionFromRegistry("SDFDEMO"));
    assertEquals("VALID", sver.getStatusFromRegistry("SDFDEMO"));
    try (Connection c = DriverManager.getConnection(env.getDBConnectString(),
        env.getSYSUserName(), env.getSYSPassword())) {
      ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM DEMO.LOOKUPS");
      rs.next();
      assertEquals(3, rs.getInt(1));
    }
    assertEquals(1, plugin.doPrecheck(env));
  }

  @Test
  public void failingTaskLogsTheOrchestratorsErrorAndMarksTheComponentInvalid() throws Exception
  {
    MRUAProperties env = demoEnv("failing");
    try (Connection c = DriverManager.getConnection(env.getDBConnectString(),
        env.getSYSUserName(), env.getSYSPassword())) {
      c.createStatement().execute("DROP TABLE DEMO.LOOKUPS");
    }
    // Drops INIT from the URL so that connections opened from here on don't run the demo script
    // again over the dropped table.
    env.setProperty("dbConnectString", "jdbc:h2:mem:failing");
    env.setProperty("patchMode", "false");
    SDFOrchestratorPlugin plugin = plugin(env);
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true));
    try {
      assertEquals(13, plugin.doUpgrade(env));
    }
    finally {
      // Restored in finally so that a failed assertion doesn't leave later output captured.
      System.setOut(out);
    }
    // The handler prints the message key and then the parameter array, so this checks that the
    // first parameter's text starts with an H2 JDBC class name.
    assertTrue(log.toString(), log.toString().contains("SDF_UPGRADE_ERROR [org.h2.jdbc."));
    assertEquals("INVALID", plugin.getSchemaVersion().getStatusFromRegistry("SDFDEMO"));
  }
}
