/*
 * Adds no behaviour of its own: it binds to a separate managed nested type and inherits the two
 * callback forwards from DelegatingListenerBase_1. Its registration table is empty.
 */
package norralor;

public class KaasMethodExtensions_DelegatingReceiveDisconnectCallback
	extends norralor.DelegatingListenerBase_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("EColibri.Mobile.Android.Kaas.KaasMethodExtensions+DelegatingReceiveDisconnectCallback, EColibri.Mobile.Android", KaasMethodExtensions_DelegatingReceiveDisconnectCallback.class, __md_methods);
	}


	public KaasMethodExtensions_DelegatingReceiveDisconnectCallback ()
	{
		super ();
		// The activation follows super(). The base constructor skipped its own activation, so this
		// is the only peer creation for an instance of this class.
		if (getClass () == KaasMethodExtensions_DelegatingReceiveDisconnectCallback.class) {
			mono.android.TypeManager.Activate ("EColibri.Mobile.Android.Kaas.KaasMethodExtensions+DelegatingReceiveDisconnectCallback, EColibri.Mobile.Android", "", this, new java.lang.Object[] {  });
		}
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first use, so a callback that never receives a reference keeps refList null.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
