// Stand-in for the fetch framework's RemoteDataSet: the remote data behind a tree node, refreshed together.
package oracle.eclipse.tools.weblogic.fetch;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

public class RemoteDataSet extends LinkedHashSet<RemoteData<?>> {

	private static final long serialVersionUID = 1L;

	public RemoteDataSet(RemoteData<?>... data) {
		this(Arrays.asList(data));
	}

	public RemoteDataSet(Collection<? extends RemoteData<?>> data) {
		super(data);
	}
}
