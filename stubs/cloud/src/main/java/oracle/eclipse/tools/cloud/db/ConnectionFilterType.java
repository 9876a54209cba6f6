// Stand-in for the schema filter kind of the connection filter page model.
package oracle.eclipse.tools.cloud.db;

public enum ConnectionFilterType {
	NoFilter, Expression, Selection
}
