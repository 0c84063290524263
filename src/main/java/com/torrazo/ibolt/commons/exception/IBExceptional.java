package com.torrazo.ibolt.commons.exception;

import java.util.Locale;

/**
 * What IBException and IBRTException share: a numeric code, messages looked up by that code and
 * formatted with the arguments, and a search down the cause chain.
 */
public interface IBExceptional {

    /**
     * Returns this exception's own code, Integer.MIN_VALUE when none was set.
     */
    public int getCode();

    /**
     * With pDeepSearch the first code set along the IB causes is returned.
     */
    public int getCode(boolean pDeepSearch);

    /**
     * With pDeepSearch the innermost cause is returned.
     */
    public Throwable getCause(boolean pDeepSearch);

    /**
     * Returns the text for this exception's code in pLocale, with getMessageArgs filled in.
     */
    public String getLocalizedMessage(Locale pLocale);

    /**
     * Returns the message text for pCode, unformatted.
     */
    public String getLocalizedText(int pCode, Locale pLocale);

    /**
     * The values the code's text is formatted with, e.g. the path in "File not found: /tmp/a.txt".
     */
    public Object[] getMessageArgs();
}
