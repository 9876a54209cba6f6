// Stand-in for the Oracle catalog's other user: a schema of another user, shown under "Other Users".
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleOtherUser extends OracleSchema {
}
