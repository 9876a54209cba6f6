// Stand-in for the Oracle model's synonym: a named DTP SQL object standing for another object.
package oracle.eclipse.tools.database.modelbase.db;

import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;

public abstract class Synonym extends SQLObjectImpl {
}
