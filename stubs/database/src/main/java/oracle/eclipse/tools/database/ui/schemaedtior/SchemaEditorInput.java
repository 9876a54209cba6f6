// Stand-in for the database tools' schema editor input: the schema to edit, with the connection profile it comes from.
package oracle.eclipse.tools.database.ui.schemaedtior;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.sqltools.internal.ObjectEditorInput;

@SuppressWarnings("restriction")
public class SchemaEditorInput extends ObjectEditorInput {
	private final Schema schema;

	public SchemaEditorInput(Schema schema) {
		super(schema);
		this.schema = schema;
	}

	public IConnectionProfile getConnectionProfile() {
		Database db = schema.getDatabase() != null ? schema.getDatabase() : schema.getCatalog().getDatabase();
		ConnectionInfo info = DatabaseConnectionRegistry.getInstance().getConnectionForDatabase(db);
		return info == null ? null : info.getConnectionProfile();
	}

	@Override
	public String getName() {
		return schema.getName();
	}

	@Override
	public String getToolTipText() {
		return schema.getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(schema) ? adapter.cast(schema) : null;
	}
}
