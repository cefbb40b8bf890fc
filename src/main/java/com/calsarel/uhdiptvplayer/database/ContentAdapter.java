/*
 * Stores and reads four kinds of Realm-backed groups (ChannelGroup, VodGroup, SeriesGroup and
 * RecentGroup) through the same six operations for each kind: clear all, replace a token, read the
 * category or token, gather the Playlist lists, gather the Channel lists, and add a group when no
 * match exists. Every method opens the default Realm instance into the realm field, does its work
 * inside one executeTransaction call that runs synchronously on the calling thread, and closes
 * that instance in a finally block, so no instance stays open between calls. Values computed
 * inside the anonymous transaction bodies leave through captured holders: a one-element array or a
 * final list for the readers, and the result field for the add methods. The SeriesGroup and
 * RecentGroup clear methods differ from the other two in letting one failed delete abort the whole
 * transaction.
 */
package com.calsarel.uhdiptvplayer.database;

import android.content.Context;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.calsarel.uhdiptvplayer.model.ChannelGroup;
import com.calsarel.uhdiptvplayer.model.RecentGroup;
import com.calsarel.uhdiptvplayer.model.SeriesGroup;
import com.calsarel.uhdiptvplayer.model.VodGroup;
import com.calsarel.uhdiptvplayer.api.model.Channel;
import com.calsarel.uhdiptvplayer.api.model.Playlist;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter can be reused for any number of calls in any order, because each method opens and
 * closes its own instance and keeps nothing from earlier calls except the shared result field.
 */
public class ContentAdapter {
    private Context context;
    /**
     * Every method replaces this field with a fresh default instance before using it. The instance
     * passed to the constructor is only kept until the first call; the caller closes it.
     */
    private Realm realm;
    /**
     * Outcome of the latest add call. It is written inside the transaction body because the
     * anonymous Realm.Transaction cannot assign a local of the enclosing method. It starts as null
     * and is shared by all four add methods, so it only describes the call that just returned.
     */
    Boolean result = null;

    /**
     * Leaves both fields null. Every method still works, because each one opens its own default
     * Realm instance rather than using one passed in.
     */
    public ContentAdapter() {
    }

    public ContentAdapter(Realm realm, Context context) {
        this.realm = realm;
        this.context = context;
    }

    /**
     * Applies deleteFromRealm() to every stored ChannelGroup in one transaction. A failure on one group is
     * printed and the loop moves on, so the remaining groups are still processed and the
     * transaction still commits.
     */
    public void clearRecordsOne(){
        // Realm must already be initialized with a default configuration, or getDefaultInstance
        // throws here, before the try, and there is then nothing to close.
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<ChannelGroup> groups = realm.where(ChannelGroup.class).findAll();
                    if (groups == null) {
                        return;
                    }
                    for (ChannelGroup channelGroup : groups) {
                        try {
                            channelGroup.deleteFromRealm();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }
    /**
     * Only the first ChannelGroup decides. If its token equals oldToken, every ChannelGroup whose
     * "token1" field holds that same token has "token1" set to newToken. With no stored groups, or
     * a first group with a different token, nothing changes.
     */
    public void setTokenOne(final String oldToken, final String newToken){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<ChannelGroup> groups = realm.where(ChannelGroup.class).findAll();
                    if (groups == null || groups.isEmpty()) {
                        return;
                    }
                    // The query is unsorted, so which group counts as first follows Realm's result
                    // order, not the order in which groups were added.
                    ChannelGroup channelGroup = groups.get(0);
                    try {
                        // A null token on the first group makes this throw NullPointerException,
                        // which is caught, so nothing changes. A null oldToken never equals a
                        // non-null token and also changes nothing.
                        if (channelGroup.getToken().equals(oldToken)) {
                            // setValue updates every matching object in one bulk call, which Realm
                            // allows only inside a write transaction such as this one. Example:
                            // stored tokens "a", "a", "b" with the first group at "a";
                            // setTokenOne("a", "z") leaves "z", "z", "b", assuming token1 is the
                            // field getToken reads.
                            realm.where(ChannelGroup.class).equalTo("token1", channelGroup.getToken()).findAll().setValue("token1", newToken);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    // type 0 returns the category, type 1 the token
    public String getValueOne(final int type){
        // One-element array so the anonymous transaction body can assign the result. A plain local
        // would have to be final.
        final String[] value = {null};
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Each group overwrites value[0], so the result comes from the last group the
                    // query yields. Example: groups with categories "News" then "Sports" and type
                    // 0 give "Sports". No groups, or a type other than 0 or 1, give null.
                    for (ChannelGroup channelGroup : realm.where(ChannelGroup.class).findAll()) {
                        try {
                            switch (type){
                                case 0:
                                    value[0] = channelGroup.getCategory();
                                    break;
                                case 1:
                                    value[0] = channelGroup.getToken();
                                    break;

                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    if (realm.isClosed()) {
                        realm.close();
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return value[0];
    }

    /**
     * Concatenates the Playlist lists of all ChannelGroups, in query order, into a new ArrayList.
     * A group whose list access throws, such as a null list making addAll throw
     * NullPointerException, is skipped and adds nothing.
     */
    public List<Playlist> getChannelsOne(){
        final List<Playlist> list = new ArrayList<>();
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm1) {
                    for (ChannelGroup channelGroup : realm1.where(ChannelGroup.class).findAll()) {
                        try {
                            list.addAll(channelGroup.getChannels());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    /**
     * Works like getChannelsOne, but gathers each ChannelGroup's Channel list from getPrograms.
     * With no groups the result is an empty list, never null.
     */
    public List<Channel> getMediaOne(){
        final List<Channel> list = new ArrayList<>();
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm1) {
                    for (ChannelGroup channelGroup : realm1.where(ChannelGroup.class).findAll()) {
                        try {
                            list.addAll(channelGroup.getPrograms());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            });

        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    // the first argument is the queried field name, the second its value and the stored category
    public Boolean addRecordOne(final String fieldName, final String category, final String token, final List<Playlist> playlists, final List<Channel> channels){

        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        // Only the first match matters. A new group is made only when no object
                        // has fieldName equal to category.
                        ChannelGroup channelGroup = realm.where(ChannelGroup.class).equalTo(fieldName, category).findFirst();
                        if (channelGroup == null) {
                            // The new group is built unmanaged, so its lists must be set to fresh
                            // RealmLists before adding. copyToRealm then stores the group together
                            // with the objects in those lists.
                            channelGroup = new ChannelGroup();
                            channelGroup.setChannels(new RealmList());
                            channelGroup.setPrograms(new RealmList());
                            for (Playlist p : playlists) {
                                channelGroup.getChannels().add(p);
                            }
                            for (Channel c : channels) {
                                channelGroup.getPrograms().add(c);
                            }
                            channelGroup.setCategory(category);
                            channelGroup.setToken(token);
                            // If any copied object's primary key already exists in Realm,
                            // copyToRealm throws the primary-key exception caught below, and this
                            // call returns false.
                            realm.copyToRealm(channelGroup);
                            if (realm.isClosed()) {
                                realm.close();
                            }
                            // Reached only after copyToRealm returned without throwing.
                            result = true;
                        } else {
                            result = false;
                        }
                    } catch (RealmException e) {
                        e.printStackTrace();
                        result = false;
                    } catch (RealmPrimaryKeyConstraintException pe) {
                        // The transaction body runs on the calling thread, so the toast is raised
                        // from that thread. It takes its context from FacebookSdk, not from the
                        // context field.
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Primary Key exists, Press Update instead", Toast.LENGTH_SHORT).show();
                        result = false;
                    }

                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        // Read after the transaction so it reflects the branch taken inside. Every normal return
        // overwrites any value an earlier add call left in the field.
        return result;
    }

    /**
     * Deletes every VodGroup like clearRecordsOne: a failure on one group is printed and skipped,
     * and the rest are still deleted in the same committed transaction.
     */
    public void clearRecordsTwo(){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Queries through the realm field. That field holds the same instance that
                    // executeTransaction passes in as the parameter, so the query still runs
                    // inside this transaction.
                    RealmResults<VodGroup> groups = ContentAdapter.this.realm.where(VodGroup.class).findAll();
                    if (groups == null) {
                        return;
                    }
                    for (VodGroup vodGroup : groups) {
                        try {
                            vodGroup.deleteFromRealm();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Applies the setTokenOne rule to VodGroup and its "token2" field. Only the first group's
     * token is compared with oldToken, and a null token there is caught and changes nothing.
     */
    public void setTokenTwo(final String oldToken, final String newToken){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<VodGroup> groups = realm.where(VodGroup.class).findAll();
                    if (groups == null || groups.isEmpty()) {
                        return;
                    }
                    VodGroup vodGroup = groups.get(0);
                    try {
                        if (vodGroup.getToken().equals(oldToken)) {
                            // Example: the first VodGroup's token is "t1". setTokenTwo("t1", "t2")
                            // changes every token2 equal to "t1" into "t2". setTokenTwo("x", "t2")
                            // changes nothing, even if later groups hold "x".
                            realm.where(VodGroup.class).equalTo("token2", vodGroup.getToken()).findAll().setValue("token2", newToken);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    // type 0 returns the category, type 1 the token
    public String getValueTwo(final int type){

        final String[] value = {null};

        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The last VodGroup wins, because each pass overwrites value[0]. A getter that
                    // throws leaves the previous group's value in place.
                    for (VodGroup vodGroup : realm.where(VodGroup.class).findAll()) {
                        try {
                            switch (type){
                                case 0:
                                    value[0] = vodGroup.getCategory();
                                    break;
                                case 1:
                                    value[0] = vodGroup.getToken();
                                    break;
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    if (realm.isClosed()) {
                        realm.close();
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return value[0];
    }

    /**
     * Gathers the Playlist lists of all VodGroups. A group whose access throws is skipped, so the
     * result can be shorter than the stored total but is never null.
     */
    public List<Playlist> getChannelsTwo(){
        final List<Playlist> list = new ArrayList<>();
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (VodGroup vodGroup : realm.where(VodGroup.class).findAll()) {
                        try {
                            list.addAll(vodGroup.getChannels());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    /**
     * Gathers the getPrograms lists of all VodGroups, in query order. The result is empty when
     * none are stored.
     */
    public List<Channel> getMediaTwo(){
        final List<Channel> list = new ArrayList<>();
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (VodGroup vodGroup : realm.where(VodGroup.class).findAll()) {
                        try {
                            list.addAll(vodGroup.getPrograms());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    // the first argument is the queried field name, the second its value and the stored category
    public Boolean addRecordTwo(final String fieldName, final String category, final String token, final List<Playlist> playlists, final List<Channel> channels){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm1) {
                    try {
                        // fieldName goes to equalTo as given, so the match can be on whichever
                        // String field of VodGroup the caller names, not only the one setCategory
                        // writes.
                        VodGroup vodGroup = realm1.where(VodGroup.class).equalTo(fieldName, category).findFirst();
                        if (vodGroup == null) {
                            vodGroup = new VodGroup();
                            vodGroup.setChannels(new RealmList());
                            vodGroup.setPrograms(new RealmList());
                            for (Playlist p : playlists) {
                                vodGroup.getChannels().add(p);
                            }
                            for (Channel c : channels) {
                                vodGroup.getPrograms().add(c);
                            }

                            vodGroup.setCategory(category);
                            vodGroup.setToken(token);
                            // copyToRealm stores a managed copy. The unmanaged vodGroup built
                            // above is not the stored object, so later changes to it would not
                            // persist.
                            realm1.copyToRealm(vodGroup);
                            if (realm1.isClosed()) {
                                realm1.close();
                            }
                            result = true;
                        } else {
                            result = false;
                        }
                    } catch (RealmException e) {
                        e.printStackTrace();
                        result = false;
                    } catch (RealmPrimaryKeyConstraintException pe) {
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Primary Key exists, Press Update instead", Toast.LENGTH_SHORT).show();
                        result = false;
                    }

                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }

    /**
     * Deletes every SeriesGroup with no per-group catch. If any deleteFromRealm throws, execute
     * exits and executeTransaction cancels and rethrows. No deletion from this call is then kept,
     * and the method throws.
     */
    public void clearRecordsThree(){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<SeriesGroup> groups = realm.where(SeriesGroup.class).findAll();
                    if (groups == null) {
                        return;
                    }
                    for (SeriesGroup seriesGroup : groups) {

                        seriesGroup.deleteFromRealm();

                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Applies the setTokenOne rule to SeriesGroup and its token3 field: only the first group's
     * token is compared with oldToken, and only groups holding that token are updated.
     */
    public void setTokenThree(final String oldToken, final String newToken){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<SeriesGroup> groups = realm.where(SeriesGroup.class).findAll();
                    if (groups == null || groups.isEmpty()) {
                        return;
                    }
                    SeriesGroup seriesGroup = groups.get(0);
                    try {
                        // A null token on the first group throws here and is caught, leaving every
                        // token3 value unchanged.
                        if (seriesGroup.getToken().equals(oldToken)) {
                            realm.where(SeriesGroup.class).equalTo("token3", seriesGroup.getToken()).findAll().setValue("token3", newToken);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    // type 0 returns the category, type 1 the token
    public String getValueThree(final int type){
        final String[] value = {null};
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The last SeriesGroup decides the result. With none stored the loop never
                    // runs and null is returned.
                    for (SeriesGroup seriesGroup : realm.where(SeriesGroup.class).findAll()) {
                        try {
                            switch (type){
                                case 0:
                                    value[0] = seriesGroup.getCategory();
                                    break;
                                case 1:
                                    value[0] = seriesGroup.getToken();
                                    break;
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    if (realm.isClosed()) {
                        realm.close();
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return value[0];
    }

    /**
     * Collects the Playlist lists from every SeriesGroup. An exception on one group is swallowed,
     * so a bad group only shrinks the result.
     */
    public List<Playlist> getChannelsThree(){
        final List<Playlist> list = new ArrayList<>();
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm1) {
                    for (SeriesGroup seriesGroup : realm1.where(SeriesGroup.class).findAll()) {
                        try {
                            list.addAll(seriesGroup.getChannels());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    /**
     * Collects the getPrograms lists from every SeriesGroup into one new list, in query order.
     */
    public List<Channel> getMediaThree(){
        final List<Channel> list = new ArrayList<>();
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm1) {
                    for (SeriesGroup seriesGroup : realm1.where(SeriesGroup.class).findAll()) {
                        try {
                            list.addAll(seriesGroup.getPrograms());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    // the first argument is the queried field name, the second its value and the stored category
    public Boolean addRecordThree(final String fieldName, final String category, final String token, final List<Playlist> playlists, final List<Channel> channels){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm1) {
                    try {
                        // Example: one stored SeriesGroup has "Drama" in the queried field.
                        // addRecordThree(field, "Drama", ...) returns false and stores nothing,
                        // while "Comedy" creates a second group and returns true.
                        SeriesGroup seriesGroup = realm1.where(SeriesGroup.class).equalTo(fieldName, category).findFirst();
                        if (seriesGroup == null) {
                            seriesGroup = new SeriesGroup();
                            seriesGroup.setChannels(new RealmList());
                            seriesGroup.setPrograms(new RealmList());
                            for (Playlist p : playlists) {
                                seriesGroup.getChannels().add(p);
                            }
                            for (Channel c : channels) {
                                seriesGroup.getPrograms().add(c);
                            }
                            seriesGroup.setCategory(category);
                            seriesGroup.setToken(token);
                            realm1.copyToRealm(seriesGroup);
                            result = true;
                        } else {
                            result = false;
                        }
                    } catch (RealmException e) {
                        e.printStackTrace();
                        result = false;
                    } catch (RealmPrimaryKeyConstraintException pe) {
                        // Shown on the calling thread, because executeTransaction runs the body
                        // there. The method still returns false afterwards.
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Primary Key exists, Press Update instead", Toast.LENGTH_SHORT).show();
                        result = false;
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return result;
    }


    /**
     * Deletes every RecentGroup with no per-group catch. One failing delete cancels the whole
     * call, and the exception reaches the caller.
     */
    public void clearRecordsFour(){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<RecentGroup> groups = realm.where(RecentGroup.class).findAll();
                    if (groups == null) {
                        return;
                    }
                    for (RecentGroup recentGroup : groups) {

                        recentGroup.deleteFromRealm();

                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * The token4 version of setTokenOne: only the first RecentGroup's token is compared with
     * oldToken, and then every RecentGroup holding that token is updated.
     */
    public void setTokenFour(final String oldToken, final String newToken){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<RecentGroup> groups = realm.where(RecentGroup.class).findAll();
                    if (groups == null || groups.isEmpty()) {
                        return;
                    }
                    RecentGroup recentGroup = groups.get(0);
                    try {
                        // Example: the first token is "k". setTokenFour("k", "m") changes each
                        // token4 of "k" to "m". setTokenFour(null, "m") changes nothing, since
                        // equals(null) is false.
                        if (recentGroup.getToken().equals(oldToken)) {
                            realm.where(RecentGroup.class).equalTo("token4", recentGroup.getToken()).findAll().setValue("token4", newToken);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    // type 0 returns the category, type 1 the token
    public String getValueFour(final int type){
        final String[] value = {null};
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Overwrites value[0] for each group, so the last RecentGroup decides. With
                    // none stored, or a type other than 0 or 1, the method returns null.
                    for (RecentGroup recentGroup : realm.where(RecentGroup.class).findAll()) {
                        try {
                            switch (type){
                                case 0:
                                    value[0] = recentGroup.getCategory();
                                    break;
                                case 1:
                                    value[0] = recentGroup.getToken();
                                    break;
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    if (realm.isClosed()) {
                        realm.close();
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return value[0];
    }

    /**
     * Concatenates getChannels from every RecentGroup. An exception from one group is swallowed,
     * and that group contributes nothing.
     */
    public List<Playlist> getChannelsFour(){
        final List<Playlist> list = new ArrayList<>();
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm1) {
                    for (RecentGroup recentGroup : realm1.where(RecentGroup.class).findAll()) {
                        try {
                            list.addAll(recentGroup.getChannels());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    /**
     * Concatenates getPrograms from every RecentGroup in query order. The returned list is a new
     * one on each call.
     */
    public List<Channel> getMediaFour(){
        final List<Channel> list = new ArrayList<>();
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm1) {
                    for (RecentGroup recentGroup : realm1.where(RecentGroup.class).findAll()) {
                        try {
                            list.addAll(recentGroup.getPrograms());
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        return list;
    }

    // the first argument is the queried field name, the second its value and the stored category
    public Boolean addRecordFour(final String fieldName, final String category, final String token, final List<Playlist> playlists, final List<Channel> channels){
        realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm1) {
                    try {
                        // Only existence matters here: a group that is found is left untouched, so
                        // this call does not update its lists or token.
                        RecentGroup recentGroup = realm1.where(RecentGroup.class).equalTo(fieldName, category).findFirst();
                        if (recentGroup == null) {
                            recentGroup = new RecentGroup();
                            recentGroup.setChannels(new RealmList());
                            recentGroup.setPrograms(new RealmList());
                            for (Playlist p : playlists) {
                                recentGroup.getChannels().add(p);
                            }
                            for (Channel c : channels) {
                                recentGroup.getPrograms().add(c);
                            }
                            recentGroup.setCategory(category);
                            recentGroup.setToken(token);
                            // The Playlist and Channel objects in the lists are copied along with
                            // the group, so a primary-key clash in any of them lands in the catch
                            // below.
                            realm1.copyToRealm(recentGroup);
                            result = true;
                        } else {
                            result = false;
                        }
                    } catch (RealmException e) {
                        e.printStackTrace();
                        result = false;
                    } catch (RealmPrimaryKeyConstraintException pe) {
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Primary Key exists, Press Update instead", Toast.LENGTH_SHORT).show();
                        result = false;
                    }
                }
            });
        }finally {
            if (realm != null) {
                realm.close();
            }
        }
        // Returned after the finally block has closed the instance. result is a plain Boolean, so
        // reading it needs no open Realm.
        return result;
    }
}
