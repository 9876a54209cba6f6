// Stand-in for the read-only instance details shown by the instance property page; a Sapphire model element.
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Value;

public interface IDBaasDetails extends Element {

	ElementType TYPE = new ElementType(IDBaasDetails.class);

	Value<String> getServiceName();

	void setServiceName(String value);

	Value<String> getStatus();

	void setStatus(String value);

	Value<String> getDescription();

	void setDescription(String value);

	Value<String> getVersion();

	void setVersion(String value);

	Value<String> getEdition();

	void setEdition(String value);

	Value<String> getServiceLevel();

	void setServiceLevel(String value);

	Value<String> getNumberOfNodes();

	void setNumberOfNodes(String value);

	Value<String> getMemory();

	void setMemory(String value);

	Value<String> getSid();

	void setSid(String value);

	Value<String> getPdbName();

	void setPdbName(String value);

	Value<String> getListenerPort();

	void setListenerPort(String value);

	Value<String> getConnectDescriptor();

	void setConnectDescriptor(String value);

	Value<String> getPublicIp();

	void setPublicIp(String value);

	Value<String> getIdentityDomain();

	void setIdentityDomain(String value);

	Value<String> getLocation();

	void setLocation(String value);

	Value<String> getBillingFrequency();

	void setBillingFrequency(String value);

	Value<String> getBackupDestination();

	void setBackupDestination(String value);

	Value<String> getCloudStorageContainer();

	void setCloudStorageContainer(String value);

	Value<String> getCreatedBy();

	void setCreatedBy(String value);

	Value<String> getCreationTime();

	void setCreationTime(String value);
}
