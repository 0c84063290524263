/*
 * Unchecked counterpart of IBException with the same constructors and queries, so coded,
 * localizable errors can be raised without being declared. Each instance owns its own
 * IBExceptionHelper, which stores the code and format arguments, logs the exception when a
 * constructor finishes, and answers code, cause and message queries by walking the cause chain.
 */
package com.torrazo.ibolt.commons.exception;

import com.torrazo.ibolt.commons.util.IBI18nUtils;

import java.util.Locale;

/**
 * This is the base class for IB-Runtime-Exceptions. It is intended to be
 * inherited by all the your IB-Runtime-Exceptions.
 *
 * This class extends RuntimeException so your IB-Runtime-Exceptions work with
 * the Java native runtime exception mechanism.
 *
 * The extra functionalities are:
 * <ul>
 * <li>getLocalized*() methods.
 * <li>getCode() method.
 * <li>getCause() method with &lt;deepsearch&gt; true/false.
 * </ul>
 *
 */
@SuppressWarnings("serial")
public class IBRTException extends RuntimeException implements IBExceptional {

    /**
     * Serialized together with this exception, and the helper keeps a reference back to this
     * instance.
     */
    private IBExceptionHelper mHelper = new IBExceptionHelper(this);

    public IBRTException() {
        super();
        mHelper.log();
    }

    public IBRTException(String pMessage) {
        super(pMessage);
        mHelper.log();
    }

    public IBRTException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
        mHelper.log();
    }

    public IBRTException(int pCode) {
        mHelper.mCode = pCode;
        mHelper.log();
    }

    public IBRTException(int pCode, Throwable pCause) {
        super(pCause);
        mHelper.mCode = pCode;
        mHelper.log();
    }

    public IBRTException(int pCode, Object pFormatArg) {
        mHelper.mCode = pCode;
        mHelper.mFormatArgs = (pFormatArg != null ? new Object[]{pFormatArg} : null);
        mHelper.log();
    }

    /**
     * The array is stored as given, not copied, and getMessageArgs returns that same reference.
     */
    public IBRTException(int pCode, Object[] pFormatArgs) {
        mHelper.mCode = pCode;
        mHelper.mFormatArgs = pFormatArgs;
        mHelper.log();
    }

    public IBRTException(int pCode, Throwable pCause, Object pFormatArg) {
        super(pCause);
        mHelper.mCode = pCode;
        mHelper.mFormatArgs = (pFormatArg != null ? new Object[]{pFormatArg} : null);
        mHelper.log();
    }

    public IBRTException(int pCode, Throwable pCause, Object[] pFormatArgs) {
        super(pCause);
        mHelper.mCode = pCode;
        mHelper.mFormatArgs = pFormatArgs;
        mHelper.log();
    }

    public IBRTException(Throwable pCause) {
        super(pCause);
        mHelper.log();
    }

    public Throwable getCause(boolean pDeepSearch) {
        return mHelper.getCause(pDeepSearch);
    }

    public int getCode() {
        return getCode(false);
    }

    /**
     * getCode() passes false, so it reports only this instance's code, which stays
     * Integer.MIN_VALUE when no code constructor was used.
     */
    public int getCode(boolean pDeepSearch) {
        return mHelper.getCode(pDeepSearch);
    }

    /**
     * Throwable.toString() calls this method, so a printed exception shows the resolved bundle
     * text rather than the raw message.
     */
    public String getLocalizedMessage() {
        return getLocalizedMessage(null);
    }

    public String getLocalizedMessage(Locale pLocale) {
        return mHelper.getLocalizedMessage(pLocale);
    }

    /**
     * Uses the same bundle and key scheme as IBException, so both exception kinds share one set of
     * code texts.
     */
    public String getLocalizedText(int pCode, Locale pLocale) {
      return IBI18nUtils.getText(String.valueOf(pCode),
                                    "com.torrazo.ibolt.commons.exception.ExceptionMessages", pLocale);
    }

    public Object[] getMessageArgs() {
        return mHelper.mFormatArgs;
    }

}
