/* Stand-in for the platform's @NwDataEnumValueOf: marks the static enum method that turns a stored String into a constant. */
package net.sysaza.utilities.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NwDataEnumValueOf {
}
