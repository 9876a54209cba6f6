/*
 * Answers the "isSchemaEditable" property by reducing the receiver, or the first element of a
 * selection list, to a schema name and asking Utils.canEditSchema whether it may be edited. A
 * database receiver takes the name from its connection's schema filter. A schema, table or table
 * node yields a Schema whose name is checked at the end. Every other case returns false.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.internal;

import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabase;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleTableNode;
import oracle.eclipse.tools.database.ui.schemaedtior.Utils;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionFilter;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Table;

public class DBaasEditableSchemaTest extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (property.equals("isSchemaEditable")) {
            Object obj;
            // For a selection list only the first element is tested
            if (receiver instanceof List) {
                List list = (List) receiver;
                obj = list.get(0);
            } else {
                obj = receiver;
            }
            Schema schema = null;
            // A database has no Schema object here, so the name comes from the schema filter on
            // its registered connection, and a match returns at once.
            if (obj instanceof OracleDatabase) {
                OracleDatabase oracleDB = (OracleDatabase) obj;
                ConnectionInfo connectionInfo =
                                      DatabaseConnectionRegistry.getInstance().getConnectionForDatabase(oracleDB);
                ConnectionFilter filter =
                                      connectionInfo.getFilter("DatatoolsSchemaFilterPredicate");
                if (filter != null) {
                    String schemaName = Utils.getSchemaName(filter);
                    // When the name is not editable, schema is still null, so the check at the end
                    // fails and false is returned.
                    if (Utils.canEditSchema(schemaName)) {
                        return true;
                    }
                }
            } else if (obj instanceof Schema) {
                schema = (Schema) obj;
            } else if (obj instanceof Table) {
                schema = ((Table) obj).getSchema();
            } else if (obj instanceof OracleTableNode) {
                // A tree node counts only when its parent is a Schema; otherwise schema stays null
                // and the test fails.
                Object parent = ((OracleTableNode) obj).getParent();
                if (parent instanceof Schema) {
                    schema = (Schema) parent;
                }
            }
            if (schema != null && Utils.canEditSchema(schema.getName())) {
                return true;
            }
        }
        return false;
    }
}
