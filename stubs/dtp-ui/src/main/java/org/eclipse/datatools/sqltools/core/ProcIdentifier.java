// Stand-in for DTP's ProcIdentifier: identifies a stored routine, trigger or package member (named PACKAGE.MEMBER)
// of a connection profile.
package org.eclipse.datatools.sqltools.core;

import java.util.Objects;

/**
 * In DTP ProcIdentifier is an interface, built as ProcIdentifierImpl; this stub is a class.
 */
public class ProcIdentifier {
	public static final int TYPE_SP = 0;
	public static final int TYPE_UDF = 1;
	public static final int TYPE_TRIGGER = 2;

	private final String profileName;
	private final String databaseName;
	private final String schemaName;
	private final String name;
	private final int type;

	public ProcIdentifier(String profileName, String databaseName, String schemaName, String name, int type) {
		this.profileName = profileName;
		this.databaseName = databaseName;
		this.schemaName = schemaName;
		this.name = name;
		this.type = type;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ProcIdentifier p && type == p.type && Objects.equals(profileName, p.profileName)
				&& Objects.equals(databaseName, p.databaseName) && Objects.equals(schemaName, p.schemaName)
				&& Objects.equals(name, p.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(profileName, databaseName, schemaName, name, type);
	}

	@Override
	public String toString() {
		return schemaName == null ? name : schemaName + "." + name; //$NON-NLS-1$
	}
}
