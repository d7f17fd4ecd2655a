/*
 * Abstract base for callbacks whose onSuccess and onFailure forward to native methods of a generic
 * managed type. The static block registers that type under a name carrying a `1 arity suffix.
 * Subclasses add no Java methods and inherit both forwards.
 */
package norralor;

public abstract class DelegatingListenerBase_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solraria.kaas.library.Callback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onFailure:(Ljava/lang/Throwable;)V:GetOnFailure_Ljava_lang_Throwable_Handler:Com.Continental.Kaas.Library.ICallbackInvoker, Continental.Kaas.Extension.Bindings.Android\n" +
			"n_onSuccess:(Ljava/lang/Object;)V:GetOnSuccess_Ljava_lang_Object_Handler:Com.Continental.Kaas.Library.ICallbackInvoker, Continental.Kaas.Extension.Bindings.Android\n" +
			"";
		mono.android.Runtime.register ("EColibri.Mobile.Android.Kaas.DelegatingListenerBase`1, EColibri.Mobile.Android", DelegatingListenerBase_1.class, __md_methods);
	}


	public DelegatingListenerBase_1 ()
	{
		super ();
		// Because this class is abstract, getClass() can never equal it. Every construction
		// therefore skips this branch, and the concrete subclass activates its own managed type.
		if (getClass () == DelegatingListenerBase_1.class) {
			mono.android.TypeManager.Activate ("EColibri.Mobile.Android.Kaas.DelegatingListenerBase`1, EColibri.Mobile.Android", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The error passes to native code unchanged. No null check or rethrow happens here.
	 */
	public void onFailure (java.lang.Throwable error)
	{
		n_onFailure (error);
	}

	private native void n_onFailure (java.lang.Throwable error);


	/**
	 * The result is typed as Object, so any value, including null, is passed through for the
	 * managed side to interpret.
	 */
	public void onSuccess (java.lang.Object result)
	{
		n_onSuccess (result);
	}

	private native void n_onSuccess (java.lang.Object result);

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
