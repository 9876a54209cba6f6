// Stand-in for the "create instance" wizard model: the values of the DBaaS REST create request; a Sapphire model element.
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.annotations.Required;

public interface NewDBaasInstance extends Element {

	ElementType TYPE = new ElementType(NewDBaasInstance.class);

	@Required
	Value<String> getServiceName();

	void setServiceName(String value);

	Value<String> getDescription();

	void setDescription(String value);

	Value<String> getVersion();

	void setVersion(String value);

	Value<String> getLevel();

	void setLevel(String value);

	Value<String> getEdition();

	void setEdition(String value);

	Value<String> getSubscriptionType();

	void setSubscriptionType(String value);

	Value<String> getShape();

	void setShape(String value);

	Value<String> getPublicKeyText();

	void setPublicKeyText(String value);

	@Required
	Value<String> getAdminPassword();

	void setAdminPassword(String value);

	Value<String> getSid();

	void setSid(String value);

	Value<String> getPdbName();

	void setPdbName(String value);

	Value<String> getUsableStorage();

	void setUsableStorage(String value);

	Value<String> getBackupDestination();

	void setBackupDestination(String value);
}
