/*
 * Lazily created shared caster that turns text into a Boolean, matching "true" or "false" in any
 * letter case.
 */
package net.sysaza.quickimport.wranglers.casters;

import java.util.Locale;
import java.util.function.Supplier;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class StringToBooleanCaster extends DataCaster<String, Boolean> {
	private static StringToBooleanCaster INSTANCE;
	
	private StringToBooleanCaster() {
		// no-op
	}
	
	public static StringToBooleanCaster getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new StringToBooleanCaster();
		}
		return INSTANCE;
	}
	
	@Override
	public @Nullable Boolean cast(@Nullable String input) {
		return cast(input, null);
	}
	
	@Override
	public @Nullable Boolean cast(@Nullable String input, @Nullable Supplier<Boolean> def) {
		return super.cast(input, Boolean.class, StringToBooleanCaster::internalCast, def);
	}
	
	private static Boolean internalCast(String input) {
		// Null or empty text gives null, so a default supplier can apply.
		if (StringUtils.isEmpty(input)) {
			return null;
		}
		// Lowering with Locale.ROOT keeps the match independent of the default locale. "TRUE"
		// gives true, while text such as "yes" makes BooleanUtils throw IllegalArgumentException,
		// which is reported as VALUE_CAST_ERROR.
		return BooleanUtils.toBoolean(input.toLowerCase(Locale.ROOT), "true", "false");
	}
}
