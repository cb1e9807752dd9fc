// Stand-in for the schema version registry class, which can't be had from a registry: it keeps
// the registry in the table SCHEMA_VERSION_REGISTRY of the target database.
package oracle.ias.version;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SchemaVersion
{
  private final Connection m_conn;
  private String m_mrc;

  public SchemaVersion(String user, String password, String connectString, String type)
    throws SQLException
  {
    m_conn = DriverManager.getConnection(connectString, user, password);
  }

  public void setMRCNamespace(String mrc)
  {
    m_mrc = mrc;
  }

  // Rows are keyed by the MRC namespace and the component alone.
  public void setMRNamespace(String mrType, String mrName) {}

  public String getVersionFromRegistry(String comp) throws SQLException
  {
    return read("VERSION", comp);
  }

  public String getStatusFromRegistry(String comp) throws SQLException
  {
    return read("STATUS", comp);
  }

  public void setComponentUpgrading(String comp, String owner) throws SQLException
  {
    update("STATUS = 'UPGRADING', OWNER = ?", comp, owner);
  }

  public void setComponentUpgraded(String comp, String version) throws SQLException
  {
    update("STATUS = 'UPGRADED', VERSION = ?", comp, version);
  }

  public void setComponentValid(String comp) throws SQLException
  {
    update("STATUS = 'VALID'", comp);
  }

  public void setComponentInvalid(String comp) throws SQLException
  {
    update("STATUS = 'INVALID'", comp);
  }

  private String read(String column, String comp) throws SQLException
  {
    try (PreparedStatement s = m_conn.prepareStatement("SELECT " + column
        + " FROM SCHEMA_VERSION_REGISTRY WHERE MRC_NAME = ? AND COMP_ID = ?")) {
      s.setString(1, m_mrc);
      s.setString(2, comp);
      ResultSet rs = s.executeQuery();
      if (!rs.next()) {
        throw new SQLException("No registry row for " + m_mrc + "." + comp);
      }
      return rs.getString(1);
    }
  }

  private void update(String set, String comp, String... values) throws SQLException
  {
    try (PreparedStatement s = m_conn.prepareStatement("UPDATE SCHEMA_VERSION_REGISTRY SET "
        + set + " WHERE MRC_NAME = ? AND COMP_ID = ?")) {
      int i = 1;
      for (String v : values) {
        s.setString(i++, v);
      }
      s.setString(i++, m_mrc);
      s.setString(i, comp);
      s.executeUpdate();
    }
  }
}
