// Shared base of the DBaaS per-schema catalog lists: the objects of one kind in a schema, loaded again on each fetch.
package oracle.eclipse.tools.cloud.db;

import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual.IVirtualNode;

abstract class CatalogList<E> extends RemoteData<List<E>> {
	private final OracleSchema schema;
	private final String type;
	private final Class<E> kind;

	CatalogList(OracleSchema schema, Object container, String type, Class<E> kind) {
		this.schema = schema;
		this.type = type;
		this.kind = kind;
		setContainer(container);
	}

	@Override
	protected List<E> load() throws Exception {
		schema.refresh(type);
		List<E> objects = schema.getObjects(type, kind);
		if (container() instanceof IVirtualNode) {
			((IVirtualNode) container()).removeAllChildren();
			((IVirtualNode) container()).addChildren(objects);
		}
		return objects;
	}
}
