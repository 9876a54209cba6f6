// Stand-in for the fetch framework's tree placeholder shown while remote data is being fetched.
package oracle.eclipse.tools.weblogic.fetch;

public final class FetchingRemoteDataNode {

	public static final FetchingRemoteDataNode INSTANCE = new FetchingRemoteDataNode();

	private FetchingRemoteDataNode() {
	}

	@Override
	public String toString() {
		return "Fetching..."; //$NON-NLS-1$
	}
}
