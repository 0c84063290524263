/*
 * Holds the code and format arguments of one owning exception and answers the owner's code, cause
 * and message queries by walking its cause chain. The code and message lookups descend only
 * through causes that implement IBExceptional, while the deep cause lookup descends through every
 * cause.
 */
package com.torrazo.ibolt.commons.exception;

import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBStringUtils;
import com.torrazo.ibolt.commons.util.IBUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * Shared logic for IBException and IBRTException, which hold one instance each and set its code
 * and arguments directly; it is serialized along with its exception.
 */
final class IBExceptionHelper implements Serializable {

    /**
     * Static, so it is not written out when the helper is serialized with its exception.
     */
    private static IBLog sLog = IBLogger.getLog("commons.module.exceptions");

    Throwable mSuper = null;

    // Integer.MIN_VALUE marks "no code set"
    int mCode = Integer.MIN_VALUE;

    Object[] mFormatArgs = null;

    IBExceptionHelper(Throwable pSupervisor) {
        mSuper = pSupervisor;
    }

    // === api == //
    Throwable getCause(boolean pDeepSearch) {
        if (!pDeepSearch) return mSuper.getCause();

        // walk down to the innermost cause
        Throwable cause = mSuper.getCause();
        // For A caused by B caused by C this returns C; with no cause at all it returns null.
        for (Throwable tmp = cause; tmp != null; tmp = tmp.getCause()) {
            cause = tmp;
        }
        return cause;
    }

    IBExceptional getIBInnerCause() {
        IBExceptional innerCause = null;
        Throwable cause = mSuper.getCause();
        // Takes the last link of the unbroken run of IBExceptional causes below the owner: for A
        // -> B(IB) -> IOException -> C(IB) it returns B, because the IOException ends the run.
        while (cause != null && cause instanceof IBExceptional) {
            innerCause = (IBExceptional)cause;
            cause = cause.getCause();
        }
        return innerCause;
    }

    int getCode(boolean pDeepSearch) {
        if (!pDeepSearch) return mCode;

        int code = mCode;
        Throwable cause = mSuper.getCause();
        // Uses the first set code from the owner downward: A(unset) -> B(unset) -> C(7) yields 7,
        // and the unset marker is returned if a non-IBExceptional cause is reached first.
        while (code == Integer.MIN_VALUE && cause != null && cause instanceof IBExceptional) {
            code = ((IBExceptional)cause).getCode(false);
            cause = cause.getCause();
        }
        return code;
    }

    String getLocalizedMessage(Locale pLocale) {
        String message = null;

        // An inner IBExceptional cause takes priority, so the owner's own code is not consulted
        // when such a cause exists.
        IBExceptional ibe = getIBInnerCause();
        if (ibe == null) {
            if (mSuper != null && mSuper instanceof IBExceptional) {
                ibe = (IBExceptional)mSuper;
            }
        }
        if (ibe != null) {
            int code = ibe.getCode();
            if (code == Integer.MIN_VALUE) {
                // Without a code, the message of the deepest cause in the whole chain is used.
                Throwable cause = getCause(true);
                if (cause != null) message = cause.getMessage();
            } else {
                message = ibe.getLocalizedText(code, pLocale);
                Object[] formatArgs = ibe.getMessageArgs();
                if (!IBUtils.isEmpty(formatArgs)) {
                    message = IBStringUtils.formatMessage(message, formatArgs, pLocale);
                }
            }
        }
        if (IBUtils.isEmpty(message)) {
            message = mSuper.getMessage();
        }

        return message;
    }

    void log() {
        // Called at the end of every constructor of both exception classes, so each instance is
        // logged once when it is created.
        if (sLog.isErrorEnabled()) {
            sLog.error(null, mSuper);
        }
    }

}
