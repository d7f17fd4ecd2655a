/*
 * Writes a command over the security controller's TLS link and decodes the matching reply into a
 * CommandResult. A reply matches when its first byte equals the command's first byte, and the
 * first such reply must arrive within the timeout. It is paired with the write outcome, and the
 * decoder checks bytes 1 and 2 against a fixed status, falling back to a result code at byte 3.
 */
package com.solraria.kaas.library.internal.command;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * TLS based command sender
 */
public final class TlsCommandSender implements CommandExecutor {

    /**
     * The two status bytes expected at indexes 1 and 2 of a successful reply.
     */
    private static final byte[] expectedHeader = new byte[]{0, (byte) 0x90};
    private final SecurityController securityController;

    public TlsCommandSender(SecurityController securityController) {
        this.securityController = securityController;
    }

    @Override
    public Single<CommandResult> execute(int timeoutSeconds, byte[] data) {
        final Single<SecurityController.OperationResult> tlsWrite = securityController.tlsWriteData(data);
        final Flowable<UnencryptedData> tlsReceived = securityController.tlsDataReceived();
        // responses are matched to the command by their first byte
        final byte commandId = data[0];
        // An empty data array throws before anything is built. A reply that is too late fails the
        // Single with a TimeoutException, and zip then fails as well.
        final Single<UnencryptedData> tlsResponse = tlsReceived
                .filter(unencryptedData -> commandId == unencryptedData.getData()[0])
                .timeout(timeoutSeconds, TimeUnit.SECONDS)
                .firstOrError();

        // zip subscribes in order: listen for the reply before the write goes out, or a fast reply is missed
        return Single.zip(tlsResponse, tlsWrite, (response, writeResult) -> new ResponseDecoder(writeResult, response))
                .map(ResponseDecoder::toCommandResult);
    }

    static final class ResponseDecoder {

        private final SecurityController.OperationResult writeResult;
        private final UnencryptedData response;

        ResponseDecoder(SecurityController.OperationResult writeResult, UnencryptedData response) {
            this.writeResult = writeResult;
            this.response = response;
        }

        final CommandResult toCommandResult() {
            // copyOfRange pads short replies with zeros: a two-byte reply {id, 0x00} gives {0x00,
            // 0}, which never equals the expected pair.
            final byte[] code = Arrays.copyOfRange(response.getData(), 1, 3);

            if (writeResult.isSuccessful() && Arrays.equals(code, expectedHeader)) {
                return CommandResult.SUCCESSFUL;
            } else {
                // get result code if available
                if (response.getData().length > 3) {
                    // Example: {id, 0x01, 0x02, 7} yields CommandResult.valueOf(7), and so does a
                    // matching header whose write failed.
                    return CommandResult.valueOf(response.getData()[3]);
                }

                return CommandResult.ERROR_UNKNOWN;
            }
        }
    }
}
