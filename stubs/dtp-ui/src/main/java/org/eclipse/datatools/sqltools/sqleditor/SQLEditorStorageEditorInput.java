// Stand-in for DTP's SQLEditorStorageEditorInput: an in-memory SQL document (name, contents, connection info).
package org.eclipse.datatools.sqltools.sqleditor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.internal.ObjectEditorInput;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Serves as its own IStorage. The contents are fixed at construction and come back as fresh UTF-8
 * bytes on each call, while setName changes both the name and the tooltip.
 */
public class SQLEditorStorageEditorInput extends ObjectEditorInput implements IStorageEditorInput, IStorage {
	private String name;
	private final String contents;
	private ISQLEditorConnectionInfo connectionInfo;

	public SQLEditorStorageEditorInput(String name, String contents) {
		// each scrapbook is a document of its own: the input equals no other
		super(new Object());
		this.name = name;
		this.contents = contents;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setConnectionInfo(ISQLEditorConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	public ISQLEditorConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	@Override
	public IStorage getStorage() {
		return this;
	}

	@Override
	public InputStream getContents() {
		return new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public IPath getFullPath() {
		return null;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getToolTipText() {
		return name;
	}
}
