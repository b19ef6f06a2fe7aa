/*
 * Lazily created shared caster that passes text through unchanged, except that null or empty text
 * becomes null or the caller's default.
 */
package net.sysaza.quickimport.wranglers.casters;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class StringToTextCaster extends DataCaster<String, String>
{
	private static StringToTextCaster INSTANCE;
	
	private StringToTextCaster() {
		// no-op
	}
	
	public static StringToTextCaster getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new StringToTextCaster();
		}
		return INSTANCE;
	}
	
	@Override
	public @Nullable String cast(@Nullable String input) {
		return cast(input, null);
	}
	
	@Override
	public @Nullable String cast(@Nullable String input, @Nullable Supplier<String> def) {
		return super.cast(input, String.class, StringToTextCaster::internalCast, def);
	}
	
	private static String internalCast(String input) {
		// Only the empty string is turned to null. Whitespace such as "  " is returned as is, so
		// handlers that parse the text will reject it.
		if (StringUtils.isEmpty(input)) {
			return null;
		}
		return input;
	}
}
