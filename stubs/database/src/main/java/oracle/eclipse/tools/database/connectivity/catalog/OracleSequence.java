// Stand-in for the Oracle catalog's sequence: a DTP sequence.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.modelbase.sql.schema.impl.SequenceImpl;

public class OracleSequence extends SequenceImpl {
	public OracleSequence() {
	}
}
