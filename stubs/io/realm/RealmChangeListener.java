// Stands in for Realm's io.realm.RealmChangeListener: called on the main thread when results change.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
