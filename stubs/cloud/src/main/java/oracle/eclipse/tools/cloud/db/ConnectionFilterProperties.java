// Stand-in for the connection filter page model (how the schema filter predicate is built); a Sapphire model element.
package oracle.eclipse.tools.cloud.db;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface ConnectionFilterProperties extends Element {

	ElementType TYPE = new ElementType(ConnectionFilterProperties.class);

	/** Kept in memory only. */
	void setDatabase(Database value);

	Value<ConnectionFilterType> getConnectionFilterType();

	void setConnectionFilterType(ConnectionFilterType value);

	Value<ConnectionFilterExpressionType> getConnectionFilterExpressionType();

	void setConnectionFilterExpressionType(ConnectionFilterExpressionType value);

	@Required("${ ConnectionFilterType == 'Expression' }") //$NON-NLS-1$
	Value<String> getExpression();

	void setExpression(String value);

	ElementList<ConnectionFilterSchema> getSchemas();

	/** One selected schema name. */
	interface ConnectionFilterSchema extends Element {

		ElementType TYPE = new ElementType(ConnectionFilterSchema.class);

		Value<String> getSchemaName();

		void setSchemaName(String value);
	}
}
