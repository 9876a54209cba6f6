// Stand-in for Sapphire's ProgressMonitor: the monitor handed to SapphireWizard.performFinish (reports nothing).
package org.eclipse.sapphire.modeling;

public class ProgressMonitor {
}
