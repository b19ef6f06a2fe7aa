/*
 * Base for the String casters: each subclass supplies a parse function and calls the protected
 * cast, which applies the default and wraps failures.
 */
package net.sysaza.quickimport.wranglers.casters;

import java.util.function.Function;
import java.util.function.Supplier;

import net.sysaza.quickimport.exceptions.QuickImportException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public abstract class DataCaster<T, V> {
	public abstract @Nullable V cast(@Nullable T input);
	public abstract @Nullable V cast(@Nullable T input, @Nullable Supplier<V> def);
	
	protected final @Nullable V cast(@Nullable T input, @NonNull Class<V> clazz, @NonNull Function<@Nullable T, V> caster, @Nullable Supplier<V> def) {
		try {
			V cast = caster.apply(input);
			// A null result is returned as is when no default is given; otherwise the default
			// fills in, e.g. an empty string with def () -> 0 yields 0.
			if (cast != null || def == null) {
				return cast;
			}
			return def.get();
		} catch (Exception e) {
			// Failures from both the parse and the default supplier become VALUE_CAST_ERROR,
			// carrying the input and the target type's simple name.
			throw new QuickImportException(e, QuickImportException.ErrorCode.VALUE_CAST_ERROR, input, clazz.getSimpleName());
		}
	}
}
