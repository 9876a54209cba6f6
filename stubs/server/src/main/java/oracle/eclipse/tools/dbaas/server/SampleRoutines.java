// Stand-in for the PL/SQL of the sample schema's procedures and functions (kept as text by the driver stand-in):
// H2 aliases of seed.sql call these, which run the same SQL on the caller's connection.
package oracle.eclipse.tools.dbaas.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class SampleRoutines {

	private SampleRoutines() {
	}

	public static void raiseSal(Connection c, BigDecimal empno, BigDecimal pct) throws SQLException {
		run(c, "UPDATE EMP SET SAL = SAL * (1 + CAST(? AS NUMBER) / 100) WHERE EMPNO = ?", pct, empno); //$NON-NLS-1$
	}

	public static void moveEmp(Connection c, BigDecimal empno, BigDecimal deptno) throws SQLException {
		run(c, "UPDATE EMP SET DEPTNO = ? WHERE EMPNO = ?", deptno, empno); //$NON-NLS-1$
	}

	public static BigDecimal deptTotal(Connection c, BigDecimal deptno) throws SQLException {
		return (BigDecimal) run(c, "SELECT SUM(SAL) FROM EMP WHERE DEPTNO = ?", deptno); //$NON-NLS-1$
	}

	/** NULL when there is no such employee, as Oracle gives for NO_DATA_FOUND in a query. */
	public static String empName(Connection c, BigDecimal empno) throws SQLException {
		return (String) run(c, "SELECT ENAME FROM EMP WHERE EMPNO = ?", empno); //$NON-NLS-1$
	}

	public static void hire(Connection c, String ename, BigDecimal deptno) throws SQLException {
		run(c, "INSERT INTO EMP (EMPNO, ENAME, DEPTNO) VALUES (EMP_SEQ.NEXTVAL, ?, ?)", ename, deptno); //$NON-NLS-1$
	}

	public static long headcount(Connection c, BigDecimal deptno) throws SQLException {
		return (Long) run(c, "SELECT COUNT(*) FROM EMP WHERE DEPTNO = ?", deptno); //$NON-NLS-1$
	}

	/** The first value of a query's first row (NULL if none), or NULL after an update. */
	private static Object run(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			if (ps.execute()) {
				ResultSet r = ps.getResultSet();
				return r.next() ? r.getObject(1) : null;
			}
			return null;
		}
	}
}
