/*
 * Builds client-event reports about failures tied to an entity. A caller gets a LogBuilder from
 * createLogBuilder and sets the event, entity id, error type, payload and message in any order
 * through chained setters. It then calls send, which writes one warning line to the log. Parts
 * that were never set appear as null in that line.
 */
package br.com.normerio.revboaformanoandroid3.logging;

import br.com.normerio.revboaformanoandroid3.debug.log.DpsLog;
import br.com.normerio.revboaformanoandroid3.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Client events: failures the app reports about an entity. Each event is built with a
 * {@link LogBuilder} and written to the log by {@link LogBuilder#send()}.
 */
@Singleton
public class LoggingService {

    /**
     * The constant names are written into the log line as they stand.
     */
    public enum ClientEvent {
        ArticleUpdateError,
        ArticleDownloadError,
        ArticleManifestError,
        DynamicBannerDownloadError,
        DynamicBannerManifestError,
        UpdateError,
        EntitlementUpdateError
    }

    public enum ClientEventErrorType {
        unexpectedResponse
    }

    /**
     * Details of a failed request.
     */
    public static class ClientEventPayload {
        /**
         * Both values are plain text that toString prints inside the payload part of the log line.
         */
        public String httpStatusCode;
        public String message;

        @Override
        public String toString() {
            return "httpStatusCode=" + httpStatusCode + ", message=" + message;
        }
    }

    /**
     * One event; every setter returns the builder. Nothing is reported until send().
     */
    public static class LogBuilder {
        private String _entityId;
        private ClientEvent _clientEvent;
        private ClientEventErrorType _errorType;
        private ClientEventPayload _payload;
        private String _message;
        private boolean _sent = false;

        /**
         * Package-private, so code outside this package gets builders only through
         * createLogBuilder.
         */
        LogBuilder() {
        }

        public LogBuilder setEntityId(String entityId) {
            _entityId = entityId;
            return this;
        }

        public LogBuilder setClientEvent(ClientEvent clientEvent) {
            _clientEvent = clientEvent;
            return this;
        }

        public LogBuilder setClientEventErrorType(ClientEventErrorType errorType) {
            _errorType = errorType;
            return this;
        }

        public LogBuilder setPayload(ClientEventPayload payload) {
            _payload = payload;
            return this;
        }

        public LogBuilder setMessage(String message) {
            _message = message;
            return this;
        }

        /**
         * Reports the event once; a second call does nothing.
         */
        public synchronized void send() {
            // The flag makes send one-shot per builder. Synchronization stops two threads from
            // both passing the check.
            if (_sent) {
                return;
            }
            _sent = true;
            // Fields are read at the moment of sending, so setters called after send change
            // nothing that is logged.
            DpsLog.w(DpsLogCategory.LOGGING, "ClientEvent %s entityId=%s errorType=%s message=%s payload=[%s]",
                    _clientEvent, _entityId, _errorType, _message, _payload);
        }
    }

    @Inject
    public LoggingService() {
    }

    public LogBuilder createLogBuilder() {
        return new LogBuilder();
    }
}
