/*
 * Stand-in for the .NET for Android runtime's Java side (mono.android.IGCUserPeer): the interface
 * that every generated Java peer of a managed object implements. Not the real runtime; see README.
 */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
