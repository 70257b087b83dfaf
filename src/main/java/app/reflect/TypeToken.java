/*
 * Holds a generic Java type as a comparable value, captured either from the type argument of an
 * anonymous subclass or from a Class or Type given to the static factories. Both constructors
 * canonicalize the type with Gson's internal helpers, then derive the raw class and cache the hash
 * code, so all three fields are fixed once built. Tokens built by different routes compare equal
 * when their canonical types match.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.$Gson$Preconditions;

public class TypeToken<T> {
    private final Class<? super T> rawType;
    private final int hashCode;
    private final Type type;

    /**
     * Used as new TypeToken<List<String>>() {}: the anonymous class's generic superclass is
     * TypeToken<List<String>>, so type becomes List<String> and rawType becomes List.
     */
    protected TypeToken() {
        this.type = resolveSuperclassType();
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hashCode = this.type.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<>(type);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<>(type);
    }

    private Type resolveSuperclassType() {
        Type superclass = this.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // A parameterized superclass with another raw type, as with a subclass of a subclass,
            // falls through to the last throw.
            if (parameterized.getRawType() == TypeToken.class) {
                return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
            }
        } else if (superclass == TypeToken.class)
            throw new IllegalStateException("TypeToken must be created with a type argument: " +
                    "new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure " +
                    "that generic signatures are preserved.");
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return this.hashCode;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    private TypeToken(Type t) {
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(t));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hashCode = this.type.hashCode();
    }
}
