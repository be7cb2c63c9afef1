// Stand-in of the platform (kd.bos): SQL on an embedded H2 in-memory database whose schema is schema.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
    static final String URL = "jdbc:h2:mem:bd;DB_CLOSE_DELAY=-1";
    private static Connection conn;

    private static synchronized Connection conn() throws SQLException {
        if (conn == null) {
            conn = DriverManager.getConnection(URL);
            runSchema();
        }
        return conn;
    }

    private static void runSchema() throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
        }
    }

    /** Drops every table and creates the schema again. */
    public static synchronized void reset() {
        try (Statement st = conn().createStatement()) {
            st.execute("DROP ALL OBJECTS");
            runSchema();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host side: the columns of a table of the schema (upper case), none when the schema has no such table. */
    public static synchronized List<String> columns(String table) {
        List<String> columns = new ArrayList<>();
        try (PreparedStatement ps = conn().prepareStatement("select column_name from information_schema.columns where table_name = ? order by ordinal_position")) {
            ps.setString(1, table.toUpperCase());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    columns.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return columns;
    }

    /**
     * This stub ignores algoKey and route and reads every row into memory before returning, unlike
     * the platform, which picks the database by route.
     */
    public static synchronized DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        List<Row> rows = new ArrayList<>();
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(new MapRow(row));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return rows::iterator;
    }

    public static synchronized int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            for (Object[] p : params) {
                bind(ps, p);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void execute(DBRoute route, String sql, Object... params) {
        try (PreparedStatement ps = conn().prepareStatement(sql)) {
            bind(ps, params);
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            if (params[i] instanceof SqlParameter p) {
                ps.setObject(i + 1, p.getValue(), p.getSqlType());
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
    }

    private record MapRow(Map<String, Object> values) implements Row {
        public Long getLong(String field) {
            Object v = values.get(field);
            return v == null ? null : ((Number) v).longValue();
        }

        public String getString(String field) {
            Object v = values.get(field);
            return v == null ? null : v.toString();
        }
    }
}
