// Stand-in for the upgrade host's part: loads the properties file named by its argument, runs the
// plug-in's precheck and, when that returns 0, its upgrade, and exits with the last status.
import java.io.FileReader;

import oracle.ias.mrua.MRUAProperties;
import oracle.ias.mrua.plugin.sdf.SDFOrchestratorPlugin;

public class PluginRunner
{
  public static void main(String[] args) throws Exception
  {
    MRUAProperties env = new MRUAProperties();
    try (FileReader r = new FileReader(args[0])) {
      env.load(r);
    }
    SDFOrchestratorPlugin plugin =
        new SDFOrchestratorPlugin("SDF", "Seed Data", "SDF", "TRACE", env);
    int status = plugin.doPrecheck(env);
    System.out.println("precheck: " + status);
    if (status == 0) {
      status = plugin.doUpgrade(env);
      System.out.println("upgrade: " + status);
    }
    System.exit(status);
  }
}
