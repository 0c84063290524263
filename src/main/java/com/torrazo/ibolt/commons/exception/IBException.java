/*
 * Checked exception base that carries an optional numeric code and message-format arguments, and
 * builds a localized message by looking the code up in a resource bundle. Each constructor stores
 * its code and arguments on a per-instance IBExceptionHelper and then logs the new exception, so
 * creating an instance produces a log entry even if it is never thrown. Queries for code, cause
 * and message are passed to that helper, which walks the cause chain through other IBExceptional
 * instances.
 */
package com.torrazo.ibolt.commons.exception;

import com.torrazo.ibolt.commons.util.IBI18nUtils;

import java.util.Locale;

/**
 * This is the base class for IB-Exceptions. It is intended to be inherited by
 * all the your IB-Exceptions.
 *
 * This class extends Exception so your IB-Exceptions work with the Java native
 * exception mechanism.
 *
 * The extra functionalities are:
 * <ul>
 * <li>getLocalized*() methods.
 * <li>getCode() method.
 * <li>getCause() method with &lt;deepsearch&gt; true/false.
 * </ul>
 *
 */
public class IBException extends Exception implements IBExceptional {

    /**
     * Field initializers run right after super(...), so the helper exists before each constructor
     * body writes mCode or mFormatArgs into it.
     */
    private IBExceptionHelper mHelper = new IBExceptionHelper(this);

    public IBException() {
        super();
        mHelper.log();
    }

    public IBException(String pMessage) {
        super(pMessage);
        mHelper.log();
    }

    public IBException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
        mHelper.log();
    }

    public IBException(int pCode) {
        // No cause is given to super here, so getCause() is null and a deep code search ends at
        // this code.
        mHelper.mCode = pCode;
        mHelper.log();
    }

    public IBException(int pCode, Throwable pCause) {
        super(pCause);
        mHelper.mCode = pCode;
        mHelper.log();
    }

    public IBException(int pCode, Object pFormatArg) {
        mHelper.mCode = pCode;
        // A null argument leaves the array null instead of wrapping null in a one-element array.
        mHelper.mFormatArgs = (pFormatArg != null ? new Object[]{pFormatArg} : null);
        mHelper.log();
    }

    public IBException(int pCode, Object[] pFormatArgs) {
        mHelper.mCode = pCode;
        mHelper.mFormatArgs = pFormatArgs;
        mHelper.log();
    }

    public IBException(int pCode, Throwable pCause, Object pFormatArg) {
        super(pCause);
        mHelper.mCode = pCode;
        mHelper.mFormatArgs = (pFormatArg != null ? new Object[]{pFormatArg} : null);
        mHelper.log();
    }

    public IBException(int pCode, Throwable pCause, Object[] pFormatArgs) {
        super(pCause);
        mHelper.mCode = pCode;
        mHelper.mFormatArgs = pFormatArgs;
        mHelper.log();
    }

    public IBException(Throwable pCause) {
        super(pCause);
        mHelper.log();
    }

    public Throwable getCause(boolean pDeepSearch) {
        return mHelper.getCause(pDeepSearch);
    }

    public int getCode() {
        return getCode(false);
    }

    public int getCode(boolean pDeepSearch) {
        return mHelper.getCode(pDeepSearch);
    }

    public String getLocalizedMessage() {
        return getLocalizedMessage(null);
    }

    public String getLocalizedMessage(Locale pLocale) {
        return mHelper.getLocalizedMessage(pLocale);
    }

    public String getLocalizedText(int pCode, Locale pLocale) {
      // The bundle key is the code in decimal, so code -11 looks up key "-11"; the helper calls
      // this on whichever IBExceptional in the chain supplies the code.
      return IBI18nUtils.getText(String.valueOf(pCode),
                                    "com.torrazo.ibolt.commons.exception.ExceptionMessages", pLocale);
    }

    public Object[] getMessageArgs() {
        return mHelper.mFormatArgs;
    }

}
