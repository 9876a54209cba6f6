// Stand-in for the DBaaS lifecycle operations; the REST lifecycleState is the lower-case name.
package oracle.eclipse.tools.cloud.db;

public enum DBaasInstanceOperations {
	Start, Stop, Restart
}
