/*
 * Sends HTTP GET and POST requests through Commons HttpClient and wraps each answer in an
 * HttpResponse, which the caller must release. The public entry points all lead into
 * executeHttpRequestImpl. That method builds a fresh client for each call with charset, timeout
 * and credential settings, and adds the headers. It then places the parameter map in one of four
 * ways: as one raw body, as form fields, as multipart parts built by buildPart, or, for GET,
 * appended to the query string. executeHttpDocRequest builds on this: it puts a Document into the
 * parameters, POSTs it and parses the reply into a Document. Callers read the status, headers and
 * body from HttpResponse and then call release.
 */
package com.torrazo.ibolt.commons.webservice;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.util.IBFilesUtils;
import com.torrazo.ibolt.commons.util.IBStringUtils;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.IBDomUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartBase;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IBHttpCaller {

    /**
     * Parameter name for the document when executeHttpDocRequest is given no name; it is passed as
     * the fallback to IBUtils.ntz.
     */
    public static final String XML_PRM_NAME = "xml";


    /**
     * Checks that a URL answers with status 200, sending no charset, headers or parameters. Any
     * other status raises an IBRTException carrying the numeric code and the standard reason
     * phrase.
     */
    public static void testHttpRequest(String url, boolean post,
                                       String user, String pwd, int timeout) throws Exception {
        HttpResponse response = null;
        try {
            if (post) {
                // qs2post is true here, so any query string on the URL is sent as form fields in
                // the POST body instead.
                response = executeHttpPostRequest(url, null, user, pwd, false, false,
                        null, null, false, true, null, timeout);
            }
            else {
                // GET with non-preemptive authentication, redirects followed and no Expect:
                // 100-continue.
                response = executeHttpGetRequest(url, null, user, pwd, false, true, false,
                        null, null, timeout);
            }
            if (!response.isStatusOK()) {
                throw new IBRTException(-13,
                        "[#" + response.getStatusCode() + "] " + response.getStatusText());
            }
        }
        finally {
            // The response stays null when the request itself throws, so only a response that was
            // created gets released, including when the status check throws.
            if (response != null) {
                response.release();
            }
        }
    }

    /**
     * Execure HTTP GET request.
     * @return HttpResponse
     */
    public static HttpResponse executeHttpGetRequest(
            String url, String charset,
            String user, String pwd, int timeout) throws IOException {
        // Shortcut using non-preemptive authentication, following redirects, with no Expect:
        // 100-continue and no extra headers or parameters.
        return executeHttpGetRequest(url, charset, user, pwd,
                        false, true, false, null, null, timeout);
    }

    /**
     * Execure HTTP GET request.
     * @return HttpResponse
     */
    public static HttpResponse executeHttpGetRequest(String url, String charset,
            String user, String pwd, boolean preemptiveAuth, boolean followRedirects,
            boolean expectContinue, Map requestHeaders, Map requestParams, int timeout) throws IOException {
        // GET ignores multipart, qs2post and bodyParamName. With no urlCharset passed, parameters
        // are encoded into the query string with charset.
        return executeHttpRequestImpl(false, url, charset, null,
                user, pwd, preemptiveAuth, followRedirects, expectContinue,
                requestHeaders, requestParams, false, false, null, timeout);

    }

    /**
     * Execute HTTP POST request sending the Document either as body or as a request parameter.
     * If HTTP status is not 200 an IBRTException will be thrown.
     * For other http status values use generic executeHttpPostRequest method.
     */
    public static Document executeHttpDocRequest(Document input, DocumentBuilder docBuilder,
            String url, String charset, String urlCharset,
            String user, String pwd, boolean preemptiveAuth, boolean expectContinue,
            Map requestHeaders, Map requestParams, boolean multipart, boolean qs2post, boolean xmlAsBody,
            String xmlParamName, boolean xmlReplyRequired, int timeout)
    throws IOException {

        if (IBUtils.isEmpty(url)) throw new IBRTException(-2, "String url");

        Document response = null;

        xmlParamName = IBUtils.ntz(xmlParamName, XML_PRM_NAME);

        // A body parameter name is passed on only when xmlAsBody is set, and that name makes the
        // implementation send the document as the raw request body instead of as a field.
        String bodyParamName = (xmlAsBody ? xmlParamName : null);

        // The caller's map is written to, so the document stays in a map passed by the caller
        // after the call returns. A plain form parameter takes it serialized.
        if (requestParams == null) requestParams = new HashMap();
        // For a body or a multipart part the Node itself is stored, so the implementation
        // serializes it and marks it text/xml. A plain form field gets a string serialized here
        // with charset.
        requestParams.put(xmlParamName, (xmlAsBody || multipart ? input : IBDomUtils.serializeAsString(input, charset)));

        HttpResponse httpResponse = null;

        try {
            // urlCharset decodes the URL's query string when qs2post moves it into the body.
            httpResponse =
                executeHttpPostRequest(url, charset, urlCharset,
                    user, pwd, preemptiveAuth, expectContinue,
                    requestHeaders, requestParams, multipart, qs2post, bodyParamName, timeout);

            // Only 200 counts as success, so 201, 204 or an unfollowed redirect also raise an
            // exception.
            if (!httpResponse.isStatusOK()) {
                throw new IBRTException(-13,
                            httpResponse.getStatusText()+" [#"+httpResponse.getStatusCode()+"]");
            }

            // check for XML content type first
            if (xmlReplyRequired) {
                String contType = httpResponse.getContentType();
                // This is a substring test on the media type without its parameters, so "text/xml;
                // charset=UTF-8" passes while "application/xml" is rejected.
                if (contType != null && contType.indexOf("text/xml") == -1) {
                    throw new IBRTException(-14, contType);
                }
            }

            // The body must be parsed here, before the finally block releases the response. A null
            // stream leaves the result null.
            InputStream ret = httpResponse.getBodyAsStream();
            if (ret != null) response = IBDomUtils.parseXmlSource(ret, docBuilder);
        }
        finally {
            if (httpResponse != null) httpResponse.release();
        }

        return response;
    }

    /**
     * POST whose query string, if qs2post moves it, is decoded with charset. Redirects are never
     * followed for POST.
     */
    public static HttpResponse executeHttpPostRequest(String url, String charset,
            String user, String pwd, boolean preemptiveAuth,
            boolean expectContinue, Map requestHeaders,
            Map requestParams, boolean multipart,
            boolean qs2post, String bodyParamName, int timeout) throws IOException {
        return executeHttpRequestImpl(true, url, charset, null,
                user, pwd, preemptiveAuth, false, expectContinue,
                requestHeaders, requestParams, multipart, qs2post, bodyParamName, timeout);
    }

    /**
     * Same as the overload above, but urlCharset is used to read and write the query string. An
     * empty urlCharset falls back to charset.
     */
    public static HttpResponse executeHttpPostRequest(String url, String charset, String urlCharset,
            String user, String pwd, boolean preemptiveAuth,
            boolean expectContinue, Map requestHeaders,
            Map requestParams, boolean multipart,
            boolean qs2post, String bodyParamName, int timeout) throws IOException {
        return executeHttpRequestImpl(true, url, charset, urlCharset,
                user, pwd, preemptiveAuth, false, expectContinue,
                requestHeaders, requestParams, multipart, qs2post, bodyParamName, timeout);
    }

    /**
     * Builds and runs one request on a new HttpClient and returns the executed method wrapped with
     * its status; the caller owns the result and must release it. requestParams values may be a
     * String, an Object[] or String[], an InputStream, a File, a byte[], a Node or any other
     * object. GET and form POST cast each value or element to String, while the body and multipart
     * modes accept all of these types.
     */
    private static HttpResponse executeHttpRequestImpl(boolean postMethod, String url, String charset, String urlCharset,
            String user, String pwd, boolean preemptiveAuth, boolean followRedirects, boolean expectContinue,
            Map requestHeaders, Map requestParams, boolean multipart,
            boolean qs2post, /* if possible */ String bodyParamName, int timeout) throws IOException {

        if (IBUtils.isEmpty(url)) throw new IBRTException(-2, "String url");

        // Example: charset "UTF-8" with an empty urlCharset makes the query string use UTF-8 as
        // well.
        if (IBUtils.isEmpty(urlCharset)) urlCharset = charset;

        org.apache.commons.httpclient.params.HttpClientParams p =
            new org.apache.commons.httpclient.params.HttpClientParams();
        // With no charset, HttpClient keeps its own defaults for content, credentials and header
        // elements.
        if (!IBUtils.isEmpty(charset)) {
            p.setContentCharset(charset);
            p.setCredentialCharset(charset);
            p.setHttpElementCharset(charset);
        }
        // A zero or negative timeout keeps the library defaults. A positive value in milliseconds
        // bounds both socket reads and the wait for a connection from the manager.
        if (timeout > 0) {
            p.setSoTimeout(timeout);// to HttpMethodBase.getParams()
            p.setConnectionManagerTimeout(timeout); // to HttpClient.getParams()
        }

        // A new client per call means no authentication state or cookies carry over from one call
        // to the next.
        HttpClient client = new HttpClient(p);

        try {

            HttpMethodBase httpMethod = null;
            if (postMethod) httpMethod = new PostMethod(url);
            else httpMethod = new GetMethod(url);

            if (expectContinue) {
                httpMethod.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, true);
            }

            // Authentication is enabled only when a user name is given. The credentials then apply
            // to any host, port and realm that challenges.
            boolean auth = !IBUtils.isEmpty(user);
            httpMethod.setDoAuthentication(auth);

            if (auth) {
                client.getParams().setAuthenticationPreemptive(preemptiveAuth);
                client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pwd));

                // Digest is tried before Basic when the server offers both.
                List authPrefs = new ArrayList(2);
                authPrefs.add(AuthPolicy.DIGEST);
                authPrefs.add(AuthPolicy.BASIC);
                // This will exclude the NTLM authentication scheme
                client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs);
            }

            // Redirect following is set only for GET; the POST entry points pass false anyway.
            if (!postMethod) httpMethod.setFollowRedirects(followRedirects);

            // Header values may be a String or a String[]. Each array element becomes its own
            // header line with the same name, because addRequestHeader appends rather than
            // replaces. For example, {"Accept": ["a","b"]} sends two Accept headers. Empty names
            // and values of other types are skipped.
            if (!IBUtils.isEmpty(requestHeaders)) {
                String propName = null;
                Object val = null;
                String[] vals = null;
                int n;
                for (Iterator it = requestHeaders.keySet().iterator(); it.hasNext();) {
                    propName = (String) it.next();
                    if (!IBUtils.isEmpty(propName)) {
                        val = requestHeaders.get(propName);
                        if (val instanceof String) {
                            httpMethod.addRequestHeader(propName, (String) requestHeaders.get(propName));
                        }
                        else if (val instanceof String[]) {
                            vals = (String[]) val;
                            n = vals.length;
                            for (int i = 0; i < n; i++) {
                                httpMethod.addRequestHeader(propName, vals[i]);
                            }
                        }
                    }
                }
            }

            if (postMethod) {
                // True when a raw body will be sent. In that case the URL's query string is left
                // on the URL, since the body cannot also carry form fields.
                boolean noXmlPrm = (
                        !IBUtils.isEmpty(bodyParamName)
                        && requestParams != null
                        && requestParams.containsKey(bodyParamName));

                // Moves the URL's query parameters into the POST body and clears the query string.
                // A form post adds each pair as a field at once. A multipart post merges the pairs
                // into requestParams so they become parts later.
                if (qs2post && !noXmlPrm) {
                    String qs = httpMethod.getQueryString();
                    if (!IBUtils.isEmpty(qs)) {
                        String[][] qsParams = IBStringUtils.qryStringToArray(qs, urlCharset);
                        Object val = null, vals[] = null;
                        // In multipart mode the pairs are written into the caller's map, so that
                        // map keeps them after the call.
                        if (multipart && requestParams == null) requestParams = new HashMap();
                        int n = qsParams.length;
                        for (int i = 0; i < n; i++) {
                            // Pairs with an empty name are dropped.
                            if (!IBUtils.isEmpty(qsParams[i][0])) {
                                if (!multipart) {
                                    ((PostMethod) httpMethod).addParameter(
                                        qsParams[i][0], IBUtils.ntz(qsParams[i][1]));
                                }
                                else {
                                    if (!requestParams.containsKey(qsParams[i][0])) {
                                        requestParams.put(qsParams[i][0], qsParams[i][1]);
                                    }
                                    else {
                                        val = requestParams.get(qsParams[i][0]);
                                        if (val instanceof Object[]) {
                                            vals = (Object[]) val;
                                            vals = IBUtils.concatArrays(
                                                    new Object[] {qsParams[i][1]}, vals);
                                        }
                                        else {
                                            // Example: URL "?a=1" with requestParams {a:"2"} makes
                                            // a become {"1","2"}, so two parts named a are sent,
                                            // query value first.
                                            vals = new Object[] {qsParams[i][1], val};
                                        }
                                        requestParams.put(qsParams[i][0], vals);
                                    }
                                }
                            }
                        }
                    }
                    // The query string is cleared even when it was empty, so nothing remains on
                    // the URL.
                    httpMethod.setQueryString("");
                }
            }
            // Parts are collected only for a multipart POST; otherwise the list is null and never
            // reached.
            List parts = (postMethod && multipart ? new ArrayList() : null);

            // A body parameter takes precedence: when it is present, every other entry in
            // requestParams is left unsent.
            if (postMethod
                    && !IBUtils.isEmpty(bodyParamName)
                    && requestParams != null
                    && requestParams.containsKey(bodyParamName)) {
                RequestEntity entity = null;
                // Text bodies go in the given charset, or the platform's when none is given.
                String bodyCharset = IBUtils.isEmpty(charset) ? null : charset;
                Object val = requestParams.get(bodyParamName);
                // When IBUtils.isEmpty reports the value empty, no entity is set and the POST goes
                // out with no body.
                if (!IBUtils.isEmpty(val)) {
                    // Only the first element of an array is sent.
                    if (val instanceof Object[]) val = ((Object[])val)[0];
                    if (val instanceof String) {
                        entity = new StringRequestEntity((String) val, null, bodyCharset);
                    }
                    else if (val instanceof InputStream) {
                        // The stream is read in full to learn its length.
                        entity = new InputStreamRequestEntity((InputStream) val);
                    }
                    else if (val instanceof File) {
                        // The length comes from the file, so the stream is sent with a known
                        // Content-Length.
                        entity = new InputStreamRequestEntity(
                            new FileInputStream((File) val), ((File) val).length());
                    }
                    else if (val instanceof byte[]) {
                        entity = new ByteArrayRequestEntity((byte[]) val);
                    }
                    else if (val instanceof Node) {
                        // A Node is serialized with charset. Content-Type becomes text/xml only if
                        // the caller has not already set one.
                        entity =
                            new StringRequestEntity(IBDomUtils.serializeAsString((Node) val, charset), null, bodyCharset);
                        if (IBUtils.isEmpty(httpMethod.getRequestHeader("Content-Type"))) {
                            httpMethod.setRequestHeader("Content-Type", "text/xml");
                        }
                    }
                    else {
                        // Any other type is sent as its toString text.
                        entity = new StringRequestEntity(val.toString(), null, bodyCharset);
                    }
                }
                if (entity != null) {
                    ((PostMethod) httpMethod).setRequestEntity(entity);
                }
            }
            else if (requestParams != null) {
                String prmName = null;
                Object val = null;
                Object[] vals = null;
                String qs = httpMethod.getQueryString();
                for (Iterator it = requestParams.keySet().iterator(); it.hasNext();) {
                    prmName = (String) it.next();
                    if (!IBUtils.isEmpty(prmName)) {
                        val = requestParams.get(prmName);
                        if (val == null) continue;
                        if (val instanceof Object[]) {
                            vals = (Object[]) val;
                            int n = vals.length;
                            for (int i = 0; i < n; i++) {
                                if (!postMethod) {
                                    // Each element must be a String here and in the form branch
                                    // below, because it is cast directly.
                                    qs = IBStringUtils.addQryStringParam(qs, prmName, (String) vals[i], true, urlCharset);
                                }
                                else if (!multipart) {
                                    ((PostMethod) httpMethod).addParameter(
                                        prmName, (String) vals[i]);
                                }
                                else {
                                    parts.add(buildPart(prmName, vals[i], charset));
                                }
                            }
                        }
                        else {
                            if (!postMethod) {
                                qs = IBStringUtils.addQryStringParam(qs, prmName, (String) val, true, urlCharset);
                            }
                            else if (!multipart) {
                                ((PostMethod) httpMethod).addParameter(
                                    prmName, (String) val);
                            }
                            else {
                                parts.add(buildPart(prmName, val, charset));
                            }
                        }
                    }
                }
                // The query string is written back once after the loop. The multipart entity is
                // built from the method's params so their settings reach it. A multipart POST with
                // a null map and no qs2post gets no entity at all.
                if (!postMethod) httpMethod.setQueryString(qs);
                else if (multipart) {
                    ((PostMethod) httpMethod).setRequestEntity(
                        new MultipartRequestEntity(
                            (Part[]) parts.toArray(new Part[parts.size()]),
                            httpMethod.getParams()));
                }
            }

            // Returns once the status and headers have been read. The body is not read here;
            // HttpResponse reads it later through the executed method.
            int status = client.executeMethod(httpMethod);

            return new HttpResponse(httpMethod, status);
        }
        finally {
            // Runs after every call, on success or failure. Errors while closing are swallowed so
            // they never replace the request's own result or exception.
            try {
                HttpConnectionManager connMgr = client.getHttpConnectionManager();
                if (connMgr instanceof MultiThreadedHttpConnectionManager) {
                    ((MultiThreadedHttpConnectionManager) connMgr).shutdown();
                }
                else {
                    connMgr.closeIdleConnections(0L);
                }
            }
            catch (Exception ex) {}
        }
    }


    /**
     * Maps one parameter value to a multipart part: text for a String or a toString value, a file
     * part for streams, files and byte arrays, and an XML text part for a Node.
     */
    private static Part buildPart(String name, Object val, String charset) throws IOException {
        Object result = null;
        if (val instanceof String) {
            result = new StringPart(name, (String) val);
        }
        else if (val instanceof InputStream) {
            // The stream is read fully into memory and then closed, so the caller's stream is used
            // up by this call.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                IBFilesUtils.writeInputStreamToOutputStream((InputStream) val, os);
                // The parameter name doubles as the part's file name.
                result = new FilePart(name, new ByteArrayPartSource(name, os.toByteArray()));
            }
            finally {
                try {os.close();} catch (Exception ex) {}
                try {((InputStream) val).close();} catch (Exception ex) {}
            }
        }
        else if (val instanceof File) {
            // No content type is given for a file part, only the charset.
            result = new FilePart(name, (File) val, (String) null, charset);
        }
        else if (val instanceof byte[]) {
            result = new FilePart(name, new ByteArrayPartSource(name, (byte[]) val));
        }
        else if (val instanceof Node) {
            // The part is marked text/xml, and its charset is set only when one is given.
            result = new StringPart(name, IBDomUtils.serializeAsString((Node) val, charset));
            ((PartBase) result).setContentType("text/xml");
            if (!IBUtils.isEmpty(charset)) {
                ((PartBase) result).setCharSet(charset);
            }
        }
        else {
            result = new StringPart(name, val.toString());
        }
        return (Part) result;
    }


    /**
     * Holds the executed method and its status code. The getters delegate to the method, so they
     * belong before release. mReleased records whether release was called, for the warning in
     * finalize.
     */
    public static class HttpResponse {
        private final HttpMethodBase mMethod;
        private final int mStatus;

        private boolean mReleased = false;

        private HttpResponse(HttpMethodBase method, int status) {
            mMethod = method;
            mStatus = status;
        }

        /**
         * Only 200 is OK; every other code, including other 2xx codes, returns false.
         */
        public boolean isStatusOK() {
            if (mStatus == HttpStatus.SC_OK) return true;
            return false;
        }

        public int getStatusCode() {
            return mStatus;
        }

        /**
         * This is the standard reason phrase for the code, not the text the server sent.
         */
        public String getStatusText() {
            return HttpStatus.getStatusText(mStatus);
        }

        public byte[] getBody() throws IOException {
            return mMethod.getResponseBody();
        }

        public InputStream getBodyAsStream() throws IOException {
            return mMethod.getResponseBodyAsStream();
        }

        public String getBodyAsString() throws IOException {
            return mMethod.getResponseBodyAsString();
        }

        public String getCharSet() {
            return mMethod.getResponseCharSet();
        }

        /**
         * Returns the media type without its parameters, trimmed. For example, "text/xml;
         * charset=UTF-8" gives "text/xml".
         */
        public String getContentType() {
            String ret = getHeader("Content-Type");
            if (ret != null && ret.indexOf(";") != -1) {
                String[] vals = IBStringUtils.splitList(ret, ";");
                if (vals != null && vals.length > 0) ret = vals[0];
            }
            return IBUtils.ntz(ret).trim();
        }

        public long getContentLength() {
            return mMethod.getResponseContentLength();
        }

        public String getHeader(String name) {
            org.apache.commons.httpclient.Header head = mMethod.getResponseHeader(name);
            return (head == null ? null : head.getValue());
        }

        /**
         * Returns null when the response has no headers. Properties holds one value per name, so a
         * repeated header keeps only the last value.
         */
        public Properties getHeaders() {
            Properties ret = null;
            org.apache.commons.httpclient.Header[] headers = mMethod.getResponseHeaders();
            if (!IBUtils.isEmpty(headers)) {
                ret = new Properties();
                int n = headers.length;
                for (int i = 0; i < n; i++) {
                    if (headers[i] != null) ret.setProperty(headers[i].getName(), headers[i].getValue());
                }
            }
            return ret;
        }

        /**
         * Failures while releasing are ignored and the flag is set either way, so a second call
         * changes nothing.
         */
        public void release() {
            try {
                mMethod.releaseConnection();
            }
            catch (Exception ex) {}
            mReleased = true;
        }

        /**
         * Status and reason here are read from the method, not from mStatus. Any failure falls
         * back to Object's toString.
         */
        public String toString() {
            try {
                StringBuffer out = new StringBuffer();
                out.append(isStatusOK() ? "SUCCESS" : "FAILED");
                out.append(" ").append(mMethod.getStatusCode());
                out.append(" ").append(mMethod.getStatusText());
                out.append(IBUtils.NLN);

                // Any method that is not a PostMethod is shown as GET.
                out.append((mMethod instanceof PostMethod ? "POST" : "GET"));
                out.append(" ").append(mMethod.getURI().toString());
                out.append(IBUtils.NLN);

                org.apache.commons.httpclient.Header[] headers = mMethod.getResponseHeaders();
                if (!IBUtils.isEmpty(headers)) {
                    int n = headers.length;
                    for (int i = 0; i < n; i++) {
                        out.append(headers[i].getName())
                           .append(": ").append(headers[i].getValue()).append(IBUtils.NLN);
                    }
                }
                out.append("ContentLength: ").append(mMethod.getResponseContentLength()).append(IBUtils.NLN);

                return out.toString();
            }
            catch (Exception ex) {
                return super.toString();
            }
        }

        /**
         * Prints a warning when a response is collected without release having been called.
         */
        protected void finalize() throws Throwable {
            if (!mReleased) {
                System.out.println("WARNING: IBHttpCaller.HttpResponse has not been released!");
            }
        }
    }
}
