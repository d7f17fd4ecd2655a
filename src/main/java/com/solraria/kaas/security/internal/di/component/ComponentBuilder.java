/*
 * Strategy Injector uses to build its SecurityComponent from a context and keyguard validity.
 */
package com.solraria.kaas.security.internal.di.component;

import android.content.Context;

public interface ComponentBuilder {
	SecurityComponent buildComponent(Context context, int keyguardValidity);
}
