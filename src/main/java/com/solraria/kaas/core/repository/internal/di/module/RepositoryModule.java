/*
 * Dagger module that exposes the settings passed to its constructor, the Room database and the
 * interface-to-implementation bindings to the repository graph. The six settings methods return
 * constructor values unchanged. The binding methods take an implementation supplied by Dagger and
 * return it as its interface, and they are marked @Singleton so a component with that scope keeps
 * one result per binding. repositoryDatabase also publishes the database to
 * RepositoryDatabaseInstance as a side effect.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import android.content.Context;

import androidx.room.Room;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.Provides;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

@dagger.Module
public class RepositoryModule {

    private final Context context;
    private final HttpLogLevel logLevel;
    /**
     * Fixed-size list backed by the array passed in. Later writes into that array show up here,
     * and add or remove throw UnsupportedOperationException.
     */
    private final List<Throwable> errors;
    private final int retryNumber;
    private final long timeoutCall;
    private final CertificatePinner certificatePinner;

    public RepositoryModule(final Context context, final HttpLogLevel logLevel, int numberOfRetries, Throwable[] errors, long timeoutCallInMillis, CertificatePinner certificatePinner) {
        super();
        this.context = context;
        this.retryNumber = numberOfRetries;
        this.timeoutCall = timeoutCallInMillis;
        this.logLevel = logLevel;
        this.certificatePinner = certificatePinner;
        // Arrays.asList throws NullPointerException for a null array, so a null errors argument
        // fails at module construction rather than on first use.
        this.errors = Arrays.asList(errors);
    }

    @Provides
    @Named("timeout_call")
    long timeoutCall() {
        return this.timeoutCall;
    }

    @Provides
    @Named("retry_number")
    int retryNumber() {
        return this.retryNumber;
    }

    @Provides
    List<Throwable> errors() {
        return this.errors;
    }

    @Provides
    Context context() {
        return this.context;
    }

    @Provides
    HttpLogLevel logLevel() {
        return this.logLevel;
    }

    @Provides
    CertificatePinner certificatePinner() {
        return this.certificatePinner;
    }

    /**
     * The name passed to Room.databaseBuilder is the database file name. Changing it opens a new,
     * empty database instead of the existing one.
     */
    @Provides
    @Singleton
    RepositoryDatabase repositoryDatabase() {
        // Only the steps 7→8 and 8→9 migrate in place. Any other version change drops and
        // recreates the tables, so stored data is lost.
        final RepositoryDatabase database = Room.databaseBuilder(this.context, RepositoryDatabase.class, "kaas-repository")
                .addMigrations(
                        RepositoryDatabase.MIGRATION_7_8,
                        RepositoryDatabase.MIGRATION_8_9)
                .fallbackToDestructiveMigration()
                .build();

        // Runs each time this method runs, so the database is also reachable through
        // RepositoryDatabaseInstance.INSTANCE outside the graph. A second component built by
        // another init call invokes this again with a new database.
        RepositoryDatabaseInstance.INSTANCE.init(database);

        return database;
    }

    /**
     * Returning the argument unchanged binds the interface to its data implementation. Within one
     * component, every injection of ClientDeviceRepository gets the same
     * ClientDeviceDataRepository object.
     */
    @Provides
    @Singleton
    ClientDeviceRepository clientDeviceRepository(ClientDeviceDataRepository repository) {
        return repository;
    }

    @Provides
    @Singleton
    protected EcuCommandRepository ecuCommandRepository(EcuCommandDataRepository repository){
        return repository;
    }

    @Provides
    @Singleton
    protected RtcSyncRepository rtcSyncRepository(RtcSyncDataRepository repository){
        return repository;
    }

    @Provides
    @Singleton
    protected EcuMessageRepository ecuMessageRepository(EcuMessageDataRepository repository){
        return repository;
    }

    @Provides
    @Singleton
    VirtualKeyRepository virtualKeyRepository(final VirtualKeyDataRepository repository) {
        return repository;
    }

    /**
     * The cache and store bindings follow the same rule. The matching Factory classes in this
     * package call these methods with the implementation their provider returns.
     */
    @Provides
    @Singleton
    com.solraria.kaas.core.repository.cache.EcuCommandCache ecuCommandCache(com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl repository) {
        return repository;
    }

    @Provides
    @Singleton
    protected com.solraria.kaas.core.repository.cache.VirtualKeyStore virtualKeyStore(com.solraria.kaas.core.repository.cache.VirtualKeyStoreImpl repository) {
        return repository;
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.cache.EcuMessageStore ecuMessageStore(com.solraria.kaas.core.repository.cache.EcuMessageStoreImpl repository) {
        return repository;
    }

    @Provides
    @Singleton
    protected RestApi restApi(com.solraria.kaas.core.repository.net.RestApiImpl repository) {
        return repository;
    }
}
