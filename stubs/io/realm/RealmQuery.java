// Stands in for Realm's io.realm.RealmQuery: filters and sorts the stored objects of one class by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Class<E> cls;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> cls) {
        this.cls = cls;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return filter(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return filter(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return filter(field, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return filter(field, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        return filter(field, v -> !same(v, value));
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        // A field that holds no number matches nothing here, where Realm throws
        // IllegalArgumentException for the type mismatch.
        return filter(field, v -> v instanceof Number && compare(v, value) > 0);
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    // A later sort orders the ties of the earlier ones.
    public RealmQuery<E> sort(String field, Sort sortOrder) {
        Field f = Realm.field(cls, field);
        Comparator<Object> c = (a, b) -> compare(Realm.get(f, a), Realm.get(f, b));
        if (sortOrder == Sort.DESCENDING) c = c.reversed();
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    // The matching objects in the store as it is now.
    List<E> evaluate() {
        synchronized (Realm.LOCK) {
            List<E> found = new ArrayList<>();
            for (Object o : Realm.objects(cls)) {
                boolean match = true;
                for (Predicate<Object> p : filters) match &= p.test(o);
                if (match) found.add(cls.cast(o));
            }
            if (order != null) found.sort(order);
            return found;
        }
    }

    private RealmQuery<E> filter(String field, Predicate<Object> test) {
        Field f = Realm.field(cls, field);
        filters.add(o -> test.test(Realm.get(f, o)));
        return this;
    }

    // Numbers compare by value (a Long field equals an Integer argument); anything else by equals.
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return Objects.equals(a, b);
    }

    // Nulls first, numbers by value, else natural order.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
