package com.solraria.kaas.core.security.controller.storage;

/**
 * Set up by SecurityControllerImpl once, right after its injection. Nothing in the program
 * implements it or binds it in a component, and nothing constructs SecurityControllerImpl.
 */
public interface EcuMessageProvider {

    void initialize();
}
