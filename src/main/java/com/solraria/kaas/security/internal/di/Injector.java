package com.solraria.kaas.security.internal.di;

import android.content.Context;

import com.solraria.kaas.security.internal.di.component.ComponentBuilder;
import com.solraria.kaas.security.internal.di.component.DefaultComponentBuilder;
import com.solraria.kaas.security.internal.di.component.SecurityComponent;

/**
 * Helper for Dagger2 dependency injection and its own components.
 * To perform injection, {@link #getComponent} method has to be invoke for access to a singleton {@link SecurityComponent}
 */
public final class Injector {

	/**
	 * Set-able builder for {@link SecurityComponent}. Default is {@link DefaultComponentBuilder}. Provide new implementation of {@link ComponentBuilder} if needed
	 */
	public static ComponentBuilder componentBuilder = new DefaultComponentBuilder();

	/**
	 * Null until init runs and again after finish, so getComponent returns null in those states.
	 */
	private static SecurityComponent securityComponent;

	/**
	 * @return {@link SecurityComponent} instance
	 */
	public static SecurityComponent getComponent() {
		return securityComponent;
	}

	/**
	 * Replaces any earlier component, so objects cached by the previous one are no longer shared.
	 * Set componentBuilder before calling this.
	 */
	public static void init(Context context, int keyguardValidity) {
		securityComponent = componentBuilder.buildComponent(context, keyguardValidity);
	}

	public static void finish() {
		securityComponent = null;
	}
}
