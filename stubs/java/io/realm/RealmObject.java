// A stand-in for Realm's RealmObject, because Realm's native engine cannot load on this JVM. It has no
// fields, so Gson and Serializable subclasses see only their own. Only the members the app calls are here.
package io.realm;

import java.util.List;

public abstract class RealmObject {

    // Removes this object from the store of Realm.
    public final void deleteFromRealm() {
        synchronized (Realm.class) {
            List<RealmObject> table = Realm.store.get(getClass());
            if (table != null) {
                table.remove(this);
            }
        }
    }
}
