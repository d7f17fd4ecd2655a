package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

/**
 * Holds the database the repository module built, for stores rebuilt from a Parcel.
 */
public enum RepositoryDatabaseInstance {
    INSTANCE;

    private volatile RepositoryDatabase repositoryDatabase;

    public void init(RepositoryDatabase database) {
        this.repositoryDatabase = database;
    }

    public RepositoryDatabase getRepositoryDatabase() {
        return repositoryDatabase;
    }
}
