// Shared base of the DBaaS catalog lists: the objects of one kind under a schema or a table, fetched as remote data.
package oracle.eclipse.tools.cloud.db;

import java.util.List;

import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

abstract class CatalogList<E> extends RemoteData<List<E>> {
	final SQLObject owner;

	CatalogList(SQLObject owner, Object container) {
		this.owner = owner;
		setContainer(container);
	}

	@Override
	protected List<E> load() throws Exception {
		throw new UnsupportedOperationException("[database]"); //$NON-NLS-1$
	}
}
