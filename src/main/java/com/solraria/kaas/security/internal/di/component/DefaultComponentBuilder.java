/*
 * Default ComponentBuilder: wraps the context and keyguard validity in a new SecurityModule and
 * builds a fresh DaggerSecurityComponent on every call.
 */
package com.solraria.kaas.security.internal.di.component;

import android.content.Context;

import com.solraria.kaas.security.internal.di.module.SecurityModule;

public class DefaultComponentBuilder implements ComponentBuilder{
	@Override
	public SecurityComponent buildComponent(Context context, int keyguardValidity) {
		return DaggerSecurityComponent.builder()
				.securityModule(new SecurityModule(context, keyguardValidity))
				.build();
	}
}
