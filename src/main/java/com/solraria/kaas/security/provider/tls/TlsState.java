/*
 * Holds an immutable snapshot of a TLS session: its status plus the alert level and alert
 * description, created only through build. Three nested enums map integer codes to constants and
 * to readable text; the alert codes follow the TLS alert protocol numbering, with -1 added as a
 * no-value marker. Each enum's int lookup scans all constants and falls back to a default rather
 * than throwing, and each toString resolves its own code through that lookup. equals and hashCode
 * use all three fields, while toString appends the alert details only for a closed session.
 */
package com.solraria.kaas.security.provider.tls;

import java.util.Objects;

public final class TlsState {

    private final SessionState state;
    private final AlertLevel level;
    private final AlertDescription description;

    /**
     * Private so that build is the only way to create an instance; the three values are stored as
     * given, with no checks or defaults.
     */
    private TlsState(final SessionState status, final AlertLevel level, final AlertDescription description) {
        this.state = status;
        this.level = level;
        this.description = description;
    }

    public SessionState getStatus() {
        return this.state;
    }

    public AlertDescription getDescription() {
        return this.description;
    }

    public AlertLevel getLevel() {
        return this.level;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TlsState that = (TlsState) obj;
        return state.equals(that.state) &&
                level.equals(that.level) &&
                description.equals(that.description);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal states always produce equal
        // hash codes.
        return Objects.hash(state, level, description);
    }

    @Override
    public String toString() {
        // For an open session this yields, for example, "TLS session state : Open".
        final String toString = String.format("TLS session state : %s", this.state.toString());
        // Alert details are shown only for a closed session: CLOSED with FATAL and
        // HANDSHAKE_FAILURE gives "TLS session state : Closed - Alert level: Fatal - Alert
        // description: Handshake failure"; for other states the level and description are left out
        // even if set.
        if (SessionState.CLOSED.equals(this.state)) {
            return String.format("%s - Alert level: %s - Alert description: %s", toString, this.level.toString(),
                    this.description.toString());
        }
        return toString;
    }

    /**
     * Accepts any combination of values and forwards them unchanged; nothing ties the alert fields
     * to the state.
     */
    public  static TlsState build(SessionState state, AlertLevel level, AlertDescription description){
        return  new TlsState(state, level, description);
    }

    /**
     * Describes the potential status of the TLS session.
     */
    public enum SessionState {
        /**
         * TLS session is open.
         */
        OPEN(1), /**
         * The TLS session is currently in TLS Handshake.
         */
        HANDSHAKE_ON_GOING(2), /**
         * TLS session is closed.
         */
        CLOSED(3);

        /**
         * Integer code of the constant; lookups compare it by its int value.
         */
        Integer value;

        SessionState(final Integer value) {
            this.value = value;
        }

        /**
         * Overloads the implicit valueOf(String) with a lookup by code: valueOf(2) returns
         * HANDSHAKE_ON_GOING, while an unknown code such as 7 returns CLOSED instead of throwing.
         */
        public static SessionState valueOf(int value) {
            for (SessionState level : SessionState.values()) {
                if (level.value.intValue() == value)
                    return level;
            }
            return SessionState.CLOSED;
        }

        public int value() {
            return value;
        }

        @Override
        public String toString() {
            // Codes are unique, so looking up this constant's own code returns this constant and
            // picks its label.
            switch (valueOf(this.value)) {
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

        /**
         * True only for OPEN, since no other constant shares its code 1.
         */
        public boolean isOpen() {
            return value == OPEN.value;
        }
    }

    /**
     * Describes the potential level of the TLS session alert message
     */
    public enum AlertLevel {
        /**
         * WARNING and FATAL carry the TLS alert level codes 1 and 2; NO_LEVEL uses -1, outside
         * that range, and is the lookup fallback.
         */
        WARNING(1), FATAL(2), NO_LEVEL(-1);

        Integer value;

        AlertLevel(final Integer value) {
            this.value = value;
        }

        /**
         * Unknown codes, for example 0 or 3, map to NO_LEVEL rather than throwing.
         */
        public static AlertLevel valueOf(int value) {
            for (AlertLevel level : AlertLevel.values()) {
                if (level.value.intValue() == value)
                    return level;
            }
            return AlertLevel.NO_LEVEL;
        }

        public int value() {
            return value;
        }

        @Override
        public String toString() {
            switch (valueOf(this.value)) {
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

    /**
     * Describes the potential description of the TLS session alert message
     */
    public enum AlertDescription {
        /**
         * Codes follow the TLS alert description numbering, from CLOSE_NOTIFY at 0 to
         * NO_RENEGOTIATION at 100; NO_DESCRIPTION uses -1 and is the lookup fallback.
         */
        CLOSE_NOTIFY(0), UNEXPECTED_MESSAGE(10), BAD_RECORD_MAC(20), DECRYPTION_FAILED(21), RECORD_OVERFLOW(22), DECOMPRESSION_FAILURE(30), HANDSHAKE_FAILURE(40), NO_CERTIFICATE(41), BAD_CERTIFICATE(42), UNSUPPORTED_CERTIFICATE(43), CERTIFICATE_REVOKED(44), CERTIFICATE_EXPIRED(45), CERTIFICATE_UNKNOWN(46), ILLEGAL_PARAMETER(47), UNKNOWN_CA(48), ACCESS_DENIED(49), DECODE_ERROR(50), DECRYPT_ERROR(51), EXPORT_RESTRICTION(60), PROTOCOL_VERSION(70), INSUFFICIENT_SECURITY(71), INTERNAL_ERROR(80), USER_CANCELLED(90), NO_RENEGOTIATION(100), NO_DESCRIPTION(-1);

        Integer value;

        AlertDescription(final Integer value) {
            this.value = value;
        }

        /**
         * Linear scan over all constants; a code with no constant, such as 5, returns
         * NO_DESCRIPTION, so a code outside this list still yields a value.
         */
        public static AlertDescription valueOf(int value) {
            for (AlertDescription level : AlertDescription.values()) {
                if (level.value.intValue() == value)
                    return level;
            }
            return AlertDescription.NO_DESCRIPTION;
        }

        @Override
        public String toString() {
            // Each constant resolves to itself through its own code and gets a fixed sentence-case
            // label.
            switch (valueOf(this.value)) {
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
}
