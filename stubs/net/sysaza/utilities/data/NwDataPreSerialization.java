/* Stand-in for the platform's @NwDataPreSerialization: marks a no-arg method that NwDataUtils runs before turning an object into a Document. */
package net.sysaza.utilities.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NwDataPreSerialization {
}
