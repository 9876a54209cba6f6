// Stand-in for the Oracle catalog's compilable object (view, trigger, procedure, function, package): a marker.
package oracle.eclipse.tools.database.connectivity.actions;

public interface OracleObject {
}
