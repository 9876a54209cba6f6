// Stand-in for the database tools' drop-into-Java helpers: generate JDBC connection code into Java elements and add
// the Oracle JDBC library to the project.
package oracle.eclipse.tools.database.ui.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

public class DropAssistantUtils {

	public static boolean canDrop(IJavaProject project, String version) throws CoreException {
		throw new UnsupportedOperationException("[java-drop]"); //$NON-NLS-1$
	}

	public static void insertIntoMethod(String user, String pwd, String url, IMethod method) throws CoreException {
		throw new UnsupportedOperationException("[java-drop]"); //$NON-NLS-1$
	}

	public static void createMethod(String user, String pwd, String url, IType type) throws CoreException {
		throw new UnsupportedOperationException("[java-drop]"); //$NON-NLS-1$
	}

	public static void createMethod(String user, String pwd, String url, ICompilationUnit unit) throws CoreException {
		throw new UnsupportedOperationException("[java-drop]"); //$NON-NLS-1$
	}

	public static IJavaElement createNewClass(IProject project, Object target) throws CoreException {
		throw new UnsupportedOperationException("[java-drop]"); //$NON-NLS-1$
	}

	public static void addJarToClassPath(IJavaProject project, String version) throws CoreException {
		throw new UnsupportedOperationException("[java-drop]"); //$NON-NLS-1$
	}
}
