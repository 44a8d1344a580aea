// Stand-in for net.sqlcipher.Cursor (SQLCipher for Android). The real library is an AAR with native code that
// cannot load on the Robolectric JVM; here it is just android.database.Cursor under SQLCipher's name.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
