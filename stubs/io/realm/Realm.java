// Stands in for Realm's io.realm.Realm: one in-memory object store shared by every instance.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    // Guards the store, every object's fields during a transaction, and the watched results.
    static final Object LOCK = new Object();
    // Class -> (primary key -> object), in insertion order.
    private static final Map<Class<?>, LinkedHashMap<Object, Object>> STORE = new HashMap<>();
    private static final List<WeakReference<RealmResults<?>>> WATCHED = new ArrayList<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private Realm() {
    }

    // The store lives in memory: there is nothing to open.
    public static void init(Context ctx) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @Override
    public void close() {
        // Nothing to release: the store is shared and lives in memory.
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            Map<Class<?>, LinkedHashMap<Object, Object>> tables = new HashMap<>();
            Map<Object, List<Object>> values = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, Object>> e : STORE.entrySet()) {
                tables.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
                for (Object o : e.getValue().values()) values.put(o, valuesOf(o));
            }
            try {
                transaction.execute(this);
            } catch (Throwable t) {
                // Roll back: the tables as they were, and every stored object's fields as they were.
                STORE.clear();
                STORE.putAll(tables);
                for (Map.Entry<Object, List<Object>> e : values.entrySet()) {
                    List<Field> fields = fields(e.getKey().getClass());
                    for (int i = 0; i < fields.size(); i++) set(fields.get(i), e.getKey(), e.getValue().get(i));
                }
                throw t;
            }
        }
        notifyListeners();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(cls);
    }

    /**
     * Realm throws IllegalStateException when delete, createObject or copyToRealmOrUpdate runs
     * outside a write transaction, but this stub takes them anywhere. Done outside
     * executeTransaction, they reach no change listener, since only that method calls
     * notifyListeners.
     */
    public void delete(Class<? extends RealmObject> cls) {
        synchronized (LOCK) {
            STORE.remove(cls);
        }
    }

    public <E> E createObject(Class<E> cls, Object primaryKeyValue) {
        Field pk = primaryKey(cls);
        E obj;
        try {
            Constructor<E> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            obj = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName(), e);
        }
        Object key = convert(primaryKeyValue, pk.getType());
        set(pk, obj, key);
        synchronized (LOCK) {
            LinkedHashMap<Object, Object> table = STORE.computeIfAbsent(cls, c -> new LinkedHashMap<>());
            if (table.containsKey(key)) {
                // Realm throws RealmPrimaryKeyConstraintException for a duplicate primary key, but
                // this stub throws IllegalArgumentException, so a catch of the Realm type misses
                // it.
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
            table.put(key, obj);
        }
        return obj;
    }

    public <E> E copyToRealmOrUpdate(E obj) {
        Field pk = primaryKey(obj.getClass());
        synchronized (LOCK) {
            // The argument itself is stored and returned, so later changes to it show in the store
            // at once; Realm instead copies it and returns a managed object distinct from the
            // argument.
            STORE.computeIfAbsent(obj.getClass(), c -> new LinkedHashMap<>()).put(get(pk, obj), obj);
        }
        return obj;
    }

    // ---- used by RealmQuery and RealmResults (callers hold LOCK) ----

    static List<Object> objects(Class<?> cls) {
        LinkedHashMap<Object, Object> table = STORE.get(cls);
        return table == null ? new ArrayList<>() : new ArrayList<>(table.values());
    }

    static void watch(RealmResults<?> results) {
        WATCHED.add(new WeakReference<>(results));
    }

    static void unwatch(RealmResults<?> results) {
        WATCHED.removeIf(ref -> ref.get() == null || ref.get() == results);
    }

    // After a commit: each watched results whose contents changed gets its listeners called on the main thread.
    private static void notifyListeners() {
        List<RealmResults<?>> changed = new ArrayList<>();
        synchronized (LOCK) {
            for (Iterator<WeakReference<RealmResults<?>>> it = WATCHED.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null) {
                    it.remove();
                } else if (results.takeChange()) {
                    changed.add(results);
                }
            }
        }
        if (changed.isEmpty()) return;
        Handler main = new Handler(Looper.getMainLooper());
        // Listeners run on the main thread here, whatever thread added them, where Realm delivers
        // them on the looper thread the listener was registered on.
        for (RealmResults<?> results : changed) main.post(results::deliver);
    }

    // ---- reflection over the declared fields of a model class, up to RealmObject ----

    static List<Field> fields(Class<?> cls) {
        return FIELDS.computeIfAbsent(cls, c -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            return list;
        });
    }

    static Field field(Class<?> cls, String name) {
        for (Field f : fields(cls)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + cls.getSimpleName());
    }

    static List<Object> valuesOf(Object obj) {
        List<Object> values = new ArrayList<>();
        for (Field f : fields(obj.getClass())) values.add(get(f, obj));
        return values;
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> cls) {
        for (Field f : fields(cls)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        throw new IllegalArgumentException(cls.getSimpleName() + " has no @PrimaryKey field");
    }

    // A primary key value in the type of its field: Number or String to long, int, short, byte or String.
    private static Object convert(Object v, Class<?> type) {
        if (v == null || type.isInstance(v)) return v;
        if (type == String.class) return v.toString();
        boolean num = v instanceof Number;
        if (type == Long.class || type == long.class) return num ? ((Number) v).longValue() : Long.valueOf(v.toString());
        if (type == Integer.class || type == int.class) return num ? ((Number) v).intValue() : Integer.valueOf(v.toString());
        if (type == Short.class || type == short.class) return num ? ((Number) v).shortValue() : Short.valueOf(v.toString());
        if (type == Byte.class || type == byte.class) return num ? ((Number) v).byteValue() : Byte.valueOf(v.toString());
        return v;
    }
}
