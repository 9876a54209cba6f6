// Stand-in for the expression kind of the connection filter page model.
package oracle.eclipse.tools.cloud.db;

public enum ConnectionFilterExpressionType {
	StartsWith, NotStartsWith, Contains, NotContains, EndsWith, NotEndsWith
}
