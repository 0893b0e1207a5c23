// Stands in for Realm's io.realm.RealmResults: a live list that runs its query against the store on every read.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    // The elements and their field values as last delivered; null while not watched.
    private List<Object> delivered;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.evaluate().get(index);
    }

    @Override
    public int size() {
        return query.evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.evaluate()).iterator();
    }

    @Override
    public Object[] toArray() {
        return query.evaluate().toArray();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        synchronized (Realm.LOCK) {
            if (delivered == null) {
                delivered = snapshot();
                Realm.watch(this);
            }
            listeners.add(listener);
        }
    }

    public void removeAllChangeListeners() {
        synchronized (Realm.LOCK) {
            listeners.clear();
            delivered = null;
            Realm.unwatch(this);
        }
    }

    // Under Realm.LOCK after a commit: true when the contents differ from what was last delivered.
    boolean takeChange() {
        if (delivered == null) return false;
        List<Object> now = snapshot();
        if (now.equals(delivered)) return false;
        delivered = now;
        return true;
    }

    // On the main thread.
    void deliver() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) listener.onChange(this);
    }

    private List<Object> snapshot() {
        List<Object> snapshot = new ArrayList<>();
        for (E e : query.evaluate()) {
            snapshot.add(e);
            snapshot.add(Realm.valuesOf(e));
        }
        return snapshot;
    }
}
