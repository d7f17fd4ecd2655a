package com.solraria.kaas.core.repository.data.ecucommand;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.entity.EcuCommand;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * Network-backed data source that merges backend virtual keys into the shared cache. The
 * cache-only operations throw UnsupportedOperationException here.
 */
public final class EcuCommandRepositoryImpl implements EcuCommandDataSource {

    private final RestApi restApi;
    private final EcuCommandCache cache;

    public EcuCommandRepositoryImpl(RestApi restApi, EcuCommandCache cache) {
        this.restApi = restApi;
        this.cache = cache;
    }

    @Override
    public final Flowable<List<EcuCommand>> observeAll() {
        // Fetches the backend keys and one cache snapshot together, and an error from either fails
        // the stream. After the merge it switches to live cache updates. ReplayingShare shares
        // that stream and replays the last list to late subscribers without a new backend call.
        return Single.zip(restApi.getVirtualKeys(), cache.observeAll().firstOrError(), (virtualKeys, commandList) -> {
            List<EcuCommand> mergedList = new ArrayList<>();
            // Local commands with no matching backend entry (same shared device id, plus the
            // encoded-message check) are passed to merge alongside the backend list.
            for (EcuCommand localCommand : commandList) {
                boolean isTheSame = false;
                for (EcuCommand backendCommand : virtualKeys) {
                    if (backendCommand.getSharedDeviceId().equals(localCommand.getSharedDeviceId())
                        && (backendCommand.getEncodedMessage() == localCommand.getEncodedMessage())) {
                        isTheSame = true;
                        break;
                    }
                }
                if (!isTheSame) {
                    mergedList.add(localCommand);
                }
            }

            cache.merge(mergedList, virtualKeys);
            return virtualKeys;
        }).toFlowable().flatMap(ignored -> cache.observeAll()).compose(ReplayingShare.instance());
    }

    @Override
    public final Single<List<EcuCommand>> getAll() {
        // Same merge as observeAll, but it emits one cache snapshot taken after the merge rather
        // than the backend list.
        return Single.zip(restApi.getVirtualKeys(), cache.observeAll().firstOrError(), (virtualKeys, commandList) -> {
            List<EcuCommand> mergedList = new ArrayList<>();
            for (EcuCommand localCommand : commandList) {
                boolean isTheSame = false;
                for (EcuCommand backendCommand : virtualKeys) {
                    if (backendCommand.getSharedDeviceId().equals(localCommand.getSharedDeviceId())
                        && (backendCommand.getEncodedMessage() == localCommand.getEncodedMessage())) {
                        isTheSame = true;
                        break;
                    }
                }
                if (!isTheSame) {
                    mergedList.add(localCommand);
                }
            }

            cache.merge(mergedList, virtualKeys);
            return virtualKeys;
        }).flatMap(ignored -> cache.observeAll().firstOrError());
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<EcuCommand>> save(List<EcuCommand> ecuCommandList) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<EcuCommand>> getAllBySerialNumber(String serialNumber) {
        throw new UnsupportedOperationException("Operation is not available!!!");

    }

    @Override
    public final Single<EcuCommand> getBySharedDeviceId(String sharedDeviceId, boolean isEcu) {
        throw new UnsupportedOperationException("Operation is not available!!!");

    }

    @Override
    public final Single<EcuCommand> create(CreateVirtualKeyJsonRequest request) {
        // The cache is written only after the backend call succeeds; a failed call leaves it
        // untouched.
        return restApi.createVirtualKey(request).doOnSuccess(cache::insert);
    }

    @Override
    public final Single<EcuCommand> update(UpdateVirtualKeyJsonRequest request) {
        return restApi.updateVirtualKey(request).doOnSuccess(cache::insert);
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revoke(RevokeVirtualKeyJsonRequest request) {
        // After a successful revoke, deletes every cached command whose serial number equals the
        // request id, then emits the backend response. If the cache lookup fails, the Single fails
        // even though the backend revoke went through.
        return restApi.revokeVirtualKey(request)
            .flatMap(responseList -> cache.getAllBySerialNumber(request.getId()).doOnSuccess(cache::delete).map(ignoredList -> responseList));
    }
}
