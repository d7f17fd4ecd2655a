/*
 * A concrete subclass of DelegatingListenerBase_1 whose only job is to tie itself to a distinct
 * managed nested type. Both callback methods come from the base class, and the empty table
 * registers nothing more.
 */
package norralor;

public class KaasMethodExtensions_DelegatingReceiveBluetoothConnectionResultCallback
	extends norralor.DelegatingListenerBase_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("EColibri.Mobile.Android.Kaas.KaasMethodExtensions+DelegatingReceiveBluetoothConnectionResultCallback, EColibri.Mobile.Android", KaasMethodExtensions_DelegatingReceiveBluetoothConnectionResultCallback.class, __md_methods);
	}


	public KaasMethodExtensions_DelegatingReceiveBluetoothConnectionResultCallback ()
	{
		super ();
		// Activation happens only for this exact class and follows the base constructor, so the
		// peer is created once per instance under this type name.
		if (getClass () == KaasMethodExtensions_DelegatingReceiveBluetoothConnectionResultCallback.class) {
			mono.android.TypeManager.Activate ("EColibri.Mobile.Android.Kaas.KaasMethodExtensions+DelegatingReceiveBluetoothConnectionResultCallback, EColibri.Mobile.Android", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * This list is separate from the base class's private list. Because these methods override the
	 * base versions, references added through this object are stored here.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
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
