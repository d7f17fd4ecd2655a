/*
 * Sends one Command byte to the vehicle of the selected virtual key and logs how long it took. The
 * key is loaded and passed through BleConnectionCheck.requireConnected(bleClient). A
 * CommandExecutor is then chosen by the key's module type and sends the command with the given
 * timeout. Elapsed time is logged only on success.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.command.CommandExecutor;
import com.solraria.kaas.library.internal.command.NoOpCommandExecutor;
import com.solraria.kaas.library.internal.command.LegacyTlsCommandSender;
import com.solraria.kaas.library.internal.command.TlsCommandSender;
import com.solraria.kaas.library.manager.SessionManager;
import com.solraria.kaas.library.connection.ble.BleConnectionCheck;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * Sends a Command to the vehicle.
 */
public class SendCommandUseCase extends UseCase<CommandResult, SendCommandUseCase.CommandParams> {

    private final SessionManager sessionManager;
    private final SelectedVirtualKeyLoader virtualKeyProvider;
    private final SecurityController securityController;
    private final KaasBleClient bleClient;

    @Inject
    public SendCommandUseCase(TaskExecutor taskExecutor,
                       KaasConfig kaasConfig,
                       SessionManager sessionManager,
                       SelectedVirtualKeyLoader virtualKeyProvider,
                       SecurityController securityController,
                       KaasBleClient bleClient) {

        super(taskExecutor);

        this.sessionManager = sessionManager;
        this.virtualKeyProvider = virtualKeyProvider;
        this.securityController = securityController;
        this.bleClient = bleClient;
    }

    @Override
    protected final Single<CommandResult> buildSingle(CommandParams params) {

        // Fails before loading the key, so no sender is created while the session is closed.
        if (!sessionManager.isInState(SessionManager.State.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // Set on subscription and read on success to log the SEND COMMAND duration.
        AtomicReference<DateTime> startTime = new AtomicReference<>();

        // Only the key emitted by requireConnected reaches the sender switch; an error there skips
        // the switch and the timing log.
        return virtualKeyProvider.loadSelected()
                .flatMap(BleConnectionCheck.requireConnected(bleClient))
                .flatMap(new Function<VirtualKeyPrivate, SingleSource<CommandResult>>() {
                    @Override
                    public SingleSource<CommandResult> apply(VirtualKeyPrivate virtualKey) throws Exception {
                        CommandExecutor commandSender;
                        // pick the command sender matching the shared device's module type
                        switch (virtualKey.getSharedDeviceModuleType()) {
                            case RABBIT:
                                commandSender = new LegacyTlsCommandSender(securityController);
                                break;
                            case SAE:
                                // Thrown inside flatMap, so it reaches the subscriber as an error
                                // of the returned Single.
                                throw new UnsupportedOperationException("SAE not supported");
                            case RCK:
                                // For RCK keys the BleConnectionCheck class itself serves as the
                                // CommandExecutor.
                                commandSender = new BleConnectionCheck();
                                break;
                            case RCK_2:
                                commandSender = new TlsCommandSender(securityController);
                                break;
                            case MOUSE:
                                commandSender = new NoOpCommandExecutor();
                                break;
                            default:
                                // Catches any module value without a case above, ending the Single
                                // with an error.
                                throw new UnsupportedOperationException("Missing implementation");
                        }
                        // The command is sent as a one-element array holding its byte value, and
                        // the int timeout is passed unchanged, in whatever unit the executor uses.
                        return commandSender.execute(params.timeout, new byte[]{params.command.getValue()});
                    }
                })
                .doOnSubscribe(disposable -> startTime.set(new DateTime()))
                .doOnSuccess(commandResult -> Plop.d("[SPEED] [SEND COMMAND] [%s]",
                        Utils.parseToIntervalTime(startTime.get(), new DateTime())));
    }

    @Override
    protected final String getName() {
        return "SendCommandUseCase";
    }

    /**
     * Immutable parameters for one SendCommandUseCase run, built only through of().
     */
    public static final class CommandParams {
        private final Command command;
        /**
         * Handed as is to CommandExecutor.execute; no range is checked here.
         */
        private final int timeout;

        private CommandParams(final Command command, final int timeout) {
            this.command = command;
            this.timeout = timeout;
        }


        public static CommandParams of(final Command command,
                                           final int timeout) {
            return new CommandParams(command, timeout);
        }

        @Override
        public String toString() {
            return "Params{" +
                    "timeout=" + timeout +
                    ", command=" + command.toString() +
                    '}';
        }
    }
}
