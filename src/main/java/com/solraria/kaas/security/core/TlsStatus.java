/*
 * Immutable snapshot of a TLS session's state together with an alert level and alert description,
 * created only through build. Each nested enum carries an integer value and a valueOf(int) lookup
 * that scans values() and returns a fallback constant (CLOSED, NO_LEVEL, NO_DESCRIPTION) instead
 * of failing on an unknown number. equals and hashCode use all three fields, while toString prints
 * the alert parts only when the session is CLOSED.
 */
package com.solraria.kaas.security.core;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class TlsStatus {

    private final SessionStatus status;
    private final AlertLevel level;
    private final AlertDescription description;

    /**
     * Private so that build is the only way to create an instance.
     */
    private TlsStatus(@NonNull final SessionStatus status,
                      @NonNull final AlertLevel level,
                      @NonNull final AlertDescription description) {
        this.status = status;
        this.level = level;
        this.description = description;
    }

    public final SessionStatus getStatus() {
        return this.status;
    }

    public final AlertDescription getDescription() {
        return this.description;
    }

    public final AlertLevel getLevel() {
        return this.level;
    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TlsStatus that = (TlsStatus) object;
        // Enum constants are singletons, so each equals call here amounts to an identity
        // comparison.
        return this.status.equals(that.status) &&
                this.level.equals(that.level) &&
                this.description.equals(that.description);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.status, this.level, this.description);
    }

    /**
     * Session lifecycle numbered 1 to 3; any other number passed to valueOf(int) is read as
     * CLOSED.
     */
    public enum SessionStatus {

        OPEN(1),
        HANDSHAKE_ON_GOING(2),
        CLOSED(3);

        /**
         * Boxed Integer set once by the constructor; value() unboxes it for the int comparisons in
         * valueOf.
         */
        Integer value;

        SessionStatus(Integer value) {
            this.value = value;
        }

        /**
         * Linear scan over the constants: valueOf(2) returns HANDSHAKE_ON_GOING, while valueOf(0)
         * or valueOf(-1) finds no match and falls through to CLOSED, so an unknown state reads as
         * closed.
         */
        public static SessionStatus valueOf(int value) {
            for (SessionStatus sessionStatus : SessionStatus.values()) {
                if (sessionStatus.value() == value) {
                    return sessionStatus;
                }
            }
            return SessionStatus.CLOSED;
        }

        /**
         * Unboxes the stored Integer so callers and valueOf compare plain ints.
         */
        public final int value() {
            return this.value;
        }

        @NonNull
        @Override
        public final String toString() {
            // The values 1 to 3 are distinct, so this lookup returns this same constant; the
            // default branch only matters if a constant were added without a case.
            final SessionStatus sessionStatus = SessionStatus.valueOf(this.value);
            switch (sessionStatus) {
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
     * Alert severity, 1 for warning and 2 for fatal, matching the TLS alert levels; NO_LEVEL (-1)
     * is both a real constant and the fallback for unknown numbers.
     */
    public enum AlertLevel {

        WARNING(1),
        FATAL(2),
        NO_LEVEL(-1);

        Integer value;

        AlertLevel(Integer value) {
            this.value = value;
        }

        /**
         * valueOf(-1) finds NO_LEVEL by the scan, and an unmatched number such as 7 reaches the
         * same constant through the fallback.
         */
        public static AlertLevel valueOf(int value) {
            for (AlertLevel alertLevel : AlertLevel.values()) {
                if (alertLevel.value() == value) {
                    return alertLevel;
                }
            }
            return NO_LEVEL;
        }

        public final int value() {
            return this.value;
        }

        @NonNull
        @Override
        public final String toString() {
            AlertLevel sessionStatus = AlertLevel.valueOf(this.value);
            switch (sessionStatus) {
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
     * Numbers match the alert description codes defined by TLS, with NO_DESCRIPTION (-1) added
     * outside that range as the fallback; all values are distinct, so each number maps to at most
     * one constant.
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

        Integer value;

        AlertDescription(Integer value) {
            this.value = value;
        }

        /**
         * valueOf(45) returns CERTIFICATE_EXPIRED, while valueOf(99) matches nothing and returns
         * NO_DESCRIPTION.
         */
        public static AlertDescription valueOf(int value) {
            for (AlertDescription alertDescription : AlertDescription.values()) {
                if (alertDescription.value() == value) {
                    return alertDescription;
                }
            }
            return NO_DESCRIPTION;
        }

        public final int value() {
            return this.value;
        }

        @NonNull
        @Override
        public final String toString() {
            AlertDescription alertDescription = AlertDescription.valueOf(this.value);
            switch (alertDescription) {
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
                    return  "Internal error";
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

    @NonNull
    @Override
    public final String toString() {
        // Level and description are appended only for CLOSED and left out for the other states
        // even when set; build(CLOSED, FATAL, BAD_CERTIFICATE) prints "TLS session state : Closed
        // - Alert level: Fatal - Alert description: Bad certificate".
        final StringBuilder result = new StringBuilder()
                .append(String.format("TLS session state : %s", this.status.toString()));
        if (SessionStatus.CLOSED.equals(this.status)) {
            result.append(String.format(" - Alert level: %s - Alert description: %s",
                    this.level.toString(), this.description.toString()));
        }
        return result.toString();
    }

    /**
     * The combination is not checked, so an OPEN status may carry a FATAL level, which toString
     * then leaves out.
     */
    @NonNull
    public static TlsStatus build(@NonNull final SessionStatus status,
                                  @NonNull final AlertLevel level,
                                  @NonNull final AlertDescription description) {
        return new TlsStatus(status, level, description);
    }
}
