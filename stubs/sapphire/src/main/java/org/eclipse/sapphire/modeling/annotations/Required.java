// Stand-in for Sapphire's @Required: marks a value property (on its getter) that a form may not leave empty.
package org.eclipse.sapphire.modeling.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Required {

	/** When it is required: "true", or "${ Property == 'Value' }" (another property of the element holds that value). */
	String value() default "true"; //$NON-NLS-1$
}
