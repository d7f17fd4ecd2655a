package com.solraria.kaas.logging;

/**
 * A logger that an app hands to {@code KAAS.Config.setLogger}: a {@link Plop.Tree} under the name
 * that the app's bindings implement.
 */
public interface Logger extends Plop.Tree {
}
