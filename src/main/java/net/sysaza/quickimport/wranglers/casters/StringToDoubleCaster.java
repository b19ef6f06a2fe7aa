/*
 * Lazily created shared caster that parses text as a Double, mapping null or empty text to null or
 * to the caller's default.
 */
package net.sysaza.quickimport.wranglers.casters;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class StringToDoubleCaster extends DataCaster<String, Double>
{
	private static StringToDoubleCaster INSTANCE;
	
	private StringToDoubleCaster() {
		// no-op
	}
	
	public synchronized static StringToDoubleCaster getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new StringToDoubleCaster();
		}
		return INSTANCE;
	}
	
	@Override
	public @Nullable Double cast(@Nullable String input) {
		return cast(input, null);
	}
	
	@Override
	public @Nullable Double cast(@Nullable String input, @Nullable Supplier<Double> def) {
		return super.cast(input, Double.class, StringToDoubleCaster::internalCast, def);
	}
	
	private static Double internalCast(String input) {
		if (StringUtils.isEmpty(input)) {
			return null;
		}
		// parseDouble trims surrounding whitespace and accepts forms like "1e3" (1000.0).
		// Whitespace-only text is not empty, so it reaches here and fails as VALUE_CAST_ERROR.
		return Double.parseDouble(input);
	}
}
