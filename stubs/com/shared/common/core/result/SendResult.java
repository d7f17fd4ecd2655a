/*
 * Stand-in for a result type from outside code that no registry serves: whether the ECU messages
 * of a key were all delivered to the vehicle. The library also knew it as EcuSyncResult.
 */
package com.shared.common.core.result;

public final class SendResult {

    private final boolean successful;

    public SendResult(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
