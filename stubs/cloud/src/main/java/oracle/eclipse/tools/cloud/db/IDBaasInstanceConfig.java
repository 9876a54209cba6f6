// Stand-in for the stored per-service DBaaS settings (credentials, SSH tunnel, schema filter); a Sapphire model element.
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface IDBaasInstanceConfig extends Element {

	ElementType TYPE = new ElementType(IDBaasInstanceConfig.class);

	Value<String> getServiceName();

	void setServiceName(String value);

	@Required
	Value<String> getUserName();

	void setUserName(String value);

	@Required
	Value<String> getPassword();

	void setPassword(String value);

	Value<Integer> getLocalSshPort();

	void setLocalSshPort(Integer value);

	Value<Integer> getSshPort();

	void setSshPort(Integer value);

	Value<String> getAdminHost();

	void setAdminHost(String value);

	Value<String> getSshUser();

	void setSshUser(String value);

	Value<Boolean> isSshEnabled();

	void setSshEnabled(Boolean value);

	Value<String> getSchemaFilter();

	void setSchemaFilter(String value);

	/** Kept in memory only. */
	Value<DBaasOracleDatabase> getOracleDatabase();

	void setOracleDatabase(DBaasOracleDatabase value);
}
