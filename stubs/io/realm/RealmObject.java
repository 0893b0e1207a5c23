// Stands in for Realm's io.realm.RealmObject: the base class of every stored model class.
package io.realm;

public abstract class RealmObject {
}
