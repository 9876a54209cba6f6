/*
 * Property page that shows and edits the schema filter of a DBaaS service's database connection.
 * On setElement it parses the filter string stored in the service's config into a
 * ConnectionFilterProperties model and binds that model to a form. The model holds either a list
 * of selected schemas, one LIKE expression or no filter. On OK it rebuilds the string from the
 * model, puts it into the connection profile's filter settings, stores it in the config and saves.
 * The string puts single quotes around values, uses IN(...) for selections and allows an optional
 * NOT before LIKE for expressions.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.db.ConnectionFilterExpressionType;
import oracle.eclipse.tools.cloud.db.ConnectionFilterProperties;
import oracle.eclipse.tools.cloud.db.ConnectionFilterProperties.ConnectionFilterSchema;
import oracle.eclipse.tools.cloud.db.ConnectionFilterType;
import oracle.eclipse.tools.cloud.db.DBaasOracleDatabase;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.forms.swt.SapphirePropertyPage;

public class DBaasConnectionFilterPage extends SapphirePropertyPage
{

    private static String LIKE_PREDICATE_TEXT = "LIKE"; //$NON-NLS-1$
    private static String IN_PREDICATE_TEXT = "IN"; //$NON-NLS-1$
    private static String NOT_PREDICATE_TEXT = "NOT"; //$NON-NLS-1$

    protected boolean isSelectionListPopulated = false;
    /**
     * Single quote placed around each value. The parsers split on it, so the text before the first
     * quote is the operator and the odd-indexed pieces are values.
     */
    private static String IDENTIFIER_DELIMITER = "'"; //$NON-NLS-1$

    private DBaasServiceDesc dbaas;
    private ConnectionFilterProperties connectionFilter;
    private IConnectionProfile connProfile;

    @Override
    public void setElement( final IAdaptable element )
    {
        super.setElement( element );

        // The page works only on elements that adapt to DBaasServiceDesc. The service supplies
        // both the stored filter and the connection profile written on OK.
        dbaas = element.getAdapter( DBaasServiceDesc.class );

        final IDBaasInstanceConfig cfg = dbaas.getDbaasConfig();

        final DBaasOracleDatabase oracleDB = dbaas.getOracleDatabase();

        connProfile = oracleDB.getConnectionProfile();

        // Filled fresh from the stored string each time setElement runs.
        connectionFilter = ConnectionFilterProperties.TYPE.instantiate();
        connectionFilter.setDatabase( ( Database )oracleDB.content() );
        final String predicate = cfg.getSchemaFilter().content();

        if( predicate != null && !predicate.isEmpty() )
        {
            // Anything whose operator part lacks LIKE is read as a selection; for example IN('HR',
            // 'SCOTT') becomes two schema entries, HR and SCOTT.
            if( !isPredicateAnExpression( predicate ) )
            {
                connectionFilter.setConnectionFilterType( ConnectionFilterType.Selection );
                final List< String > selections = findSelectionFilterItems( predicate );
                final ElementList< ConnectionFilterSchema > schemas = connectionFilter.getSchemas();

                for( String item : selections )
                {
                    final ConnectionFilterSchema filterSchema = schemas.insert();
                    filterSchema.setSchemaName( item );
                }

            }
            else
            {
                // For NOT LIKE '%TMP' the type becomes NotEndsWith and the expression TMP.
                connectionFilter.setConnectionFilterType( ConnectionFilterType.Expression );
                final ConnectionFilterExpressionType expression = findExpressionPredicate( predicate );
                connectionFilter.setConnectionFilterExpressionType( expression );
                final String value = findExpressionValue( predicate );
                connectionFilter.setExpression( value );
            }
        }
        else
        {
            connectionFilter.setConnectionFilterType( ConnectionFilterType.NoFilter );
        }

        // The form definition comes from the same sdef, keyed by DBCredentialWizard, that holds
        // the credential wizard.
        init( connectionFilter, DefinitionLoader.sdef( DBCredentialWizard.class ).form( "ConnectionFilterPropertyPage" ) ); //$NON-NLS-1$
    }

    @Override
    public boolean performOk()
    {
        // The profile's filter is set first and stays set even if the save below fails. That
        // failure returns false, so the OK is not accepted.
        final String newPredicate = getPredicate();
        setConnectionFilter( newPredicate );
        // The service's config, from which the page is filled, keeps the filter in force too.
        final IDBaasInstanceConfig cfg = dbaas.getDbaasConfig();
        cfg.setSchemaFilter( newPredicate );
        try
        {
            OracleCloudTools.saveDbaasConfigg( cfg );
            cfg.resource().save();
        }
        catch( ResourceStoreException e )
        {
            CloudPlugin.log( e );
            return false;
        }
        return true;
    }

    /**
     * Builds the filter string from the model. Expression text is trimmed and uppercased, so ' emp
     * ' with StartsWith gives LIKE 'EMP%' and with NotContains gives NOT LIKE '%EMP%'. Selected
     * schemas are listed in order, giving IN('HR', 'SCOTT'). No filter, an empty selection or an
     * expression type outside the six handled all yield an empty string.
     */
    public String getPredicate()
    {
        String predicate = ""; //$NON-NLS-1$

        final ConnectionFilterType filterType = connectionFilter.getConnectionFilterType().content();

        if( filterType != ConnectionFilterType.NoFilter )
        {
            if( filterType == ConnectionFilterType.Expression )
            {

                final ConnectionFilterExpressionType selectedPredicate =
                    connectionFilter.getConnectionFilterExpressionType().content();
                final String cleanedString = connectionFilter.getExpression().content().trim().toUpperCase();

                if( selectedPredicate == ConnectionFilterExpressionType.StartsWith )
                {
                    predicate = LIKE_PREDICATE_TEXT + " " + IDENTIFIER_DELIMITER + cleanedString + "%" + IDENTIFIER_DELIMITER; //$NON-NLS-1$
                }
                else if( selectedPredicate == ConnectionFilterExpressionType.NotStartsWith )
                {
                    predicate = NOT_PREDICATE_TEXT + " " + LIKE_PREDICATE_TEXT + " " + IDENTIFIER_DELIMITER + cleanedString + "%" + IDENTIFIER_DELIMITER; //$NON-NLS-1$
                }
                else if( selectedPredicate == ConnectionFilterExpressionType.Contains )
                {
                    predicate = LIKE_PREDICATE_TEXT + " " + IDENTIFIER_DELIMITER + "%" + cleanedString + "%" + IDENTIFIER_DELIMITER; //$NON-NLS-1$
                }
                else if( selectedPredicate == ConnectionFilterExpressionType.NotContains )
                {
                    predicate = NOT_PREDICATE_TEXT + " " + LIKE_PREDICATE_TEXT + " " + IDENTIFIER_DELIMITER + "%" + cleanedString + "%" + IDENTIFIER_DELIMITER; //$NON-NLS-1$
                }
                else if( selectedPredicate == ConnectionFilterExpressionType.EndsWith )
                {
                    predicate = LIKE_PREDICATE_TEXT + " " + IDENTIFIER_DELIMITER + "%" + cleanedString + IDENTIFIER_DELIMITER; //$NON-NLS-1$
                }
                else if( selectedPredicate == ConnectionFilterExpressionType.NotEndsWith )
                {
                    predicate = NOT_PREDICATE_TEXT + " " + LIKE_PREDICATE_TEXT + " " + IDENTIFIER_DELIMITER + "%" + cleanedString + IDENTIFIER_DELIMITER; //$NON-NLS-1$
                }
            }
            else
            {
                String itemList = "";

                final ElementList< ConnectionFilterSchema > schemas = connectionFilter.getSchemas();
                final int selectedItemCount = schemas.size();

                if( selectedItemCount > 0 )
                {
                    // The first name goes in without a leading comma, and each later one is
                    // prefixed with ', '. findSelectionFilterItems skips that separator when
                    // reading back.
                    itemList += IDENTIFIER_DELIMITER + schemas.get( 0 ).getSchemaName().content() + IDENTIFIER_DELIMITER;
                    for( int index = 1; index < selectedItemCount; index++ )
                    {
                        itemList += ", " + IDENTIFIER_DELIMITER + schemas.get( index ).getSchemaName().content() + IDENTIFIER_DELIMITER;
                    }

                    predicate = IN_PREDICATE_TEXT + "(" + itemList + ")"; //$NON-NLS-1$  //$NON-NLS-2$
                    return predicate;
                }
            }
        }

        return predicate;
    }

    /**
     * Looks only at the text before the first quote, so LIKE or NOT LIKE there marks an expression
     * while IN( does not. A LIKE inside a quoted schema name is not counted.
     */
    private boolean isPredicateAnExpression( final String filterPredicate )
    {
        boolean isExpression = false;
        if( filterPredicate != null && filterPredicate.split( IDENTIFIER_DELIMITER )[0].indexOf( LIKE_PREDICATE_TEXT ) != -1 )
        {
            isExpression = true;
        }
        return isExpression;
    }

    /**
     * Takes the first quoted piece and drops at most one leading and one trailing percent sign, so
     * '%EMP%' gives EMP and 'EMP%' also gives EMP.
     */
    private String findExpressionValue( final String filterPredicate )
    {
        String expressionValue = filterPredicate.split( IDENTIFIER_DELIMITER )[1];

        if( expressionValue.startsWith( "%" ) ) //$NON-NLS-1$
        {
            expressionValue = expressionValue.substring( 1 );
        }

        if( expressionValue.endsWith( "%" ) ) //$NON-NLS-1$
        {
            expressionValue = expressionValue.substring( 0, expressionValue.length() - 1 );
        }

        return expressionValue;
    }

    /**
     * Decides the type from a leading NOT and from where the percent signs sit in the quoted
     * value. Both ends mean contains, only the start means ends-with and only the end means
     * starts-with. A value with no percent sign, such as the wizard's LIKE 'SCOTT', falls through
     * to the Contains default.
     */
    private ConnectionFilterExpressionType findExpressionPredicate( final String filterPredicate )
    {
        ConnectionFilterExpressionType expressionPredicate = ConnectionFilterExpressionType.Contains;
        boolean isNotLike = false;
        boolean startsWithPercentSign = false;
        boolean endsWithPercentSign = false;

        if( filterPredicate.startsWith( NOT_PREDICATE_TEXT ) )
        {
            isNotLike = true;
        }

        final String expressionValue = filterPredicate.split( IDENTIFIER_DELIMITER )[1];

        if( expressionValue.startsWith( "%" ) ) //$NON-NLS-1$
        {
            startsWithPercentSign = true;
        }

        if( expressionValue.endsWith( "%" ) ) //$NON-NLS-1$
        {
            endsWithPercentSign = true;
        }

        if( startsWithPercentSign && endsWithPercentSign )
        {
            if( isNotLike )
            {
                expressionPredicate = ConnectionFilterExpressionType.NotContains;
            }
            else
            {
                expressionPredicate = ConnectionFilterExpressionType.Contains;
            }
        }
        else if( startsWithPercentSign )
        {
            if( isNotLike )
            {
                expressionPredicate = ConnectionFilterExpressionType.NotEndsWith;
            }
            else
            {
                expressionPredicate = ConnectionFilterExpressionType.EndsWith;
            }
        }
        else if( endsWithPercentSign )
        {
            if( isNotLike )
            {
                expressionPredicate = ConnectionFilterExpressionType.NotStartsWith;
            }
            else
            {
                expressionPredicate = ConnectionFilterExpressionType.StartsWith;
            }
        }

        return expressionPredicate;
    }

    /**
     * Returns the pieces between the first and last quote-delimited parts, skipping the comma
     * separators. For IN('HR', 'SCOTT') the split yields five pieces: IN(, HR, a comma piece,
     * SCOTT and the closing parenthesis. Indexes 1 to 3 then keep HR and SCOTT.
     */
    private List< String > findSelectionFilterItems( final String filterPredicate )
    {
        final List< String > filterItems = new ArrayList< String >();
        String item = null;

        if( filterPredicate != null )
        {
            final String[] predicateSubStrings = filterPredicate.split( IDENTIFIER_DELIMITER );
            final int predicateSubStringsCount = predicateSubStrings.length;

            // Stopping one short of the end leaves out the closing parenthesis piece.
            for( int index = 1; index < predicateSubStringsCount - 1; index++ )
            {
                item = predicateSubStrings[index];
                if( !item.trim().equals( "," ) ) //$NON-NLS-1$
                {
                    filterItems.add( item );
                }
            }

            return filterItems;
        }
        else
        {
            return filterItems;
        }
    }

    /**
     * Writes into the profile's filter settings property set. A null or empty predicate removes
     * the schema filter key rather than storing an empty value, and the whole set is then written
     * back to the profile with setProperties.
     */
    private void setConnectionFilter( final String predicate )
    {
        Properties props = connProfile.getProperties( "org.eclipse.datatools.connectivity.sqm.filterSettings" ); //$NON-NLS-1$

        if( predicate == null || predicate.length() == 0 )
        {
            props.remove( "DatatoolsSchemaFilterPredicate" ); //$NON-NLS-1$
        }
        else
        {
            props.setProperty( "DatatoolsSchemaFilterPredicate", predicate ); //$NON-NLS-1$
        }

        connProfile.setProperties( "org.eclipse.datatools.connectivity.sqm.filterSettings", props ); //$NON-NLS-1$
    }
}
