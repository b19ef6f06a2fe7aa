/* Stand-in for the platform's @NwDataPostDeserialization: marks a no-arg method that NwDataUtils runs after filling an object from a Document. */
package net.sysaza.utilities.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NwDataPostDeserialization {
}
