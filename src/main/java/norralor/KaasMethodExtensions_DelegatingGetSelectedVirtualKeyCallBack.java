/*
 * A callback object for one operation: it inherits onSuccess and onFailure forwarding from
 * DelegatingListenerBase_1 and binds itself only to its own managed nested type. Its empty method
 * table adds no native methods.
 */
package norralor;

public class KaasMethodExtensions_DelegatingGetSelectedVirtualKeyCallBack
	extends norralor.DelegatingListenerBase_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("EColibri.Mobile.Android.Kaas.KaasMethodExtensions+DelegatingGetSelectedVirtualKeyCallBack, EColibri.Mobile.Android", KaasMethodExtensions_DelegatingGetSelectedVirtualKeyCallBack.class, __md_methods);
	}


	public KaasMethodExtensions_DelegatingGetSelectedVirtualKeyCallBack ()
	{
		super ();
		// The base constructor has already skipped its own activation by this point. This is
		// therefore the one place where the peer for this type is created, unless a further
		// subclass exists, which would skip this in turn.
		if (getClass () == KaasMethodExtensions_DelegatingGetSelectedVirtualKeyCallBack.class) {
			mono.android.TypeManager.Activate ("EColibri.Mobile.Android.Kaas.KaasMethodExtensions+DelegatingGetSelectedVirtualKeyCallBack, EColibri.Mobile.Android", "", this, new java.lang.Object[] {  });
		}
	}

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
