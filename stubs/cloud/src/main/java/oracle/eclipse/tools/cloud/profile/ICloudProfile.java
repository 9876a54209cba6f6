// Stand-in for a stored cloud connection (REST URL, identity domain, credentials, DBaaS configs); a Sapphire model element.
package oracle.eclipse.tools.cloud.profile;

import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;

public interface ICloudProfile extends Element {

	ElementType TYPE = new ElementType(ICloudProfile.class);

	Value<String> getName();

	void setName(String value);

	Value<String> getRestUrl();

	void setRestUrl(String value);

	Value<String> getIdentityDomain();

	void setIdentityDomain(String value);

	Value<String> getUserName();

	void setUserName(String value);

	Value<String> getPassword();

	void setPassword(String value);

	Value<Boolean> isDbaasAdmin();

	void setDbaasAdmin(Boolean value);

	ElementList<IDBaasInstanceConfig> getDbaasInstances();
}
