/*
 * Models a TLS session snapshot as an immutable triple of session state, alert level and alert
 * description, each an enum built from integer codes. Each enum's fromCode scans its values for a
 * matching code and falls back to a fixed constant instead of failing, so any integer yields a
 * usable value. Equality and hash cover all three parts, while toString adds the alert details
 * only when the state is CLOSED.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class TlsSession {
    private final SessionState state;
    private final AlertLevel   level;
    private final AlertDescription description;

    private TlsSession(SessionState state, AlertLevel level, AlertDescription description) {
        this.state = state;
        this.level = level;
        this.description = description;
    }

    /**
     * No null checks are made, and equals dereferences all three fields, so callers pass non-null
     * values, such as NO_LEVEL and NO_DESCRIPTION when no alert applies.
     */
    public static TlsSession of(SessionState state,
                                AlertLevel level,
                                AlertDescription description) {
        return new TlsSession(state, level, description);
    }

    public final SessionState getState() {
        return this.state;
    }

    public final AlertDescription getDescription() {
        return description;
    }

    public final AlertLevel getLevel() {
        return this.level;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TlsSession that = (TlsSession) obj;
        // Enum equals is identity, so two sessions match only when all three constants are the
        // same.
        return state.equals(that.state) &&
                level.equals(that.level) &&
                description.equals(that.description);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(state, level, description);
    }

    @Override
    public final String toString() {
        String result = String.format("TLS session state : %s", state.toString());
        // For an open or handshaking session the alert fields are left out, e.g. "TLS session
        // state : Open". A closed one yields "TLS session state : Closed - Alert level: Fatal -
        // Alert description: Handshake failure".
        if (SessionState.CLOSED.equals(state)) {
            return String.format("%s - Alert level: %s - Alert description: %s", result,
                    level.toString(), description.toString());
        }
        return result;
    }

    public enum SessionState {
        OPEN(1),
        HANDSHAKE_ON_GOING(2),
        CLOSED(3);

        private Integer code;

        SessionState(Integer code) {
            this.code = code;
        }

        /**
         * An unknown code maps to CLOSED rather than failing, so fromCode(0) and fromCode(7) both
         * report a closed session.
         */
        public static SessionState fromCode(int code) {
            for (SessionState sessionState : SessionState.values()) {
                if (sessionState.code.intValue() == code) {
                    return sessionState;
                }
            }
            return CLOSED;
        }

        public final int getCode() {
            return this.code.intValue();
        }

        @Override
        public final String toString() {
            // Looks itself up again by its own code; codes are distinct, so the switch lands on
            // this constant's own case.
            switch (SessionState.fromCode(code)) {
                case OPEN:
                    return "Open";
                case HANDSHAKE_ON_GOING:
                    return "Handshake on going";
                case CLOSED:
                    return "Closed";
                default:
                    return "Unknown";
            }
        }
    }

    /**
     * Codes follow the TLS alert description numbers. NO_DESCRIPTION uses -1, outside that
     * protocol's range, as the fallback for unknown codes.
     */
    public enum AlertDescription {
        CLOSE_NOTIFY(0),
        UNEXPECTED_MESSAGE(10),
        BAD_RECORD_MAC(20),
        DECRYPTION_FAILED(21),
        RECORD_OVERFLOW(22),
        DECOMPRESSION_FAILURE(30),
        HANDSHAKE_FAILURE(40),
        NO_CERTIFICATE(41),
        BAD_CERTIFICATE(42),
        UNSUPPORTED_CERTIFICATE(43),
        CERTIFICATE_REVOKED(44),
        CERTIFICATE_EXPIRED(45),
        CERTIFICATE_UNKNOWN(46),
        ILLEGAL_PARAMETER(47),
        UNKNOWN_CA(48),
        ACCESS_DENIED(49),
        DECODE_ERROR(50),
        DECRYPT_ERROR(51),
        EXPORT_RESTRICTION(60),
        PROTOCOL_VERSION(70),
        INSUFFICIENT_SECURITY(71),
        INTERNAL_ERROR(80),
        USER_CANCELLED(90),
        NO_RENEGOTIATION(100),
        NO_DESCRIPTION(-1);

        private Integer code;

        AlertDescription(Integer code) {
            this.code = code;
        }

        /**
         * Linear scan over all 25 constants. An unmatched code such as 99 returns NO_DESCRIPTION,
         * whose getCode then gives -1, not the original number.
         */
        public static AlertDescription fromCode(int code) {
            for (AlertDescription alert : AlertDescription.values()) {
                if (alert.code.intValue() == code) {
                    return alert;
                }
            }
            return NO_DESCRIPTION;
        }

        public final int getCode() {
            return this.code.intValue();
        }

        @Override
        public final String toString() {
            // Each constant has its own text. fromCode of a constant's own code always finds a
            // listed constant, so the default branch only completes the switch.
            switch (AlertDescription.fromCode(code)) {
                case CLOSE_NOTIFY:
                    return "Close notify";
                case UNEXPECTED_MESSAGE:
                    return "Unexpected message";
                case BAD_RECORD_MAC:
                    return "Bad record mac";
                case DECRYPTION_FAILED:
                    return "Decryption failed";
                case RECORD_OVERFLOW:
                    return "Record overflow";
                case DECOMPRESSION_FAILURE:
                    return "Decompression failure";
                case HANDSHAKE_FAILURE:
                    return "Handshake failure";
                case NO_CERTIFICATE:
                    return "No certificate";
                case BAD_CERTIFICATE:
                    return "Bad certificate";
                case UNSUPPORTED_CERTIFICATE:
                    return "Unsupported certificate";
                case CERTIFICATE_REVOKED:
                    return "Certificate revoked";
                case CERTIFICATE_EXPIRED:
                    return "Certificate expired";
                case CERTIFICATE_UNKNOWN:
                    return "Certificate unknown";
                case ILLEGAL_PARAMETER:
                    return "Illegal parameter";
                case UNKNOWN_CA:
                    return "Unknown ca";
                case ACCESS_DENIED:
                    return "Access denied";
                case DECODE_ERROR:
                    return "Decode error";
                case DECRYPT_ERROR:
                    return "Decrypt error";
                case EXPORT_RESTRICTION:
                    return "Export restriction";
                case PROTOCOL_VERSION:
                    return "Protocol version";
                case INSUFFICIENT_SECURITY:
                    return "Insufficient security";
                case INTERNAL_ERROR:
                    return "Internal error";
                case USER_CANCELLED:
                    return "User cancelled";
                case NO_RENEGOTIATION:
                    return "No renegotiation";
                case NO_DESCRIPTION:
                    return "No description";
                default:
                    return "Unknown";
            }
        }
    }

    /**
     * WARNING and FATAL carry the TLS alert level numbers 1 and 2; NO_LEVEL with -1 is the
     * fallback for any other code.
     */
    public enum AlertLevel {
        WARNING(1),
        FATAL(2),
        NO_LEVEL(-1);

        private Integer code;

        AlertLevel(Integer code) {
            this.code = code;
        }

        /**
         * Same scan as the other enums: fromCode(0) or fromCode(3) returns NO_LEVEL.
         */
        public static AlertLevel fromCode(int code) {
            for (AlertLevel level : AlertLevel.values()) {
                if (level.code.intValue() == code) {
                    return level;
                }
            }
            return NO_LEVEL;
        }

        public final int getCode() {
            return this.code.intValue();
        }

        @Override
        public final String toString() {
            // Text is fixed per constant; NO_LEVEL prints "No level" rather than the default
            // "Unknown".
            switch (AlertLevel.fromCode(code)) {
                case WARNING:
                    return "Warning";
                case FATAL:
                    return "Fatal";
                case NO_LEVEL:
                    return "No level";
                default:
                    return "Unknown";
            }
        }
    }

}
