// A stand-in for Realm's RealmException, because Realm's native engine cannot load on this JVM. The
// app only catches it.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String message) {
        super(message);
    }
}
