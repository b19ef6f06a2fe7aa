/*
 * Stand-in for the platform's @NwDataField: marks a field that NwDataUtils maps; key defaults to the field name,
 * required fields must be present in the Document.
 */
package net.sysaza.utilities.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NwDataField {
    String key() default "";

    NwDataFieldType type() default NwDataFieldType.TEXT;

    boolean required() default false;

    NwDataField.MismatchMode mismatch() default MismatchMode.ATTEMPT_CONVERSION;

    /** What to do when a stored value does not have the field's type: here it is always converted. */
    enum MismatchMode {
        ATTEMPT_CONVERSION
    }
}
