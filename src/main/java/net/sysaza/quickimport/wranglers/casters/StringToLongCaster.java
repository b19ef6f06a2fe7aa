/*
 * Lazily created shared caster that parses text as a base-10 Long; null or empty text gives null
 * or the caller's default.
 */
package net.sysaza.quickimport.wranglers.casters;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class StringToLongCaster extends DataCaster<String, Long>
{
	private static StringToLongCaster INSTANCE;
	
	private StringToLongCaster() {
		// no-op
	}
	
	public synchronized static StringToLongCaster getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new StringToLongCaster();
		}
		return INSTANCE;
	}
	
	@Override
	public @Nullable Long cast(@Nullable String input) {
		return cast(input, null);
	}
	
	@Override
	public @Nullable Long cast(@Nullable String input, @Nullable Supplier<Long> def) {
		return super.cast(input, Long.class, StringToLongCaster::internalCast, def);
	}
	
	private static Long internalCast(String input) {
		if (StringUtils.isEmpty(input)) {
			return null;
		}
		// Accepts an optional sign but no decimals or spaces: "-42" gives -42, while "1.0" throws
		// and surfaces as VALUE_CAST_ERROR.
		return Long.parseLong(input);
	}
}
