// A stand-in for Realm (io.realm.Realm), because Realm's storage engine is native Android code that
// cannot load on this JVM. It keeps the objects in memory, one list per class, in a store that every
// instance shares. Only the members the app calls are here.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    // Each start of the app under its host is a fresh install, so the store starts empty.
    public static synchronized void init(Context context) {
        store.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    // A failing transaction is cancelled: the store gets back the objects it held before it.
    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            Map<Class<?>, List<RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : store.entrySet()) {
                before.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            try {
                transaction.execute(this);
            } catch (RuntimeException e) {
                store.clear();
                store.putAll(before);
                throw e;
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (Realm.class) {
            List<RealmObject> table = store.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                store.put(object.getClass(), table);
            }
            table.add(object);
        }
        return object;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
