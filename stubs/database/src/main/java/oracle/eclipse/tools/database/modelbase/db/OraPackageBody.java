// Stand-in for the Oracle model's package body: like the specification, a DTP SQL object holding the members it
// declares, with its own source.
package oracle.eclipse.tools.database.modelbase.db;

public class OraPackageBody extends OraPackageSpec {
}
