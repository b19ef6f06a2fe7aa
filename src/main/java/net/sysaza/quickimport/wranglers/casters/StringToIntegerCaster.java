/*
 * Lazily created shared caster that parses text as a base-10 Integer, mapping null or empty text
 * to null or to the caller's default.
 */
package net.sysaza.quickimport.wranglers.casters;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class StringToIntegerCaster extends DataCaster<String, Integer>
{
	private static StringToIntegerCaster INSTANCE;
	
	private StringToIntegerCaster() {
		// no-op
	}
	
	public synchronized static StringToIntegerCaster getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new StringToIntegerCaster();
		}
		return INSTANCE;
	}
	
	@Override
	public @Nullable Integer cast(@Nullable String input) {
		return cast(input, null);
	}
	
	@Override
	public @Nullable Integer cast(@Nullable String input, @Nullable Supplier<Integer> def) {
		return super.cast(input, Integer.class, StringToIntegerCaster::internalCast, def);
	}
	
	private static Integer internalCast(String input) {
		if (StringUtils.isEmpty(input)) {
			return null;
		}
		// parseInt does not trim, so " 5" fails. Decimals like "1.5" and values beyond the int
		// range such as "2147483648" also throw, and are reported as VALUE_CAST_ERROR.
		return Integer.parseInt(input);
	}
}
