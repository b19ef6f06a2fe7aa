/*
 * Turns the mapped text of one field into a Boolean. handle finds the field's mapped value by its
 * field name, reads the string stored under that same name, and passes it with the shared boolean
 * caster to DataHandler.cast. One lazily created instance holds the caster.
 */
package net.sysaza.quickimport.wranglers.handlers;

import net.sysaza.quickimport.core.FieldInfo;
import net.sysaza.quickimport.mappers.MappedOutput;
import net.sysaza.quickimport.mappers.MappedOutputValue;
import net.sysaza.quickimport.suppliers.SupplierService;
import net.sysaza.quickimport.wranglers.casters.StringToBooleanCaster;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class TrueFalseHandler implements DataHandler {
    private static TrueFalseHandler INSTANCE;

    private final StringToBooleanCaster caster;

    private TrueFalseHandler() {
        this.caster = StringToBooleanCaster.getInstance();
    }

    public static TrueFalseHandler getInstance() {
        if (INSTANCE == null) INSTANCE = new TrueFalseHandler();
        return INSTANCE;
    }

    @Override
    public @Nullable Boolean handle(@NonNull FieldInfo field, @NonNull MappedOutput data,
                                    @Nullable SupplierService supplier) {
        String fieldName = field.getFieldName();
        MappedOutputValue output = data.getStrict(fieldName);
        // The string is read under the field name itself, not under a sub-key as in multi-part
        // fields.
        String value = output.get(fieldName);

        return DataHandler.cast(field.getFieldName(), value, this.caster);
    }
}
