// Stand-in for the fetch framework's tree placeholder shown when a fetch failed.
package oracle.eclipse.tools.weblogic.fetch;

public final class FetchFailedNode {

	public static final FetchFailedNode INSTANCE = new FetchFailedNode();

	private FetchFailedNode() {
	}

	@Override
	public String toString() {
		return "Fetch failed"; //$NON-NLS-1$
	}
}
