// Stand-in for the seed data orchestrator, which can't be had from a registry: it runs each <task>
// of the tasks file as one SQL statement, all in one transaction, and logs each task.
package oracle.apps.fnd.applseed.orch;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class SDFOrchestrator
{
  public static void loadSeedData(String[] args) throws Exception
  {
    Map<String, String> arg = new HashMap<>();
    for (int i = 0; i + 1 < args.length; i += 2) {
      arg.put(args[i], args[i + 1]);
    }
    Class.forName(arg.get("-dbdriver"));
    NodeList tasks = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new File(arg.get("-tasks"))).getElementsByTagName("task");
    try (PrintWriter log = new PrintWriter(new FileWriter(arg.get("-log"), true), true);
         Connection c = DriverManager.getConnection(arg.get("-dburl"), arg.get("-dbuser"),
             arg.get("-dbpassword"));
         Statement s = c.createStatement()) {
      c.setAutoCommit(false);
      try {
        for (int i = 0; i < tasks.getLength(); i++) {
          String sql = tasks.item(i).getTextContent().trim();
          s.execute(sql);
          log.println("SDFOrchestrator: task " + (i + 1) + " done: " + sql);
        }
        c.commit();
      }
      catch (Exception e) {
        c.rollback();
        log.println("SDFOrchestrator: rolled back: " + e);
        throw e;
      }
    }
  }
}
