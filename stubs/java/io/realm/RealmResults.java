// A stand-in for Realm's RealmResults, because Realm's native engine cannot load on this JVM. It is a
// list of the stored objects a query found. Only the members the app calls are here.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults() {
    }

    // Sets the named field (by reflection) on every object in the results.
    public void setValue(String fieldName, Object value) {
        for (E object : this) {
            try {
                RealmQuery.field(object.getClass(), fieldName).set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
