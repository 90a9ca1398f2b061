/*
 * Adapts ParsingErrorLogger onto an ErrorsCollectorEnvironment: logError passes the stored
 * environment and the exception to the static ErrorsCollectorEnvironment.a, and logTemplateError
 * forwards itself, the exception and the string to ErrorLogs.logTemplateError.
 */
package errors;

import com.yandex.div.data.ErrorsCollectorEnvironment;
import com.yandex.div.json.ParsingErrorLogger;

import logging.ErrorLogs;

public final class CollectingErrorLogger implements ParsingErrorLogger {
    public final ErrorsCollectorEnvironment errorsEnvironment;

    public CollectingErrorLogger(ErrorsCollectorEnvironment errorsCollectorEnvironment) {
        this.errorsEnvironment = errorsCollectorEnvironment;
    }

    @Override
    public final void logError(Exception e) {
        ErrorsCollectorEnvironment.a(errorsEnvironment, e);
    }

    @Override // com.yandex.div.json.ParsingErrorLogger
    public void logTemplateError(Exception e, String str) {
        ErrorLogs.logTemplateError(this, e, str);
    }
}
