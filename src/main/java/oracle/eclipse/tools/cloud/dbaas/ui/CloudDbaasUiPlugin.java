/*
 * Acts as the UI bundle's activator. It holds the running instance in a static field between start
 * and stop, and registers four overlay images in the bundle's image registry. Each image is keyed
 * by its path inside the bundle, so callers pass one of the *_OVERLAY_IMAGE constants to
 * getImageDescriptor to get the image back.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class CloudDbaasUiPlugin extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "oracle.eclipse.tools.cloud.dbaas.ui"; //$NON-NLS-1$

    /**
     * Looks the bundle up by PLUGIN_ID through the platform, so it does not depend on the plugin
     * field having been set.
     */
    public static final Bundle bundle()
    {
        return Platform.getBundle( PLUGIN_ID );
    }

    public static final String ADD_OVERLAY_IMAGE = "images/add.png"; //$NON-NLS-1$
    public static final String DELETE_OVERLAY_IMAGE = "images/delete.png"; //$NON-NLS-1$
    public static final String STOP_OVERLAY_IMAGE = "images/stop.png"; //$NON-NLS-1$
    public static final String WARNING_OVERLAY_IMAGE = "images/warning.png"; //$NON-NLS-1$

    /**
     * Set in start after the superclass has started and cleared in stop before the superclass
     * stops, so getDefault returns null outside that window.
     */
    private static CloudDbaasUiPlugin plugin;

    @Override
    public void start( final BundleContext context ) throws Exception
    {
        super.start( context );
        plugin = this;
    }

    @Override
    public void stop( final BundleContext context ) throws Exception
    {
        plugin = null;
        super.stop( context );
    }

    public static CloudDbaasUiPlugin getDefault()
    {
        return plugin;
    }

    @Override
    protected void initializeImageRegistry( final ImageRegistry reg )
    {
        // Key and path are the same string for each image, which is what lets getImageDescriptor
        // find an entry by the constant alone.
        final ImageDescriptor addImage = imageDescriptorFromPlugin( PLUGIN_ID, ADD_OVERLAY_IMAGE );
        reg.put( ADD_OVERLAY_IMAGE, addImage );
        final ImageDescriptor deleteImage = imageDescriptorFromPlugin( PLUGIN_ID, DELETE_OVERLAY_IMAGE );
        reg.put( DELETE_OVERLAY_IMAGE, deleteImage );
        final ImageDescriptor stopImage = imageDescriptorFromPlugin( PLUGIN_ID, STOP_OVERLAY_IMAGE );
        reg.put( STOP_OVERLAY_IMAGE, stopImage );
        final ImageDescriptor warningImage = imageDescriptorFromPlugin( PLUGIN_ID, WARNING_OVERLAY_IMAGE );
        reg.put( WARNING_OVERLAY_IMAGE, warningImage );
    }

    /**
     * Reads through the shared instance rather than this object, so it depends on start having
     * run.
     */
    public ImageDescriptor getImageDescriptor( final String iconName )
    {
        return getDefault().getImageRegistry().getDescriptor(iconName);
    }

}
