// Stand-in for the cloud tools' CloudService: one service of a cloud connection, an element of CloudServices.
package oracle.eclipse.tools.cloud.common;

public interface CloudService {
}
