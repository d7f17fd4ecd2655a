/*
 * Routes every call on a Java logging interface to native methods that are bound to a managed
 * implementation, so Java code holding this object logs through the managed side. The static block
 * registers the managed type name with the runtime, together with a newline-separated table of
 * native method names and JNI signatures, and the constructor then creates the managed peer. Each
 * of the six levels (d, e, i, v, w, wtf) has three overloads, and each overload only passes its
 * arguments unchanged to the matching private native method. refList holds Java references that
 * are kept alive on behalf of the runtime.
 */
package norralor;

/**
 * Implements two interfaces. The runtime's peer interface requires the two monodroid reference
 * methods at the end, and the logging interface requires six levels in three shapes each.
 */
public class CustomLogger
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.solraria.kaas.logging.Logger
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry has four colon-separated fields: the native method name, its JNI signature,
		// the handler name the managed side looks up, and the assembly-qualified invoker type.
		// Each entry ends in \n, and the trailing empty string closes the concatenation. The name
		// and signature must match a private native declaration below exactly, or that overload
		// cannot be bound.
		__md_methods = 
			"n_d:(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V:GetD_Ljava_lang_String_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_d:(Ljava/lang/String;Ljava/lang/Throwable;)V:GetD_Ljava_lang_String_Ljava_lang_Throwable_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_d:(Ljava/lang/String;Ljava/lang/Throwable;Ljava/lang/String;[Ljava/lang/Object;)V:GetD_Ljava_lang_String_Ljava_lang_Throwable_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_e:(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V:GetE_Ljava_lang_String_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_e:(Ljava/lang/String;Ljava/lang/Throwable;)V:GetE_Ljava_lang_String_Ljava_lang_Throwable_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_e:(Ljava/lang/String;Ljava/lang/Throwable;Ljava/lang/String;[Ljava/lang/Object;)V:GetE_Ljava_lang_String_Ljava_lang_Throwable_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_i:(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V:GetI_Ljava_lang_String_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_i:(Ljava/lang/String;Ljava/lang/Throwable;)V:GetI_Ljava_lang_String_Ljava_lang_Throwable_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_i:(Ljava/lang/String;Ljava/lang/Throwable;Ljava/lang/String;[Ljava/lang/Object;)V:GetI_Ljava_lang_String_Ljava_lang_Throwable_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_v:(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V:GetV_Ljava_lang_String_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_v:(Ljava/lang/String;Ljava/lang/Throwable;)V:GetV_Ljava_lang_String_Ljava_lang_Throwable_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_v:(Ljava/lang/String;Ljava/lang/Throwable;Ljava/lang/String;[Ljava/lang/Object;)V:GetV_Ljava_lang_String_Ljava_lang_Throwable_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_w:(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V:GetW_Ljava_lang_String_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_w:(Ljava/lang/String;Ljava/lang/Throwable;)V:GetW_Ljava_lang_String_Ljava_lang_Throwable_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_w:(Ljava/lang/String;Ljava/lang/Throwable;Ljava/lang/String;[Ljava/lang/Object;)V:GetW_Ljava_lang_String_Ljava_lang_Throwable_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_wtf:(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V:GetWtf_Ljava_lang_String_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_wtf:(Ljava/lang/String;Ljava/lang/Throwable;)V:GetWtf_Ljava_lang_String_Ljava_lang_Throwable_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"n_wtf:(Ljava/lang/String;Ljava/lang/Throwable;Ljava/lang/String;[Ljava/lang/Object;)V:GetWtf_Ljava_lang_String_Ljava_lang_Throwable_Ljava_lang_String_arrayLjava_lang_Object_Handler:Com.Continental.Kaas.Logging.ILoggerInvoker, Continental.Kaas.Logging.Bindings.Android\n" +
			"";
		// Runs once, at class initialisation and before any instance exists, so the natives are
		// bound before the first log call. The first argument names the managed type and assembly
		// that this Java class maps to.
		mono.android.Runtime.register ("EColibri.Mobile.Android.Kaas.CustomLogger, EColibri.Mobile.Android", CustomLogger.class, __md_methods);
	}


	/**
	 * Runs Object's constructor first, as Java requires, and then creates the managed peer for
	 * this instance.
	 */
	public CustomLogger ()
	{
		super ();
		// The exact-class check lets a subclass skip this activation and activate its own managed
		// type in its own constructor instead. The empty signature string and the empty argument
		// array select a peer constructor with no parameters.
		if (getClass () == CustomLogger.class) {
			mono.android.TypeManager.Activate ("EColibri.Mobile.Android.Kaas.CustomLogger, EColibri.Mobile.Android", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * Format-style overload. The tag, the format string and its argument array go to the native
	 * side exactly as given. No formatting, null check or copy of args happens in Java, so a null
	 * format or null array reaches the managed code untouched.
	 */
	public void d (java.lang.String tag, java.lang.String format, java.lang.Object[] args)
	{
		n_d (tag, format, args);
	}

	/**
	 * Has no Java body. Its name and descriptor match the first n_d entry of the registration
	 * table, which binds it to the managed handler.
	 */
	private native void n_d (java.lang.String tag, java.lang.String format, java.lang.Object[] args);


	/**
	 * The throwable-only overload passes no message text, only the tag and the throwable.
	 */
	public void d (java.lang.String tag, java.lang.Throwable throwable)
	{
		n_d (tag, throwable);
	}

	private native void n_d (java.lang.String tag, java.lang.Throwable throwable);


	/**
	 * The throwable comes before the format here, which matches the third signature listed for
	 * each level in the table. Swapping the parameter order would break that match.
	 */
	public void d (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args)
	{
		n_d (tag, throwable, format, args);
	}

	private native void n_d (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args);


	/**
	 * The e, i, v, w and wtf groups below repeat the d pattern. Each public overload maps to
	 * exactly one table entry by native name and signature, so adding an overload needs both a
	 * native declaration and a table line.
	 */
	public void e (java.lang.String tag, java.lang.String format, java.lang.Object[] args)
	{
		n_e (tag, format, args);
	}

	private native void n_e (java.lang.String tag, java.lang.String format, java.lang.Object[] args);


	public void e (java.lang.String tag, java.lang.Throwable throwable)
	{
		n_e (tag, throwable);
	}

	private native void n_e (java.lang.String tag, java.lang.Throwable throwable);


	public void e (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args)
	{
		n_e (tag, throwable, format, args);
	}

	private native void n_e (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args);


	public void i (java.lang.String tag, java.lang.String format, java.lang.Object[] args)
	{
		n_i (tag, format, args);
	}

	private native void n_i (java.lang.String tag, java.lang.String format, java.lang.Object[] args);


	public void i (java.lang.String tag, java.lang.Throwable throwable)
	{
		n_i (tag, throwable);
	}

	private native void n_i (java.lang.String tag, java.lang.Throwable throwable);


	public void i (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args)
	{
		n_i (tag, throwable, format, args);
	}

	private native void n_i (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args);


	public void v (java.lang.String tag, java.lang.String format, java.lang.Object[] args)
	{
		n_v (tag, format, args);
	}

	private native void n_v (java.lang.String tag, java.lang.String format, java.lang.Object[] args);


	public void v (java.lang.String tag, java.lang.Throwable throwable)
	{
		n_v (tag, throwable);
	}

	private native void n_v (java.lang.String tag, java.lang.Throwable throwable);


	public void v (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args)
	{
		n_v (tag, throwable, format, args);
	}

	private native void n_v (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args);


	public void w (java.lang.String tag, java.lang.String format, java.lang.Object[] args)
	{
		n_w (tag, format, args);
	}

	private native void n_w (java.lang.String tag, java.lang.String format, java.lang.Object[] args);


	public void w (java.lang.String tag, java.lang.Throwable throwable)
	{
		n_w (tag, throwable);
	}

	private native void n_w (java.lang.String tag, java.lang.Throwable throwable);


	public void w (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args)
	{
		n_w (tag, throwable, format, args);
	}

	private native void n_w (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args);


	/**
	 * wtf follows the same three shapes as the other levels. The Java side gives it no different
	 * treatment; any difference in behaviour lies in the managed handler.
	 */
	public void wtf (java.lang.String tag, java.lang.String format, java.lang.Object[] args)
	{
		n_wtf (tag, format, args);
	}

	private native void n_wtf (java.lang.String tag, java.lang.String format, java.lang.Object[] args);


	public void wtf (java.lang.String tag, java.lang.Throwable throwable)
	{
		n_wtf (tag, throwable);
	}

	private native void n_wtf (java.lang.String tag, java.lang.Throwable throwable);


	public void wtf (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args)
	{
		n_wtf (tag, throwable, format, args);
	}

	private native void n_wtf (java.lang.String tag, java.lang.Throwable throwable, java.lang.String format, java.lang.Object[] args);

	/**
	 * Created lazily on the first added reference, so an instance that never receives one
	 * allocates no list.
	 */
	private java.util.ArrayList refList;
	/**
	 * Keeps obj strongly reachable from Java for as long as this object is reachable. ArrayList
	 * keeps duplicates, so adding the same object twice stores two entries.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Drops every held reference but keeps the emptied list for reuse. Before any add the list is
	 * null, and the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
