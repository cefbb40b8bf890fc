// A stand-in for Realm's RealmConfiguration, because Realm's native engine cannot load on this JVM.
// The in-memory store has no file and no schema, so the settings change nothing. Only the members the
// app calls are here.
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
