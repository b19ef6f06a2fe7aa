package net.sysaza.quickimport.wranglers.casters;

import java.util.function.Supplier;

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
		return super.cast(input, Boolean.class, Boolean::parseBoolean, def);
	}
}
