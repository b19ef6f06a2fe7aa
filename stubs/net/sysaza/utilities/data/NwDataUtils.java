/*
 * Stand-in for the platform's NwDataUtils: maps objects to Documents and back by reflection over their @NwDataField
 * fields (superclass fields too). Values are converted to the field's type; enums go through their
 * @NwDataEnumValueOf / @NwDataEnumValueFrom methods (else their names); nested objects and lists of them are mapped
 * recursively; @NwDataPreSerialization / @NwDataPostDeserialization methods run before / after. An absent (or null)
 * key keeps the field's initial value; an absent required key fails.
 */
package net.sysaza.utilities.data;

import java.lang.annotation.Annotation;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sysaza.utilities.NwDateUtils;
import net.sysaza.utilities.exceptions.sys.NwSysDataUtilsException;
import net.sysaza.utilities.exceptions.sys.NwSysDataUtilsException.ErrorCode;

import org.bson.Document;

public final class NwDataUtils {
    private NwDataUtils() {
    }

    /**
     * Builds an object of {@code clazz} from a Document. {@code args} are handed to a constructor that takes them,
     * if the class has one; otherwise the no-arg constructor is used. A null Document gives null.
     */
    public static <T> T documentToObject(final Class<T> clazz, final Document document, final Object... args)
            throws NwSysDataUtilsException {
        if (document == null) {
            return null;
        }
        final T object = newInstance(clazz, args);
        for (final Field field : mappedFields(clazz)) {
            final String key = key(field);
            if (field.getAnnotation(NwDataField.class).required() && !document.containsKey(key)) {
                throw new NwSysDataUtilsException(ErrorCode.MISSING_REQUIRED_FIELD, key, clazz.getSimpleName());
            }
            final Object value = document.get(key);
            if (value == null) {
                continue;
            }
            final Object converted;
            try {
                converted = fromValue(value, field.getGenericType(), args);
                if (converted != null) {
                    field.set(object, converted);
                }
            } catch (final ReflectiveOperationException | RuntimeException ex) {
                throw new NwSysDataUtilsException(ex, ErrorCode.CONVERSION_FAILED, key, String.valueOf(value),
                        field.getType().getSimpleName());
            }
        }
        runHooks(object, NwDataPostDeserialization.class);
        return object;
    }

    /** Turns an object into a Document of its @NwDataField fields. A null object gives null. */
    public static Document objectToDocument(final Object object) throws NwSysDataUtilsException {
        if (object == null) {
            return null;
        }
        runHooks(object, NwDataPreSerialization.class);
        final Document document = new Document();
        for (final Field field : mappedFields(object.getClass())) {
            try {
                document.put(key(field), toValue(field.get(object)));
            } catch (final IllegalAccessException ex) {
                throw new NwSysDataUtilsException(ex, ErrorCode.REFLECTION_FAILED, field.getName(),
                        object.getClass().getName());
            }
        }
        return document;
    }

    private static Object fromValue(final Object value, final Type type, final Object[] args)
            throws NwSysDataUtilsException, ReflectiveOperationException {
        final Class<?> raw = rawClass(type);
        if (Collection.class.isAssignableFrom(raw)) {
            final Collection<Object> out = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            final Iterable<?> items = value instanceof Iterable ? (Iterable<?>) value : List.of(value);
            for (final Object item : items) {
                out.add(item == null ? null : fromValue(item, typeArgument(type, 0), args));
            }
            return out;
        }
        if (Map.class.isAssignableFrom(raw) && !raw.isAssignableFrom(Document.class)) {
            final Map<String, Object> out = new LinkedHashMap<>();
            for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.put(String.valueOf(entry.getKey()),
                        entry.getValue() == null ? null : fromValue(entry.getValue(), typeArgument(type, 1), args));
            }
            return out;
        }
        return scalar(value, box(raw), args);
    }

    @SuppressWarnings("unchecked")
    private static Object scalar(final Object value, final Class<?> target, final Object[] args)
            throws NwSysDataUtilsException, ReflectiveOperationException {
        if (target.isInstance(value)) {
            return value;
        }
        if (target == String.class) {
            if (value instanceof Date) {
                return NwDateUtils.toISODateTime((Date) value);
            }
            return value instanceof Document ? ((Document) value).toJson() : String.valueOf(value);
        }
        if (target.isEnum()) {
            return toEnum(target, String.valueOf(value));
        }
        if (value instanceof String && ((String) value).isBlank()) {
            return null; // a blank text for a number, boolean or date keeps the initial value
        }
        if (target == Boolean.class) {
            return value instanceof Number ? ((Number) value).doubleValue() != 0
                    : Boolean.valueOf(value.toString().trim());
        }
        if (Number.class.isAssignableFrom(target)) {
            return toNumber(target, value);
        }
        if (target == Date.class) {
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            final String text = value.toString().trim();
            return text.length() == 10 ? Date.from(LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant())
                    : Date.from(Instant.parse(text));
        }
        if (target == Document.class) {
            return value instanceof Map ? new Document((Map<String, Object>) value) : Document.parse(value.toString());
        }
        if (value instanceof Document) {
            return documentToObject(target, (Document) value, args);
        }
        throw new IllegalArgumentException("cannot convert a " + value.getClass().getSimpleName() + " to "
                + target.getSimpleName());
    }

    private static Object toNumber(final Class<?> target, final Object value) {
        if (target == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        }
        if (target == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
        }
        final BigDecimal number = new BigDecimal(value.toString().trim());
        if (target == BigDecimal.class || target == Number.class) {
            return number;
        }
        final BigDecimal whole = number.setScale(0, RoundingMode.DOWN);
        if (target == Integer.class) {
            return whole.intValueExact();
        }
        if (target == Long.class) {
            return whole.longValueExact();
        }
        if (target == Short.class) {
            return whole.shortValueExact();
        }
        if (target == Byte.class) {
            return whole.byteValueExact();
        }
        if (target == BigInteger.class) {
            return whole.toBigIntegerExact();
        }
        throw new IllegalArgumentException("unsupported number type " + target.getSimpleName());
    }

    private static Object toEnum(final Class<?> target, final String text) throws ReflectiveOperationException {
        for (final Method method : target.getDeclaredMethods()) {
            if (method.isAnnotationPresent(NwDataEnumValueOf.class) && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                return method.invoke(null, text);
            }
        }
        for (final Object constant : target.getEnumConstants()) {
            if (((Enum<?>) constant).name().equals(text)) {
                return constant;
            }
        }
        throw new IllegalArgumentException("no constant " + text + " in " + target.getSimpleName());
    }

    private static Object toValue(final Object value) throws NwSysDataUtilsException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Date || value instanceof Document) {
            return value;
        }
        if (value instanceof Enum) {
            return enumValue((Enum<?>) value);
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Collection) {
            final List<Object> out = new ArrayList<>();
            for (final Object item : (Collection<?>) value) {
                out.add(toValue(item));
            }
            return out;
        }
        if (value instanceof Map) {
            final Document out = new Document();
            for (final Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return out;
        }
        if (value.getClass().isAnnotationPresent(NwDataEnabled.class) || !mappedFields(value.getClass()).isEmpty()) {
            return objectToDocument(value);
        }
        return value; // other BSON values (ObjectId, java.time, ...) go in unchanged
    }

    private static Object enumValue(final Enum<?> constant) throws NwSysDataUtilsException {
        for (final Method method : constant.getDeclaringClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(NwDataEnumValueFrom.class) && !Modifier.isStatic(method.getModifiers())) {
                try {
                    method.setAccessible(true);
                    return method.invoke(constant);
                } catch (final ReflectiveOperationException ex) {
                    throw new NwSysDataUtilsException(ex, ErrorCode.REFLECTION_FAILED, method.getName(),
                            constant.getDeclaringClass().getName());
                }
            }
        }
        return constant.name();
    }

    private static <T> T newInstance(final Class<T> clazz, final Object[] args) throws NwSysDataUtilsException {
        try {
            if (args != null && args.length > 0) {
                for (final Constructor<?> constructor : clazz.getDeclaredConstructors()) {
                    if (accepts(constructor.getParameterTypes(), args)) {
                        constructor.setAccessible(true);
                        return clazz.cast(constructor.newInstance(args));
                    }
                }
            }
            final Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (final NoSuchMethodException ex) {
            throw new NwSysDataUtilsException(ex, ErrorCode.NO_CONSTRUCTOR, clazz.getName());
        } catch (final ReflectiveOperationException ex) {
            final Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
            throw new NwSysDataUtilsException(cause, ErrorCode.REFLECTION_FAILED, "<init>", clazz.getName());
        }
    }

    private static boolean accepts(final Class<?>[] parameters, final Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            if (args[i] == null ? parameters[i].isPrimitive() : !box(parameters[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static void runHooks(final Object object, final Class<? extends Annotation> hook)
            throws NwSysDataUtilsException {
        for (final Class<?> type : hierarchy(object.getClass())) {
            for (final Method method : type.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(hook) || method.getParameterCount() != 0) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(object);
                } catch (final InvocationTargetException ex) {
                    if (ex.getCause() instanceof NwSysDataUtilsException) {
                        throw (NwSysDataUtilsException) ex.getCause();
                    }
                    throw new NwSysDataUtilsException(ex.getCause(), ErrorCode.HOOK_FAILED, method.getName(),
                            type.getSimpleName(), ex.getCause().getMessage());
                } catch (final IllegalAccessException ex) {
                    throw new NwSysDataUtilsException(ex, ErrorCode.REFLECTION_FAILED, method.getName(), type.getName());
                }
            }
        }
    }

    /** The class and its superclasses, the topmost first. */
    private static Deque<Class<?>> hierarchy(final Class<?> clazz) {
        final Deque<Class<?>> types = new ArrayDeque<>();
        for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
            types.addFirst(type);
        }
        return types;
    }

    private static List<Field> mappedFields(final Class<?> clazz) {
        final List<Field> fields = new ArrayList<>();
        for (final Class<?> type : hierarchy(clazz)) {
            for (final Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(NwDataField.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String key(final Field field) {
        final String key = field.getAnnotation(NwDataField.class).key();
        return key.isEmpty() ? field.getName() : key;
    }

    private static Class<?> rawClass(final Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(final Type type, final int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index]
                : Object.class;
    }

    private static Class<?> box(final Class<?> type) {
        return MethodType.methodType(type).wrap().returnType();
    }
}
