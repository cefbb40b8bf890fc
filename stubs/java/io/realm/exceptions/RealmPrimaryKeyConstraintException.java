// A stand-in for Realm's RealmPrimaryKeyConstraintException, because Realm's native engine cannot load
// on this JVM. The app only catches it.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
