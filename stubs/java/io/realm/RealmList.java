// A stand-in for Realm's RealmList, because Realm's native engine cannot load on this JVM. Here it is
// a plain list. Only what the app uses is here.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
