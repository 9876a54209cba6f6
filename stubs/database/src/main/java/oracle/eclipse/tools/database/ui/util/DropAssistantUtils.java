// Stand-in for the database tools' drop-into-Java helpers: generate JDBC connection code into Java elements and add
// the Oracle JDBC library to the project.
package oracle.eclipse.tools.database.ui.util;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class DropAssistantUtils {

	// the classpath variable of the Oracle JDBC library is this prefix plus the version, e.g. ORACLE_JDBC_LIB_12.1.0.2
	private static final String LIB = "ORACLE_JDBC_LIB_"; //$NON-NLS-1$

	/** False when the project already has the Oracle JDBC library at another version. */
	public static boolean canDrop(IJavaProject project, String version) throws CoreException {
		final String v = libVersion(project);
		return v == null || v.equals(version);
	}

	public static void insertIntoMethod(String user, String pwd, String url, IMethod method) throws CoreException {
		final ICompilationUnit unit = method.getCompilationUnit();
		final ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		parser.setSource(unit);
		final CompilationUnit ast = (CompilationUnit) parser.createAST(null);
		final MethodDeclaration decl = (MethodDeclaration) NodeFinder.perform(ast, method.getNameRange()).getParent();
		final String code = "\n\t\ttry {\n\t\t\tjava.sql.Connection connection = " + call(user, pwd, url) //$NON-NLS-1$
				+ ";\n\t\t\tconnection.close();\n\t\t} catch (java.sql.SQLException e) {\n\t\t\te.printStackTrace();\n\t\t}"; //$NON-NLS-1$
		unit.getBuffer().replace(decl.getBody().getStartPosition() + 1, 0, code);
		unit.save(null, true);
	}

	public static void createMethod(String user, String pwd, String url, IType type) throws CoreException {
		String name = "getConnection"; //$NON-NLS-1$
		for (int i = 2; type.getMethod(name, new String[0]).exists(); i++) {
			name = "getConnection" + i; //$NON-NLS-1$
		}
		type.createMethod("public static java.sql.Connection " + name + "() throws java.sql.SQLException {\n\treturn " //$NON-NLS-1$ //$NON-NLS-2$
				+ call(user, pwd, url) + ";\n}\n", null, false, null); //$NON-NLS-1$
	}

	/** Adds the method to the unit's primary class, else to its first class. */
	public static void createMethod(String user, String pwd, String url, ICompilationUnit unit) throws CoreException {
		IType target = unit.findPrimaryType();
		if (target == null || !target.isClass()) {
			for (IType type : unit.getAllTypes()) {
				if (type.isClass()) {
					target = type;
					break;
				}
			}
		}
		createMethod(user, pwd, url, target);
	}

	/** Asks for a class name and creates the class in the target's package (a container outside the source folders
	 * gives the default package of the first source folder); null when cancelled. */
	public static IJavaElement createNewClass(IProject project, Object target) throws CoreException {
		IJavaElement element = target instanceof IContainer c ? JavaCore.create(c) : (IJavaElement) target;
		if (element instanceof IPackageFragmentRoot root) {
			element = root.getPackageFragment(""); //$NON-NLS-1$
		}
		if (!(element instanceof IPackageFragment)) {
			element = null;
			for (IPackageFragmentRoot root : JavaCore.create(project).getPackageFragmentRoots()) {
				if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
					element = root.getPackageFragment(""); //$NON-NLS-1$
					break;
				}
			}
		}
		final IPackageFragment pkg = (IPackageFragment) element;
		if (pkg == null) {
			return null;
		}
		final InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(), "New Class", "Class name:", //$NON-NLS-1$ //$NON-NLS-2$
				"DatabaseConnection", name -> { //$NON-NLS-1$
					if (JavaConventions.validateJavaTypeName(name, JavaCore.VERSION_17, JavaCore.VERSION_17).getSeverity() == IStatus.ERROR) {
						return "Not a valid class name."; //$NON-NLS-1$
					}
					return pkg.getCompilationUnit(name + ".java").exists() ? "The class already exists." : null; //$NON-NLS-1$ //$NON-NLS-2$
				});
		if (dialog.open() != Window.OK) {
			return null;
		}
		final String name = dialog.getValue();
		final String header = pkg.isDefaultPackage() ? "" : "package " + pkg.getElementName() + ";\n\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return pkg.createCompilationUnit(name + ".java", header + "public class " + name + " {\n}\n", false, null) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.getType(name);
	}

	/** Adds a variable entry ORACLE_JDBC_LIB_<version>/ojdbc.jar to the classpath when the library is not there. */
	public static void addJarToClassPath(IJavaProject project, String version) throws CoreException {
		if (libVersion(project) == null) {
			final IClasspathEntry[] old = project.getRawClasspath();
			final IClasspathEntry[] entries = new IClasspathEntry[old.length + 1];
			System.arraycopy(old, 0, entries, 0, old.length);
			entries[old.length] = JavaCore.newVariableEntry(new Path(LIB + version + "/ojdbc.jar"), null, null); //$NON-NLS-1$
			project.setRawClasspath(entries, null);
		}
	}

	private static String libVersion(IJavaProject project) throws CoreException {
		for (IClasspathEntry e : project.getRawClasspath()) {
			if (e.getEntryKind() == IClasspathEntry.CPE_VARIABLE && e.getPath().segment(0).startsWith(LIB)) {
				return e.getPath().segment(0).substring(LIB.length());
			}
		}
		return null;
	}

	private static String call(String user, String pwd, String url) {
		return "java.sql.DriverManager.getConnection(" + literal(url) + ", " + literal(user) + ", " + literal(pwd) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static String literal(String s) {
		return s == null ? "null" : '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
