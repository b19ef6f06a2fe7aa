/* Stand-in for the platform's @NwDataEnumValueFrom: marks the enum getter that gives the stored String of a constant. */
package net.sysaza.utilities.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NwDataEnumValueFrom {
}
