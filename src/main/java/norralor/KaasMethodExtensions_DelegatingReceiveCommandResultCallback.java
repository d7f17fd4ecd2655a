/*
 * Ties itself to its own managed nested type by registration and activation only. Results and
 * failures reach the managed side through the inherited onSuccess and onFailure forwards.
 */
package norralor;

public class KaasMethodExtensions_DelegatingReceiveCommandResultCallback
	extends norralor.DelegatingListenerBase_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("EColibri.Mobile.Android.Kaas.KaasMethodExtensions+DelegatingReceiveCommandResultCallback, EColibri.Mobile.Android", KaasMethodExtensions_DelegatingReceiveCommandResultCallback.class, __md_methods);
	}


	public KaasMethodExtensions_DelegatingReceiveCommandResultCallback ()
	{
		super ();
		// The base constructor has already run and skipped activation, so this exact-class check
		// creates the peer for this nested type.
		if (getClass () == KaasMethodExtensions_DelegatingReceiveCommandResultCallback.class) {
			mono.android.TypeManager.Activate ("EColibri.Mobile.Android.Kaas.KaasMethodExtensions+DelegatingReceiveCommandResultCallback, EColibri.Mobile.Android", "", this, new java.lang.Object[] {  });
		}
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Called through the peer interface. It empties only this class's list, and before any
	 * reference has been added it does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
